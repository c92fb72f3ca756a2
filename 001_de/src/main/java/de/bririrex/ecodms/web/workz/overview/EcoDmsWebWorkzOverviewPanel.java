/*
 * Lists the open acknowledgement and approval jobs from the session connection, one link per job,
 * and opens a modal that hosts an EcoDmsWebWorkzFlutter page for the chosen job's document. The
 * modal page's gotCommit closes the modal and rejects, approves or acknowledges the job; any error
 * is stored in currentError. It then calls refresh, which emits a script calling
 * window.reloadWorkz on the parent page. That function is mainCallback, installed by renderHead;
 * it shows the stored error once, refetches and redraws the list, and calls doRefreshPreview.
 * Subclasses supply the page used for alerts and the preview refresh.
 */
package de.bririrex.ecodms.web.workz.overview;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprConfig;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJobCheckResult;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprStampCoordinates;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.web.core.EcoDMSWebPageInterface;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.wicket.Page;
import org.apache.wicket.Session;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.ajax.markup.html.modal.ModalWindow;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.cycle.RequestCycle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overview panel listing the open acknowledgement and approval jobs
 * 
 */
public abstract class EcoDmsWebWorkzOverviewPanel extends Panel implements EcoWebComponentInterface {
	
	private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(EcoDmsWebWorkzOverviewPanel.class);

    private static final String CSS = "static/css/workz.css";

	/**
	 * One modal is reused for every job; openAckAppr installs a new page creator on each open.
	 */
	private ModalWindow modalWindow = new ModalWindow("workz_ack");
	/**
	 * The same list instance backs the ListView; loadJobList empties and refills it in place.
	 */
	private List<EcoDmsAckApprJob> jobList = new ArrayList<>();
    private AbstractDefaultAjaxBehavior mainCallback;
    
    /**
     * Carries a failure message from the modal's commit request to the next mainCallback request,
     * which shows it once and clears it.
     */
    private String currentError;


    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);


        response.render(CssReferenceHeaderItem.forUrl(CSS));


        // Defines window.reloadWorkz on the panel's page; the id "workzreloadfunc" keeps the
        // script from being rendered twice.
        response.render(JavaScriptHeaderItem.forScript(String.format("window.reloadWorkz = %s", mainCallback.getCallbackFunction()), "workzreloadfunc"));
    }
	
	/**
	 * constructor
	 * 
	 * @param id
	 */
	public EcoDmsWebWorkzOverviewPanel(String id) {
		super(id);

		// init modal window
		modalWindow.setMinimalHeight(600);
		// The modal starts at and cannot shrink below 800 by 600.
		modalWindow.setInitialHeight(600);
		modalWindow.setMinimalWidth(800);
		modalWindow.setInitialWidth(800);
	}
	
	/**
	 * @see org.apache.wicket.Component#onConfigure()
	 */
	@Override
	protected void onConfigure() {
		super.onConfigure();
	}
	
	/**
	 * @see org.apache.wicket.Component#onBeforeRender()
	 */
	@Override
	protected void onBeforeRender() {
		super.onBeforeRender();
	}

    /**
     * The list is cleared before fetching, so a failed fetch leaves it empty and the exception
     * goes to loadAckApprList; the connection is closed by try-with-resources either way.
     */
    private void loadJobList() throws Exception {
                jobList.clear();

                try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {

                    jobList.addAll(client.getOpenAcknowledgementApprovalJobs());
                }
    }

	/**
	 * @see org.apache.wicket.Component#onInitialize()
	 */
	@Override
    protected void onInitialize() {
        super.onInitialize();

        this.currentError = null;

        add(modalWindow);
        add(mainCallback = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void respond(AjaxRequestTarget target) {
                // The error stored by a failed commit is shown before the list is refetched.
                if (currentError != null) {
                    getEcoDmsWebPage().showAlertSnackbar(currentError, 5000, target);
                    currentError = null;
                }
                loadAckApprList(target, true);
                doRefreshPreview(target);
            }

        });

        // Builds the list components without fetching, so the first render shows jobList as it is,
        // initially empty, until reload or reloadWorkz fetches the jobs.
        loadAckApprList(null, false);
    }


    public void refresh() {
        // Without an Ajax request in progress nothing happens.
        Optional<AjaxRequestTarget> target  =RequestCycle.get().find(AjaxRequestTarget.class);

        if (target.isPresent()) {

            // When called from the modal's page, parent.window is the panel's page where
            // reloadWorkz lives; from a top-level page it is that page itself.
            target.get().appendJavaScript("parent.window.reloadWorkz();");
}
    }

    public void reload(AjaxRequestTarget target) {
        loadAckApprList(target, true);
    }

	/**
	 * With loadList false the current jobList is redrawn as is; a fetch failure is logged, shown
	 * only when a target exists, and the container is still rebuilt from whatever the list holds.
	 */
	private void loadAckApprList(AjaxRequestTarget theTarget, boolean loadList) {
        if (loadList) {
            try {
                loadJobList();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
                if (theTarget != null)
                    getEcoDmsWebPage().showAlertSnackbar(e.getMessage(), 5000, theTarget);
            }
        }

		// A fresh container with the same id replaces the old one on every call; the placeholder
		// tag keeps it replaceable by Ajax.
		WebMarkupContainer ackApprContainer = new WebMarkupContainer("ackApprListPlaceholder");
		ackApprContainer.setOutputMarkupId(true);
		ackApprContainer.setOutputMarkupPlaceholderTag(true);
		addOrReplace(ackApprContainer);

        ListView<EcoDmsAckApprJob> jobListView = new ListView<EcoDmsAckApprJob>(
                "ackAppr", jobList) {

             private static final long serialVersionUID = 1L;

            @Override
             protected void populateItem(ListItem<EcoDmsAckApprJob> item) {
                final EcoDmsAckApprJob obj = item.getModelObject();

                String icon = "visibility"; // if it is an acknowledgement
                boolean isApproval = false;
                // Any type other than the APPROVAL name is shown as an acknowledgement with the
                // "visibility" icon.
                if (EcoDmsAckApprConfig.ACK_APPR_TYPE.APPROVAL.toString().equals(obj.getType())) {
                    icon = "check_circle";

                    // change color style
                    isApproval = true;
                }

                EcoMDCAjaxLink<Void> ackApprLink = new EcoMDCAjaxLink<Void>("ackApprLink") {
                     private static final long serialVersionUID = 1L;

                    @Override
                    public void onClick(AjaxRequestTarget target) {
                        openAckAppr(obj, target);
                    }

                };
                ackApprLink.setOutputMarkupId(true);
                ackApprLink.setOutputMarkupPlaceholderTag(true);
                item.add(ackApprLink);
				
				Label docIdLabel = new Label("ackApprDocId", Model.of(obj.getDocId())){

                     private static final long serialVersionUID = 1L;
					@Override
					protected void onComponentTag(ComponentTag tag) {
						super.onComponentTag(tag);
						// Tooltip like "DocID: 4711" for a document id 4711.
						tag.put("title", String.format("DocID: %s", obj.getDocId()));
					}
					
				};
				docIdLabel.setOutputMarkupId(true);
				ackApprLink.add(docIdLabel);
				
				Label taskNameLabel = new Label("ackApprTaskName", Model.of(obj.getTaskNameForOverview())){

                     private static final long serialVersionUID = 1L;
					@Override
					protected void onComponentTag(ComponentTag tag) {
						super.onComponentTag(tag);
						tag.put("title", obj.getTaskNameForOverview());
					}
					
				};
				taskNameLabel.setOutputMarkupId(true);
				ackApprLink.add(taskNameLabel);
				
                final boolean isApprovalFin = isApproval;
                Label iconLabel = new Label("ackApprIcon", Model.of(icon)) {
                 private static final long serialVersionUID = 1L;

                    @Override
                    protected void onComponentTag(ComponentTag tag) {
                        super.onComponentTag(tag);

                        // Appends rather than replaces; an existing class "x" becomes "x
                        // ecodms-appr-icon", and a missing class becomes just the new one.
                        String iconClass = (String) tag.getAttributes().get("class");
                        final String newIconClass = isApprovalFin ? "ecodms-appr-icon":"ecodms-ack-icon";
                        if (iconClass==null)
                            iconClass = newIconClass;
                        else
                        iconClass += " "+newIconClass;
                        tag.getAttributes().put("class", iconClass);

						// Tooltip text comes from the resource keys "approval" or
						// "acknowledgement".
						tag.put("title", isApprovalFin ? getString("approval"):getString("acknowledgement"));
					}
					
				};
				iconLabel.setOutputMarkupId(true);
				ackApprLink.add(iconLabel);
			}
		};
		ackApprContainer.add(jobListView);

        // Without a target the container just renders with the page.
        if (theTarget != null)
		// Ajax related
            theTarget.add(ackApprContainer);
	}


	private void openAckAppr(EcoDmsAckApprJob job, AjaxRequestTarget mainTarget) {
        EcoDmsAckApprJobCheckResult result = null;
        // Changes and permissions are checked before the modal opens; any exception in this block
        // is alerted and the list refetched.
        try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
            result = client
                    .checkAcknowledgementApprovalJobChangesAndPermissions(job);
            final boolean hasWritePerm = result.getHasWritePermission();

            modalWindow.setOutputMarkupId(true);
            modalWindow.setPageCreator(new ModalWindow.PageCreator() {

                private static final long serialVersionUID = 1L;

                @Override
                public Page createPage() {
                    // Only a session language of "en" gives "en"; every other language, or no
                    // session locale, gives "de".
                    String locale = "de";
                    if (Session.get() != null && Session.get().getLocale() != null &&
                            Session.get().getLocale().getLanguage().equalsIgnoreCase("en")) {
                        locale = "en";
                    }

                    try {
                        // 1 for approval, 0 otherwise; passed on to the embedded app's setData.
                        int type = 0;
                        if (EcoDmsAckApprConfig.ACK_APPR_TYPE.APPROVAL.toString().equals(job.getType())) {
                            type = 1;
                        }

                        // The whole document file is read into memory and Base64 encoded for
                        // loadPdf.
                        EcoDocFile file = client.getDocumentByID(job.getDocId(), job.getDocs_id(), EcoDMSWicketClient.DOCACTION_SHOW);

                        // Task name and user id are Base64 encoded from UTF-8, while the document
                        // id is passed as is.
                        return new EcoDmsWebWorkzFlutter(
                                String.format("?locale=%1$s&hasWritePerm=%2$s",
                                        locale,
                                        hasWritePerm ? "true" : "false"),
                                new String(Base64.encodeBase64(FileUtils.readFileToByteArray(file.getDocumentFile())),
                                        StandardCharsets.UTF_8),
                                type,
                                Base64.encodeBase64String(
                                        job.getTaskNameForOverview().getBytes(StandardCharsets.UTF_8)),
                                job.getDocId(),
                                Base64.encodeBase64String(job.getUserId().getBytes(StandardCharsets.UTF_8))) {

                            private static final long serialVersionUID = 1L;

                            @Override
                            public void gotCommit(double scale, double rotation, int page,
                                                  double startx,
                                                  double starty, String stampData, String reason,
                                                  AjaxRequestTarget target) {


                                try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
                                    // The modal is closed first, within the commit's own Ajax
                                    // request.
                                    modalWindow.close(target);
                                    EcoDmsAckApprStampCoordinates stampCoords = new EcoDmsAckApprStampCoordinates();
                                    stampCoords.setScaleFactor((float) scale);
                                    stampCoords.setPageNumber(page);
                                    stampCoords.setRotation((float) rotation);
                                    stampCoords.setStartX((float) startx);
                                    stampCoords.setStartY((float) starty);

                                    // A null or empty stampData sends both the stamp data and the
                                    // coordinates as null.
                                    String stampDataC = null;
                                    if (stampData != null && !stampData.isEmpty()) {
                                        stampDataC = stampData;
                                    } else {
                                        stampDataC = null;
                                        stampCoords = null;
                                    }


                                    // For an approval a non-empty reason means reject and an empty
                                    // one approve; for an acknowledgement the reason is ignored.
                                    if (EcoDmsAckApprConfig.ACK_APPR_TYPE.APPROVAL.toString().equals(job.getType())) {


                                        if (reason != null && !reason.isEmpty()) {
                                            client.getClassifyClient()
                                                    .rejectApprovalJob(job, stampCoords, stampDataC, reason);

                                        } else {
                                            client.getClassifyClient()
                                                    .approveApprovalJob(job, stampCoords, stampDataC);
                                        }
                                    } else {
                                        client.acknowledgeAcknowledgementJob(job, stampCoords, stampDataC);
                                    }


                                } catch (Exception e) {
                                    // Not shown here because the modal is closing; mainCallback
                                    // shows it after refresh.
                                    currentError = e.getMessage();
                                } finally {

                                    // Runs in finally so the list reload happens after both
                                    // success and failure.
                                    refresh();

                                }

                            }
                        };
                    } catch (Exception e) {
                        // Any failure while building the page returns null as the modal's page.
                        return null;
                    }
                }
            });

            modalWindow.setParent(this);

            modalWindow.show(mainTarget);

        } catch (Exception e) {
            // A failed check or open is logged and alerted, and the list is refetched.
            LOGGER.error(e.getMessage(), e);
            getEcoDmsWebPage().showAlertSnackbar(e.getMessage(), 5000, mainTarget);
            loadAckApprList(mainTarget, true);

        }
    }

	/**
	 * Supplies the page whose showAlertSnackbar shows errors for five seconds.
	 */
	protected abstract EcoDMSWebPageInterface getEcoDmsWebPage();
	
	/**
	 * Called after every list reload triggered through reloadWorkz.
	 */
	protected abstract void doRefreshPreview(AjaxRequestTarget target);
	
}
