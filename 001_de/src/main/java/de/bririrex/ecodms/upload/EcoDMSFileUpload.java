/*
 * Builds a dialog panel where a user picks files and stores them through the session connection.
 * The save and mass-save buttons store them as new documents, and the upload button, used in
 * version mode, stores them as the next version of the document from getDocId. The embedded
 * file-upload component shows or hides the save or upload button as files are added or removed.
 * All buttons start hidden and keep placeholder tags so Ajax can re-render them. After storing, a
 * button clears the file list, hides itself, closes the dialog and hands the ids to the subclass
 * through filesUploaded. Components are created in onInitialize, so the component fields are null
 * before it runs.
 */
package de.bririrex.ecodms.upload;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketProperties;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCDialogComponentInterface;
import de.bririrex.web.components.EcoMDCFileUpload;
import de.bririrex.web.core.EcoWebPageInterface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.spring.injection.annot.SpringBean;

public abstract class EcoDMSFileUpload extends Panel implements EcoMDCDialogComponentInterface {

	private static final long serialVersionUID = 1L;

	/**
	 * Closed by every button; setDialog can swap it.
	 */
	private EcoMDCDialog dialog;

	private EcoMDCFileUpload fu;

	private EcoMDCAjaxLink<Void> save;

	private EcoMDCAjaxLink<Void> masssave;

	private EcoMDCAjaxLink<Void> upload;

	/**
	 * In version mode the upload button replaces save, and selection is limited to a single file.
	 */
	private boolean version = false;
	
	/**
	 * Used as the markup id of the file-upload component, not as this panel's Wicket id.
	 */
	private String id = null;

	@SpringBean(name = "wicketApplicationProperties")
	private EcoDMSWicketProperties wicketApplicationProperties;

	public EcoDMSFileUpload(String id, EcoMDCDialog dialog, boolean version) {
		// The panel's own Wicket id is always "dialogText", so the surrounding markup must use
		// that id.
		super("dialogText");
		this.dialog = dialog;
		this.version = version;
		this.id = id;
	}

	public EcoDMSFileUpload(String id,EcoMDCDialog dialog) {
		this(id,dialog, false);
	}

	/**
	 * @return the fu
	 */
	public EcoMDCFileUpload getFileUploadComponent() {
		return fu;
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();

		// Added before the buttons. Its callbacks refer to the button fields, which are set by the
		// time the later Ajax requests run them.
		addUploadPanel();

		addCloseButton();
		addSaveButton();
		addMassSaveButton();
		addUploadButton();
	}

	private void addCloseButton() {
		add(new EcoMDCAjaxLink<Void>("fileupload_close") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Clears the selection and hides all three buttons so the dialog reopens empty.
				fu.cleanFileList(target);
				save.setVisibilityAllowed(false);
				target.add(save);
				masssave.setVisibilityAllowed(false);
				target.add(masssave);
				upload.setVisibilityAllowed(false);
				target.add(upload);
				dialog.close(target);
				super.onClick(target);
				
				fileUploadCloseCallback(target);
			}
		});
	}
	
	/**
	 * Hook run after the dialog closes; it does nothing by default.
	 */
	protected void fileUploadCloseCallback(AjaxRequestTarget target) {
		
	}

	/**
	 * Receives the ids of stored documents: new document ids from save and mass-save, or the
	 * single target docId from upload.
	 */
	public abstract void filesUploaded(AjaxRequestTarget target, List<String> ids);

	/**
	 * Must return a value Integer.parseInt accepts when the upload button is used.
	 */
	public abstract String getDocId();

	private void addUploadButton() {
		add(upload = new EcoMDCAjaxLink<Void>("fileupload_upload") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);

				List<String> ids = new ArrayList<String>();
				List<EcoFileItem> files = fu.getFileItems();
				String docId = getDocId();

				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {

					for (EcoFileItem file : files) {
						FileItem item = file.getFileItem();
						try (InputStream inputStream = item.getInputStream()) {
							// Each selected file is added as the next version of the same
							// document.
							client.addNextDocumentVersion("", inputStream, null, FilenameUtils.getName(item.getName()),
									null, Integer.parseInt(docId), false, item.getSize());
						}

					}

				} catch (Exception e) {
					((EcoWebPageInterface) getPage()).showAlertSnackbar(e.getMessage() != null ? e.getMessage() : e.toString(), 5000, target);
					// On failure the dialog stays open with its file list, and filesUploaded is
					// not called.
					return;
				}

				// docId is added once, however many files were stored.
				ids.add(docId);

				fu.cleanFileList(target);
				upload.setVisibilityAllowed(false);
				target.add(upload);
				dialog.close(target);
				filesUploaded(target, ids);
			}
		});
		upload.setOutputMarkupPlaceholderTag(true);
		upload.setVisibilityAllowed(false);
	}

	private void addSaveButton() {
		add(save = new EcoMDCAjaxLink<Void>("fileupload_save") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);

				List<String> ids = new ArrayList<String>();
				List<EcoFileItem> files = fu.getFileItems();

				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {

					for (EcoFileItem file : files) {
						FileItem item = file.getFileItem();
						try (InputStream inputStream = item.getInputStream()) {
							ids.add(client.uploadVersionedDocument(inputStream, FilenameUtils.getName(item.getName()),
									item.getSize()));
						}

					}

				} catch (Exception e) {
					// After an error the dialog still closes and reports the ids stored before the
					// failure.
					String error = e.getMessage();
					((EcoWebPageInterface) getPage()).showAlertSnackbar(error != null ? error : e.toString(), 5000, target);
				}

				fu.cleanFileList(target);
				save.setVisibilityAllowed(false);
				target.add(save);
				dialog.close(target);
				filesUploaded(target, ids);
			}
		});
		save.setOutputMarkupPlaceholderTag(true);
		save.setVisibilityAllowed(false);
	}

	private void addMassSaveButton() {
		add(masssave = new EcoMDCAjaxLink<Void>("fileupload_masssave") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);

				List<String> ids = new ArrayList<String>();
				List<EcoFileItem> files = fu.getFileItems();

				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {

					for (EcoFileItem file : files) {
						FileItem item = file.getFileItem();
						try (InputStream inputStream = item.getInputStream()) {
							ids.add(client.uploadVersionedDocument(inputStream, FilenameUtils.getName(item.getName()),
									item.getSize()));
						}

					}

				} catch (Exception e) {
				}

				// Whether or not storing failed, the dialog closes and reports the ids collected
				// so far.
				fu.cleanFileList(target);
				masssave.setVisibilityAllowed(false);
				target.add(masssave);
				dialog.close(target);
				filesUploaded(target, ids);
			}
		});
		masssave.setOutputMarkupPlaceholderTag(true);
		masssave.setVisibilityAllowed(false);
	}

	private void addUploadPanel() {
		add(fu = new EcoMDCFileUpload("fileupload") {

			private static final long serialVersionUID = 1L;

			@Override
			public void filesUploaded(List<EcoFileItem> fileItems, AjaxRequestTarget target) {
				if (version) {
					// The button is visible only while at least one file remains selected; the
					// same rule applies after a deletion.
					upload.setVisibilityAllowed(getFileItems().size() > 0);
					target.add(upload);
				} else {
					save.setVisibilityAllowed(getFileItems().size() > 0);
					target.add(save);
				}
			}

			@Override
			public void fileDeleted(EcoFileItem fileItem, AjaxRequestTarget target) {
				if (version) {
					upload.setVisibilityAllowed(getFileItems().size() > 0);
					target.add(upload);
				} else {
					save.setVisibilityAllowed(getFileItems().size() > 0);
					target.add(save);
				}
			}

			@SuppressWarnings("rawtypes")
			@Override
			public MarkupContainer setDefaultModel(IModel model) {
				return this;
			}
		});
		// Per-file and total size limits come from the application properties bean.
		fu.setMaxFileSizeInMB(wicketApplicationProperties.getMaxFileUploadSizeInMBSingleFile());
		fu.setMaxSizeAllFilesInMB(wicketApplicationProperties.getMaxFileUploadSizeInMBMultiFiles());
		fu.setMarkupId(id);
		// Only single files can be chosen in version mode.
		fu.setOnlySingleFiles(version);
		fu.setDeleteAllowed(true);
	}

	@Override
	public EcoMDCDialog getDialog() {
		return this.dialog;
	}

	@Override
	public void setDialog(EcoMDCDialog dialog) {
		this.dialog = dialog;
	}

}
