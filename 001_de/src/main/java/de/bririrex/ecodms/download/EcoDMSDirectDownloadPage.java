/*
 * Serves a share's documents as an immediate file download, without a progress page. renderPage
 * starts an EcoDMSZipDownloader and counts the share once. It then blocks the request thread until
 * the worker ends and schedules a Wicket resource handler that streams the result as an attachment
 * and deletes the file afterwards. addDownloadBehavior is a timer-driven variant that polls the
 * downloader every 250 ms and hands the file to an EcoMDCDownloadBehavior. Both paths read the
 * share fields and download id received from EcoDMSDownloadPage, and they share the
 * shareIncremented flag.
 */
package de.bririrex.ecodms.download;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketApplication;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCSnackbarOk;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.wicket.RestartResponseException;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.handler.resource.ResourceStreamRequestHandler;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.request.resource.ContentDisposition;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.time.Duration;

public class EcoDMSDirectDownloadPage extends EcoDMSWebPage
{
	private static final long serialVersionUID = 1L;

	/**
	 * Share record fields as split by EcoDMSDownloadPage: index 0 holds comma-separated document
	 * ids and index 9 the comma-separated ids passed to the downloader as its second list.
	 */
	private List<String> share;

	/**
	 * Set only after incrementShare succeeds, so a failed call is tried again by the next path
	 * that reaches this check.
	 */
	private boolean shareIncremented = false;

	private String downloadID;

	public EcoDMSDirectDownloadPage(PageParameters params, List<String> share, String downloadID)
	{
		super();
		this.share = share;
		this.downloadID = downloadID;
	}

	@Override
	protected void onConfigure()
	{
		super.onConfigure();
	}

	public void renderPage()
	{
		List<String> docIds = new ArrayList<String>();
		// String.split drops trailing empty parts but keeps inner ones, e.g. "12,,14," gives [12,
		// "", 14].
		docIds.addAll(Arrays.asList(share.get(0).split(",")));

		List<String> docsIds = new ArrayList<String>();
		docsIds.addAll(Arrays.asList(share.get(9).split(",")));

		// Uses the internet export action instead of the default export action of the two-argument
		// constructor.
		EcoDMSZipDownloader downloader = new EcoDMSZipDownloader(docIds, docsIds,
				EcoDMSWicketClient.DOCACTION_EXPORT_INTERNET);
		downloader.start();

		// Failures of incrementShare are swallowed so the download still goes ahead; the flag then
		// stays false.
		if (!shareIncremented)
		{
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection())
			{
				client.getClassifyClient().incrementShare(downloadID);
				shareIncremented = true;
			}
			catch (Exception ex)
			{
			}
		}

		try
		{
			// Blocks this request until the worker's run() has returned, so getFile() no longer
			// changes afterwards.
			downloader.join();

			File file = downloader.getFile();
			// A null file means the worker failed and discarded its output.
			if (file == null)
			{
				throw new RestartResponseException(EcoDMSWicketApplication.get().getHomePage());
			}
			// The stream is closed and the file deleted in respond's finally block, after the body
			// has been written, so neither may be released when this method returns.
			FileInputStream iStream = new FileInputStream(file);
			ResourceStreamRequestHandler handler = new ResourceStreamRequestHandler(
					new EcoWebInputStreamResourceStream(iStream, file.length())) {
				@Override
				public void respond(final IRequestCycle requestCycle)
				{
					try
					{
						super.respond(requestCycle);
					}
					finally
					{
						if (iStream != null)
						{
							try
							{
								iStream.close();
							}
							catch (IOException e)
							{
							}
						}
						if (file != null)
						{
							try
							{
								FileUtils.forceDelete(file);
							}
							catch (IOException e)
							{
							}
						}
					}
				}
			};
			// ATTACHMENT makes the browser save the body under getDownloadFileName(): the
			// document's own name for one id, the temp zip name for several.
			handler.setContentDisposition(ContentDisposition.ATTACHMENT);
			handler.setFileName(downloader.getDownloadFileName());
			// Runs after the current handler, so the file takes the place of this page's response.
			getRequestCycle().scheduleRequestHandlerAfterCurrent(handler);
		}
		catch (Exception ex)
		{
			// Every failure ends here, including the restart thrown above for a null file, and
			// sends the user to the home page.
			throw new RestartResponseException(EcoDMSWicketApplication.get().getHomePage());
		}
	}

	private void addDownloadBehavior()
	{
		List<String> docIds = new ArrayList<String>();
		docIds.addAll(Arrays.asList(share.get(0).split(",")));

		List<String> docsIds = new ArrayList<String>();
		docsIds.addAll(Arrays.asList(share.get(9).split(",")));

		// This variant uses the default export action of the two-argument constructor.
		EcoDMSZipDownloader downloader = new EcoDMSZipDownloader(docIds, docsIds);

		add(new AjaxSelfUpdatingTimerBehavior(Duration.milliseconds(250))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget target)
			{
				if (downloader.isFinished())
				{
					if (downloader.getFile() == null)
					{
						EcoDMSWebSession.get().invalidate();
						EcoDMSDirectDownloadPage.this
								.setResponsePage(EcoDMSWicketApplication.get().getHomePage());
					}

					if (!shareIncremented)
					{
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection())
						{
							client.getClassifyClient().incrementShare(downloadID);
							shareIncremented = true;
						}
						catch (Exception ex)
						{
						}
					}

					// Stopping the timer before initiating the download keeps a later tick from
					// creating a second download behavior.
					stop(target);
					EcoMDCDownloadBehavior downloadBeh = new EcoMDCDownloadBehavior(null)
					{
						private static final long serialVersionUID = 1L;

						@Override
						protected IResourceStream getResourceStream()
						{
							File file = downloader.getFile();
							try
							{
								setResourceStream(new EcoWebInputStreamResourceStream(
										new FileInputStream(file), file.length())
								{
									private static final long serialVersionUID = 1L;

									@Override
									public void close() throws IOException
									{
										super.close();
										// The file is removed once the download stream has been
										// closed.
										FileUtils.deleteQuietly(file);
									}
								});
							}
							catch (FileNotFoundException e)
							{
								e.printStackTrace();
							}
							return iStream;
						}
					};
					downloadBeh.setExtraInfo("download");
					downloadBeh.setFileName(downloader.getDownloadFileName());
					downloadBeh.initiate(target);
				}
			}
		});

		downloader.start();
	}

	@Override
	protected String getCss()
	{
		return null;
	}

	@Override
	public EcoMDCSnackbarOk getAlertSnackbar()
	{
		return null;
	}

	@Override
	protected String getApplicationIcon256x256()
	{
		return "../../static/images/ecodms-touch-icon.png";
	}

	@Override
	protected String getAppleApplicationIcon()
	{
		return "../../static/images/ecodms-touch-icon-apple.png";
	}

}
