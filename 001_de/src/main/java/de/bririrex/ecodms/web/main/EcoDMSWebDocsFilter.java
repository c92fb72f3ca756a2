/*
 * Shows the action bar for documents selected in a classify list, with buttons to clear the
 * selection, delete or restore the selection, and download it as a zip. The trash button reads the
 * shared trashMode flag, which setTrashMode keeps in step with the button's icon and tooltip. The
 * download button starts an EcoDMSZipDownloader in the background. A 250 ms Ajax timer then shows
 * its percentage and, once it finishes, hands the file to a download behavior. Subclasses supply
 * doReload, which runs after a trash or restore action so the list reflects the change.
 */
package de.bririrex.ecodms.web.main;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.download.EcoDMSZipDownloader;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.dmslist.EcoDMSClassifyList;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCSnackbarOk;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;
import de.bririrex.web.core.EcoWebPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.time.Duration;

public abstract class EcoDMSWebDocsFilter extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * Source of the selected rows for both actions; the cancel button clears its selection.
	 */
	private EcoDMSClassifyList cList;
	/**
	 * False means the trash button moves documents to the trash, true means it restores them;
	 * onConfigure resets it to false.
	 */
	private boolean trashMode = false;
	private EcoMDCAjaxIconLink trashLink;

	public EcoDMSWebDocsFilter(String id, EcoDMSClassifyList cList) {
		super(id);
		this.cList = cList;
	}

	@Override
	protected void onInitialize() {
		// The trash button must exist before onConfigure, because setTrashMode dereferences
		// trashLink without a null check.
		addCancelButton();
		addDownloadButton();
		addTrashButton();
		super.onInitialize();
	}

	@Override
	protected void onConfigure() {
		// Runs before every render, so the button falls back to the delete state unless
		// setTrashMode(true, ...) is called again after configuration.
		trashMode = false;
		setTrashMode(trashMode, null);
		super.onConfigure();
	}

	public abstract void doReload(AjaxRequestTarget target);

	private void addCancelButton() {
		add(new EcoMDCAjaxLink<Void>("eco-docs-filter-cancel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				cList.clearSelection(target);
				super.onClick(target);
			}

		});
	}

	/**
	 * With a null target only the component state changes, which suits calls made before
	 * rendering; with a target the link is also repainted.
	 */
	public void setTrashMode(boolean trashMode, AjaxRequestTarget target) {
		this.trashMode = trashMode;
		if (trashMode) {
			trashLink.setIcon("restore_from_trash");
			trashLink.setToolTip(getString("trashRemoveLabel"));
		} else {
			trashLink.setIcon("delete");
			trashLink.setToolTip(getString("trashLabel"));
		}
		if (target != null) {
			target.add(trashLink);
		}
	}

	private void addTrashButton() {
		add(trashLink = new EcoMDCAjaxIconLink("trash-button", getString("trashLabel"), "delete") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Collects the classifyId of each selected row; in normal mode read-only rows are
				// skipped, so the count shown in the snackbar can be lower than the selection
				// size.
				List<String> docsIds = new ArrayList<String>();
				for (Item<EcoMDCTableRow> item : cList.getSelectedItems()) {
					// read-only documents can only be restored, not moved to the trash
					if (trashMode || !item.getModelObject().isReadOnly()) {
						docsIds.add(item.getModelObject().getData("classifyId"));
					}
				}
				// The connection is closed by try-with-resources. Any failure, including one from
				// the client call, only prints a stack trace, and then neither the snackbar nor
				// doReload runs.
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
					EcoMDCSnackbarOk snackBar = ((EcoWebPage) getPage()).getAlertSnackbar();
					if (!trashMode) {
						client.moveToTrash(docsIds);
						// The message pattern gets the number of ids as argument {0}, for example
						// 3 when three writable rows were selected.
						snackBar.show(MessageFormat.format(getString("movedToTrash"), docsIds.size()), target);
					} else {
						client.removeFromTrash(docsIds);
						snackBar.show(MessageFormat.format(getString("restoredFromTrash"), docsIds.size()), target);
					}
					doReload(target);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Needed so that target.add(trashLink) in setTrashMode can replace the link in the page.
		trashLink.setOutputMarkupId(true);
	}

	private void addDownloadButton() {
		final WebMarkupContainer downloadProgressContainer = new WebMarkupContainer("download-progress-container");
		final Label downloadProgress;
		downloadProgressContainer.add(downloadProgress = new Label("download-progress", ""));
		downloadProgress.setOutputMarkupId(true);
		downloadProgress.setOutputMarkupPlaceholderTag(true);
		downloadProgressContainer.setOutputMarkupId(true);
		downloadProgressContainer.setOutputMarkupPlaceholderTag(true);
		// The progress container starts hidden; its placeholder tag lets an Ajax update make it
		// visible later.
		downloadProgressContainer.setVisibilityAllowed(false);
		downloadProgress.setDefaultModelObject("0");
		add(downloadProgressContainer);

		/*
		 * Download Button
		 */

		EcoMDCAjaxLink<Void> downloadLink;
		add(downloadLink = new EcoMDCAjaxLink<Void>("eco-docs-filter-download") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				List<String> docIds = new ArrayList<String>();
				List<String> docsIds = new ArrayList<String>();
				for (Item<EcoMDCTableRow> item : cList.getSelectedItems()) {
					EcoMDCTableRow data = item.getModelObject();
					// The first table cell's value goes to docIds, while docsIds holds the
					// classifyId data of the same row, so both lists stay index-aligned.
					docIds.add(data.getList().get(0).getValue());
					docsIds.add(data.getData("classifyId"));
				}

				super.onClick(target);
				// Hides the download link while the zip is being built, so a second download
				// cannot start until the timer shows the link again.
				this.setVisibilityAllowed(false);
				downloadProgressContainer.setVisibilityAllowed(true);
				final EcoDMSZipDownloader downloader = new EcoDMSZipDownloader(docIds, docsIds);
				// poll the downloader until the zip file is ready, then start the download
				downloadProgress.add(new AjaxSelfUpdatingTimerBehavior(Duration.milliseconds(250)) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void onPostProcessTarget(AjaxRequestTarget target) {
						// Each timer tick either copies the downloader's percentage into the label
						// or, once finished, restores the link, hides and resets the progress
						// display, and stops the timer before checking the result.
						if (downloader.isFinished()) {
							EcoDMSWebDocsFilter.this.get("eco-docs-filter-download").setVisibilityAllowed(true);
							target.add(EcoDMSWebDocsFilter.this.get("eco-docs-filter-download"));
							downloadProgressContainer.setVisibilityAllowed(false);
							downloadProgress.setDefaultModelObject("0");
							target.add(downloadProgressContainer);
							target.add(downloadProgress);
							stop(target);
							// A null file means the zip could not be produced, so an alert is
							// shown for 5000 ms and no download is started.
							if (downloader.getFile() == null) {
								((EcoWebPage) getPage()).showAlertSnackbar(getString("downloadfailed"), 5000, target);
								return;
							}
							// The behavior is attached to the download link and initiated in the
							// same response, so the browser fetches the file right after the timer
							// stops.
							final EcoMDCDownloadBehavior downloadBeh = new EcoMDCDownloadBehavior(null) {

								private static final long serialVersionUID = 1L;

								@Override
								protected IResourceStream getResourceStream() {
									final File file = downloader.getFile();
									try {
										this.setResourceStream(new EcoWebInputStreamResourceStream(new FileInputStream(file), file.length()) {

											private static final long serialVersionUID = 1L;

											@Override
											public void close() throws IOException {
												super.close();
												// The temporary zip is deleted once the browser's
												// stream has been closed, so each file serves
												// exactly one download.
												FileUtils.deleteQuietly(file);
											}
										});
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
									return iStream;
								}
							};
							downloadBeh.setExtraInfo("download");
							EcoDMSWebDocsFilter.this.get("eco-docs-filter-download").add(downloadBeh);
							downloadBeh.setFileName(downloader.getDownloadFileName());
							downloadBeh.initiate(target);
						} else {
							downloadProgress.setDefaultModelObject(String.valueOf(downloader.getPercent()));
							target.add(downloadProgress);
						}
					}
				});
				target.add(downloadProgressContainer);
				target.add(this);

				// The downloader starts only after the timer and repaint are registered for this
				// response.
				downloader.start();
			}
		});

		downloadLink.setOutputMarkupId(true);
		downloadLink.setOutputMarkupPlaceholderTag(true);
	}

}
