/*
 * Shows a selected document's preview image and its classification fields, with a row of icon
 * links that swap the "eco-info-data" slot between the classification info, notice, versions,
 * rights and workz panels. onInitialize builds every child component once. updateData then loads a
 * table row into them and adds the changed components to the Ajax target, while clearPanel and
 * resetPanel empty them again. The row and its docId and classifyId are kept in fields that the
 * link handlers, the download links and the version upload dialog read later. Subclasses supply
 * saving, downloading, row refresh, full-screen exit and page-change handling through the abstract
 * hooks, and most public methods need onInitialize to have run first.
 */
package de.bririrex.ecodms.web.classify;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoUserData;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.upload.EcoDMSFileUpload;
import de.bririrex.ecodms.web.core.EcoDMSWebPageInterface;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.notice.EcoDMSNoticePanel;
import de.bririrex.ecodms.web.rights.EcoDMSRightsPanel;
import de.bririrex.ecodms.web.versions.EcoDMSVersionsPanel;
import de.bririrex.ecodms.web.workz.overview.EcoDmsWebWorkzOverviewPanel;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCAjaxSubmitLink;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCForm;
import de.bririrex.web.components.EcoMDCImageZoomer;
import de.bririrex.web.components.EcoMDCTableRow;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.util.ByteArrayOutputStream;
import org.apache.commons.io.IOUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxChannel;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.resource.PackageResourceReference;

/**
 * Wicket's role strategy lets only sessions that hold the SIGNED_IN role create this panel.
 */
@AuthorizeInstantiation("SIGNED_IN")
public abstract class EcoDMSClassifyPanel extends Panel {
    private static final long serialVersionUID = 1L;
    /**
     * A single image resource that is reused; its bytes are switched between the no-preview image,
     * the loading image and thumbnail data, and it is then handed back to the zoomer.
     */
    private EcoDMSThumbImageResource preview;
    private EcoInfoListView ecoinfodataView;
    /**
     * Bytes of the package SVG resources, read in onInitialize; each one stays null if reading it
     * fails.
     */
    private byte[] noPreviewData = null;
    private byte[] showLoadingData = null;
    /**
     * True while the preview is enlarged. Each double click on the zoomer flips it, and renderHead
     * uses it so that a full re-render restores the same layout.
     */
    private Boolean isExpanded = false;
    private EcoMDCImageZoomer zoomer = null;
    private WebMarkupContainer ecoinfodataParent;
    private WebMarkupContainer ecothumbcontainer;
    private EcoDMSNoticePanel econoticepanel;
    private EcoDmsWebWorkzOverviewPanel workzpanel;
    private EcoDMSVersionsPanel versionspanel;
    private EcoDMSClassifyInfo ecoinfodatapanel;

    private EcoMDCAjaxSubmitLink saveButton;
    private EcoMDCAjaxLink<Void> versionUploadButton;
    /**
     * Taken from the row's "docId" cell, and currentDocsId from its "classifyId" cell; the
     * download links, versions panel and upload dialog read them when they are used.
     */
    private String currentDocId = null;
    private String currentDocsId = null;
    private EcoMDCTableRow currentRow = null;
    private EcoMDCForm<Void> ecoinfodataForm = null;
    private EcoMDCDialog folderDialog;
    private EcoDMSRightsPanel rightspanel;
    /**
     * While true the rights panel is disabled whatever the row's read-only flag says.
     */
    private boolean trashMode = false;
    private EcoMDCDialog uploadDialog = null;
    /**
     * These three flags decide which side panels updateData refreshes. workzVisible is also set by
     * the workz link and cleared by clearSelection.
     */
    private boolean versionVisible = true;
    private boolean workzVisible = false;
    private boolean noticeVisible = true;

    private EcoMDCAjaxLink<Void> noticeButton;
    private EcoMDCAjaxLink<Void> workzButton;
    private EcoMDCAjaxLink<Void> versionsLink;
    private EcoMDCAjaxLink<Void> userRightsButton;

    public EcoDMSClassifyPanel(String id) {
	this(id, null);
    }

    public EcoDMSClassifyPanel(String id, IModel<?> model) {
	super(id, model);
    }

    public void setWorkzVisible(boolean workzVisible) {
	this.workzVisible = workzVisible;
    }

    public void setVersionVisible(boolean versionVisible) {
	this.versionVisible = versionVisible;
    }

    public void setNoticeVisible(boolean noticeVisible) {
	this.noticeVisible = noticeVisible;
    }

    /**
     * Passes the page to the zoomer, so it can only be called after onInitialize has created it.
     */
    public void setCurrentPage(int page, AjaxRequestTarget target) {
	zoomer.setCurrentPage(page, target);
    }

    /**
     * The row, the list view and the ids are always updated. The visible parts are refreshed only
     * when a target is given. The save button is hidden because a freshly loaded row has no
     * unsaved edits, and classifyChanged shows it again.
     */
    public void updateData(final EcoMDCTableRow row, AjaxRequestTarget target,
	    boolean isTrashMode) {
	trashMode = isTrashMode;
	saveButton.setVisibilityAllowed(false);
	currentRow = row;
	ecoinfodataView.setRow(currentRow, trashMode);
	currentDocId = currentRow.getData("docId");
	currentDocsId = currentRow.getData("classifyId");

	// Without an Ajax target only the server-side state is set; the notice, versions and rights
	// panels keep their old documents.
	if (target == null) {
	    return;
	}
	target.add(saveButton);
	target.add(ecoinfodataParent);

	if (noticeVisible) {
	    noticeButton.setVisibilityAllowed(true);

	    econoticepanel.updateNotice(currentRow.getData("classifyId"), null);
	    target.add(econoticepanel);
	    target.add(noticeButton);
	}
	if (workzVisible) {
	    workzpanel.reload(target);
	}
	if (versionVisible) {
	    versionsLink.setVisibilityAllowed(true);
	    versionspanel.setDocId(currentDocId, currentDocsId);
	    target.add(versionsLink);
	    target.add(versionspanel);
	}

	// In trash mode rights are always read-only; otherwise they follow the row's read-only flag.
	if (trashMode) {
	    rightspanel.setEnabled(false);
	} else {
	    rightspanel.setEnabled(!currentRow.isReadOnly());
	}

	// When the row carries a "users" cell, it is split on EcoHelper's replacement character into
	// the user list. Otherwise the rights panel looks the users up by the classify id.
	if (currentRow.getData("users") != null) {
	    String[] users = currentRow.getData("users")
		    .split(EcoHelper.getReplacementCharacter());
	    rightspanel.setUsers(users);
	} else {
	    rightspanel.setDocsId(currentRow.getData("classifyId"));
	}
	target.add(rightspanel);

	userRightsButton.setVisibilityAllowed(true);
	// A loaded row always shows the download link and hides the share link.
	ecothumbcontainer.get("download").setVisibilityAllowed(true);
	ecothumbcontainer.get("share").setVisibilityAllowed(false);

	target.add(userRightsButton);
	target.add(ecothumbcontainer.get("download"));
	target.add(ecothumbcontainer.get("share"));
    }

    /**
     * Shows the loading SVG as a one-page document until a real thumbnail arrives.
     */
    public void showLoading(AjaxRequestTarget target) {
	preview.setBytes(showLoadingData);
	zoomer.setImageResource(preview, 1);
	target.add(zoomer);
    }

    /**
     * Runs before the panel renders. It puts the classification info back into the slot and blanks
     * the notice and versions documents, so a full render starts on the classify view.
     */
    @Override
    protected void onConfigure() {
	super.onConfigure();

	ecoinfodataParent.get("eco-info-data").replaceWith(ecoinfodatapanel);
	econoticepanel.updateNotice(null, null);

	versionspanel.setDocId(null, null);

	// With no row selected, the row-specific links are hidden so that they cannot act on a null
	// docId.
	if (currentRow == null) {
	    noticeButton.setVisibilityAllowed(false);
	    versionsLink.setVisibilityAllowed(false);
	    userRightsButton.setVisibilityAllowed(false);
	    ecothumbcontainer.get("download").setVisibilityAllowed(false);
	    ecothumbcontainer.get("share").setVisibilityAllowed(false);
	}
    }

    /**
     * The second script restores the layout that matches isExpanded; its argument is negated
     * because getCheckImageJs(false) builds the enlarged layout.
     */
    @Override
    public void renderHead(IHeaderResponse response) {
	response.render(OnDomReadyHeaderItem
		.forScript(getImageHandlerMobile()));
	response.render(OnDomReadyHeaderItem
		.forScript(getCheckImageJs(!isExpanded)));
	super.renderHead(response);
    }

    /**
     * Resets the preview, the field list, the row, the docId and the side panels. The link
     * visibility and the re-render happen only when an Ajax target is given.
     */
    public void clearPanel(AjaxRequestTarget target) {
	preview.setBytes(noPreviewData);
	ecoinfodataView.setList(new ArrayList<>());
	currentRow = null;
	currentDocId = null;
	econoticepanel.updateNotice(null, null);
	versionspanel.setDocId(null, null);
	rightspanel.setDocsId(null);

	if (target != null) {
	    noticeButton.setVisibilityAllowed(false);
	    versionsLink.setVisibilityAllowed(false);
	    userRightsButton.setVisibilityAllowed(false);
	    ecothumbcontainer.get("download").setVisibilityAllowed(false);
	    ecothumbcontainer.get("share").setVisibilityAllowed(false);
	    target.add(econoticepanel);
	    target.add(versionspanel);
	    target.add(ecoinfodataParent);
	    target.add(rightspanel);
	    target.add(workzpanel);
	    target.add(noticeButton);
	    target.add(versionsLink);
	    target.add(ecothumbcontainer);
	}
    }

    /**
     * null cannot convert to int, so the call resolves to the String/EcoThumbnail overload, which
     * shows the no-preview image as one page and checks the target for null.
     */
    public void resetPanel(AjaxRequestTarget target) {
	clearPanel(target);
	updateThumb(null, null, target);
    }

    /**
     * A null resource falls back to the no-preview image with one page; unlike the other overload,
     * target must not be null here.
     */
    public void updateThumb(EcoDMSThumbImageResource res, int pageCount,
	    AjaxRequestTarget target) {
	if (res == null) {
	    preview.setBytes(noPreviewData);
	    zoomer.setImageResource(preview, 1);
	} else {
	    zoomer.setImageResource(res, pageCount);
	}
	target.add(zoomer);
    }

    /**
     * The thumbnail's page count is used even without icon data. For example, a thumb with null
     * icon data and pageCount 3 shows the no-preview image while the zoomer is told there are 3
     * pages.
     */
    public void updateThumb(String docId, EcoThumbnail thumb,
	    AjaxRequestTarget target) {
	if ((thumb != null) && (thumb.getIconData() != null)) {
	    preview.setBytes(thumb.getIconData(), docId);
	} else {
	    preview.setBytes(noPreviewData);
	}
	if (thumb != null) {
	    zoomer.setImageResource(preview, thumb.getPageCount());
	} else {
	    zoomer.setImageResource(preview, 1);
	}
	if (target != null) {
	    target.add(zoomer);
	}
    }

    /**
     * Copies loading.svg, which sits next to this class, into memory; any failure is swallowed and
     * leaves showLoadingData null.
     */
    private void loadShowLoadingData() {
	try (ByteArrayOutputStream data = new ByteArrayOutputStream()) {
	    try (InputStream is = new PackageResourceReference(
		    EcoDMSClassifyPanel.class, "loading.svg").getResource()
			    .getResourceStream().getInputStream()) {
		IOUtils.copy(is, data);
		showLoadingData = data.toByteArray();
	    }
	} catch (Exception ex) {
	    // ignore exception...
	}
    }

    private void loadNoPreviewData() {
	try (ByteArrayOutputStream data = new ByteArrayOutputStream()) {
	    try (InputStream is = new PackageResourceReference(
		    EcoDMSClassifyPanel.class, "nopreview.svg").getResource()
			    .getResourceStream().getInputStream()) {
		IOUtils.copy(is, data);
		noPreviewData = data.toByteArray();
	    }
	} catch (Exception ex) {
	    // ignore exception...
	}
    }

    /**
     * Called from the save button with the list view's current row and the rights panel's roles.
     */
    public abstract void saveClassify(AjaxRequestTarget target,
	    EcoMDCTableRow row, List<String> roles);

    public abstract void doDownload(AjaxRequestTarget target, String docId,
	    String docsId, String button);

    public abstract void updateRow(AjaxRequestTarget target);

    public abstract void fullScreenExit(boolean isFullScreen,
	    AjaxRequestTarget target);

    public abstract void pageChanged(AjaxRequestTarget target, int page);

    /**
     * Shows the save button after an edit; the list view and the rights panel both call this.
     */
    public void classifyChanged(AjaxRequestTarget target) {
	saveButton.setVisibilityAllowed(true);
	target.add(saveButton);
    }

    /**
     * Selecting the classify icon puts the info panel back in the slot and hides the version
     * upload link, which belongs only to the versions view.
     */
    private void addClassifyButton() {
	ecothumbcontainer
		.add(new EcoMDCAjaxLink<Void>("classify")
		{
		    private static final long serialVersionUID = 1L;

		    public void onClick(AjaxRequestTarget target) {
			super.onClick(target);

			ecoinfodataParent.get("eco-info-data")
				.replaceWith(ecoinfodatapanel);
			versionUploadButton.setVisibilityAllowed(false);
			target.add(versionUploadButton);

			clearSelection(target);
			addSelection(target, this);

			target.add(ecoinfodataParent);
		    }
		}.setOutputMarkupId(true));
    }

    /**
     * currentDocId is still null when this runs from onInitialize; updateData later points the
     * notice panel at the selected document.
     */
    private void addNoticeButton() {
	econoticepanel = new EcoDMSNoticePanel("eco-info-data", currentDocId);
	econoticepanel.setOutputMarkupId(true);
	noticeButton = new EcoMDCAjaxLink<Void>("notice")
	{
	    private static final long serialVersionUID = 1L;

	    public void onClick(AjaxRequestTarget target) {
		super.onClick(target);

		ecoinfodataParent.get("eco-info-data")
			.replaceWith(econoticepanel);
		versionUploadButton.setVisibilityAllowed(false);
		target.add(versionUploadButton);

		clearSelection(target);
		addSelection(target, this);

		target.add(ecoinfodataParent);
	    }
	};
	noticeButton.setOutputMarkupId(true);
	noticeButton.setOutputMarkupPlaceholderTag(true);
	noticeButton.setVisibilityAllowed(noticeVisible);
	ecothumbcontainer.add(noticeButton);
    }


    /**
     * String.matches needs the whole name to fit: "NVCL12#ecoDMS-EXT-LIC-WKZ" matches, but a name
     * with five digits after NVCL does not.
     */
    private boolean hasWorkZPlugin(EcoDMSWicketClient client) {
	for (String plugin : client.getClassifyClient().getAvailablePlugins()) {
	    if (plugin.matches("NVCL[0-9]{0,4}#ecoDMS-EXT-LIC-WKZ")) {
		return true;
	    }
	}
	return false;
    }
    
    /**
     * Returns true only when the user holds ecoWORKZUser or ecoWORKZAdmin, the WORKZ/WORKZENABLED
     * user data decodes as UTF-8 "true", and the workz plugin is available. Any exception yields
     * false, and try-with-resources closes the connection.
     */
    private boolean canAddWorkz() {
	try {
	    List<byte[]> rights = new ArrayList<>();
	    try (EcoDMSWicketClient client = EcoDMSWebSession.get()
		    .getConnection()) {
		{
		    boolean found = false;
		    for (String curRole : EcoDMSWebSession.get().getUserRoles()) {
			if (curRole.equals("ecoWORKZUser")
				|| curRole.equals("ecoWORKZAdmin")) {
			    found = true;
			}
		    }
		    if (found) {
			EcoUserData workzData = client.getClassifyClient()
				.loadUserData("WORKZ", "WORKZENABLED", rights);
			if (workzData != null
				&& new String(workzData.getData(),
					StandardCharsets.UTF_8).equals("true")) {
			    return (hasWorkZPlugin(client) && new String(
				    workzData.getData(), StandardCharsets.UTF_8)
					    .equals("true"));
			}
		    }
		}
	    }
	} catch (Exception e) {
	    // ignore
	}
	return false;

    }
    
    /**
     * The workz panel's refresh hook calls the subclass's updateRow. Its page getter casts the
     * page, so the page must implement EcoDMSWebPageInterface.
     */
    private void addWorkzButton() {
	workzpanel = new EcoDmsWebWorkzOverviewPanel("eco-info-data") {
	    private static final long serialVersionUID = 1L;

	    @Override
	    protected EcoDMSWebPageInterface getEcoDmsWebPage() {
		return (EcoDMSWebPageInterface) EcoDMSClassifyPanel.this.getWebPage();
	    }

	    @Override
	    protected void doRefreshPreview(AjaxRequestTarget target) {
		EcoDMSClassifyPanel.this.updateRow(target);
	    }
	};
	workzpanel.setOutputMarkupId(true);
	workzButton = new EcoMDCAjaxLink<Void>("workz")
	{
	    private static final long serialVersionUID = 1L;

	    public void onClick(AjaxRequestTarget target) {
		super.onClick(target);

		// The panel is reloaded before it is swapped into the slot, so it renders with fresh data.
		workzpanel.reload(target);

		ecoinfodataParent.get("eco-info-data")
			.replaceWith(workzpanel);
		clearSelection(target);
		addSelection(target, this);
		// This must follow clearSelection, which sets workzVisible to false; later updateData
		// calls then keep reloading the workz panel.
		setWorkzVisible(true);

		target.add(ecoinfodataParent);
	    }
	};
	ecothumbcontainer.add(workzButton);
	// Decided once, when the panel is initialized; canAddWorkz opens a server connection for this
	// check.
	workzButton.setVisibilityAllowed(canAddWorkz());
	workzButton.setOutputMarkupId(true);
	workzButton.setOutputMarkupPlaceholderTag(true);

    }

    /**
     * The versions view is the only one that shows the version upload link.
     */
    private void addVersionsButton() {
	versionsLink = new EcoMDCAjaxLink<Void>("versions") {
	    private static final long serialVersionUID = 1L;

	    public void onClick(AjaxRequestTarget target) {
		super.onClick(target);

		ecoinfodataParent.get("eco-info-data")
			.replaceWith(versionspanel);
		versionUploadButton.setVisibilityAllowed(true);
		target.add(versionUploadButton);

		clearSelection(target);
		addSelection(target, this);
		target.add(ecoinfodataParent);
	    }
	};

	ecothumbcontainer.add(versionsLink);
	versionsLink.setVisibilityAllowed(versionVisible);
	versionsLink.setOutputMarkupId(true);
	versionsLink.setOutputMarkupPlaceholderTag(true);
    }

    private void addUserRightsButton() {
	userRightsButton = new EcoMDCAjaxLink<Void>("rights") {
	    private static final long serialVersionUID = 1L;

	    public void onClick(AjaxRequestTarget target) {
		super.onClick(target);
		ecoinfodataParent.get("eco-info-data").replaceWith(rightspanel);
		versionUploadButton.setVisibilityAllowed(false);
		target.add(versionUploadButton);

		clearSelection(target);
		addSelection(target, this);
		target.add(ecoinfodataParent);
	    }
	};
	userRightsButton.setOutputMarkupId(true);
	userRightsButton.setOutputMarkupPlaceholderTag(true);

	ecothumbcontainer.add(userRightsButton);
    }

    /**
     * Highlights the chosen icon in the browser through a jQuery class change keyed by its markup
     * id.
     */
    private void addSelection(AjaxRequestTarget target, Component comp) {
	target.appendJavaScript(String.format(
		"$('#%1$s').addClass('ecodms-icon-selected');",
		comp.getMarkupId()));
    }

    /**
     * Removes the highlight from all five icon links, so it only works once onInitialize has added
     * every one of them. It also turns off the workz refresh in updateData.
     */
    private void clearSelection(AjaxRequestTarget target) {
	target.appendJavaScript(String.format(
		"$('#%1$s').removeClass('ecodms-icon-selected');",
		ecothumbcontainer.get("notice").getMarkupId()));
	target.appendJavaScript(String.format(
		"$('#%1$s').removeClass('ecodms-icon-selected');",
		ecothumbcontainer.get("classify").getMarkupId()));
	target.appendJavaScript(String.format(
		"$('#%1$s').removeClass('ecodms-icon-selected');",
		ecothumbcontainer.get("versions").getMarkupId()));
	target.appendJavaScript(String.format(
		"$('#%1$s').removeClass('ecodms-icon-selected');",
		ecothumbcontainer.get("rights").getMarkupId()));
	target.appendJavaScript(String.format(
		"$('#%1$s').removeClass('ecodms-icon-selected');",
		ecothumbcontainer.get("workz").getMarkupId()));
	setWorkzVisible(false);
    }

    /**
     * Download and share share this handler; the link id is passed as the button argument so the
     * subclass can tell them apart, and the handler uses the ids current at click time.
     */
    private void addDownloadButton(String id) {
	ecothumbcontainer
		.add(new EcoMDCAjaxLink<Void>(id) {
		    private static final long serialVersionUID = 1L;

		    public void onClick(AjaxRequestTarget target) {
			super.onClick(target);
			doDownload(target, currentDocId, currentDocsId, id);
		    }
		}.setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true));
    }

    private void addDownloadButton() {
	addDownloadButton("download");
    }

    private void addShareButton() {
	addDownloadButton("share");
    }

    private void addVersionUploadButton() {
	uploadDialog = new EcoMDCDialog("eco-upload-dialog",
		new EcoDMSFileUpload("versionUpload", uploadDialog, true) {
	    private static final long serialVersionUID = 1L;

	    // After an upload the versions list is reloaded for the document that is selected at that
	    // moment.
	    @Override
	    public void filesUploaded(AjaxRequestTarget target,
		    List<String> ids) {
		versionspanel.reloadVersions(currentDocId);
		target.add(versionspanel);
	    }

	    // The upload component asks for the document id when it runs, so the new version goes to
	    // the currently selected document.
	    @Override
	    public String getDocId() {
		return currentDocId;
	    }
	});
	add(uploadDialog);

	versionUploadButton = new EcoMDCAjaxLink<Void>("uploadVersion") {
	    private static final long serialVersionUID = 1L;

	    public void onClick(AjaxRequestTarget target) {
		uploadDialog.show(target);
		super.onClick(target);
	    }
	};

	versionUploadButton.setOutputMarkupId(true);
	versionUploadButton.setOutputMarkupPlaceholderTag(true);
	versionUploadButton.setVisibilityAllowed(false);
	ecothumbcontainer.add(versionUploadButton);
    }

    private void addSaveButton() {
	saveButton = new EcoMDCAjaxSubmitLink("eco-save-button",
		ecoinfodataForm) {
	    private static final long serialVersionUID = 1L;

	    // Hides itself before handing the list view's row and the rights panel's roles to
	    // saveClassify, so the button reappears only after the next edit.
	    public void onSubmit(AjaxRequestTarget target) {
		super.onSubmit(target);

		EcoMDCTableRow row = ecoinfodataView.getRow();
		saveButton.setVisibilityAllowed(false);
		saveClassify(target, row, rightspanel.getRoles());
		target.add(saveButton);
	    }

	    @Override
	    protected void updateAjaxAttributes(AjaxRequestAttributes attributes)
	    {
		super.updateAjaxAttributes(attributes);
		// With Wicket's DROP channel type, requests waiting on the shared "blocking-bimg" channel
		// give way to the latest one instead of queuing.
		attributes.setChannel(
			new AjaxChannel("blocking-bimg", AjaxChannel.Type.DROP));
	    }
	    
	    @Override
	    protected void onError(AjaxRequestTarget target) {
		// On validation failure, scrolls the classification area to the first invalid text field.
		target.appendJavaScript(
			"var href=$('.mdc-text-field--invalid'); $('#eco-classify-data').animate({scrollTop:$(href).offset().top+100 },250);");
		super.onError(target);
	    }
	    
	};

	saveButton.setOutputMarkupId(true);
	saveButton.setOutputMarkupPlaceholderTag(true);
	saveButton.setVisibilityAllowed(false);
	ecoinfodataParent.add(saveButton);
    }

    /**
     * The order matters here. The preview bytes are loaded before the preview resource is built
     * from them, the form and parent exist before addSaveButton, and the rights and versions
     * panels exist before the links that show them.
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected void onInitialize() {
	super.onInitialize();
	loadNoPreviewData();
	loadShowLoadingData();

	folderDialog = new EcoMDCDialog("folderDialog");
	folderDialog.setOutputMarkupId(true);
	folderDialog.setOutputMarkupPlaceholderTag(true);
	// The dialog buttons use raw link types, which is why the rawtypes warning is suppressed.
	folderDialog.addButton(new EcoMDCAjaxLink(
		folderDialog.getNextButtonId(), Model.of("Cancel")));
	folderDialog.addButton(
		new EcoMDCAjaxLink(folderDialog.getNextButtonId(), Model.of("Ok")));
	add(folderDialog);

	ecoinfodataForm = new EcoMDCForm<>("eco-info-data-form");

	ecothumbcontainer = new WebMarkupContainer("eco-thumb-container");
	ecothumbcontainer.setOutputMarkupId(true);

	preview = new EcoDMSThumbImageResource(noPreviewData);

	add(ecothumbcontainer);

	ecoinfodataParent = new WebMarkupContainer("eco-info-data-parent");
	ecoinfodataParent.setOutputMarkupId(true);
	ecoinfodatapanel = new EcoDMSClassifyInfo("eco-info-data");
	ecoinfodatapanel.setOutputMarkupId(true);

	// The list view starts with a placeholder row with id "-1" and no cells. Its change hook shows
	// the save button and, when asked to reload, re-renders the info panel.
	ecoinfodataView = new EcoInfoListView("eco-info-data-list",
		new EcoMDCTableRow("-1", new ArrayList<>()),
		folderDialog) {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public void classifyChanged(AjaxRequestTarget target,
		    boolean reload) {
		EcoDMSClassifyPanel.this.classifyChanged(target);
		if (reload) {
		    target.add(ecoinfodatapanel);
		}

	    }
	};
	ecoinfodatapanel.add(ecoinfodataView);
	addSaveButton();

	ecoinfodataView.setOutputMarkupPlaceholderTag(true);
	ecoinfodataView.setOutputMarkupId(true);

	ecoinfodataParent.add(ecoinfodatapanel);
	ecoinfodataForm.add(ecoinfodataParent);
	add(ecoinfodataForm);

	zoomer = new EcoMDCImageZoomer("eco-thumb-zoom") {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public void fullScreenExit(boolean isFullScreen,
		    AjaxRequestTarget target) {
		super.fullScreenExit(isFullScreen, target);

		EcoDMSClassifyPanel.this.fullScreenExit(isFullScreen, target);
	    }

	    @Override
	    public void dblClicked(AjaxRequestTarget target) {
		super.dblClicked(target);
		doCheckImage(target);
		// The flip comes after doCheckImage, which builds its script from the old value: false
		// gives the enlarged layout and then becomes true.
		EcoDMSClassifyPanel.this.isExpanded = !EcoDMSClassifyPanel.this.isExpanded;
	    }

	    @Override
	    public void pageChanged(AjaxRequestTarget target, int page) {
		super.pageChanged(target, page);
		EcoDMSClassifyPanel.this.pageChanged(target, page);
	    }
	};

	zoomer.setOutputMarkupId(true);

	ecothumbcontainer.add(zoomer);

	addRightsPanel();
	addVersionsPanel();
	addDownloadButton();
	addShareButton();
	addClassifyButton();
	addVersionsButton();
	addNoticeButton();
	addUserRightsButton();
	addVersionUploadButton();
	addWorkzButton();
	
    }

    /**
     * Created with null ids; updateData supplies the real ones through setDocId.
     */
    private void addVersionsPanel() {
	versionspanel = new EcoDMSVersionsPanel("eco-info-data", currentDocId,
		currentDocsId);
	versionspanel.setOutputMarkupId(true);
    }

    private void addRightsPanel() {
	rightspanel = new EcoDMSRightsPanel("eco-info-data") {
	    private static final long serialVersionUID = 1L;

	    @Override
	    public void rightsChanged(AjaxRequestTarget target) {
		EcoDMSClassifyPanel.this.classifyChanged(target);
	    }
	};
	rightspanel.setOutputMarkupId(true);
    }

    /**
     * Uses the value from before the toggle in dblClicked, so each double click switches to the
     * opposite layout.
     */
    private void doCheckImage(AjaxRequestTarget target) {
	target.appendJavaScript(getCheckImageJs(isExpanded));
    }

    /**
     * The parameter shadows the field. false hides the classification area and both menus and
     * fills the height, while true restores them with the preview at a third of the viewport
     * height.
     */
    private String getCheckImageJs(boolean isExpanded) {
	var sb = new StringBuilder();

	if (!isExpanded) {
	    sb.append("$('#eco-classify-data').css('display','none');");
	    sb.append("$('#eco-thumb-menu-right').css('display','none');");
	    sb.append("$('#eco-thumb-menu-left').css('display','none');");

	    sb.append("$('#eco-preview-data').css('height','calc(100% - 16px)');");
	    sb.append("$('#eco-preview-data').addClass('eco-preview-expanded');");

	} else {
	    sb.append("$('#eco-preview-data').css('height','calc(100vh / 3)');");
	    sb.append("$('#eco-classify-data').css('display','block');");
	    sb.append("$('#eco-thumb-menu-right').css('display','table-cell');");
	    sb.append("$('#eco-thumb-menu-left').css('display','table-cell');");

	    sb.append(
		    "$('#eco-preview-data').removeClass('eco-preview-expanded');");

	}

	return sb.toString();
    }

    /**
     * Binds a taphold handler with an empty body to the zoomer element, so the zoomer must exist
     * before the head is rendered.
     */
    private String getImageHandlerMobile() {
	return "$('#" + zoomer.getMarkupId() + "').on('taphold',function(){"
		+ "});";
    }
}
