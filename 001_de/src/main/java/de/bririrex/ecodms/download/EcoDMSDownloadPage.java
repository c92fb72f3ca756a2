/*
 * Entry page for a share link: it signs the session in with a token built from the did request
 * parameter and loads the share record. It then either intercepts to the password page, hands off
 * to EcoDMSDirectDownloadPage, or builds a progress view. On each configure it starts an
 * EcoDMSZipDownloader and an Ajax timer that polls it every 250 ms. The timer shows a percentage
 * until the thread finishes, then reveals size, name and link and triggers the browser download.
 * The record, the download id and the shareIncremented flag stay in the page for the timer
 * callbacks on later requests.
 */
package de.bririrex.ecodms.download;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketApplication;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCAjaxLink;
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
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.request.mapper.parameter.PageParameters;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.time.Duration;

public class EcoDMSDownloadPage extends EcoDMSWebPage
{

	private static final long serialVersionUID = 1L;

	private String downloadID;

	private List<String> share;

	/**
	 * Keeps incrementShare to one successful call per page instance, although each configure
	 * starts a new download.
	 */
	private boolean shareIncremented = false;

	public EcoDMSDownloadPage(final PageParameters params)
	{
		super();
		setVersioned(false);
		this.share = new ArrayList<String>();
		// The did parameter identifies the share for both the token sign-in and the share lookup.
		downloadID = getRequest().getRequestParameters().getParameterValue("did").toString();
		EcoDMSWebSession session = EcoDMSWebSession.get();
		// Opening a different share clears an earlier password acceptance, so a password entered
		// for one share does not unlock another.
		if (session.getCurrentDownloadId() != null
				&& downloadID.compareTo(session.getCurrentDownloadId()) != 0)
		{
			session.setDownloadPasswordAccepted(false);
		}
		session.setCurrentDownloadId(downloadID);

		// The token password is the download id behind a fixed prefix, e.g. did abc signs in with
		// EXTTOKEN:abc.
		if (!session.signIn("EXTTOKEN", "EXTTOKEN:" + downloadID))
		{
			session.invalidate();
			throw new RestartResponseException(EcoDMSWicketApplication.get().getHomePage());
		}

		// Any failure is swallowed and leaves share as the empty list assigned above, which the
		// next check turns into a redirect home.
		try (EcoDMSWicketClient client = session.getConnection())
		{
			// The first returned string is split at the byte order mark into its fields;
			// Arrays.asList gives a fixed-size list.
			share = Arrays.asList(client.getClassifyClient().getShare(downloadID).get(0)
					.split(EcoHelper.getByteOrderMark()));
		}
		catch (Exception exception)
		{
		}

		if (share.isEmpty())
		{
			session.invalidate();
			throw new RestartResponseException(EcoDMSWicketApplication.get().getHomePage());
		}

		// Index 8 selects the session's archive before any document is fetched.
		session.setSelectedArchive(share.get(8));

		// Index 1 holds the password hash, empty when none is set. redirectToInterceptPage throws,
		// so later code runs only without interception, and a successful login returns to this
		// page.
		if (!session.isDownloadPasswordAccepted() && !share.get(1).isEmpty())
		{
			redirectToInterceptPage(new EcoDMSDownloadLoginPage(getPageParameters(), share.get(1)));
		}

		// Direct download needs both no password and a directDownload parameter; the parameter's
		// value is not read.
		if (share.get(1).isEmpty() && getRequest().getRequestParameters().getParameterNames()
				.contains("directDownload"))
		{
			redirectToInterceptPage(
					new EcoDMSDirectDownloadPage(getPageParameters(), share, downloadID));
		}
	}

	@Override
	protected void onInitialize()
	{
		super.onInitialize();
	}

	@Override
	protected void onConfigure()
	{
		// Runs on each configure, so every render replaces the components via addOrReplace and
		// starts a new download thread.
		addDownloadBehavior();
		super.onConfigure();
	}

	private void addDownloadBehavior()
	{
		List<String> docIds = new ArrayList<String>();
		docIds.addAll(Arrays.asList(share.get(0).split(",")));
		List<String> docsIds = new ArrayList<String>();
		docsIds.addAll(Arrays.asList(share.get(9).split(",")));

		WebMarkupContainer downloadProgressContainer = new WebMarkupContainer(
				"download-progress-container");

		// Placeholder tags let later Ajax responses reveal these labels and the link while they
		// start hidden.
		final Label mbytes = new Label("mbytes", "");
		mbytes.setOutputMarkupId(true);
		mbytes.setOutputMarkupPlaceholderTag(true);
		mbytes.setVisibilityAllowed(false);
		addOrReplace(mbytes);

		final Label filename = new Label("filename", "");
		filename.setOutputMarkupId(true);
		filename.setOutputMarkupPlaceholderTag(true);
		filename.setVisibilityAllowed(false);
		addOrReplace(filename);

		final EcoMDCAjaxLink<String> downloadLink = new EcoMDCAjaxLink<String>("download")
		{
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target)
			{
				super.onClick(target);
				// Rendering this page again runs onConfigure, which rebuilds the view and starts a
				// fresh download.
				setResponsePage(EcoDMSDownloadPage.this);
			}
		};
		addOrReplace(downloadLink);
		downloadLink.setOutputMarkupId(true);
		downloadLink.setOutputMarkupPlaceholderTag(true);
		downloadLink.setVisibilityAllowed(false);
		downloadLink.add(new Label("did", "").setOutputMarkupId(true));

		Label downloadProgress = new Label("download-progress", "");
		downloadProgressContainer.add(downloadProgress);

		downloadProgress.setOutputMarkupId(true);
		downloadProgress.setOutputMarkupPlaceholderTag(true);

		downloadProgressContainer.setOutputMarkupId(true);
		downloadProgressContainer.setOutputMarkupPlaceholderTag(true);

		downloadProgress.setDefaultModelObject("0");
		addOrReplace(downloadProgressContainer);

		EcoDMSZipDownloader downloader = new EcoDMSZipDownloader(docIds, docsIds,
				EcoDMSWicketClient.DOCACTION_EXPORT_INTERNET);

		downloadProgress.add(new AjaxSelfUpdatingTimerBehavior(Duration.milliseconds(250))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget target)
			{
				// Each 250 ms tick either updates the percentage or, once the thread is done,
				// switches to the finished view.
				if (downloader.isFinished())
				{
					downloadLink.setVisibilityAllowed(true);
					target.add(downloadLink);

					Label did = (Label) downloadLink.get("did");
					did.setDefaultModelObject("cloud_download");

					// Null means the worker failed: the session is dropped and the user sent home
					// before the share is counted.
					if (downloader.getFile() == null)
					{
						EcoDMSWebSession.get().invalidate();
						EcoDMSDownloadPage.this
								.setResponsePage(EcoDMSWicketApplication.get().getHomePage());
						return;
					}
					// byteCountToDisplaySize rounds down to whole units, e.g. 1,536,000 bytes
					// shows as 1 MB.
					mbytes.setDefaultModelObject(
							FileUtils.byteCountToDisplaySize(downloader.getFile().length()));
					mbytes.setVisibilityAllowed(true);
					target.add(mbytes);

					filename.setDefaultModelObject(downloader.getDownloadFileName());
					filename.setVisibilityAllowed(true);
					target.add(filename);

					target.add(did);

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

					// Progress is hidden and reset to 0 just before the timer stops.
					downloadProgressContainer.setVisibilityAllowed(false);
					downloadProgress.setDefaultModelObject("0");
					target.add(downloadProgressContainer);
					target.add(downloadProgress);

					// Stopping here keeps a later tick from attaching a second download behavior.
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
										// Deleting on close means this file is served once;
										// clicking the link starts a new download.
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
					// The behavior is attached to the did label, which the link carries, so the
					// download starts from that component.
					downloadLink.get("did").add(downloadBeh);
					downloadBeh.setExtraInfo("download");
					downloadBeh.setFileName(downloader.getDownloadFileName());
					downloadBeh.initiate(target);
				}
				else
				{
					// Percent is finished documents over all ids, e.g. 2 of 5 shows 40.
					downloadProgress.setDefaultModelObject(String.valueOf(downloader.getPercent()));
					target.add(downloadProgress);
				}
			}
		});
		addOrReplace(downloadProgressContainer);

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
