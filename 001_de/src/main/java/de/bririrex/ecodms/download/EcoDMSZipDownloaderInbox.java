/*
 * Builds a download for a list of document ids on a background thread. Each document is fetched as
 * a local file through the session's preview client. With more than one id the files are copied
 * into a temporary zip and then deleted; with a single id that file is handed out as is. The
 * constructor captures the Wicket application and session on the calling thread so run() can bind
 * them to its own thread. Callers poll isFinished, getCurrent and getPercent, then read getFile
 * once finished is true.
 */
package de.bririrex.ecodms.download;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.wicket.Application;
import org.apache.wicket.ThreadContext;

public class EcoDMSZipDownloaderInbox extends Thread implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean doStop;
	private List<String> docIds;
	private File resultFile = null;
	private final transient Application application;
	private final transient EcoDMSWebSession session;
	private int current=0;
	private boolean finished;
	

	public EcoDMSZipDownloaderInbox(List<String> docIds)  {
		super();

		this.doStop = false;
		this.docIds = docIds;
		this.application = Application.get();

		// Without a web session this stays null, so run() fails at session.getConnection(); the
		// exception is caught and no file is produced.
		this.session = EcoDMSWebSession.exists() ? EcoDMSWebSession.get() : null;
		this.finished = false;
	}

	@Override
	protected void finalize() throws Throwable {
		FileUtils.forceDelete(resultFile);
		super.finalize();
	}

	public boolean isFinished() {
		return finished;
	}
	
	public int getCurrent() {
		return current;
	}
	
	public int getTotal() {
		return docIds.size();
	}
	
	/**
	 * The result is truncated: 2 of 3 documents gives 66. An empty list gives 0/0 = NaN, which
	 * casts to 0.
	 */
	public int getPercent() {
		return (int)(((float)current/docIds.size())*100.0);
	}
	
	public File getFile() {
		return resultFile;
	}

	@Override
	public void run() {
		// The worker thread has no Wicket context of its own, so the application and session
		// captured in the constructor are bound here before the connection is requested.
		ThreadContext.setApplication(application);
		ThreadContext.setSession(session);

		ZipOutputStream out = null;
		FileInputStream is = null;
		try {
			try (EcoDMSWicketClient client = session.getConnection()) {
				EcoPreviewClient pClient = client.getPreviewClient();
				if (docIds.size() > 1) {
					resultFile = File.createTempFile("ecodms", ".zip");
					out = new ZipOutputStream(new FileOutputStream(resultFile));
					for (String docId : docIds) {
						File file = new File(pClient.getFile(docId));
						ZipEntry entry = new ZipEntry(file.getName());
						out.putNextEntry(entry);
						is = new FileInputStream(file);
						IOUtils.copy(is, out);
						out.closeEntry();
						is.close();
						is=null;
						// Counts documents already written to the archive; this is the progress
						// that getPercent reports.
						current++;
						FileUtils.forceDelete(file);
					}
					out.close();
					out = null;
				}
				// no point to zip only one file
				else {
					// An empty id list makes get(0) throw. The exception is reported and
					// resultFile stays null.
					resultFile = new File(pClient.getFile(docIds.get(0)));
					// The single fetched file is the result, so progress jumps straight to 1 of 1.
					current++;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// An archive that was not completed is discarded, so getFile() returns null.
			if (out != null || current < docIds.size()) {
				IOUtils.closeQuietly(out);
				out = null;
				FileUtils.deleteQuietly(resultFile);
				resultFile = null;
			}
		}

		finally {
			if(out!=null)
				try {
					out.close();
				} catch (IOException e) {
				}
			if(is!=null)
				try {
					is.close();
				} catch (IOException e) {
				}
			// This is set in finally, so pollers see the end of the run on failure as well.
			finished = true;
		}
	}
}
