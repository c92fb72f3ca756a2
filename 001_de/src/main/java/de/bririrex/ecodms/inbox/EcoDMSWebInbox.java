/*
 * A Wicket page for signed-in users that lists the document inbox. From it a user can select many
 * documents to delete or download as one ZIP, open a single document for classification beside a
 * strip of page thumbnails, and upload PDFs by button or by dragging files onto the page.
 * onInitialize builds every component once, and later Ajax callbacks only switch their visibility
 * and re-render them through the AjaxRequestTarget. The overview panel is rebuilt by showOverview
 * on every reload. currentThumb holds the document open for editing and is shared by the thumbnail
 * strip, the refresh button and reloadDocuments, which unlocks it before clearing it.
 */
package de.bririrex.ecodms.inbox;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.download.EcoDMSZipDownloaderInbox;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoPreviewClient;
import de.bririrex.ecodms.upload.EcoDMSFileUploadSimple;
import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.main.EcoDMSWebMain;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCConfirmDialogYesNo;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCDialogCallbackHandler;
import de.bririrex.web.components.EcoMDCSnackbarOk;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxChannel;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.Item;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.time.Duration;

/**
 * Only sessions that hold the SIGNED_IN role can instantiate the page.
 */
@AuthorizeInstantiation("SIGNED_IN")
public class EcoDMSWebInbox extends EcoDMSWebPage {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Stylesheet paths: getCss returns the main one, and getAdditionalCss returns the other three.
	 */
	private static final String CSS = "static/css/main.css";
	private static final String CSS_inbox = "static/css/inbox.css";
	private static final String CSS_mobile = "static/css/main_mobile.css";
	private static final String CSS_inbox_mobile = "static/css/inbox_mobile.css";

	/**
	 * Toolbar links whose visibility is switched between overview mode, selection mode and edit
	 * mode by selectionModeChanged, thumbClicked and the back button.
	 */
	private EcoMDCAjaxLink<Void> clearSelection;
	private EcoMDCAjaxLink<Void> backButton;
	private EcoMDCAjaxLink<Void> multiSelectButton;
	private EcoMDCAjaxLink<Void> massDeleteButton;
	private EcoMDCAjaxLink<Void> massDownloadButton;
	private EcoDMSWebInboxOverviewPanel overviewPanel; 
	private WebMarkupContainer actions;
	private WebMarkupContainer editPanel;
	private Label selectionCount;
	private EcoDMSWebInboxClassifyPanel classifyPanel;
	private EcoMDCConfirmDialogYesNo yesNoDialog;
	/**
	 * True while the thumbnail strip is raised; the toggle animation picks its direction from this
	 * flag, so it is reset to false wherever the container is hidden or re-rendered.
	 */
	private boolean bottomMenuOpen = false;
	private WebMarkupContainer bottomMenuContainer;
	private EcoDMSWebInboxThumbPanel thumbs;
	private EcoMDCDialog uploadDialog;
	private AbstractDefaultAjaxBehavior uploadBeh;
	private EcoMDCAjaxLink<Void> uploadButton;
	/**
	 * The document currently open in the classify panel, or null in overview mode; reloadDocuments
	 * uses it to release that document's lock.
	 */
	private EcoDMSWebInboxOverviewPanel.Thumbnail currentThumb;
	private Label totalLabel;

	/**
	 * Returns null, so the page supplies no alert snackbar; failures are reported through
	 * JavaScript alert calls instead.
	 */
	@Override
	public EcoMDCSnackbarOk getAlertSnackbar() {
		return null;
	}

	private long totalFiles = 0;

	@Override
	protected void onInitialize() {
		// The page is neither bookmarkable nor versioned, so all Ajax changes act on one page
		// instance.
		setWasCreatedBookmarkable(false);
		setVersioned(false);

		// Order matters here: the actions container must exist before addMassDelete and
		// addMassDownload add into it, and uploadBeh must exist before renderHead runs.
		// super.onInitialize is called last, after all children are added.
		addClearSelectionButton();
		addSelectionCount();
		addBackButton();
		addRefreshButton();
		addMultiSelectButton();
		addActions();
		addEditPanel();
		// Passing a null target only adds the panel, because no Ajax request exists yet to
		// re-render it.
		showOverview(null);
		addDialog();
		addBottomMenu();
		addUploadDialog();
		addTotal();
		addLockFrame();

		super.onInitialize();
	}

	private void addLockFrame() {
		// Hidden placeholder that the back button looks up by the id "lockframe" and hides again;
		// the placeholder tag lets Ajax show it later.
		WebMarkupContainer lockFrame = new WebMarkupContainer("lockframe");
		lockFrame.setOutputMarkupId(true);
		lockFrame.setOutputMarkupPlaceholderTag(true);
		lockFrame.setVisibilityAllowed(false);

		Label lockText = new Label("locktext");
		lockText.setOutputMarkupId(true);
		
		lockFrame.add(lockText);

		add(lockFrame);
	}

	private void addTotal() {
		// The PropertyModel reads getTotalDocuments on every render, so adding totalLabel to a
		// target refreshes the count.
		add(totalLabel = new Label("ecodms-inbox-total", new PropertyModel<>(this, "totalDocuments")));
		totalLabel.setOutputMarkupId(true);
		totalLabel.setOutputMarkupPlaceholderTag(true);
	}

	/**
	 * Opens a connection on each call and returns, for example, "INBOX (12)" when the preview
	 * client reports 12 files; any exception falls back to plain "INBOX".
	 */
	public String getTotalDocuments() {
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){
			EcoPreviewClient pClient = client.getPreviewClient();
			return String.format("INBOX (%1$s)", pClient.getFileCount());
		} catch (Exception e) {
			return "INBOX";
		}
	}

	private void addBottomMenu() {
		bottomMenuContainer = new WebMarkupContainer("ecoBottomMenuContainer");
		// Raises or lowers both the link and the menu line with jQuery, between 5px and 200px,
		// then flips bottomMenuOpen so the next click goes the other way.
		EcoMDCAjaxLink<Void> bottomMenu = new EcoMDCAjaxLink<Void>("ecoBottomMenu") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				if (bottomMenuOpen) {
					target.appendJavaScript(
							"$('#" + this.getMarkupId() + "').animate({bottom:'5px'});");
					target.appendJavaScript("$('#eco-bottom-menu-line').animate({height:'5px'});");
				} else {
					target.appendJavaScript("$('#" + this.getMarkupId() + "').animate({bottom: '200px'});");
					target.appendJavaScript("$('#eco-bottom-menu-line').animate({height: '200px'});");
				}
				bottomMenuOpen = !bottomMenuOpen;
			}
		};
		bottomMenu.setOutputMarkupId(true);
		bottomMenu.setOutputMarkupPlaceholderTag(true);
		bottomMenuContainer.add(
				thumbs = new EcoDMSWebInboxThumbPanel("eco-inbox-thumbs") {

					private static final long serialVersionUID = 1L;

					// Page selection is kept in sync both ways: the strip forwards to the classify
					// panel here, and the classify panel's pageChanged forwards back to the strip.
					@Override
					public void pageChanged(int page, AjaxRequestTarget target) {
						classifyPanel.setCurrentPage(page, target);
					}

					@Override
					public void doRotatePage(String fileName, int page, int degrees, AjaxRequestTarget target) {
						// Seitenänderung
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){							
							EcoPreviewClient pClient = client.getPreviewClient();

							// Errors from rotating are swallowed, and the classify panel is
							// re-read from currentThumb in either case.
							pClient.rotatePage(fileName, page, degrees);
						} catch (Exception e) {
						}
						classifyPanel.updateData(target, currentThumb);
					}

					@Override
					public void doDeletePage(String fileName, int page, AjaxRequestTarget target) {
						// Seitenänderung
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {							
							EcoPreviewClient pClient = client.getPreviewClient();
							pClient.deletePage(fileName, page);
						} catch (Exception e) {
						}
						// The page count is lowered locally so the classify panel shows one page
						// fewer without fetching the count again.
						currentThumb.setTotalPages(currentThumb.getTotalPages() - 1);
						classifyPanel.updateData(target, currentThumb);
					}
				});
		thumbs.setOutputMarkupId(true);
		bottomMenuContainer.setOutputMarkupId(true);
		bottomMenuContainer.setOutputMarkupPlaceholderTag(true);
		bottomMenuContainer.add(bottomMenu);
		// Hidden until a thumbnail is clicked and the page enters edit mode.
		bottomMenuContainer.setVisibilityAllowed(false);
		bottomMenuOpen = false;
		add(bottomMenuContainer);
	}

	private void addActions() {
		// Holds the mass delete and download links; selectionModeChanged makes it visible only in
		// selection mode with at least one item selected.
		actions = new WebMarkupContainer("ecodms-inbox-actions");
		actions.setOutputMarkupId(true);
		actions.setOutputMarkupPlaceholderTag(true);
		actions.setVisibilityAllowed(false);
		addMassDelete();
		addMassDownload();
		add(actions);
	}

	private void addDialog() {
		yesNoDialog = new EcoMDCConfirmDialogYesNo("eco-inbox-yesNoDialog");
		add(yesNoDialog);
	}

	private void addMassDownload() {
		// Progress display for the ZIP build; it is hidden, and its label reads "0", until a
		// download starts.
		WebMarkupContainer downloadProgressContainer = new WebMarkupContainer("download-progress-container");
		Label downloadProgress;
		downloadProgressContainer.add(downloadProgress = new Label("download-progress", ""));
		downloadProgress.setOutputMarkupId(true);
		downloadProgress.setOutputMarkupPlaceholderTag(true);
		downloadProgressContainer.setOutputMarkupId(true);
		downloadProgressContainer.setOutputMarkupPlaceholderTag(true);
		downloadProgressContainer.setVisibilityAllowed(false);
		downloadProgress.setDefaultModelObject("0");
		actions.add(downloadProgressContainer);
		EcoMDCAjaxLink<Void> downloadLink;
		actions.add(downloadLink = new EcoMDCAjaxLink<Void>("ecodms-inbox-mass-download") {

			private static final long serialVersionUID = 1L;

			@SuppressWarnings({ "deprecation", "resource" })
			@Override
			public void onClick(AjaxRequestTarget target) {
				// Selected file names are collected first and serve as the document ids for the
				// ZIP downloader.
				List<String> docIds = new ArrayList<>();
				for (Item<EcoDMSWebInboxOverviewPanel.Thumbnail> item : overviewPanel.getSelectedItems()) {
					docIds.add(item.getModelObject().getFileName());
				}
				super.onClick(target);
				// The link hides itself and the progress display appears while the ZIP is being
				// built.
				setVisibilityAllowed(false);
				downloadProgressContainer.setVisibilityAllowed(true);
				EcoDMSZipDownloaderInbox downloader = new EcoDMSZipDownloaderInbox(docIds);
				// Fortschritt abfragen, bis das ZIP fertig ist, dann den Download starten
				downloadProgress.add(new AjaxSelfUpdatingTimerBehavior(Duration.milliseconds(250)) {

					private static final long serialVersionUID = 1L;

					@Override
					protected void onPostProcessTarget(final AjaxRequestTarget target) {
						if (downloader.isFinished()) {
							// The link is fetched by id because the local variable that holds it
							// is not yet assigned when this anonymous class is created.
							actions.get("ecodms-inbox-mass-download").setVisibilityAllowed(true);
							target.add(actions.get("ecodms-inbox-mass-download"));
							downloadProgressContainer.setVisibilityAllowed(false);
							downloadProgress.setDefaultModelObject("0");
							target.add(downloadProgressContainer);
							target.add(downloadProgress);
							stop(target);
							// A finished downloader with no file is treated as a failed build and
							// reported with an alert.
							if (downloader.getFile() == null) {
								target.appendJavaScript(String.format("alert('%1$s');", getString("downloadfailed")));
								return;
							}
							// A download behavior that streams the finished ZIP is attached to the
							// mass download link.
							EcoMDCDownloadBehavior downloadBeh = new EcoMDCDownloadBehavior(null) {
								private static final long serialVersionUID = 1L;

								@Override
								protected IResourceStream getResourceStream() {
									File file = downloader.getFile();
									try {
										this.setResourceStream(
												new EcoWebInputStreamResourceStream(new FileInputStream(file),
														file.length()) {
													private static final long serialVersionUID = 1L;

													@Override
													public void close() throws IOException {
														super.close();
														// Closing the stream after the download is served
														// also deletes the temporary ZIP; deleteQuietly
														// ignores a failed delete.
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
							actions.get("ecodms-inbox-mass-download").add(downloadBeh);
							downloadBeh.setFileName(downloader.getFile().getName());
							// Starts the browser download for the behavior that was just attached.
							downloadBeh.initiate(target);
						} else {
							downloadProgress.setDefaultModelObject(String.valueOf(downloader.getPercent()));
							target.add(downloadProgress);
						}
					}
				});
				target.add(downloadProgressContainer);
				target.add(this);
				// Started only after the timer is attached and the components are queued, so the
				// first poll has something to report.
				downloader.start();
			}
		});
		downloadLink.setOutputMarkupId(true);
		downloadLink.setOutputMarkupPlaceholderTag(true);
	}

	private void addMassDelete() {
		massDeleteButton = new EcoMDCAjaxLink<Void>("ecodms-inbox-mass-delete") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				yesNoDialog.setLabel(getString("deletedocumentsHr"), target);
				yesNoDialog.setTextComponent(new Label("dialogText",
						MessageFormat.format(getString("deletedocuments"),
								overviewPanel.getSelectedItemsCount())),
						target);
				yesNoDialog.setCallbackHandler(new EcoMDCDialogCallbackHandler() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onConfirm(AjaxRequestTarget target) {
						// All selected files are deleted over one connection; the first exception
						// ends the loop and is ignored, and the list is reloaded in any case.
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){							
							EcoPreviewClient pClient = client.getPreviewClient();
							for (Item<EcoDMSWebInboxOverviewPanel.Thumbnail> item: overviewPanel.getSelectedItems()) {
								pClient.deleteFile(item.getModelObject().getFileName());
							}
						} catch (Exception e) {
						}
						reloadDocuments(target);
					}

					@Override
					public void onCancel(AjaxRequestTarget target) {

					}
				});
				yesNoDialog.show(target);
			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				super.updateAjaxAttributes(attributes);
				// On the "blocking-bimg" channel with DROP, a click made while another request on
				// that channel is running is discarded; the back button uses the same channel.
				attributes.setChannel(new AjaxChannel("blocking-bimg", AjaxChannel.Type.DROP));
			}
		};
		actions.add(massDeleteButton);
	}

	@Override
	public void renderHead(IHeaderResponse response) {

		// Loads the inbox script, which is expected to define eco_containsFiles used below.
		response.render(
				JavaScriptReferenceHeaderItem.forUrl("../static/js/ecodmsinbox.js"));

		// Öffnet den Upload-Dialog, wenn Dateien auf die Seite gezogen werden
		response.render(JavaScriptHeaderItem.forScript(
				String.format("function checkFileDrag(event) { if (eco_containsFiles(event)) %1$s }", uploadBeh.getCallbackScript()), "dndUpload"));
		super.renderHead(response);
	}

	private void addEditPanel() {
		// Edit-mode container; hidden until thumbClicked shows it.
		editPanel = new WebMarkupContainer("ecodms-inbox-edit-panel");
		editPanel.setOutputMarkupId(true);
		editPanel.setOutputMarkupPlaceholderTag(true);
		editPanel.setVisibilityAllowed(false);
		editPanel.add(classifyPanel = new EcoDMSWebInboxClassifyPanel("ecodms-inbox-classify-panel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void pageChanged(AjaxRequestTarget target, int page) {
				thumbs.setCurrentPage(target, page);
			}

			@Override
			public void documentClassified(AjaxRequestTarget target, EcoMDCTableRow row) {
				target.add(totalLabel);
				List<Item<EcoDMSWebInboxOverviewPanel.Thumbnail>> items = overviewPanel.getItems();
				int i = 0;
				Item<EcoDMSWebInboxOverviewPanel.Thumbnail> itemToRemove = null;
				for (Item<EcoDMSWebInboxOverviewPanel.Thumbnail> item : items) {
					// If no file name matches, i ends equal to the list size, so the first item is
					// opened.
					if (item.getModelObject().getFileName().compareTo(row.getData("docId")) == 0) {
						itemToRemove = item;
						break;
					}
					i++;
				}
				if (itemToRemove != null) {
					items.remove(itemToRemove);
				}
				if (items.size() > i) {
					currentThumb = items.get(i).getModelObject();
					classifyPanel.updateData(target, items.get(i).getModelObject());
					thumbs.setPage(items.get(i).getModelObject());
					// The flag is reset as the container re-renders, so the next toggle click
					// raises the strip.
					bottomMenuOpen = false;
					target.add(bottomMenuContainer);
					target.add(classifyPanel);
				} else if (items.size() > 0) {
					currentThumb = items.get(0).getModelObject();
					classifyPanel.updateData(target, items.get(0).getModelObject());
					thumbs.setPage(items.get(0).getModelObject());
					bottomMenuOpen = false;
					target.add(bottomMenuContainer);
					target.add(classifyPanel);
				} else {
					EcoDMSWebInbox.this.reloadDocuments(target);
					editPanel.setVisibilityAllowed(false);
					overviewPanel.setVisibilityAllowed(true);
					bottomMenuContainer.setVisibilityAllowed(false);
					bottomMenuOpen = false;
					target.add(bottomMenuContainer);
					target.add(editPanel);
					target.add(overviewPanel);
				}
			}
		});
		classifyPanel.setOutputMarkupId(true);
		add(editPanel);
	}

	private void addUploadDialog() {
		// Only PDF uploads are accepted.
		List<String> types = new ArrayList<>();
		types.add("application/pdf");
		uploadDialog = new EcoMDCDialog("eco-upload-dialog",
				new EcoDMSFileUploadSimple("normalUpload", uploadDialog, types, false) {

					private static final long serialVersionUID = 1L;

					@Override
					public void filesUploaded(AjaxRequestTarget target, List<EcoFileItem> files) {
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){							
							EcoPreviewClient pClient = client.getPreviewClient();
							
							int percent = 0;
							int i = 0;
							for (EcoFileItem file: files) {
								FileItem item = file.getFileItem();
								try (InputStream iS = item.getInputStream()) {
									pClient.addNewFile(item.getName(), iS);
									i++;
									// Progress after each stored file; for example, with 3 files,
									// after the second one it is (int)(2/3*100) = 66.
									percent = (int) (( (float) i / files.size()) * 100.0);
									updateProgress(target, percent);
								} catch (Exception e) {
									// The exception is rethrown to the outer catch, which stops
									// the remaining uploads and shows the uploadfailed alert.
									throw e;
								}
							}
						} catch (Exception e) {
							target.appendJavaScript(String.format("alert('%1$s');", getString("uploadfailed")));
						}
			
						// The list is reloaded whether or not the upload succeeded.
						EcoDMSWebInbox.this.reloadDocuments(target);
					}
				});
		add(uploadDialog);
		// Ajax endpoint called by the checkFileDrag script that renderHead emits; it opens the
		// same dialog as the upload button.
		uploadBeh = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				uploadDialog.show(target);
			}
		};
		add(uploadBeh);
		uploadButton = new EcoMDCAjaxLink<Void>("eco-inbox-upload") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				uploadDialog.show(target);
			}
		};
		uploadButton.setOutputMarkupId(true);
		uploadButton.setOutputMarkupPlaceholderTag(true);
		add(uploadButton);
	}

	private void addSelectionCount() {
		// Hidden until selection mode starts; selectionModeChanged sets its text.
		selectionCount = new Label("ecodms-inbox-selection-count", "0");
		selectionCount.setOutputMarkupId(true);
		selectionCount.setOutputMarkupPlaceholderTag(true);
		selectionCount.setVisibilityAllowed(false);
		add(selectionCount);
	}

	@Override
	protected void onConfigure() {
		super.onConfigure();
	}

	/**
	 * Switches the toolbar between normal and selection mode. For example, on=true with count=0
	 * shows "0" and the clear link but keeps the actions hidden until something is selected.
	 */
	private void selectionModeChanged(boolean on, int count, AjaxRequestTarget target) {
		backButton.setVisibilityAllowed(!on);
		actions.setVisibilityAllowed(on && count > 0);
		selectionCount.setDefaultModelObject(String.valueOf(count));
		selectionCount.setVisibilityAllowed(on);
		clearSelection.setVisibilityAllowed(on);
		multiSelectButton.setVisibilityAllowed(!on);
		target.add(selectionCount);
		target.add(clearSelection);
		target.add(backButton);
		target.add(actions);
		target.add(multiSelectButton);
	}

	private void showOverview(AjaxRequestTarget target) {
		// A new panel is built on every call, and addOrReplace swaps it in under the same id, so a
		// reload drops the old selection and the old items.
		overviewPanel = new EcoDMSWebInboxOverviewPanel("ecodms-inbox-left-panel") {

			private static final long serialVersionUID = 1L;

			@Override
			public void selectionMode(boolean on, int count, AjaxRequestTarget target) {
				selectionModeChanged(on, count, target);
			}

			@Override
			public void thumbClicked(Item<EcoDMSWebInboxOverviewPanel.Thumbnail> item, AjaxRequestTarget target) {
				// Switches to edit mode: hides the overview and upload button, shows the edit
				// panel and thumbnail strip, and fades the edit panel in.
				overviewPanel.setVisibilityAllowed(false);
				editPanel.setVisibilityAllowed(true);
				uploadButton.setVisibilityAllowed(false);
				bottomMenuContainer.setVisibilityAllowed(true);
				thumbs.setPage(item.getModelObject());
				multiSelectButton.setVisibilityAllowed(false);
				target.add(multiSelectButton);
				target.appendJavaScript(String.format("$('#%1$s').show(500);", editPanel.getMarkupId())); 
				target.add(editPanel);
				target.add(overviewPanel);
				target.add(bottomMenuContainer);
				target.add(uploadButton);
				target.add(classifyPanel);
				// currentThumb is set before updateData so the thumbnail callbacks and
				// reloadDocuments work on this document.
				currentThumb = item.getModelObject();
				classifyPanel.updateData(target, item.getModelObject());
			}

			@Override
			public void reloadDocuments(AjaxRequestTarget target) {
				EcoDMSWebInbox.this.reloadDocuments(target);
			}
		};
		overviewPanel.setOutputMarkupId(true);
		overviewPanel.setOutputMarkupPlaceholderTag(true);
		addOrReplace(overviewPanel);
		if (target != null)
			target.add(overviewPanel);
	}

	/**
	 * Releases the lock on the open document, both in the session and on the server, ignoring
	 * errors, and clears currentThumb in any case. It then leaves selection mode and rebuilds the
	 * overview.
	 */
	private void reloadDocuments(AjaxRequestTarget target) {
		// Sperre des zuletzt bearbeiteten Dokuments aufheben
		if (currentThumb != null) {
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();){							
				EcoPreviewClient pClient = client.getPreviewClient();
				
				EcoDMSWebSession.get().removeLockedFile(currentThumb.getFileName());
				pClient.unlockFile(currentThumb.getFileName(), false);
			} catch (Exception e) {
			}
			currentThumb = null;
		}
		target.add(totalLabel);
		selectionModeChanged(false, 0, target);
		showOverview(target);
	}

	private void addClearSelectionButton() {
		add(clearSelection = new EcoMDCAjaxLink<Void>("ecodms-inbox-clear-selection") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The overview panel reports leaving selection mode back through its selectionMode
				// callback, which updates the toolbar.
				overviewPanel.setSelectionMode(false, target);
			}

		});
		clearSelection.setOutputMarkupId(true);
		clearSelection.setOutputMarkupPlaceholderTag(true);
		clearSelection.setVisibilityAllowed(false);
	}

	private void addRefreshButton() {
		add(new EcoMDCAjaxLink<Void>("ecodms-inbox-refresh") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// In overview mode the whole list is reloaded; in edit mode only the open document
				// is read again.
				if (overviewPanel.isVisibilityAllowed())
					reloadDocuments(target);
				else
					classifyPanel.updateData(target, currentThumb);
				super.onClick(target);
			}

		});
	}

	private void addBackButton() {
		add(backButton = new EcoMDCAjaxLink<Void>("ecodms-inbox-back") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// In overview mode it leaves for the main page. In edit mode the overview returns
				// because reloadDocuments swaps in a freshly built panel, whose visibility is
				// allowed by default.
				if (overviewPanel.isVisibilityAllowed()) {
					setResponsePage(EcoDMSWebMain.class);
				}
				else {
					editPanel.setVisibilityAllowed(false);
					uploadButton.setVisibilityAllowed(true);
					bottomMenuContainer.setVisibilityAllowed(false);
					bottomMenuOpen = false;
					multiSelectButton.setVisibilityAllowed(true);
					// The lock frame is not held in a field, so it is found on the page by its id.
					getPage().get("lockframe").setVisibilityAllowed(false);
					target.add(getPage().get("lockframe"));
					target.add(multiSelectButton);
					target.add(uploadButton);
					target.appendJavaScript(String.format("$('#%1$s').show(500);", overviewPanel.getMarkupId()));
					target.add(editPanel);
					target.add(bottomMenuContainer);
					reloadDocuments(target);
				}
			}

			@Override
			protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
				super.updateAjaxAttributes(attributes);
				attributes.setChannel(new AjaxChannel("blocking-bimg", AjaxChannel.Type.DROP));
			}
		});
		backButton.setOutputMarkupId(true);
		backButton.setOutputMarkupPlaceholderTag(true);
	}

	private void addMultiSelectButton() {
		add(multiSelectButton = new EcoMDCAjaxLink<Void>("ecodms-inbox-multiselect") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				overviewPanel.setSelectionMode(true, target);
			}

		});
		multiSelectButton.setOutputMarkupId(true);
		multiSelectButton.setOutputMarkupPlaceholderTag(true);
	}

	@Override
	protected String getCss() {
		return CSS;
	}

	@Override
	protected String getApplicationIcon256x256() {
		return null;
	}

	@Override
	protected String getAppleApplicationIcon() {
		return null;
	}

	@Override
	public List<String> getAdditionalCss() {
		// A new list is built on each call, ordered as mobile, inbox, then inbox-mobile styles.
		List<String> cssList = new ArrayList<String>();
		cssList.add(CSS_mobile);
		cssList.add(CSS_inbox);
		cssList.add(CSS_inbox_mobile);
		return cssList;
	}
}
