/*
 * Background thread that fetches documents through the session's client and produces one file for
 * the browser. For one id that is the document file itself; for several it is a temporary zip of
 * all of them. The constructor captures the Wicket application and session on the request thread.
 * run() installs them in the worker's thread context so the client connection can be opened there.
 * Pages poll isFinished, getPercent, getFile and getDownloadFileName from later requests, and file
 * and name are settled only once finished is true.
 */
package de.bririrex.ecodms.download;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;

public class EcoDMSZipDownloader extends Thread implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean doStop;

	private List<String> docIds;

	private List<String> docsIds;

	/**
	 * Transient and captured at construction, because ThreadContext holds them per thread and the
	 * worker has none of its own.
	 */
	private final transient Application application;

	/**
	 * Null when no session existed at construction; run() then fails at getConnection, and the
	 * catch block discards the file.
	 */
	private final transient EcoDMSWebSession session;

	private File file = null;

	/**
	 * Documents completed so far; getPercent divides it by the number of ids.
	 */
	private int current = 0;

	private boolean finished;

	private String downloadFileName;

	/**
	 * Document action passed to every getDocumentByID call.
	 */
	private int action;

	public EcoDMSZipDownloader(List<String> docIds, List<String> docsIds)
	{
		this(docIds, docsIds, EcoDMSWicketClient.DOCACTION_EXPORT);
	}

	public EcoDMSZipDownloader(List<String> docIds, List<String> docsIds, int action)
	{
		this.doStop = false;
		this.docIds = docIds;
		this.docsIds = docsIds;
		this.application = Application.get();
		this.session = EcoDMSWebSession.exists() ? EcoDMSWebSession.get() : null;
		this.finished = false;
		this.action = action;
	}

	@Override
	protected void finalize() throws Throwable
	{
		if (file.exists())
		{
			FileUtils.forceDelete(file);
		}
		super.finalize();
	}

	public boolean isFinished()
	{
		return finished;
	}

	public int getCurrent()
	{
		return current;
	}

	public int getTotal()
	{
		return docIds.size();
	}

	public int getPercent()
	{
		// e.g. 3 of 4 documents gives 0.75 * 100 = 75; the cast truncates any fraction.
		return (int) ((float) current / docIds.size() * 100.0);
	}

	public File getFile()
	{
		return file;
	}

	@Override
	public void run()
	{
		ThreadContext.setApplication(application);
		ThreadContext.setSession(session);
		ZipOutputStream out = null;
		FileInputStream is = null;
		try (EcoDMSWicketClient client = session.getConnection())
		{
			// A single id skips zipping, and the download name is then the document's own name.
			if (docIds.size() > 1)
			{
				file = File.createTempFile("ecodms", ".zip");
				// The temp file's name, starting with ecodms and ending in .zip, becomes the
				// offered download name.
				downloadFileName = file.getName();

				out = new ZipOutputStream(new FileOutputStream(file));
				Set<String> entryNames = new HashSet<>();
				for (int i = 0; i < docIds.size(); i++)
				{
					String docId = docIds.get(i);
					String docsId = "-1";
					// Paired ids are used only when both lists have the same length; otherwise
					// each document is requested with -1.
					if (docsIds != null && docsIds.size() == docIds.size())
					{
						docsId = docsIds.get(i);
					}
					EcoDocFile df = client.getDocumentByID(docId, docsId, action);
					String entryName = df.getDocumentName();
					// A repeated name gets the loop index prefixed until it is unique, e.g. a
					// second a.pdf at index 1 becomes 1_a.pdf.
					while (!entryNames.add(entryName))
					{
						entryName = i + "_" + entryName;
					}
					ZipEntry entry = new ZipEntry(entryName);
					out.putNextEntry(entry);
					is = new FileInputStream(df.getDocumentFile());
					IOUtils.copy(is, out);
					out.closeEntry();
					is.close();
					is = null;
					// Each fetched document file is deleted once it has been copied into the zip.
					FileUtils.forceDelete(df.getDocumentFile());
					df = null;
					current++;
				}
				// Closing writes the zip's central directory, so the file is complete before
				// finished is set.
				out.close();

				out = null;
			}
			else
			{
				EcoDocFile df = client.getDocumentByID(docIds.get(0),
						docsIds != null && !docsIds.isEmpty() ? docsIds.get(0) : "-1", action);
				// The single document's file is served as is, without copying.
				file = df.getDocumentFile();
				downloadFileName = df.getDocumentName();
				current++;
			}
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// Any failure ends the run; a zip that was not completed is discarded, so getFile()
			// returns null. The finally block still marks it finished so the pollers stop waiting.
			IOUtils.closeQuietly(out);
			out = null;
			FileUtils.deleteQuietly(file);
			file = null;
			return;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException exception)
				{
				}
			}
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException exception)
				{
				}
			}
			// Set on every exit from run(), success or failure, so pollers stop waiting either
			// way.
			finished = true;
		}
	}

	public String getDownloadFileName()
	{
		return downloadFileName;
	}

}
