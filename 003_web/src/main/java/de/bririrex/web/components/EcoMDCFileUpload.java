/*
 * A Wicket form component panel that lets a user upload, list, delete, click and download files
 * through a client-side script, keeping each file as a disk-backed commons-fileupload item.
 * renderHead loads the script, fills in the Ajax callback URL and this instance's unique
 * identifier, starts it with the labels and limits, and lists every known file. A single Ajax
 * behavior handles every browser request and branches on the "cmd" parameter: upload, success,
 * delete, onclick or ondownload. Files added without an Ajax target wait in a side-load list and
 * join the shown list at the next render. Subclasses receive uploaded batches through
 * filesUploaded and deletions through fileDeleted.
 */
package de.bririrex.web.components;

import de.bririrex.core.file.EcoFileItem;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.behavior.EcoWebAjaxJavaScriptRequestBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.head.CssContentHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.html.form.upload.FileUploadField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.model.util.ListModel;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.UrlUtils;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.request.resource.ResourceStreamResource;
import org.apache.wicket.util.lang.Bytes;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.ResourceStreamNotFoundException;
import org.apache.wicket.util.time.Time;

/**
 * Subclasses must implement filesUploaded and fileDeleted and may override fileClicked; everything
 * else is driven by the callback behavior and renderHead.
 */
public abstract class EcoMDCFileUpload extends FormComponentPanel
    implements
    EcoWebComponentInterface {
    private static final long serialVersionUID = 1L;
    /**
     * Keys into the component's string resources, resolved with getString; the two size-limit keys
     * also take the limit in MB as a message parameter.
     */
    private final static String ERROR_MULTIPLE = "errorMultiple";
    private final static String FILE_UPLOAD_LABEL = "fileUploadLabel";
    private final static String FILE_UPLOAD_LABEL_MULTI = "fileUploadLabelMulti";
    private final static String MAXIMUM_FILE_SIZE_EXCEEDED = "maxFileSizeExceededSingleFile";
    private final static String MAXIMUM_UPLOAD_SIZE_EXCEEDED = "maxFileSizeExceededMultipleFiles";
    private final static String FILE_SIZE_ZERO = "fileSizeIsZero";
    private final static String DROP_LABEL_MULTI = "dropLabelMulti";
    private final static String DROP_LABEL_NOUPLOAD = "dropLabelNoUpload";
    private final static String DROP_LABEL = "dropLabel";
    /**
     * The one Ajax endpoint for all browser requests; renderHead writes its callback URL into the
     * script, so it must exist before the first render.
     */
    private AbstractDefaultAjaxBehavior fileUploadCallback;
    /**
     * Every file currently shown; checkRequired, getFileItems and the delete, click and download
     * lookups all search this list by the item's field name.
     */
    private List<EcoFileItem> totalFileItemList = new ArrayList<>();
    /**
     * Files from the current upload batch only; upload requests fill it and the "success" command
     * hands it to filesUploaded and then empties it.
     */
    private List<EcoFileItem> curFileItemList = new ArrayList<>();
    /**
     * Items added without an Ajax target; renderHead merges them into totalFileItemList each
     * render, and cleanSideLoads deletes and drops them.
     */
    private List<EcoFileItem> sideLoadItemList = new ArrayList<>();
    /**
     * Inverse of the setOnlySingleFiles argument; when false, each new upload or Ajax-added item
     * first clears and deletes the existing files.
     */
    private boolean allowMultipleFiles = true;
    private String singleFilesOnlyError;
    private String fileUploadLabel;
    /**
     * Once a label is set explicitly, setOnlySingleFiles stops replacing it with the resource
     * default.
     */
    private boolean fileUploadLabelSet = false;
    private boolean deleteAllowed = true;
    private boolean uploadAllowed = true;
    private boolean downloadAllowed = false;
    private String dropLabel;
    /**
     * Same pinning rule for the drop label, checked by both setOnlySingleFiles and
     * setUploadAllowed.
     */
    private boolean dropLabelSet = false;
    private List<String> acceptedContentTypes = new ArrayList<>();
    private boolean addOnClick;
    private WebMarkupContainer cont;
    private WebMarkupContainer list;
    private WebMarkupContainer progress;
    private WebMarkupContainer eco_upload;
    private WebMarkupContainer eco_file_container;
    private Label dropLabelItem;
    /**
     * Name of this instance's script object; it prefixes every appended script call, so several
     * uploaders on one page do not clash.
     */
    private String jsIdent;
    /**
     * Null or a value of zero or less means no per-file limit when the upload is parsed; the
     * script receives such a limit as 0.
     */
    private Integer maxFileSizeInMB;
    private Integer maxSizeAllFilesInMB;
    private EcoMDCConfirmDialogOk errorDialog;

    /**
     * The defaults resolved here are the multi-file ones because allowMultipleFiles starts true;
     * later setters recompute them unless a label was pinned.
     */
    public EcoMDCFileUpload(String id, IModel<?> model, boolean addOnClick) {
        super(id, model);
        singleFilesOnlyError = getString(ERROR_MULTIPLE);
        fileUploadLabel = getString(FILE_UPLOAD_LABEL_MULTI);
        dropLabel = getString(DROP_LABEL_MULTI);
        this.addOnClick = addOnClick;
        totalFileItemList = new ArrayList<EcoFileItem>();
        curFileItemList = new ArrayList<>();
        sideLoadItemList = new ArrayList<>();
        // A random UUID with its dashes removed leaves 32 hex characters, so the name is
        // "ecoFileUpload_" followed by those 32 characters.
        jsIdent = "ecoFileUpload_" + UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * @return the jsIdent
     */
    public String getJsIdent() {
        return jsIdent;
    }

    /**
     * Delegates with addOnClick false.
     */
    public EcoMDCFileUpload(String id, IModel<?> model) {
        this(id, model, false);
    }

    /**
     * Creates the panel with no model and addOnClick false.
     */
    public EcoMDCFileUpload(String id) {
        this(id, null, false);
    }

    public EcoMDCFileUpload(String id, boolean addOnClick) {
        this(id, null, addOnClick);
    }

    @Override
    public MarkupContainer setDefaultModel(IModel model) {
        return super.setDefaultModel(model);
    }

    /**
     * A new factory is built on every call; the first constructor argument is overridden right
     * away, so parts up to 20 MB (20971520 bytes) stay in memory and larger ones go to the temp
     * directory.
     */
    public DiskFileItemFactory getFileItemFactory() {
        // create a factory for disk-based file items
        DiskFileItemFactory factory = new DiskFileItemFactory(15, FileUtils.getTempDirectory());
        factory.setSizeThreshold(1024 * 1024 * 20);
        // Apache Commons FileCleaner Thread: Otherwise Temp. files won't be deleted
        factory.setFileCleaningTracker(FileCleanerCleanup.getFileCleaningTracker(WebApplication.get()
                .getServletContext()));
        return factory;
    }

    @Override
    protected void onModelChanged() {
    }

    @Override
    public void convertInput() {
        setConvertedInput(getModelObject());
    }

    public void setContentTypes(List<String> types) {
        acceptedContentTypes.clear();
        acceptedContentTypes.addAll(types);
    }

    @Override
    public boolean checkRequired() {
        if (isRequired()) {
            return !totalFileItemList.isEmpty();
        } else {
            return super.checkRequired();
        }
    }

    public List<String> getContentTypes() {
        return acceptedContentTypes;
    }

    /**
     * Passes no target, so the item goes to the side-load list and appears at the next render.
     */
    public EcoMDCFileUpload addFileItemOnInit(DiskFileItem item) {
        return addFileItem(new EcoFileItem(item), null);
    }

    public EcoMDCFileUpload addFileOnInit(File file, String contentType) throws IOException {
        return addFile(file, contentType, null);
    }

    /**
     * With a target the item is shown at once and the script is told; without one it is queued for
     * renderHead, and contains keeps an item already queued from being queued again.
     */
    public EcoMDCFileUpload addFileItem(EcoFileItem item, AjaxRequestTarget target) {
        if (item != null) {
            if (target != null) {
                if (!allowMultipleFiles) {
                    // Single-file mode replaces the existing file, deleting its storage and its
                    // row first.
                    cleanFileList(target);
                }
                this.totalFileItemList.add(item);
                target.appendJavaScript(jsIdent + ".addFile('"
                        + getFileItemUrl(item.getFileItem())
                        + "','"
                        + item.getFileItem().getFieldName()
                        + "');");
            } else {
                if (!this.sideLoadItemList.contains(item)) {
                    this.sideLoadItemList.add(item);
                }
            }
        }
        return this;
    }

    /**
     * Copies the file's bytes into a new disk item whose field name is a random UUID; that field
     * name is the id the script later sends back for delete, click and download.
     */
    public EcoMDCFileUpload addFile(File file, String contentType, AjaxRequestTarget target)
            throws IOException {
        FileItem item = getFileItemFactory().createItem(UUID.randomUUID().toString(),
                contentType,
                false,
                file.getName());
        try (InputStream is = new FileInputStream(file)) {
            // The output stream is closed before the item is wrapped, so the copied content is
            // fully written to the item.
            try (OutputStream os = item.getOutputStream()) {
                IOUtils.copy(is, os);
            }
        }
        return addFileItem(new EcoFileItem(item), target);
    }

    public EcoMDCFileUpload addFile(File file, AjaxRequestTarget target) throws IOException {
        // guessContentTypeFromName returns null for an unknown extension, and that null is passed
        // on as the item's content type.
        String contentType = URLConnection.guessContentTypeFromName(file.getName());

        return addFile(file, contentType, target);
    }

    /**
     * Also replaces the message the script shows when more than one file is chosen in single-file
     * mode.
     */
    public EcoMDCFileUpload setOnlySingleFiles(boolean allow, String errorLabel) {
        singleFilesOnlyError = errorLabel;
        return setOnlySingleFiles(allow);
    }

    public EcoMDCFileUpload setDeleteAllowed(boolean allow) {
        deleteAllowed = allow;
        return this;
    }

    public EcoMDCFileUpload setDownloadAllowed(boolean allow) {
        downloadAllowed = allow;
        return this;
    }

    /**
     * The script receives this flag on every render, but the field, its label and the progress bar
     * take their visibility from it only in onInitialize.
     */
    public EcoMDCFileUpload setUploadAllowed(boolean allow) {
        uploadAllowed = allow;
        // Unless pinned, the drop label follows the mode: upload off gives the no-upload text,
        // otherwise multi or single text.
        if (!dropLabelSet) {
            if (!uploadAllowed) {
                dropLabel = getString(DROP_LABEL_NOUPLOAD);
            } else {
                if (allowMultipleFiles) {
                    dropLabel = getString(DROP_LABEL_MULTI);
                } else {
                    dropLabel = getString(DROP_LABEL);
                }
            }
        }
        return this;
    }

    public boolean isUploadAllowed() {
        return uploadAllowed;
    }

    public boolean isDownloadAllowed() {
        return downloadAllowed;
    }

    public boolean isDeleteAllowed() {
        return deleteAllowed;
    }

    /**
     * The argument means single files only, so true sets allowMultipleFiles to false.
     */
    public EcoMDCFileUpload setOnlySingleFiles(boolean allow) {
        this.allowMultipleFiles = !allow;
        if (!fileUploadLabelSet) {
            if (allowMultipleFiles) {
                fileUploadLabel = getString(FILE_UPLOAD_LABEL_MULTI);
            } else {
                fileUploadLabel = getString(FILE_UPLOAD_LABEL);
            }
        }
        if (!dropLabelSet) {
            // Upload being off wins over the mode, e.g. single mode with upload off still shows
            // the no-upload drop text.
            if (!uploadAllowed) {
                dropLabel = getString(DROP_LABEL_NOUPLOAD);
            } else {
                if (allowMultipleFiles) {
                    dropLabel = getString(DROP_LABEL_MULTI);
                } else {
                    dropLabel = getString(DROP_LABEL);
                }
            }
        }
        return this;
    }

    public String getFileUploadLabel() {
        return fileUploadLabel;
    }

    public EcoMDCFileUpload setFileUploadLabel(String label) {
        // Marks the label as pinned so later mode changes keep it.
        fileUploadLabelSet = true;
        fileUploadLabel = label;
        return this;
    }

    public EcoMDCFileUpload setDropLabel(String label) {
        // Marks the drop label as pinned; the label component reads it through a property model,
        // so the new text shows on the next render.
        dropLabelSet = true;
        this.dropLabel = label;
        return this;
    }

    public String getDropLabel() {
        return dropLabel;
    }

    @Override
    protected void onInvalid() {
        // The red border is only requested during an Ajax request and only when this panel has
        // feedback messages.
        Optional<AjaxRequestTarget> target = RequestCycle.get().find(AjaxRequestTarget.class);
        if (target.isPresent() && !this.getFeedbackMessages().isEmpty()) {
            target.get().appendJavaScript(jsIdent + ".redBorder();");
        }
        super.onInvalid();
    }

    @Override
    protected void onValid() {
        // Clears the border through the script whenever an Ajax request is in progress.
        Optional<AjaxRequestTarget> target = RequestCycle.get().find(AjaxRequestTarget.class);
        if (target.isPresent()) {
            target.get().appendJavaScript(jsIdent + ".cleanBorder();");
        }
        super.onInvalid();
    }

    /**
     * Lets callers clear the border outside validation; the target must not be null.
     */
    public void cleanBorder(AjaxRequestTarget target) {
        target.appendJavaScript(jsIdent + ".cleanBorder();");
    }

    @Override
    protected void onInitialize() {

        cont = new WebMarkupContainer("eco_fileuploadholder");
        // Markup ids are written out because the script finds these elements by the ids passed to
        // it.
        cont.setOutputMarkupId(true);
        list = new WebMarkupContainer("eco_fileupload_files");
        list.setOutputMarkupId(true);

        progress = new WebMarkupContainer("eco_uploadprogress");
        progress.setOutputMarkupId(true);
        // A placeholder tag keeps an element in the page even when upload is off, so the progress
        // id the script receives always resolves.
        progress.setOutputMarkupPlaceholderTag(true);
        progress.setVisibilityAllowed(uploadAllowed);

        // A property model on the field "dropLabel" reads the current value at each render, so
        // later changes show without rebuilding the label.
        dropLabelItem = new Label("eco_drop_label", new PropertyModel<>(this, "dropLabel"));
        dropLabelItem.setOutputMarkupId(true);

        cont.add(dropLabelItem);

        cont.add(list);

        eco_upload = new WebMarkupContainer("eco_upload");
        eco_upload.setOutputMarkupId(true);

        this.add(eco_upload);
        this.add(cont);
        this.add(progress);

        addFileUploadCallback();
        addErrorCallback();
        addFileInput();
        addFileUploadLabel();
        addErrorDialog();

        super.onInitialize();
    }

    /**
     * The dialog the error callback opens; it must be added before any error request arrives.
     */
    private void addErrorDialog() {
        errorDialog = new EcoMDCConfirmDialogOk("eco_upload_errorDialog");
        add(errorDialog);
    }

    /**
     * The behavior gets the name jsIdent + "_errorCallback" and the parameter name errorMsg, which
     * handleResponse reads back from paramMap to fill the dialog under the localized "error"
     * title.
     */
    private void addErrorCallback() {
        EcoWebAjaxJavaScriptRequestBehavior errorCallback = new EcoWebAjaxJavaScriptRequestBehavior(jsIdent + "_errorCallback", "errorMsg") {

            private static final long serialVersionUID = 1L;

            @Override
            protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
                String errorText = paramMap.get("errorMsg");
                errorDialog.show(EcoMDCFileUpload.this.getString("error"), errorText, target);
            }
        };
        add(errorCallback);
    }

    private void addFileUploadLabel() {
        Label label = new Label("eco_file_label", new PropertyModel<String>(this, "fileUploadLabel"));
        // Pointing the label's for attribute at the file input means a click on the label
        // activates the input.
        label.add(new AttributeAppender("for", eco_file_container.get("eco_file").getMarkupId()));
        label.setVisibilityAllowed(uploadAllowed);
        eco_upload.add(label);
    }

    /**
     * The FileUploadField's model is never read; uploaded bytes are parsed from the raw request in
     * the callback instead.
     */
    private void addFileInput() {
        eco_file_container = new WebMarkupContainer("eco_file_container");
        eco_file_container.setOutputMarkupId(true);
        FileUploadField uploadField = new FileUploadField("eco_file", new ListModel<>());
        uploadField.setOutputMarkupId(true);
        uploadField.setVisibilityAllowed(uploadAllowed);
        uploadField.setOutputMarkupPlaceholderTag(true);
        eco_file_container.add(uploadField);
        eco_upload.add(eco_file_container);
    }

    /**
     * Deletes the storage of every queued side-load item and empties the queue; totalFileItemList
     * is not touched here.
     */
    public void cleanSideLoads() {
        for (EcoFileItem item : sideLoadItemList) {
            if (item != null) {
                item.delete();
            }
        }
        sideLoadItemList.clear();
    }

    /**
     * Takes the item out of all three lists but leaves its storage alone; the delete branch of the
     * callback deletes it afterwards.
     */
    public void removeFileItem(EcoFileItem item,AjaxRequestTarget target) {
        totalFileItemList.remove(item);
        curFileItemList.remove(item);
        sideLoadItemList.remove(item);

        if (target != null) {
            target.appendJavaScript(jsIdent + ".deleteUpload('" + item.getFileItem().getFieldName() + "');");
        }
    }

    public void resetError(AjaxRequestTarget target) {
        target.appendJavaScript(jsIdent + ".resetError();");
    }

    /**
     * Deletes every shown file's storage and, with a target, removes each row in the browser; the
     * side-load queue is not touched, so queued items come back at the next render.
     */
    public void cleanFileList(AjaxRequestTarget target) {
        if (totalFileItemList != null) {
            for (EcoFileItem fileItem : totalFileItemList) {
                if (target != null && fileItem != null && fileItem.getFileItem() != null) {
                    target.appendJavaScript(jsIdent
                            + ".deleteUpload('"
                            + fileItem.getFileItem().getFieldName()
                            + "');");
                }
                if (fileItem != null) {
                    fileItem.delete();
                }
            }
            totalFileItemList.clear();
            curFileItemList.clear();
        } else {
            totalFileItemList = new ArrayList<>();
            curFileItemList = new ArrayList<>();
        }
        if (target != null) {
            // Clears any error shown by the script after the list is emptied.
            target.appendJavaScript(jsIdent + ".resetError();");        
        }
    }

    @Override
    protected void onRemove() {
        cleanFileList(null);
        super.onRemove();
    }

    @Override
    protected void finalize() throws Throwable {
        cleanFileList(null);
        super.finalize();
    }

    @Override
    protected void onConfigure() {
        super.onConfigure();
    }

    /**
     * Returns the live list, so changes made by a caller change what the panel shows and
     * validates.
     */
    public List<EcoFileItem> getFileItems() {
        return this.totalFileItemList;

    }

    private void addFileUploadCallback() {
        fileUploadCallback = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            public void onException(Component component, RuntimeException exception) {
                super.onException(component, exception);
            }

            @Override
            protected void respond(AjaxRequestTarget target) {
                if (getRequest()
                        .getRequestParameters()
                        .getParameterValue("cmd")
                        .toString("").compareTo("success") == 0) {
                    // upload finished, hand over the uploaded files
                    filesUploaded(new ArrayList<>(curFileItemList), target);
                    curFileItemList.clear();
                } else if (getRequest().getRequestParameters()
                        .getParameterValue("cmd")
                        .toString("").compareTo("delete") == 0) {
                    // The id is the item's field name, as sent to the script through addFile.
                    String id = getRequest().getRequestParameters().getParameterValue("id").toString();

                    if (totalFileItemList != null) {
                        for (EcoFileItem item : totalFileItemList) {
                            // The break right after the match matters: removeFileItem changes
                            // totalFileItemList, and going on with the loop would throw a
                            // ConcurrentModificationException.
                            if (item.getFileItem() != null && item.getFileItem().getFieldName().compareTo(id) == 0) {
                                removeFileItem(item,target);
                                // The subclass is notified after the item leaves the lists but
                                // before its storage is deleted, so it can still read the content.
                                fileDeleted(item, target);
                                item.delete();
                                break;
                            }
                        }
                    }
                    // replace the upload field
                    FileUploadField uploadField = new FileUploadField("eco_file", new ListModel<>());
                    eco_file_container.replace(uploadField);
                    uploadField.setOutputMarkupId(true);
                    uploadField.setVisibilityAllowed(uploadAllowed);
                    uploadField.setOutputMarkupPlaceholderTag(true);
                    target.add(eco_file_container);

                    // Null limits become 0; the messages use the MB values and the script gets
                    // bytes, e.g. 5 MB gives the message parameter "5" and 5 * 1024 * 1024 =
                    // 5242880.
                    int sizeSingle = maxFileSizeInMB == null ? 0 : maxFileSizeInMB;
                    int sizeMulti = maxSizeAllFilesInMB == null ? 0 : maxSizeAllFilesInMB;
                    String errorSingleFileSize = getStringWithParameters(MAXIMUM_FILE_SIZE_EXCEEDED,
                            new String[]{Integer.toString(sizeSingle)});

                    String errorMultiFileSize = getStringWithParameters(MAXIMUM_UPLOAD_SIZE_EXCEEDED,
                            new String[]{Integer.toString(sizeMulti)});
                    String errorEmptyFileSize = EcoMDCFileUpload.this.getString(FILE_SIZE_ZERO);
                    if (sizeSingle != 0) {
                        sizeSingle = sizeSingle * 1024 * 1024;
                    }
                    if (sizeMulti != 0) {
                        sizeMulti = sizeMulti * 1024 * 1024;
                    }

                    target.appendJavaScript(jsIdent + ".eco_initFileUpload('"
                            + cont.getMarkupId()
                            + "','"
                            + list.getMarkupId()
                            + "','"
                            + progress.getMarkupId()
                            + "','"
                            + dropLabelItem.getMarkupId()
                            + "','"
                            + eco_upload.getMarkupId()
                            + "','"
                            + eco_file_container.get("eco_file").getMarkupId()
                            + "',"
                            + allowMultipleFiles
                            + ",'"
                            + singleFilesOnlyError
                            + "',"
                            + Boolean.toString(deleteAllowed)
                            + ",'"
                            + dropLabel
                            + "',"
                            + getJSContentTypes()
                            + ","
                            + addOnClick
                            + ","
                            + uploadAllowed
                            + ","
                            + downloadAllowed
                            + ","
                            + Integer.toString(sizeSingle)
                            + ","
                            + Integer.toString(sizeMulti)
                            + ",'"
                            + errorSingleFileSize
                            + "','"
                            + errorMultiFileSize
                            + "','"
                            + errorEmptyFileSize + "');");

                } else if (getRequest().getRequestParameters()
                        .getParameterValue("cmd")
                        .toString("").compareTo("onclick") == 0)  {
                    String id = getRequest().getRequestParameters().getParameterValue("id").toString();
                    // Hands the first item whose field name matches the id to fileClicked; with no
                    // match nothing happens.
                    for (EcoFileItem item : totalFileItemList) {
                        if (item.getFileItem().getFieldName().compareTo(id) == 0) {
                            fileClicked(item, target);
                            break;
                        }

                    }
                } else if (getRequest().getRequestParameters()
                        .getParameterValue("cmd")
                        .toString("").compareTo("ondownload") == 0)  {
                    String id = getRequest().getRequestParameters().getParameterValue("id").toString();
                    for (EcoFileItem item : totalFileItemList) {
                        if (item.getFileItem().getFieldName().compareTo(id) == 0) {
                            try {
                                // The item's content is wrapped as a resource stream and served
                                // through a download behavior added to this panel.
                                final EcoWebInputStreamResourceStream downloadIs = new EcoWebInputStreamResourceStream(item.getFileItem().getInputStream());
                                EcoMDCDownloadBehavior downloadBehavior = new EcoMDCDownloadBehavior(true, item.getFileItem().getName()) {

                                    private static final long serialVersionUID = 1L;

                                    @Override
                                    protected IResourceStream getResourceStream() {
                                        return downloadIs;
                                    }

                                };


                                downloadBehavior.setFileName(item.getFileItem().getName());
                                downloadBehavior.setResourceStream(downloadIs);
                                add(downloadBehavior);

                                // Starts the download through the current Ajax response; any
                                // exception while opening or starting it is dropped, so the user
                                // then gets no file and no message.
                                downloadBehavior.initiate(target);
                            } catch (Exception e) {
                                //ignore
                            }
                            break;
                        }
                    }
                } else {
                    // uploaded new file
                    if (!allowMultipleFiles) {
                        cleanFileList(target);
                    }
                    getRequestCycle().scheduleRequestHandlerAfterCurrent(null);
                    ServletWebRequest request = (ServletWebRequest) getRequestCycle().getRequest();
                    // The multipart body is parsed with a fresh factory, so the 20 MB memory
                    // threshold and temp-file cleanup apply to every part.
                    ServletFileUpload servletFileUpload = new ServletFileUpload(getFileItemFactory());
                    // Both limits feed the per-file maximum and the smaller wins, e.g. 10 MB and
                    // 25 MB give 10485760 bytes; with neither set, -1 leaves parts unlimited.
                    long fileSizeMax = -1;
                    if (maxFileSizeInMB != null && maxFileSizeInMB > 0) {
                        // Multiplying by 1024L keeps the math in long, so e.g. 3000 MB gives
                        // 3145728000 without wrapping.
                        fileSizeMax = maxFileSizeInMB * 1024L * 1024L;
                    }
                    if (maxSizeAllFilesInMB != null && maxSizeAllFilesInMB > 0) {
                        long sizeAll = maxSizeAllFilesInMB * 1024L * 1024L;
                        fileSizeMax = fileSizeMax < 0 ? sizeAll : Math.min(fileSizeMax, sizeAll);
                    }
                    servletFileUpload.setFileSizeMax(fileSizeMax);
                    try {
                        List<FileItem> fileItems = servletFileUpload.parseRequest(request.getContainerRequest());
                        for (FileItem item : fileItems) {
                            // Each parsed part joins both the current batch and the shown list;
                            // the batch goes to filesUploaded when the script later sends
                            // "success".
                            EcoFileItem eitm = new EcoFileItem(item);
                            curFileItemList.add(eitm);
                            totalFileItemList.add(eitm);
                        }
                    } catch (FileUploadException e) {
                        // ignored
                    }
                }
            }
        };

        add(fileUploadCallback);
    }

    /**
     * Attaches the MDC linear progress to the progress element and sets its fraction, e.g. 45
     * percent becomes 0.45; the script variable is named after the markup id.
     */
    public void updateProgress(AjaxRequestTarget target, int percent) {

        target.appendJavaScript(String.format(
                "var %1$s_progress = mdc.linearProgress.MDCLinearProgress.attachTo(document.getElementById('%2$s')); %1$s_progress.progress=%3$s;",
                progress.getMarkupId(),
                progress.getMarkupId(),
                ((float) percent) / 100.0));

    }

    /**
     * Receives a copy of the batch once the script reports that the upload succeeded.
     */
    public abstract void filesUploaded(List<EcoFileItem> fileItem, AjaxRequestTarget target);

    /**
     * Called after the item has left the lists but before its storage is deleted.
     */
    public abstract void fileDeleted(EcoFileItem fileItem, AjaxRequestTarget target);

    public void fileClicked(EcoFileItem fileItem, AjaxRequestTarget target) {
        // default do nothing
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        response.render(CssContentHeaderItem.forUrl("static_webcomponents/css/fileupload.css"));
        response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/pdf/pdf.js"));
        try (InputStream is = this.getClass().getClassLoader()
                .getResourceAsStream("static_webcomponents/js/fileupload.js")) {
            // The PDF worker path is made context-relative so the script can load the worker from
            // any page URL.
            String path = UrlUtils.rewriteToContextRelative("static_webcomponents/js/pdf/", RequestCycle.get());
            String jsData = org.apache.wicket.util.io.IOUtils.toString(is);
            // inject ajax callback
            jsData = jsData.replace("##CALLBACK##", fileUploadCallback.getCallbackUrl());
            jsData = jsData.replace("###PDFJSWORKERPATH###", path + "pdf.worker.js");
            jsData = jsData.replace("###ecoFileUpload###", jsIdent);

            response.render(JavaScriptReferenceHeaderItem.forScript(jsData,
                    "upload-script_" + jsIdent));
        } catch (Exception e) {
            //  ignore
        }

        // The same limit conversion as in the delete branch: MB for the messages, bytes for the
        // script, 0 when unset.
        int sizeSingle = maxFileSizeInMB == null ? 0 : maxFileSizeInMB;
        int sizeMulti = maxSizeAllFilesInMB == null ? 0 : maxSizeAllFilesInMB;
        String errorSingleFileSize = getStringWithParameters(MAXIMUM_FILE_SIZE_EXCEEDED, 
            new String[]{ Integer.toString(sizeSingle) });
        String errorMultiFileSize = getStringWithParameters(MAXIMUM_UPLOAD_SIZE_EXCEEDED, 
            new String[]{ Integer.toString(sizeMulti) });
        String errorEmptyFileSize = getString(FILE_SIZE_ZERO);
        if (sizeSingle != 0) {
            sizeSingle = sizeSingle * 1024 * 1024;
        }
        if (sizeMulti != 0) {
            sizeMulti = sizeMulti * 1024 * 1024;
        }
        // Starts the script on DOM ready with the element ids, mode flags, labels, content types
        // and limits; the delete branch sends the same argument list.
        response.render(OnDomReadyHeaderItem.forScript(jsIdent + ".eco_initFileUpload('"
                + cont.getMarkupId()
                + "','"
                + list.getMarkupId()
                + "','"
                + progress.getMarkupId()
                + "','"
                + dropLabelItem.getMarkupId()
                + "','"
                + eco_upload.getMarkupId()
                + "','"
                + eco_file_container.get("eco_file").getMarkupId()
                + "',"
                + allowMultipleFiles
                + ",'"
                + singleFilesOnlyError
                + "',"
                + Boolean.toString(deleteAllowed)
                + ",'"
                + dropLabel
                + "',"
                + getJSContentTypes()
                + ","
                + addOnClick
                + ","
                + uploadAllowed
                + ","
                + downloadAllowed
                + ","
                + Integer.toString(sizeSingle)
                + ","
                + Integer.toString(sizeMulti)
                + ",'"
                + errorSingleFileSize
                + "','"
                + errorMultiFileSize
                + "','"
                + errorEmptyFileSize + "');"));

        // removeAll then addAll moves the queued items to the end of the shown list once, so
        // repeated renders do not add duplicates; the queue is not cleared, so it is merged again
        // each render.
        totalFileItemList.removeAll(sideLoadItemList);
        totalFileItemList.addAll(sideLoadItemList);
        for (EcoFileItem item : totalFileItemList) {
            if (item != null && item.getFileItem() != null) {
                // The name is escaped for a single-quoted JavaScript literal, so quotes in file
                // names cannot break the addFile call.
                String escapedFileName = StringEscapeUtils.escapeEcmaScript(item.getFileItem().getName());
                response.render(OnDomReadyHeaderItem.forScript(jsIdent + ".addFile('"
                        + getFileItemUrl(item.getFileItem())
                        + "','"
                        + item.getFileItem().getFieldName()
                        + "','"
                        + escapedFileName
                        +"');"));
            }
        }
        super.renderHead(response);
    }

    @Override
    public Object getModelObject() {
        return super.getModelObject();
    }

    @Override
    public IModel getModel() {
        return super.getModel();
    }

    /**
     * Builds a JavaScript array literal, e.g. image/png and application/pdf give
     * ['image/png','application/pdf']; an empty or null list returns null, which the init call
     * receives as the text null.
     */
    private String getJSContentTypes() {
        StringBuilder sb = new StringBuilder();
        if (acceptedContentTypes != null && acceptedContentTypes.size() != 0) {
            sb.append("[");
            int i = 0;
            for (String type : acceptedContentTypes) {
                sb.append("'");
                sb.append(type);
                sb.append("'");
                i++;
                if (i < acceptedContentTypes.size()) {
                    sb.append(",");
                }
            }
            sb.append("]");
            return sb.toString();
        } else {
            return null;
        }
    }

    /**
     * Returns a URL for a resource reference named after the item's field name that streams the
     * item's content when requested; a null item gives null.
     */
    private CharSequence getFileItemUrl(FileItem item) {
        String file = null;
        if (item != null) {
            return this.urlFor(new ResourceReference(item.getFieldName()) {

                private static final long serialVersionUID = 1L;

                @Override
                public IResource getResource() {
                    return new ResourceStreamResource(new IResourceStream() {
                        private static final long serialVersionUID = 1L;
                        private InputStream is = null;

                        @Override
                        public Time lastModifiedTime() {
                            // The current time is reported as the modification time on every
                            // request.
                            return Time.now();
                        }

                        @Override
                        public void setVariation(String variation) {
                            // not needed
                        }

                        @Override
                        public void setStyle(String style) {
                            // not needed
                        }

                        @Override
                        public void setLocale(Locale locale) {
                            // not needed
                        }

                        @Override
                        public Bytes length() {
                            // The length is the item's size in bytes, passed to Bytes as text.
                            return Bytes.valueOf(String.valueOf(item.getSize()));
                        }

                        @Override
                        public String getVariation() {
                            // not needed
                            return null;
                        }

                        @Override
                        public String getStyle() {
                            // not needed
                            return null;
                        }

                        @Override
                        public Locale getLocale() {
                            // not needed
                            return null;
                        }

                        @Override
                        public InputStream getInputStream() throws ResourceStreamNotFoundException {
                            try {
                                is = item.getInputStream();
                                return is;
                            } catch (IOException e) {
                                // A read failure is reported as a missing resource stream.
                                throw new ResourceStreamNotFoundException();
                            }
                        }

                        @Override
                        public String getContentType() {
                            return item.getContentType();
                        }

                        @Override
                        public void close() throws IOException {
                            // Only the most recently opened stream is closed, and the field is
                            // reset so a second close does nothing.
                            if (is != null) {
                                is.close();
                                is = null;
                            }
                        }
                    });
                }
            }, null);
        } else {
            return file;
        }
    }

    /**
     * @return the maxFileSizeInMB
     */
    public Integer getMaxFileSizeInMB() {
        return maxFileSizeInMB;
    }

    /**
     * @param maxFileSizeInMB the maxFileSizeInMB to set
     */
    public void setMaxFileSizeInMB(Integer maxFileSizeInMB) {
        this.maxFileSizeInMB = maxFileSizeInMB;
    }

    /**
     * @return the maxSizeAllFilesInMB
     */
    public Integer getMaxSizeAllFilesInMB() {
        return maxSizeAllFilesInMB;
    }

    /**
     * @param maxSizeAllFilesInMB the maxSizeAllFilesInMB to set
     */
    public void setMaxSizeAllFilesInMB(Integer maxSizeAllFilesInMB) {
        this.maxSizeAllFilesInMB = maxSizeAllFilesInMB;
    }

    /**
     * The resource key is resolved against this panel and its default model, and the parameters
     * fill the message's numbered placeholders, e.g. {"5"} for a 5 MB limit.
     */
    protected String getStringWithParameters(String resourceKey, Object[] parameters) {
        StringResourceModel model = new StringResourceModel(resourceKey, this, getDefaultModel());
        model.setParameters(parameters);
        return model.getString();
    }
}
