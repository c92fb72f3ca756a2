/*
 * Wraps an upload component in a dialog body whose own Wicket id is always "dialogText"; the id
 * argument becomes the markup id of the upload component instead. onInitialize builds the upload
 * component, a close link and an upload link, and stores the first and last in fields that each
 * other's callbacks use. The upload link stays hidden until at least one file is present.
 * Confirming it passes the current files to the abstract filesUploaded, then clears the list and
 * closes the dialog. updateProgress relies on fu, so it only works once onInitialize has run.
 */
package de.bririrex.ecodms.upload;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.ecodms.web.core.EcoDMSWicketProperties;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCDialogComponentInterface;
import de.bririrex.web.components.EcoMDCFileUpload;

import java.util.List;

import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.spring.injection.annot.SpringBean;

public abstract class EcoDMSFileUploadSimple extends Panel implements EcoMDCDialogComponentInterface {

    private static final long serialVersionUID = 1L;

    private EcoMDCDialog dialog;

    private EcoMDCFileUpload fu;

    private EcoMDCAjaxLink<Void> upload;
    private String id = null;
    private List<String> contentTypes = null;
    private boolean singleFiles;
    /**
     * Wicket injects this when the component is constructed, so it is set by the time
     * addUploadPanel reads the size limits.
     */
    @SpringBean(name = "wicketApplicationProperties")
    private EcoDMSWicketProperties wicketApplicationProperties;

    public EcoDMSFileUploadSimple(String id, EcoMDCDialog dialog, List<String> contentTypes, boolean singleFiles) {
        super("dialogText");
        this.dialog = dialog;
        this.contentTypes = contentTypes;
        this.singleFiles = singleFiles;
        this.id = id;
    }

    @Override
    protected void onInitialize() {
        // addUploadPanel runs before addUploadButton, but fu's callbacks only read upload during
        // later Ajax requests, when both fields are set.
        super.onInitialize();
        addUploadPanel();
        addCloseButton();
        addUploadButton();
    }

    public void updateProgress(AjaxRequestTarget target, int percent) {
        fu.updateProgress(target, percent);
    }

    private void addCloseButton() {
        add(new EcoMDCAjaxLink<Void>("fileupload_close") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                // Closing also clears the file list and hides the upload link, so reopening the
                // dialog starts empty.
                fu.cleanFileList(target);
                upload.setVisibilityAllowed(false);
                target.add(upload);
                dialog.close(target);
                super.onClick(target);
            }
        });
    }

    /**
     * Called with the uploaded files when the user confirms the upload.
     */
    public abstract void filesUploaded(AjaxRequestTarget target, List<EcoFileItem> files);

    private void addUploadButton() {
        add(upload = new EcoMDCAjaxLink<Void>("fileupload_upload") {

            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(AjaxRequestTarget target) {
                super.onClick(target);
                // The link is hidden before the subclass is notified, so it is not shown again for
                // files that were already submitted.
                upload.setVisibilityAllowed(false);
                target.add(upload);

                // Files are fetched before cleanFileList runs, so the subclass receives them ahead
                // of the cleanup.
                List<EcoFileItem> files = fu.getFileItems();
                filesUploaded(target, files);

                fu.cleanFileList(target);
                dialog.close(target);
            }
        });
        // Without a placeholder tag, the hidden link would render no markup and Ajax could not
        // make it visible later.
        upload.setOutputMarkupPlaceholderTag(true);
        upload.setVisibilityAllowed(false);
    }

    private void addUploadPanel() {
        add(fu = new EcoMDCFileUpload("fileupload") {

            private static final long serialVersionUID = 1L;

            @Override
            public void filesUploaded(List<EcoFileItem> items, AjaxRequestTarget target) {
                // Visible only while at least one item remains, e.g. 1 file gives visible and 0
                // gives hidden; fileDeleted applies the same rule.
                upload.setVisibilityAllowed(getFileItems().size() > 0);
                target.add(upload);
            }

            @Override
            public void fileDeleted(EcoFileItem item, AjaxRequestTarget target) {
                upload.setVisibilityAllowed(getFileItems().size() > 0);
                target.add(upload);
            }

            // The model is ignored; the upload component keeps no model.
            @Override
            public MarkupContainer setDefaultModel(IModel model) {
                return this;
            }
        });

        // The single-file and all-files limits come from separate application properties.
        fu.setMaxFileSizeInMB(wicketApplicationProperties.getMaxFileUploadSizeInMBSingleFile());
        fu.setMaxSizeAllFilesInMB(wicketApplicationProperties.getMaxFileUploadSizeInMBMultiFiles());

        fu.setMarkupId(id);
        fu.setOnlySingleFiles(singleFiles);
        fu.setDeleteAllowed(true);
		// With null, setContentTypes is never called and the component keeps its own default.
		if(contentTypes != null) {
			fu.setContentTypes(contentTypes);
		}
	}

    /**
     * @return the dialog
     */
    @Override
    public EcoMDCDialog getDialog() {
        return dialog;
    }

    /**
     * @param dialog the dialog to set
     */
    @Override
    public void setDialog(EcoMDCDialog dialog) {
        this.dialog = dialog;
    }
}
