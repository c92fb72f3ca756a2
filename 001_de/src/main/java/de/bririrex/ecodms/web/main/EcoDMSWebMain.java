/*
 * Builds the signed-in main page of the document web client: a folder tree, a searchable document
 * list, filter chips, a classification panel with preview and download, and optional chat and
 * Workz iframes, all bound to one EcoDMSDataProvider. onInitialize builds the components in a
 * fixed order, because later builders and callbacks read fields that earlier ones set. User
 * actions change the provider's filters, full-text value or trash flag and then call
 * reloadMainInfo, which reloads the list and shows or hides the filter clear and save buttons.
 * Clicking a row stores the current document and row, and two deferred ajax callbacks then load
 * its classification data and thumbnail. Most server calls open the session connection in
 * try-with-resources and catch failures, so the page falls back to defaults.
 */
package de.bririrex.ecodms.web.main;

import de.bririrex.ecodms.client.EcoDMSFilter;
import de.bririrex.ecodms.client.EcoDMSFilterEntry;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDocFile;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoUserData;
import de.bririrex.ecodms.ecodmsjavaclient.ecoclassify.EcoLicInfo;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.ecopreview.EcoThumbnail;
import de.bririrex.ecodms.helper.EcoDMSInputPanel;
import de.bririrex.ecodms.inbox.EcoDMSWebInbox;
import de.bririrex.ecodms.upload.EcoDMSFileUpload;
import de.bririrex.ecodms.web.about.EcoDMSWebAboutDialogPanel;
import de.bririrex.ecodms.web.classify.EcoDMSClassifyPanel;
import de.bririrex.ecodms.web.core.EcoDMSWebPage;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketApplication;
import de.bririrex.ecodms.web.dmslist.EcoDMSClassifyList;
import de.bririrex.ecodms.web.dmstable.EcoDMSClassifyTable;
import de.bririrex.ecodms.web.dmstable.EcoDMSDataProvider;
import de.bririrex.ecodms.web.filter.EcoDMSFilterClickBehavior;
import de.bririrex.ecodms.web.filter.EcoDMSFilterInterface;
import de.bririrex.ecodms.web.filter.EcoDMSFolderFilter;
import de.bririrex.ecodms.web.filter.EcoDMSUserRightsFilterDialog;
import de.bririrex.ecodms.web.login.EcoDMSWebChangePassword;
import de.bririrex.ecodms.web.login.EcoDMSWebLogin;
import de.bririrex.web.behavior.EcoMDCDownloadBehavior;
import de.bririrex.web.behavior.EcoWebAjaxJavaScriptRequestBehavior;
import de.bririrex.web.components.EcoMDCAjaxButton;
import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCAjaxSubmitLink;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCConfirmDialogOkCancel;
import de.bririrex.web.components.EcoMDCConfirmDialogYesNo;
import de.bririrex.web.components.EcoMDCDataTables;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCDialogCallbackHandler;
import de.bririrex.web.components.EcoMDCMenu;
import de.bririrex.web.components.EcoMDCNode;
import de.bririrex.web.components.EcoMDCNodeData;
import de.bririrex.web.components.EcoMDCSelect;
import de.bririrex.web.components.EcoMDCSelectItem;
import de.bririrex.web.components.EcoMDCSimpleMenuEntry;
import de.bririrex.web.components.EcoMDCSnackbarOk;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;
import de.bririrex.web.components.EcoMDCTextfield;
import de.bririrex.web.components.EcoMDCTreeView;
import de.bririrex.web.components.EcoWebInputStreamResourceStream;
import de.bririrex.web.css.EcoWebCssClassRemover;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.AjaxSelfUpdatingTimerBehavior;
import org.apache.wicket.ajax.IAjaxIndicatorAware;
import org.apache.wicket.authroles.authorization.strategies.role.annotations.AuthorizeInstantiation;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.apache.wicket.protocol.http.request.WebClientInfo;
import org.apache.wicket.protocol.http.servlet.ServletWebRequest;
import org.apache.wicket.request.IRequestCycle;
import org.apache.wicket.request.IRequestHandler;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.http.WebResponse;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wicket's role strategy lets this page be created only for sessions holding the SIGNED_IN role.
 * IAjaxIndicatorAware supplies the fixed indicator id that is returned further down.
 */
@AuthorizeInstantiation("SIGNED_IN")
public class EcoDMSWebMain extends EcoDMSWebPage implements IAjaxIndicatorAware {

	private static final long serialVersionUID = 1L;
	private static final String CSS = "static/css/main.css";
	private static final String CSS_mobile = "static/css/main_mobile.css";

	/**
	 * Fallback for the WEB/WEBCLIENTPORT user-data entry when the server has none. It is compared
	 * as text with the port of the request URL, so it must hold a bare port number.
	 */
	private static final String DEFAULT_WEBPORT = "8080";;

	/**
	 * Bound to the search field through a PropertyModel that looks up the name "searchValue" by
	 * reflection, so renaming this field breaks that binding.
	 */
	private String searchValue;
	private String folderSearchValue = null;
	private boolean filterOpen = false;
	private boolean bottomMenuOpen = false;
	private EcoDMSClassifyTable classifyTable = null;
	private EcoDMSClassifyList classifyList = null;

	private static final Logger LOGGER = LoggerFactory.getLogger(EcoDMSWebMain.class);

	private String currentFulltext = "";
	private EcoDMSClassifyPanel classifyPanel;
	private AbstractDefaultAjaxBehavior previewCallback;
	private AbstractDefaultAjaxBehavior updateCallback;
	/**
	 * currentDocId, currentRowId and currentRow are set when a row is clicked. The deferred
	 * preview and update callbacks, the upload dialog and classifySaved read them later, so they
	 * must describe the same row.
	 */
	private String currentDocId = null;
	private String currentRowId = null;
	private EcoMDCTableRow currentRow = null;
	private EcoMDCDialog uploadDialog;
	private EcoDMSDataProvider dataProvider;
	private EcoMDCTextfield<String> searchTextField;
	private EcoMDCMenu addFilter;
	private RepeatingView filters;
	/**
	 * Keyed by filter-chip component id. The same key names the chip's filter inside dataProvider,
	 * the map's size counts the active chips for checkFilters, and its values are iterated to
	 * build a saved filter.
	 */
	private Map<String, EcoDMSFilterClickBehavior> filterBehaviors = new HashMap<String, EcoDMSFilterClickBehavior>();
	private WebMarkupContainer filtersContainer;
	private EcoMDCDialog filterDialog;
	private EcoMDCTreeView treeView;
	private EcoMDCConfirmDialogYesNo yesNoDialog;
	private EcoMDCConfirmDialogOkCancel okCancelDialog;
	/**
	 * The saved filter last applied from the filter menu, or null. On save, null means a new saved
	 * search is created and non-null means the existing one is updated under its id.
	 */
	private EcoDMSFilter currentFilter = null;
	/**
	 * Trash mode flag, toggled by the trash button. It is passed to the data provider, the docs
	 * filter and the classification panel, and it decides whether doGoBack shows the upload
	 * button.
	 */
	private boolean trashActivated = false;
	private EcoDMSWebDocsFilter docsFilter;
	private EcoMDCSnackbarOk okSnackBar;
	private AbstractDefaultAjaxBehavior uploadBeh;
	private boolean showAdd = false;
	private MutableBoolean searchSubFolders = new MutableBoolean(false);
	private boolean chatShown = false;
	/**
	 * Count of chat messages that arrived while the chat window was hidden. showChat and hideChat
	 * reset it to zero.
	 */
	private int chatMessageCount = 0;
	private EcoWebAjaxJavaScriptRequestBehavior updateChatMessageCountCallback;
	private EcoWebAjaxJavaScriptRequestBehavior closeChatCallback;
	private EcoWebAjaxJavaScriptRequestBehavior chatHistoryDoneCallback;
	private EcoWebAjaxJavaScriptRequestBehavior fileNameAndUrlRetrievedCallback;
	private AbstractDefaultAjaxBehavior addChatHistoryCallback;
	private Label chatIconLabel;
	/**
	 * Read by chatIconLabel through a PropertyModel, so changing it takes effect only when the
	 * label is re-rendered, as setChatIconLabel does.
	 */
	private String chatIconLabelStr;
	/**
	 * chatHistoryFileName and chatHistoryFileUrl come from the fileNameAndUrlRetrieved callback.
	 * The history upload and the archive-done handler read them later, so that callback has to
	 * arrive first.
	 */
	private String chatHistoryFileName;
	private String chatHistoryFileUrl;
	private WebMarkupContainer chatWindowFrame = null;
	private boolean workzShown = false;
	private WebMarkupContainer workzWindowFrame = null;
	private EcoMDCAjaxLink<Void> closeWorkzBtn;
	private List<String> userRoles;
	private Map<String, String> userRoleDisplayMap;
	private WebMarkupContainer userRightsChip;
	private EcoDMSUserRightsFilterDialog userRightsDialog;
	/**
	 * Key of the user-rights filter in the data provider. It is built once in addFilters from two
	 * localized strings, and every addFilter and removeFilter for rights must use this same value.
	 */
	private String userRightsFilterId;
	private EcoMDCDialog aboutDialog;

	@Override
	protected void onInitialize() {
		// The call order below matters. The provider exists before the list is built, the list
		// exists before addDocFilters passes it to the docs filter, and the user-rights dialog
		// exists before the filter chips use it. loadSavedFilters(null) creates the clear and save
		// buttons that checkFilters looks up by id, so checkFilters must not run before it.
		super.onInitialize();
		filterOpen = false;
		bottomMenuOpen = false;

		loadUserRoles();
		addFolderView();
		addProvider();
		addMenu();
		addChat(canAddChat());
		addWORKZ(canAddWorkz());
		addSearch();
		addBottomMenu();
		addList();
		addPreviewCallback();
		addUpdateCallback();
		loadClassifyPanel();
		addAddFile();
		addWorkzClose();
		addGoBack();
		loadUploadDialog(null);
		addUploadBehavior();
		addUserRightsDialog();
		addFilters();
		addDocFilters();
		loadSavedFilters(null);
		addDialogs();
		addTrashButton();
		addInboxButton();
		addSnackBar();
		addChangePassword();
		addAboutDialog();
	}

	/**
	 * Reads the licence info and server build once, while the page is built, and wraps them in the
	 * about dialog. If the connection fails, build stays "" and licInfo stays null, and both are
	 * passed to the panel unchanged.
	 */
	private void addAboutDialog() {
		String build = "";
		EcoLicInfo licInfo = null;
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			licInfo = client.getClassifyClient().getLicenceInfo();
			build = client.getClassifyClient().getServerVersion();
			// A null server version is turned into "" so that the panel always receives a string.
			if (build == null)
				build = "";
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		EcoDMSWebAboutDialogPanel panel = new EcoDMSWebAboutDialogPanel("dialogText", build, licInfo);
		aboutDialog = new EcoMDCDialog("aboutDialog", true);
		aboutDialog.setLabel("");
		aboutDialog.setTextComponent(panel);
		add(aboutDialog);
	}

	@Override
	protected void onConfigure() {
		// Runs on every configure pass, so each render returns the page to a clean state: panels
		// closed, no trash mode, no full text, no filter chips and an empty classification panel.
		filterOpen = false;
		chatShown = false;
		workzShown = false;
		bottomMenuOpen = false;
		trashActivated = false;
		currentFulltext = null;
		chatMessageCount = 0;
		searchValue = null;
		// With a null target, clearFilters skips doClearSearch, which needs a target. That is why
		// currentFulltext and searchValue are cleared directly above and pushed to the provider
		// below.
		clearFilters(null);
		get("eco-trash-indicator").setVisibilityAllowed(false);
		dataProvider.setTrashActive(trashActivated);
		dataProvider.setCurrentFulltext(currentFulltext);
		classifyPanel.clearPanel(null);
		chatIconLabel.setDefaultModelObject("chat");
		checkFilters(null);
		// Locked files recorded in the session are dropped whenever the page is configured again.
		EcoDMSWebSession.get().clearLockedFiles();
		super.onConfigure();
	}

	/**
	 * Builds the change-password dialog. The OK button submits the panel's form and the cancel
	 * button only closes the dialog.
	 */
	private void addChangePassword() {
		EcoDMSWebChangePassword changePass = new EcoDMSWebChangePassword("dialogText");
		EcoMDCDialog changePw = new EcoMDCDialog("changePassDialog", getString("changePassword"), "");
		// The panel is given the password held in the session; onSubmit below updates it after
		// each successful change.
		changePass.setCurrentPassword(EcoDMSWebSession.get().getPass());
		changePw.setTextComponent(changePass);
		changePw.addButtonNoOnClick(new EcoMDCAjaxSubmitLink("ok", Model.of(getString("ok")), changePass.getForm()) {
			private static final long serialVersionUID = 1L;

			protected void onSubmit(AjaxRequestTarget target) {
				// A new EcoDMSWicketClient is built here and called with the session's server,
				// port and user, instead of using the session connection.
				try (EcoDMSWicketClient client = new EcoDMSWicketClient()) {
					if (client.modifyUserPassword(EcoDMSWebSession.getServer(), EcoDMSWebSession.getPort(), EcoDMSWebSession.get().getUser(), changePass.getOldPassword(), changePass.getNewPassword())) {
						// The session copy and the panel copy of the password are updated only
						// when modifyUserPassword returns true. A false result leaves the dialog
						// open with no message.
						EcoDMSWebSession.get().setPass(changePass.getNewPassword());
						changePass.setCurrentPassword(changePass.getNewPassword());
						changePw.close(target);
						showAlertSnackbar(getString("pwChanged"), 5000, target);
						super.onSubmit(target);
					}
				} catch (Exception e) {
					// A thrown failure shows its message in the snackbar for 5000 ms and closes
					// the dialog.
					showAlertSnackbar(e.getMessage(), 5000, target);
					changePw.close(target);
					super.onSubmit(target);

				}
			}

			@Override
			protected void onError(AjaxRequestTarget target) {
				super.onError(target);
			}
		});
		changePw.addButton(new EcoMDCAjaxLink<String>("cancel", Model.of(getString("cancel"))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				changePw.close(target);
				super.onClick(target);
			}
		});
		add(changePw);
	}

	/**
	 * Adds the page script. It registers the drag-and-drop upload hook only when uploads are
	 * allowed, and tells the chat iframe where to post its history.
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		response.render(JavaScriptReferenceHeaderItem.forUrl("../static/js/ecodmswebmain.js"));
		// showAdd is set in addAddFile from the ecoSIMSCLASSIFY role. The checkFileDrag function
		// calls uploadBeh's callback only when the drag carries files and the upload dialog is not
		// already open.
		if (showAdd)
			response.render(JavaScriptHeaderItem.forScript(String.format("function checkFileDrag(event) { if (eco_containsFiles(event) && $('.eco-upload-dialog').find('.mdc-dialog').hasClass('mdc-dialog--open')==false ) { %1$s } }", uploadBeh.getCallbackScript()), "dndUpload"));
		super.renderHead(response);
		// chatWindowFrame is non-null only when addChat built the real iframe. The one-second
		// delay gives the iframe time to load before setHistoryCallbackUrl is called on its
		// window, and the antiCache timestamp makes every rendered URL different.
		if (chatWindowFrame != null) {
			response.render(OnDomReadyHeaderItem.forScript(String.format("setTimeout(function() {document.getElementById('%s').contentWindow.setHistoryCallbackUrl('%s');}, 1000);", chatWindowFrame.getMarkupId(), addChatHistoryCallback.getCallbackUrl() + "&antiCache=" + System.currentTimeMillis())));
		}
	}

	public void addSnackBar() {
		this.okSnackBar = new EcoMDCSnackbarOk("okSnackBar");
		add(okSnackBar);
	}

	public void addDialogs() {
		this.yesNoDialog = new EcoMDCConfirmDialogYesNo("yesNoDialog");
		add(yesNoDialog);
		this.okCancelDialog = new EcoMDCConfirmDialogOkCancel("okCancelDialog");
		add(okCancelDialog);
	}

	/**
	 * Builds the sort selector, the sort-direction icon and the docs filter. All three change
	 * dataProvider, then reload the list.
	 */
	private void addDocFilters() {
		List<EcoMDCSelectItem> sortList = new ArrayList<EcoMDCSelectItem>();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			int i = 0;
			List<String> fields = client.getClassificationFields();
			// The last entry of the classification field list is dropped before the sort items are
			// built.
			fields.remove(fields.size() - 1);
			for (String field : fields) {
				// Each field is split on the separator from EcoHelper.getByteOrderMark(), and its
				// first part is the label. The item id is the running index, so fields "A<sep>x",
				// "B<sep>y" become items "0"→A and "1"→B, and that index is what
				// dataProvider.setSort receives.
				String[] values = field.split(EcoHelper.getByteOrderMark());
				sortList.add(new EcoMDCSelectItem(String.valueOf(i), values[0]));
				i++;
			}
		} catch (Exception e) {
		}
		// The icon name doubles as the sort-direction state: "text_rotation_down" means descending
		// and "text_rotate_up" means ascending. The select below reads the same state.
		EcoMDCAjaxIconLink icon = new EcoMDCAjaxIconLink("eco-docs-sort-action", "", "text_rotation_down") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Flips the direction while keeping the current sort property. For example, a
				// click on "text_rotation_down" sets "text_rotate_up" and sorts ascending.
				if (getIcon().equals("text_rotation_down")) {
					setIcon("text_rotate_up");
					dataProvider.setSort(dataProvider.getSort().getProperty(), SortOrder.ASCENDING);
				} else {
					setIcon("text_rotation_down");
					dataProvider.setSort(dataProvider.getSort().getProperty(), SortOrder.DESCENDING);
				}
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
				target.add(this);
			}
		};
		// Starts on item 0. A new index replaces the sort property and keeps the direction that
		// the icon currently shows.
		EcoMDCSelect select = new EcoMDCSelect("eco-docs-sort", getString("orderby"), sortList, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				super.indexChanged(newIndex, target);
				if (icon.getIcon().equals("text_rotate_up")) {
					dataProvider.setSort(String.valueOf(newIndex), SortOrder.ASCENDING);
				} else {
					dataProvider.setSort(String.valueOf(newIndex), SortOrder.DESCENDING);
				}
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
			}
		};
		add(select);
		icon.setOutputMarkupId(true);
		add(icon);
		// The docs filter is handed classifyList, so addList must already have run. A reload also
		// returns the mobile layout to the list view through doGoBack.
		docsFilter = new EcoDMSWebDocsFilter("eco-docs-filter", classifyList) {
			private static final long serialVersionUID = 1L;

			@Override
			public void doReload(AjaxRequestTarget target) {
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
				doGoBack(target);
			}

		};
		add(docsFilter);
	}

	/**
	 * Inbox link that opens EcoDMSWebInbox. Its data-badge attribute shows the preview client's
	 * file count.
	 */
	private void addInboxButton() {
		EcoMDCAjaxLink<Void> inboxButton = new EcoMDCAjaxLink<Void>("eco-inbox-button") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				setResponsePage(new EcoDMSWebInbox());
			}
		};
		// Every 30 seconds the badge count is fetched again and written into the data-badge
		// attribute by script. A failed lookup leaves the old badge as it is.
		inboxButton.add(new AjaxSelfUpdatingTimerBehavior(Duration.seconds(30)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onPostProcessTarget(AjaxRequestTarget target) {
				super.onPostProcessTarget(target);
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
					int fileCount = client.getPreviewClient().getFileCount();
					target.appendJavaScript(String.format("$('#%1$s').attr('data-badge', '%2$s');", inboxButton.getMarkupId(), fileCount));
				} catch (Exception e) {
				}
			}
		});
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			int fileCount = client.getPreviewClient().getFileCount();
			// The button is hidden unless the session roles contain "ecoICELogon". The initial
			// badge value is set as a markup attribute.
			if (!EcoDMSWebSession.get().getUserRoles().contains("ecoICELogon"))
				inboxButton.setVisible(false);
			inboxButton.add(AttributeModifier.replace("data-badge", String.valueOf(fileCount)));
		} catch (Exception e) {
		}
		inboxButton.setOutputMarkupId(true);
		add(inboxButton);
	}

	/**
	 * Trash toggle. The indicator label renders a placeholder tag so that ajax can show and hide
	 * it later.
	 */
	private void addTrashButton() {
		Label trashLabel = new Label("eco-trash-indicator", "delete");
		trashLabel.setVisibilityAllowed(trashActivated).setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true);
		EcoMDCAjaxLink<Void> trashLink = new EcoMDCAjaxLink<Void>("eco-trash-button") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Entering trash mode colours the button and the main toolbar red. Leaving it
				// resets them, then the provider, docs filter and classification panel are
				// switched to the new mode and the list is reloaded.
				trashActivated = !trashActivated;
				if (trashActivated) {
					target.appendJavaScript(String.format("$('#%1$s').css('cssText','color: red !important');", getMarkupId()));
					target.appendJavaScript("$('#mainToolbar').css('cssText','background-color: red !important');");
				} else {
					target.appendJavaScript(String.format("$('#%1$s').css('color');", getMarkupId()));
					target.appendJavaScript("$('#mainToolbar').css('cssText','background-color');");
				}
				dataProvider.setTrashActive(trashActivated);
				docsFilter.setTrashMode(trashActivated, target);
				dataProvider.setCurrentFulltext(currentFulltext);
				classifyPanel.resetPanel(target);
				reloadMainInfo(target);
				doGoBack(target);
				target.appendJavaScript("eco_closeDrawer();");
				target.add(this);
				trashLabel.setVisibilityAllowed(trashActivated);
				target.add(trashLabel);
				super.onClick(target);
			}
		};
		trashLink.add(AttributeModifier.append("title", getString("trash")));
		add(trashLink);
		add(trashLabel);
	}

	/**
	 * Builds one saved-filter menu entry. A click applies the filter's entries as chips, rights
	 * and full text; the entry's delete action removes the saved search after a yes/no
	 * confirmation.
	 */
	public EcoMDCSimpleMenuEntry addFilterEntry(EcoMDCMenu menu, EcoDMSFilter filter) {
		EcoMDCSimpleMenuEntry entry = new EcoMDCSimpleMenuEntry(menu.getNextMenuId(), filter.getName()) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// Clears chips and rights but keeps the full text, because a full-text entry in
				// the filter may set it again below.
				clearFilters(target, false);
				currentFilter = filter;
				boolean containsUserRights = false;
				for (EcoDMSFilterEntry filterEntry : filter.getFilterEntries()) {
					// Full-text and user-rights entries are recognised by either of two literal
					// names. Every other entry becomes a column chip.
					if (filterEntry.getName().compareTo("Volltext") == 0 || filterEntry.getName().compareTo("full text") == 0) {
						currentFulltext = filterEntry.getValue();
						searchTextField.setDefaultModelObject(currentFulltext);
						target.add(searchTextField);
					} else if (filterEntry.getName().compareTo("Benutzerrechte") == 0 || filterEntry.getName().compareTo("User Rights") == 0) {
						containsUserRights = true;
						// User-rights values are split on EcoHelper.getByteOrderSwapped(),
						// preselected in the rights dialog and added to the provider under
						// userRightsFilterId.
						String[] split = filterEntry.getValue().split(EcoHelper.getByteOrderSwapped());
						userRightsDialog.setSelectedRights(Arrays.asList(split), target);
						setUserRightsChipTooltip(userRightsDialog.getRightsTooltip(), target);
						dataProvider.addFilter(userRightsFilterId, userRightsDialog.getFilterString());
					} else {
						// An operator starting with "or " adds its value to the chip already
						// created for that column, so such entries need an earlier plain entry for
						// the same column. Otherwise every separated value gets its own chip:
						// "a<sep>b" with "=" gives two "=" chips.
						if (filterEntry.getOperator().startsWith("or ")) {
							alterFilterChip(target, filterEntry.getColumn(), filterEntry.getOperator(), filterEntry.getValue());
						} else {
							String value = filterEntry.getValue();
							String[] values = value.split(EcoHelper.getByteOrderMark());
							for (String cval : values) {
								addFilterChip(target, filterEntry.getColumn(), filterEntry.getOperator(), cval, false, true);
							}
						}
					}
				}
				// The rights chip stays shown only when the filter contained a rights entry,
				// because clearFilters has already hidden it.
				setUserRightsChipVisible(containsUserRights, target);
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
			}

		};
		// The action id is built from the entry id, so each menu entry gets a distinct delete
		// button id.
		entry.addMenuAction(new EcoMDCAjaxIconLink("button_0_" + entry.getId(), getString("delete"), "delete") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				menu.close(target);
				yesNoDialog.setCallbackHandler(new EcoMDCDialogCallbackHandler() {

					private static final long serialVersionUID = 1L;

					@Override
					public void onConfirm(AjaxRequestTarget target) {
						try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
							client.getClassifyClient().deleteExtentedSearch(filter.getId());
							// If the deleted filter is the one currently applied, currentFilter is
							// cleared so that a later save creates a new search instead of
							// updating the deleted one.
							if (currentFilter.getId().compareTo(filter.getId()) == 0) {
								currentFilter = null;
							}
						} catch (Exception e) {
						}
						// The menu is rebuilt through the ajax target so that the deleted entry
						// disappears.
						loadSavedFilters(target);
					}

					@Override
					public void onCancel(AjaxRequestTarget target) {
					}
				});
				yesNoDialog.show(MessageFormat.format(getString("filter_delete"), filter.getName()), getString("sure"), target);

			}

		});
		return entry;
	}

	/**
	 * Loads the roles for the rights filter dialog and maps each role id to its display name. On
	 * failure the lists stay empty or partly filled.
	 */
	private void loadUserRoles() {
		userRoles = new ArrayList<>();
		userRoleDisplayMap = new HashMap<>();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			userRoles = client.getRoles();
			// role id -> display name, as in EcoDMSRightsPanel
			for (String roleDisp : client.getRolesDisplayData(userRoles)) {
				// Each display entry is "id<sep>name" split on EcoHelper.getByteOrderMark(); part
				// 0 is the map key and part 1 the shown name.
				String[] spl = roleDisp.split(EcoHelper.getByteOrderMark());
				userRoleDisplayMap.put(spl[0], spl[1]);
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Rebuilds the saved-filter menu from the server. With a null target, which happens only
	 * during onInitialize, it also creates the menu, save and clear buttons; with a target it just
	 * replaces the menu and adds it to the response.
	 */
	private EcoMDCMenu loadSavedFilters(AjaxRequestTarget target) {
		List<EcoMDCSimpleMenuEntry> privateFilters = new ArrayList<EcoMDCSimpleMenuEntry>();
		List<EcoMDCSimpleMenuEntry> globalFilters = new ArrayList<EcoMDCSimpleMenuEntry>();
		EcoMDCMenu menu = new EcoMDCMenu("ecoFilterMenuList");
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			List<EcoDMSFilter> dmsfilters = client.getFilters(EcoDMSWebSession.get().getUserRoles());
			for (EcoDMSFilter filter : dmsfilters) {
				// A filter counts as private only when its role list is exactly the user's own
				// role. For example, [userRole] is private, while [userRole, other] and [other]
				// are global.
				if (filter.getRoles().contains(client.getUserRole()) && (filter.getRoles().size() - 1 == 0)) {
					privateFilters.add(addFilterEntry(menu, filter));
				} else {
					globalFilters.add(addFilterEntry(menu, filter));
				}
			}
			// With no filters at all the menu gets one disabled "nofilters" entry; otherwise
			// private entries come first, then a separator, then the global ones.
			if ((privateFilters.size() + globalFilters.size()) == 0) {
				menu.addMenuEntry(new EcoMDCSimpleMenuEntry("-1", getString("nofilters")) {

					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
					}
				}.setEnabled(false).setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true));
			} else {
				for (EcoMDCSimpleMenuEntry entry : privateFilters) {
					menu.addMenuEntry(entry);
				}
				menu.addSeparator();
				for (EcoMDCSimpleMenuEntry entry : globalFilters) {
					menu.addMenuEntry(entry);
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		if (target == null) {
			EcoMDCAjaxLink<Void> menuButton = new EcoMDCAjaxLink<Void>("ecoFilterMenuButton") {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// Each click rebuilds the menu before opening it, so filters saved or deleted
					// since the last click appear.
					loadSavedFilters(target).open(target);
					super.onClick(target);
				}
			};
			menuButton.setOutputMarkupId(true);
			addOrReplace(menuButton);
			EcoMDCAjaxLink<Void> saveButton = new EcoMDCAjaxLink<Void>("ecoFilterSaveButton") {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					okCancelDialog.setCallbackHandler(new EcoMDCDialogCallbackHandler() {
						private static final long serialVersionUID = 1L;

						@Override
						public void onConfirm(AjaxRequestTarget target) {
							// The saved line joins every chip's save line, then the rights filter,
							// then the full text, with EcoHelper.getObjectReplacementCharacter()
							// between parts.
							StringBuilder sbfilter = new StringBuilder();
							EcoDMSInputPanel panel = (EcoDMSInputPanel) okCancelDialog.getTextComponent();
							String name = panel.getValue();
							try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
								int i = 0;
								// A separator is appended before each behavior after one that has
								// already produced a save line. Behaviors with a null save line
								// add nothing of their own.
								for (EcoDMSFilterClickBehavior behavior : filterBehaviors.values()) {
									if (i > 0) {
										sbfilter.append(EcoHelper.getObjectReplacementCharacter());
									}
									String sl = behavior.getCurrentFilter().getSaveLine();
									if (sl != null) {
										sbfilter.append(sl);
										i++;
									}
								}
								if (!userRightsDialog.rightsEmpty()) {
									if (!filterBehaviors.isEmpty()) {
										sbfilter.append(EcoHelper.getObjectReplacementCharacter());
									}
									sbfilter.append(userRightsDialog.getCompleteFilterString());
								}
								// Full text is stored as three parts joined by
								// EcoHelper.getReplacementCharacter(): "full text", "search for"
								// and the text itself. This is the "full text" name that
								// addFilterEntry looks for when it loads the filter back.
								if (currentFulltext != null && !currentFulltext.trim().isEmpty()) {
									if (sbfilter.length() > 0) {
										sbfilter.append(EcoHelper.getObjectReplacementCharacter());
									}
									StringBuilder ftsb = new StringBuilder();
									ftsb.append("full text");
									ftsb.append(EcoHelper.getReplacementCharacter());
									ftsb.append("search for");
									ftsb.append(EcoHelper.getReplacementCharacter());
									ftsb.append(currentFulltext);
									sbfilter.append(ftsb.toString());
								}
								// Nothing is stored when there are no chips, no rights and no full
								// text.
								if (sbfilter.length() > 0) {
									List<String> roles = new ArrayList<String>();
									// The only role attached is the user's own role, which makes
									// the saved filter private under the rule in loadSavedFilters.
									roles.add(client.getUserRole());
									// Without a loaded filter a new search is added; otherwise the
									// loaded one is updated. Its id must parse as an int, and a
									// parse failure is caught with the rest and nothing is saved.
									if (currentFilter == null) {
										client.getClassifyClient().addExtentedSearch(name, sbfilter.toString(), roles);
									} else {
										client.getClassifyClient().updateExtentedSearch(Integer.parseInt(currentFilter.getId()), name, sbfilter.toString(), roles);
									}
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onCancel(AjaxRequestTarget target) {
						}
					});
					if (currentFilter != null) {
						okCancelDialog.show(getString("filter_save"), new EcoDMSInputPanel("dialogText", getString("name"), currentFilter.getName()), target);
					} else {
						okCancelDialog.show(getString("filter_save"), new EcoDMSInputPanel("dialogText", getString("name"), ""), target);
					}
					super.onClick(target);
				}
			};
			// Save and clear stay hidden at first; checkFilters turns them on once there is a
			// chip, full text or a rights selection. The placeholder tag lets ajax show them
			// later.
			saveButton.setVisibilityAllowed(false);
			saveButton.setOutputMarkupId(true);
			saveButton.setOutputMarkupPlaceholderTag(true);
			addOrReplace(saveButton);
			EcoMDCAjaxLink<Void> clearButton = new EcoMDCAjaxLink<Void>("ecoFilterClearButton") {
				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					clearFilters(target);
					checkFilters(target);
					dataProvider.setCurrentFulltext(currentFulltext);
					reloadMainInfo(target);
					super.onClick(target);
				}
			};
			clearButton.setVisibilityAllowed(false);
			clearButton.setOutputMarkupId(true);
			clearButton.setOutputMarkupPlaceholderTag(true);
			addOrReplace(clearButton);
		}
		menu.setOutputMarkupId(true);
		menu.setOutputMarkupPlaceholderTag(true);
		addOrReplace(menu);
		if (target != null) {
			target.add(menu);
		}
		return menu;
	}

	private void addProvider() {
		dataProvider = new EcoDMSDataProvider();
	}

	/**
	 * Returns the folder tree from the server, or null when the connection fails.
	 */
	private EcoMDCNode<EcoMDCNodeData> getFolderNodes() {
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			return client.getFolderNodes();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Builds the folder tree. Selecting a node sets the single folder chip, and the cancel link
	 * removes the folder filter everywhere.
	 */
	private void addFolderView() {
		treeView = new EcoMDCTreeView("eco-folder", getFolderNodes()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void folderClicked(AjaxRequestTarget target, EcoMDCNode<? extends EcoMDCNodeData> node) {
				super.folderClicked(target, node);
				if (node != null) {
					// The column id "folder" becomes the chip id, which is the key used below and
					// in the cancel link to remove the chip and its provider filter.
					EcoMDCColumn column = new EcoMDCColumn("folder", "Ordner", EcoMDCColumn.Type.FOLDER);
					// allowMultiple is false, so picking another folder reuses the existing folder
					// chip instead of adding a second one.
					addFilterChip(target, column, "ilike", node.getData().getId(), false, false, false);
					target.appendJavaScript("if (!$('#filterToolbar').is(':visible')) $('#filterToolbar').show(500);");
				} else {
					// A null node means the selection was cleared, so the chip and its provider
					// filter are removed directly.
					filters.remove("folder");
					target.add(filtersContainer);
					dataProvider.removeFilter("folder");
				}
				dataProvider.setCurrentFulltext(currentFulltext);
				if (node != null) {
					target.appendJavaScript("eco_closeDrawer();");
				}
				this.setSelectedNode(node);
				this.updateSelected();
				target.add(this);
				reloadMainInfo(target);
			}
		};
		treeView.setOutputMarkupId(true);
		add(treeView);
		// Clears the folder filter and the tree selection and removes the folder chip when there
		// is one.
		add(new EcoMDCAjaxLink<Void>("eco-cancel-folder") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				dataProvider.removeFilter("folder");
				dataProvider.setCurrentFulltext(currentFulltext);
				treeView.setSelectedNode(null);
				treeView.updateSelected();
				target.add(treeView);
				target.appendJavaScript("eco_closeDrawer();");
				if (filters.get("folder") != null) {
					filters.remove("folder");
				}
				target.add(filtersContainer);
				// The add-filter menu entry with id "folder" has its aria-disabled attribute
				// removed so it can be picked again.
				target.add(addFilter.getMenuEntry("folder").add(AttributeModifier.remove("aria-disabled")));
				reloadMainInfo(target);
			}
		});
	}

	/**
	 * Ajax hook called by the checkFileDrag script from renderHead when files are dragged over the
	 * page.
	 */
	private void addUploadBehavior() {
		uploadBeh = new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				// The upload dialog is not opened while the user-rights dialog is open.
				if (!userRightsDialog.isDialogOpen())
					uploadDialog.show(target);
			}
		};
		this.add(uploadBeh);
	}

	/**
	 * Builds, or with a target rebuilds, the upload dialog via addOrReplace so that each use
	 * starts with a fresh upload panel.
	 */
	private void loadUploadDialog(AjaxRequestTarget target) {
		uploadDialog = new EcoMDCDialog("eco-upload-dialog", new EcoDMSFileUpload("normalUpload", uploadDialog) {

			private static final long serialVersionUID = 1L;

			@Override
			public void filesUploaded(AjaxRequestTarget target, List<String> ids) {
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
				// After an upload the list is reloaded and the row of the first new document is
				// clicked through its id prefix "docid_<id>_", which selects it in the list.
				if (ids.size() > 0) {
					target.appendJavaScript("$('[id^=docid_" + ids.get(0) + "_]').click();");
				}
			}

			@Override
			public String getDocId() {
				return currentDocId;
			}

			// Closing the upload panel replaces the whole dialog through loadUploadDialog(target).
			@Override
			protected void fileUploadCloseCallback(AjaxRequestTarget target) {
				super.fileUploadCloseCallback(target);
				loadUploadDialog(target);
			}

		});
		addOrReplace(uploadDialog);
		if (target != null) {
			target.add(uploadDialog);
		}
	}

	/**
	 * Builds the document list on dataProvider. A row click is the starting point for loading the
	 * classification panel.
	 */
	private void addList() {
		add(classifyList = new EcoDMSClassifyList("eco-doc-table-panel", dataProvider) {

			private static final long serialVersionUID = 1L;

			@Override
			public void itemClicked(EcoMDCTableRow row, AjaxRequestTarget target) {
				super.itemClicked(row, target);
				if (row == null)
					return;
				// Column 0 of the row holds the document id used by the preview and upload code.
				currentDocId = row.getValue(0);
				currentRowId = row.getId();
				currentRow = row;
				// Without a target the selection is only stored and nothing is loaded.
				if (target == null)
					return;
				target.appendJavaScript("showMobileClassification();");
				// Data and thumbnail are loaded by two separate ajax requests started from the
				// browser at 0 ms and 100 ms. The click response returns at once and the panel
				// shows a loading state until they arrive.
				target.appendJavaScript("setTimeout(" + updateCallback.getCallbackFunction() + ",0);");
				target.appendJavaScript("setTimeout(" + previewCallback.getCallbackFunction() + ",100);");
				classifyPanel.showLoading(target);
			}
		});
	}

	/**
	 * Shows or hides the rights chip; it is re-rendered only when a target is given, as during
	 * page build.
	 */
	private void setUserRightsChipVisible(boolean visible, AjaxRequestTarget target) {
		userRightsChip.setVisible(visible);
		if (target != null) {
			target.add(userRightsChip);
		}
	}

	/**
	 * Replaces the chip's title with the rights tooltip text.
	 */
	private void setUserRightsChipTooltip(String text, AjaxRequestTarget target) {
		userRightsChip.add(AttributeModifier.replace("title", text));
		if (target != null) {
			target.add(userRightsChip);
		}
	}

	/**
	 * Rights dialog used by the chip, the add-filter menu and saved filters. Confirming either
	 * removes the rights filter, when nothing is selected, or sets it under userRightsFilterId and
	 * updates the chip.
	 */
	private void addUserRightsDialog() {
		userRightsDialog = new EcoDMSUserRightsFilterDialog("userRightsDialog", getString("userrights"), userRoles, userRoleDisplayMap) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onConfirm(AjaxRequestTarget target) {
				super.onConfirm(target);
				if (userRightsDialog.rightsEmpty()) {
					setUserRightsChipVisible(false, target);
					dataProvider.removeFilter(userRightsFilterId);
				} else {
					setUserRightsChipVisible(true, target);
					setUserRightsChipTooltip(userRightsDialog.getRightsTooltip(), target);
					dataProvider.addFilter(userRightsFilterId, userRightsDialog.getFilterString());
				}
				target.add(userRightsDialog);
				checkFilters(target);
				dataProvider.getTableData();
				reloadMainInfo(target);
				doGoBack(target);
			}
		};
		add(userRightsDialog);
	}

	private void addFilters() {
		// The id comes from two localized strings, so it changes with the locale but stays the
		// same for the whole life of the page.
		userRightsFilterId = getString("userrights") + "_" + getString("searchfor");
		addFilter = new EcoMDCMenu("eco-add-filter", getString("addfilter"), "add");
		addFilter.setOutputMarkupId(true);
		addFilter.setFab(true);
		addFilter.setButtonCss("mdc-fab mdc-fab--mini material-icons eco-filter-fab");
		addFilterButtonEntries();
		add(addFilter);
		filtersContainer = new WebMarkupContainer("filtersContainer");
		filtersContainer.setOutputMarkupId(true);
		userRightsChip = new WebMarkupContainer("userRightsFilter");
		userRightsChip.setOutputMarkupId(true);
		userRightsChip.setOutputMarkupPlaceholderTag(true);
		// Clicking the rights chip reopens the rights dialog with its current selection.
		userRightsChip.add(new AjaxEventBehavior("click") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				userRightsDialog.show(target);
			}
		});
		filtersContainer.add(userRightsChip);
		// Called with a null target because nothing is rendered yet; the chip starts hidden.
		setUserRightsChipVisible(false, null);
		Label userRightsFilterText = new Label("userRightsFilterText", Model.of(getString("userrights")));
		userRightsFilterText.setOutputMarkupId(true);
		userRightsFilterText.setOutputMarkupPlaceholderTag(true);
		userRightsChip.add(userRightsFilterText);
		userRightsChip.add(new EcoMDCAjaxLink<Void>("userRightsFilterCancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				clearUserRights(target);
				checkFilters(target);
				dataProvider.removeFilter(userRightsFilterId);
				dataProvider.getTableData();
				reloadMainInfo(target);
				doGoBack(target);
				super.onClick(target);
			}
		});
		// One dialog is shared by every filter chip's click behavior; each chip fills it with its
		// own filter when clicked.
		filterDialog = new EcoMDCDialog("filterDialog");
		filterDialog.setScrollable(true);
		filterDialog.setOutputMarkupId(true);
		filterDialog.addButton(new EcoMDCAjaxLink("filtercancel_button", Model.of(getString("cancel"))));
		filterDialog.addButton(new EcoMDCAjaxLink("filterok_button", Model.of("Ok")));
		add(filterDialog);
		// Chips are children of this repeater inside filtersContainer, and the container is always
		// what gets re-rendered.
		filters = new RepeatingView("filters");
		filtersContainer.add(filters);
		filters.setOutputMarkupId(true);
		add(filtersContainer);
	}

	/**
	 * Clears everything, including the full text, but the full text is cleared only when a target
	 * is present.
	 */
	private void clearFilters(AjaxRequestTarget target) {
		clearFilters(target, true);
	}

	/**
	 * Empties the rights selection and hides the chip; the dialog is re-rendered only with a
	 * target.
	 */
	private void clearUserRights(AjaxRequestTarget target) {
		userRightsDialog.clear();
		setUserRightsChipVisible(false, target);
		if (target != null) {
			target.add(userRightsDialog);
		}
	}

	/**
	 * Removes every provider filter and replaces the chip repeater with a new empty one instead of
	 * removing each chip. The behavior map, current saved filter and rights are reset as well.
	 */
	private void clearFilters(AjaxRequestTarget target, boolean clearFullText) {
		dataProvider.removeFilters();
		filters = new RepeatingView("filters");
		filters.setOutputMarkupId(true);
		filtersContainer.addOrReplace(filters);
		filterBehaviors.clear();
		currentFilter = null;
		clearUserRights(target);
		// doClearSearch needs a target, so with a null target the full text is left to the caller.
		if (clearFullText && target != null) {
			doClearSearch(target);
		}
		if (target != null) {
			target.add(filtersContainer);
		}
	}

	/**
	 * Adds a value to the first chip of a column, found by the plain column id. Chips created
	 * later with a UUID suffix are not reached this way.
	 */
	private void alterFilterChip(AjaxRequestTarget target, EcoMDCColumn field, String operator, String value) {
		WebMarkupContainer filterItem = (WebMarkupContainer) filters.get(field.getId());
		String filterId = filterItem.getId();
		EcoDMSFilterClickBehavior beh = filterBehaviors.get(filterId);
		EcoDMSFilterInterface filter = beh.getCurrentFilter();
		filter.addItemId(value);
		beh.updateItem(target);
		target.add(filtersContainer);
	}

	private void addFilterChip(AjaxRequestTarget target, EcoMDCColumn field, String operator, String value, boolean doOpen, boolean allowMultiple) {
		addFilterChip(target, field, operator, value, doOpen, allowMultiple, true);
	}

	/**
	 * Creates or reuses a filter chip for a column and wires its filter behavior to the provider.
	 * When a value is given, the chip starts already set to that value and operator.
	 */
	private void addFilterChip(AjaxRequestTarget target, EcoMDCColumn field, String operator, String value, boolean doOpen, boolean allowMultiple, boolean allowOpen) {
		WebMarkupContainer filterItem = (WebMarkupContainer) filters.get(field.getId());
		// Chip ids: the first chip of a column uses the column id; another chip with allowMultiple
		// gets the column id plus a random UUID; without allowMultiple the existing container is
		// reused. For example, a second "=" chip for a column with id "c" gets the id "c" followed
		// by a UUID.
		if (filterItem == null) {
			filterItem = new WebMarkupContainer(field.getId());
		} else if (allowMultiple) {
			filterItem = new WebMarkupContainer(field.getId() + UUID.randomUUID().toString());
		}
		final String filterId = filterItem.getId();
		filterItem.setOutputMarkupId(true);
		final Label filterLabel = new Label("filterText", field.getName());
		Label filterIcon = new Label("filterIcon", Model.of(""));
		filterIcon.setOutputMarkupId(true);
		filterLabel.setOutputMarkupId(true);
		filterIcon.setVisibilityAllowed(false);
		// filterId is final and captured, so this chip's provider filter, map entry and removal
		// all use the same key.
		EcoDMSFilterClickBehavior filterBehavior = new EcoDMSFilterClickBehavior("click", field, filterDialog, filterItem) {
			private static final long serialVersionUID = 1L;

			@Override
			public void filterChanged(AjaxRequestTarget target) {
				EcoDMSFilterInterface filter = getCurrentFilter();
				String filterLine = filter.getFilterLine();
				// A null filter line means the chip holds no usable value, so its provider filter
				// is removed; folder filters keep the tree selection in step either way.
				if (filterLine != null) {
					if (filter instanceof EcoDMSFolderFilter) {
						treeView.updateSelected();
						target.add(treeView);
					}
					dataProvider.addFilter(filterId, filterLine);
				} else {
					dataProvider.removeFilter(filterId);
					if (filter instanceof EcoDMSFolderFilter) {
						treeView.setSelectedNode(null);
						treeView.updateSelected();
						target.add(treeView);
					}
				}
				// Negating operators ("!=" and "not ilike") strike through the chip label; any
				// other operator removes that CSS class.
				if (("!=".equals(getCurrentFilter().getOperator()) || "not ilike".equals(getCurrentFilter().getOperator()))) {
					filterLabel.add(AttributeAppender.append("class", "font-line-through"));
				} else {
					filterLabel.add(new EcoWebCssClassRemover("font-line-through"));
				}
				dataProvider.getTableData();
				reloadMainInfo(target);
				doGoBack(target);
			}
		};
		filterItem.add(AttributeAppender.append("title", field.getName()));
		filterItem.addOrReplace(filterLabel);
		filterItem.addOrReplace(filterIcon);
		// Removing a chip drops its behavior before checkFilters runs, so the save and clear
		// buttons see the new count.
		filterItem.addOrReplace(new EcoMDCAjaxLink<Void>("filterCancel") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				filterBehaviors.remove(filterId);
				checkFilters(target);
				dataProvider.removeFilter(filterId);
				filters.remove(filters.get(filterId));
				target.add(filtersContainer);
				// Only the chip with the exact id "folder" also clears the tree selection.
				if (filterId.compareTo("folder") == 0) {
					treeView.setSelectedNode(null);
					treeView.updateSelected();
					target.add(treeView);
				}
				dataProvider.getTableData();
				reloadMainInfo(target);
				doGoBack(target);
				super.onClick(target);
			}
		});
		// A preset value fills the chip from a saved filter or the folder tree. Chips added from
		// the menu have none and are filled through the dialog instead.
		if (value != null) {
			filterBehavior.getCurrentFilter().setItemId(value);
			filterBehavior.getCurrentFilter().setOperator(operator);
			filterBehavior.updateItem(target);
		}
		filterLabel.add(filterBehavior);
		// Registered before checkFilters so the new chip already counts toward showing the save
		// and clear buttons.
		filterBehaviors.put(filterId, filterBehavior);
		checkFilters(target);
		filters.add(filterItem);
		target.add(filtersContainer);
		// Scrolls the chip bar so that the new chip is in view.
		target.appendJavaScript(String.format("$('#%1$s').animate({scrollLeft: $('#%2$s').offset().left},1000);", filtersContainer.getMarkupId(), filterItem.getMarkupId()));
		// doOpen clicks the label from the page script, which opens the shared filter dialog for
		// the new chip.
		if (doOpen) {
			target.appendJavaScript(String.format("$('#%1$s').click();", filterLabel.getMarkupId()));
		}
	}

	/**
	 * Fills the add-filter menu: first the rights entry, then one entry per server column whose id
	 * is the column id. The "folder" entry is looked up by that id elsewhere.
	 */
	private void addFilterButtonEntries() {
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			addFilter.addMenuEntry(new EcoMDCSimpleMenuEntry("userrightsfilter", getString("userrights")) {

				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					userRightsDialog.show(target);
				}
			});
			for (EcoMDCColumn field : client.getColumns()) {
				addFilter.addMenuEntry(new EcoMDCSimpleMenuEntry(field.getId(), field.getName()) {
					private static final long serialVersionUID = 1L;

					@Override
					public void onClick(AjaxRequestTarget target) {
						// A menu pick creates an empty "=" chip, always a new one, and opens its
						// dialog at once.
						addFilterChip(target, field, "=", null, true, true);
						target.add(this);
					}
				});
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("unused")
	private void addTable() {
		add(classifyTable = new EcoDMSClassifyTable("eco-doc-table-panel", dataProvider) {

			private static final long serialVersionUID = 1L;

			// Row indexes have the form "docId#rest"; "123#4" gives the document id "123". Only a
			// different document than the current one starts a new preview load.
			@Override
			public void rowsSelected(List<String> indexes, AjaxRequestTarget target) {
				classifyPanel.clearPanel(target);
				if (indexes.size() > 0) {
					if (currentDocId == null || indexes.get(0).split("#")[0].compareTo(currentDocId) != 0) {
						EcoMDCTableRow row = getCurrentTableData().getRows().get(indexes.get(0));
						classifyPanel.showLoading(target);
						target.appendJavaScript("setTimeout(" + previewCallback.getCallbackFunction() + ",0);");
						currentDocId = indexes.get(0).split("#")[0];
						currentRowId = row.getId();
						currentRow = row;
					}
				} else {
					currentDocId = null;
				}
			}

		});
	}

	/**
	 * Search form. The text field is bound to searchValue, and submitting copies the text into
	 * currentFulltext and the provider.
	 */
	private void addSearch() {
		Form<Void> searchForm = new Form<Void>("ecoSearchForm");
		add(searchForm);
		searchTextField = new EcoMDCTextfield<String>("ecoSearch", getString("eco-search-help"), new PropertyModel<String>(this, "searchValue")) {
			private static final long serialVersionUID = 1L;

			@Override
			public void clearClicked(AjaxRequestTarget target) {
				super.clearClicked(target);
				doClearSearch(target);
			}
		};
		searchTextField.setFullWidth(true).setDenseStyle(false).setHasClearButton(true);
		searchForm.add(searchTextField);
		searchForm.add(new EcoMDCAjaxButton("doEcoSearch", getString("eco-search"), "refresh") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onSubmit(AjaxRequestTarget target) {
				super.onSubmit(target);
				// The field's model is read only on submit, so typing without submitting does not
				// change the list.
				currentFulltext = getForm().get("ecoSearch").getDefaultModelObjectAsString();
				dataProvider.setCurrentFulltext(currentFulltext);
				reloadMainInfo(target);
				doGoBack(target);
			}
		});
	}

	/**
	 * Applies the text already in the search field again; used after a chat history has been
	 * archived.
	 */
	private void refreshSearch(AjaxRequestTarget target) {
		currentFulltext = searchTextField.getDefaultModelObjectAsString();
		dataProvider.setCurrentFulltext(currentFulltext);
		reloadMainInfo(target);
		doGoBack(target);
	}

	/**
	 * Resets all search state and reloads. It needs a non-null target because it re-renders the
	 * field.
	 */
	private void doClearSearch(AjaxRequestTarget target) {
		currentFulltext = "";
		folderSearchValue = null;
		searchValue = "";
		// Both the raw input and the model are cleared; clearing only the model would leave typed
		// text in the form.
		searchTextField.clearInput(target);
		searchTextField.setDefaultModelObject(null);
		target.add(searchTextField);
		dataProvider.setCurrentFulltext(currentFulltext);
		reloadMainInfo(target);
		doGoBack(target);
	}

	/**
	 * Reloads the table and list when they exist, then shows or hides the filter buttons for the
	 * new state.
	 */
	private void reloadMainInfo(AjaxRequestTarget target) {
		if (classifyTable != null) {
			classifyTable.reloadTable(target);
		}
		if (classifyList != null) {
			classifyList.reloadList(target);
		}
		checkFilters(target);
	}

	/**
	 * Save and clear are visible when at least one chip, non-blank full text or a rights selection
	 * exists. Both buttons must already exist, so this fails before loadSavedFilters(null) has
	 * run.
	 */
	private void checkFilters(AjaxRequestTarget target) {
		Component comp = get("ecoFilterClearButton");
		comp.setVisibilityAllowed((filterBehaviors.size() > 0 || (currentFulltext != null && !currentFulltext.trim().isEmpty()) || !userRightsDialog.rightsEmpty()));
		if (target != null) {
			target.add(comp);
		}
		Component comp2 = get("ecoFilterSaveButton");
		comp2.setVisibilityAllowed((filterBehaviors.size() > 0 || (currentFulltext != null && !currentFulltext.trim().isEmpty()) || !userRightsDialog.rightsEmpty()));
		if (target != null) {
			target.add(comp2);
		}
	}

	/**
	 * Returns the layout to the document list.
	 */
	private void doGoBack(AjaxRequestTarget target) {
		// Below 840 px wide the info card is hidden, because list and card do not fit side by
		// side.
		target.appendJavaScript("if ($(window).width()<840) { $('#eco-info-card').hide();}");
		target.appendJavaScript("$('#eco-docs-card-grid').show();");
		// The upload button is shown only outside trash mode.
		if (!trashActivated) {
			target.appendJavaScript("$('#eco-upload-file').show();");
		} else {
			target.appendJavaScript("$('#eco-upload-file').hide();");
		}
		target.appendJavaScript("$('#eco-go-back').hide();");
		target.appendJavaScript("calcSize(false);");
	}

	private void addGoBack() {
		add(new EcoMDCAjaxLink<Void>("eco-go-back") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				doGoBack(target);
			}
		});
	}

	private void addWorkzClose() {
		closeWorkzBtn = new EcoMDCAjaxLink<Void>("workz-close") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				hideWorkz(target);
			}
		};
		closeWorkzBtn.setOutputMarkupId(true);
		closeWorkzBtn.setOutputMarkupPlaceholderTag(true);
		closeWorkzBtn.setVisibilityAllowed(true);
		add(closeWorkzBtn);
	}

	/**
	 * The add-file link and the drag-and-drop upload hook both depend on the ecoSIMSCLASSIFY role.
	 */
	private void addAddFile() {
		showAdd = EcoDMSWebSession.get().getUserRoles().contains("ecoSIMSCLASSIFY");
		add(new EcoMDCAjaxLink<Void>("eco-add-file") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				uploadDialog.show(target);
			}
		}.setVisible(showAdd));
	}

	/**
	 * Deferred preview load started from itemClicked. It fetches the thumbnail of currentDocId and
	 * clears the preview when there is none.
	 */
	private void addPreviewCallback() {
		previewCallback = new AbstractDefaultAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
					EcoThumbnail thumbNail = client.getDocumentThumbnail(currentDocId, 0, 1500);
					if (thumbNail != null) {
						classifyPanel.updateThumb(currentDocId, thumbNail, target);
					} else {
						classifyPanel.updateThumb(null, null, target);
					}
				} catch (Exception e) {
				}
			}

		};
		this.add(previewCallback);
	}

	/**
	 * Deferred data load started from itemClicked. It passes the stored row and the trash mode to
	 * the panel.
	 */
	private void addUpdateCallback() {
		updateCallback = new AbstractDefaultAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				classifyPanel.updateData(currentRow, target, trashActivated);
			}
		};
		this.add(updateCallback);
	}

	/**
	 * Builds the classification panel and its download behavior; the version part is shown only
	 * with the ecoSIMSVERSIONING role.
	 */
	private void loadClassifyPanel() {
		boolean versionVisible = true;
		versionVisible = EcoDMSWebSession.get().getUserRoles().contains("ecoSIMSVERSIONING");
		final EcoMDCDataTables<EcoMDCTableRow, String> table;
		// table stays null when classifyTable was not created, and then fullScreenExit skips the
		// redraw.
		if (classifyTable != null) {
			table = classifyTable.getDataTable();
		} else {
			table = null;
		}
		// The behavior reads the document and version ids set by doDownload and streams the file
		// returned for DOCACTION_SHOW.
		final EcoMDCDownloadBehavior download = new EcoMDCDownloadBehavior(null) {

			private static final long serialVersionUID = 1L;

			@Override
			protected IResourceStream getResourceStream() {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
					EcoDocFile file = client.getDocumentByID(getDocId(), getDocsId(), EcoDMSWicketClient.DOCACTION_SHOW);
					// the temporary document file is removed once the stream is closed
					setResourceStream(new EcoWebInputStreamResourceStream(new FileInputStream(file.getDocumentFile()), file.getDocumentFile().length()) {
						private static final long serialVersionUID = 1L;

						@Override
						public void close() throws IOException {
							// The stream is closed first, then the temporary file is deleted, so
							// the file stays readable until closing ends.
							super.close();
							FileUtils.deleteQuietly(file.getDocumentFile());
						}
					});
				} catch (Exception e) {
				}
				// After a failed fetch, iStream is returned as it stood before.
				return iStream;
			}

		};
		add(classifyPanel = new EcoDMSClassifyPanel("eco-classify-panel") {

			private static final long serialVersionUID = 1L;

			// Merges the edited row into the server's document data by index, saves it, then sets
			// users and roles from the merged data.
			@Override
			public void saveClassify(AjaxRequestTarget target, EcoMDCTableRow row, List<String> roles) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
					String classifyId = row.getData("classifyId");
					List<String> documentData = client.getClassifyClient().getDocumentData(classifyId, "");
					// Empty server data means nothing is saved and no error is shown.
					if (!documentData.isEmpty()) {
						int i = 0;
						for (EcoMDCTableValue value : row.getList()) {
							documentData.remove(i);
							// Each row value replaces the data at the same index: positions 1, 3,
							// 5 and 6 take the value's key and all others its display value. A row
							// of 8 values overwrites indexes 0 to 7.
							if (i == 1 || i == 3 || i == 5 || i == 6) {
								documentData.add(i, value.getKey());
							} else {
								documentData.add(i, value.getValue());
							}
							i++;
						}
						// The first element is dropped before saving, so the former index 4 is
						// what get(3) below passes as the users.
						documentData.remove(0);
						client.getClassifyClient().classify(classifyId, documentData);
						client.getClassifyClient().setDocUsersAndRoles(classifyId, documentData.get(3), roles);
						classifySaved(target);
					}
				} catch (Exception e) {
					showAlertSnackbar(e.getMessage(), 5000, target);
				}
			}

			@Override
			public void doDownload(AjaxRequestTarget target, String currentDocId, String currentDocsId, String extraInfo) {
				try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
					download.setDocId(currentDocId);
					download.setDocsId(currentDocsId);
					download.setExtraInfo(extraInfo);
					String fileName = client.getFileNameForDocId(currentDocId, currentDocsId);
					download.setFileName(fileName);
					download.initiate(target);
				} catch (Exception e) {
				}
			}

			@Override
			public void updateRow(AjaxRequestTarget target) {
				classifySaved(target);
			}

			// Marks the stored row as selected before the reload and then loads its data into the
			// panel again.
			public void classifySaved(AjaxRequestTarget target) {
				dataProvider.setCurrentFulltext(currentFulltext);
				// The row is looked up by currentRowId in the provider's current data, so it is
				// null if the row is no longer part of it.
				EcoMDCTableRow row = dataProvider.getCurrentTableData().getRows().get(currentRowId);
				if (row != null) {
					row.setData("selected", "true");
				}
				reloadMainInfo(target);
				if (row != null) {
					updateData(row, target, trashActivated);
				}
			}

			// Only leaving full screen redraws the table.
			@Override
			public void fullScreenExit(boolean isFullScreen, AjaxRequestTarget target) {
				if (table != null && !isFullScreen)
					table.redraw(target);
			}

			@Override
			public void pageChanged(AjaxRequestTarget target, int page) {
			}

		});
		classifyPanel.setVersionVisible(versionVisible);
		classifyPanel.setOutputMarkupId(true);
		classifyPanel.add(download);
	}

	/**
	 * Fades the Workz window in only once while it is hidden, then always re-runs the automatic
	 * login inside its iframe.
	 */
	private void showWorkz(AjaxRequestTarget target) {
		if (!workzShown) {
			target.appendJavaScript("$('#ecoWORKZWindow').css('display', '');$('#ecoWORKZWindow').fadeIn(1000,function(){$('#ecoWORKZWindow').css('visibility', 'visible');$('#ecoWORKZWindow').css('display', '');});");
			target.appendJavaScript("eco_closeDrawer();");
			workzShown = true;
		}
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			//AutoLogin to ecoWORKZ
			String user = client.getClassifyClient().getUsername();
			// Fills the iframe's login form with fixed values, the real user name and the
			// application UUID, then clicks its login button. This needs the iframe page to be
			// same-origin so its contents can be reached.
			target.appendJavaScript("$('[name=\"ecoWORKZiFrame\"]').contents().find('[name=\"username\"]').val('ecoworkz');" + "$('[name=\"ecoWORKZiFrame\"]').contents().find('[name=\"password\"]').val('ecoworkz');" + "$('[name=\"ecoWORKZiFrame\"]').contents().find('[name=\"realUsername\"]').val('" + user + "');" + "$('[name=\"ecoWORKZiFrame\"]').contents().find('[name=\"uuid\"]').val('" + EcoDMSWicketApplication.get().getEcoWORKZAPIUUID() + "');" + "$('[name=\"ecoWORKZiFrame\"]').contents().find('[name=\"loginButton\"]').click();");
		} catch (Exception e) {
			LOGGER.error("Fehler beim ecoWORKZ Login: " + e.getMessage());
		}
	}

	/**
	 * Fades the window out and resets workzShown so that the next show runs the fade-in again.
	 */
	private void hideWorkz(AjaxRequestTarget target) {
		target.appendJavaScript("$( '#ecoWORKZWindow' ).fadeOut(1000,function(){$('#ecoWORKZWindow').css('visibility', 'hidden');$('#ecoWORKZWindow').css('display', '');});");
		workzShown = false;
	}

	/**
	 * Opening the chat resets the icon to "chat", zeroes the unread count and removes the badge.
	 * Repeated opens do nothing while it is shown.
	 */
	private void showChat(AjaxRequestTarget target, String chatIconMarkupId) {
		if (!this.chatShown) {
			target.appendJavaScript("$('#ecoChatWindow').css('display', '');$('#ecoChatWindow' ).fadeIn(1000,function(){$('#ecoChatWindow').css('visibility', 'visible');$('#ecoChatWindow').css('display', '');});");
			this.chatShown = true;
			if (!"chat".equals(chatIconLabelStr)) {
				setChatIconLabel("chat", chatIconMarkupId, target);
			}
			this.chatMessageCount = 0;
			updateBadge(target, chatIconMarkupId);
		}
	}

	/**
	 * Unlike showChat this always runs, and afterwards new messages count toward the badge again.
	 */
	private void hideChat(AjaxRequestTarget target, String chatIconMarkupId) {
		target.appendJavaScript("$( '#ecoChatWindow' ).fadeOut(1000,function(){$('#ecoChatWindow').css('visibility', 'hidden');$('#ecoChatWindow').css('display', '');});");
		this.chatShown = false;
		if (!"chat".equals(chatIconLabelStr)) {
			setChatIconLabel("chat", chatIconMarkupId, target);
		}
		this.chatMessageCount = 0;
		updateBadge(target, chatIconMarkupId);
	}

	/**
	 * Counts above 1000 are shown as "?": 1000 stays "1000" and 1001 becomes "?".
	 */
	private String getChatMessageCountString() {
		String msgCount = Integer.toString(chatMessageCount);
		if (this.chatMessageCount > 1000) {
			msgCount = "?";
		}
		return msgCount;
	}

	/**
	 * The badge shows only when there are unread messages and the chat is hidden; otherwise the
	 * attribute is removed if present. For example, three messages while closed show "3".
	 */
	private void updateBadge(AjaxRequestTarget target, String chatIconMarkupId) {
		if (this.chatMessageCount > 0 && !this.chatShown) {
			String msgCount = getChatMessageCountString();
			target.appendJavaScript(String.format("$('#%1$s').attr('data-badge', '%2$s');", chatIconMarkupId, msgCount));
		} else {
			target.appendJavaScript(String.format("if(document.getElementById('%1$s').hasAttribute('data-badge')) {document.getElementById('%1$s').removeAttribute('data-badge');}", chatIconMarkupId));
		}
	}

	/**
	 * Offers Workz only when all checks pass: a Workz role, WORKZENABLED set to "true", a licence
	 * number starting with "ONE" or the matching plugin, the configured web port equal to the
	 * request port, and one of the two user-agent tokens. Any exception yields false.
	 */
	private boolean canAddWorkz() {
		List<byte[]> rights = new ArrayList<byte[]>();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			boolean found = false;
			for (String curRole : EcoDMSWebSession.get().getUserRoles()) {
				if (curRole.equals("ecoWORKZUser") || curRole.equals("ecoWORKZAdmin")) {
					found = true;
					break;
				}
			}
			if (found) {
				EcoLicInfo licInfo = client.getClassifyClient().getLicenceInfo();
				EcoUserData workzData = client.getClassifyClient().loadUserData("WORKZ", "WORKZENABLED", rights);
				if (workzData != null && new String(workzData.getData(), StandardCharsets.UTF_8).equals("true") && (licInfo.licenceNumber.startsWith("ONE") || hasWorkZPlugin(client))) {
					if (workzData != null) {
						if (new String(workzData.getData(), StandardCharsets.UTF_8).equals("true")) {
							rights.clear();
							EcoUserData webClientData = client.getClassifyClient().loadUserData("WEB", "WEBCLIENTPORT", rights);
							// Without server data the port is "8080", so a request on port 443
							// gives false.
							String configPort = DEFAULT_WEBPORT;
							if (webClientData != null) {
								configPort = new String(webClientData.getData(), StandardCharsets.UTF_8);
							}
							WebClientInfo clientInfo = new WebClientInfo(getRequestCycle());
							String userAgent = clientInfo.getUserAgent();
							// The port comes from the client URL of the current request.
							Integer port = RequestCycle.get().getRequest().getClientUrl().getPort();
							// only offered on the configured web client port and in Chrome
							return ((configPort.compareTo(port.toString()) == 0) && (userAgent.contains("Chrome/") || userAgent.contains("CriOS/")));
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Always adds the Workz link and an iframe with the same id. When Workz is not offered, or
	 * setup fails, an empty container stands in and the link is hidden.
	 */
	private void addWORKZ(boolean addWorkz) {
		EcoMDCAjaxLink<String> ecoWORKZ = new EcoMDCAjaxLink<String>("ecoWORKZ") {
			private static final long serialVersionUID = 1L;

			public void onClick(AjaxRequestTarget target) {
				showWorkz(target);
				super.onClick(target);
			}
		};
		if (addWorkz) {
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
				workzWindowFrame = new WebMarkupContainer("ecoWORKZWindowFrame") {
					private static final long serialVersionUID = 1L;

					protected void onComponentTag(ComponentTag tag) {
						super.onComponentTag(tag);
						// The iframe src is set to "/workz" when the tag renders.
						tag.put("src", "/workz");
					}
				};
				workzWindowFrame.setOutputMarkupId(true);
				add(workzWindowFrame);
			} catch (Exception e) {
				add(new WebMarkupContainer("ecoWORKZWindowFrame"));
				ecoWORKZ.setVisible(false);
			}
		} else {
			add(new WebMarkupContainer("ecoWORKZWindowFrame"));
			ecoWORKZ.setVisible(false);
		}
		add(ecoWORKZ);
	}

	/**
	 * True when any available plugin name matches the pattern; both canAddWorkz and canAddChat use
	 * this.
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
	 * Same licence, port and user-agent checks as canAddWorkz, but driven by CHATENABLED and with
	 * no role check.
	 */
	private boolean canAddChat() {
		List<byte[]> rights = new ArrayList<byte[]>();
		boolean chatEnabled = false;
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
			{
				EcoLicInfo licInfo = client.getClassifyClient().getLicenceInfo();
				EcoUserData workzData = client.getClassifyClient().loadUserData("WORKZ", "CHATENABLED", rights);
				if (workzData != null && new String(workzData.getData(), StandardCharsets.UTF_8).equals("true") && (licInfo.licenceNumber.startsWith("ONE") || hasWorkZPlugin(client))) {
					chatEnabled = true;
				}
				if (chatEnabled) {
					rights = new ArrayList<byte[]>();
					EcoUserData webClientData = client.getClassifyClient().loadUserData("WEB", "WEBCLIENTPORT", rights);
					String configPort = DEFAULT_WEBPORT;
					if (webClientData != null) {
						configPort = new String(webClientData.getData(), StandardCharsets.UTF_8);
					}
					WebClientInfo clientInfo = new WebClientInfo(getRequestCycle());
					String userAgent = clientInfo.getUserAgent();
					String protocol = RequestCycle.get().getRequest().getClientUrl().getProtocol();
					String host = RequestCycle.get().getRequest().getClientUrl().getHost();
					Integer port = RequestCycle.get().getRequest().getClientUrl().getPort();
					return ((configPort.compareTo(port.toString()) == 0) && (userAgent.contains("Chrome/") || userAgent.contains("CriOS/")) && (protocol.compareTo("https") == 0 || host.compareTo("localhost") == 0));
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Stores the new label and re-renders the label component through its PropertyModel; switching
	 * back to "chat" also stops the blink class.
	 */
	private void setChatIconLabel(String newLabel, String chatIconMarkupId, AjaxRequestTarget target) {
		this.chatIconLabelStr = newLabel;
		target.add(chatIconLabel);
		if ("chat".equals(newLabel)) {
			target.appendJavaScript(String.format("$('#%s').removeClass('chatIconBlink');", chatIconMarkupId));
		}
	}

	/**
	 * Builds the chat link, icon and iframe. When chat is enabled it also adds the callbacks the
	 * iframe script uses for message counts, closing and history archiving.
	 */
	private void addChat(boolean addChat) {
		final WebMarkupContainer chatIcon = new WebMarkupContainer("ecoChat_icon");
		chatIcon.setOutputMarkupId(true);
		// The label reads chatIconLabelStr on every render, so setChatIconLabel only has to change
		// the field and re-render it.
		chatIconLabel = new Label("chatIconLabel", new PropertyModel<String>(this, "chatIconLabelStr"));
		chatIconLabel.setOutputMarkupId(true);
		EcoMDCAjaxLink<String> ecoChat = new EcoMDCAjaxLink<String>("ecoChat") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				showChat(target, chatIcon.getMarkupId());
				super.onClick(target);
			}
		};
		chatIcon.add(chatIconLabel);
		ecoChat.add(chatIcon);

		// On a failed setup a plain container with the same id keeps the markup valid and the chat
		// link is hidden.
		if (addChat) {
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
				List<byte[]> rights = new ArrayList<byte[]>();
				EcoUserData webClientData = client.getClassifyClient().loadUserData("WEB", "WEBCLIENTPORT", rights);
				String port = DEFAULT_WEBPORT;
				if (webClientData != null) {
					port = new String(webClientData.getData(), StandardCharsets.UTF_8);
				}
				rights.clear();
				EcoUserData webClientDataSSL = client.getClassifyClient().loadUserData("SSL", "SSLACTIVE", rights);
				// SSL counts as on only when SSL/SSLACTIVE exists and its text equals "true"; it
				// decides between http and https for the websocket URL.
				boolean isSSL = webClientDataSSL != null && webClientDataSSL.getData() != null && new String(webClientDataSSL.getData(), StandardCharsets.UTF_8).compareTo("true") == 0;
				// Token and websocket URL are URL-encoded because they go into the iframe query
				// string; the URL combines the request host with the configured port.
				final String token = URLEncoder.encode(client.getAuthToken(), "UTF-8");
				final String wsUrl = URLEncoder.encode((isSSL ? "https://" : "http://") + RequestCycle.get().getRequest().getClientUrl().getHost() + ":" + port + "/ws/chatws", "UTF-8");
				final String user = client.getClassifyClient().getFullUserName();
				final String uuid = "chat_" + client.getClassifyClient().getUsername();

				chatWindowFrame = new WebMarkupContainer("ecoChatWindowFrame") {
					private static final long serialVersionUID = 1L;

					protected void onComponentTag(ComponentTag tag) {
						super.onComponentTag(tag);
						// The src is written when the tag renders, so every value above is fixed
						// at page build.
						tag.put("src", "static/chat?user=" + user + "&uuid=" + uuid + "&auth=" + token + "&wsurl=" + wsUrl + "&shareEnabled=true" + "&isWebClient=true");
					}
				};
				// Receives the archive result as the "response" parameter. On success the search
				// is refreshed so the new document shows up. In both cases the iframe is told to
				// show a snackbar and to revoke the stored file URL.
				chatHistoryDoneCallback = new EcoWebAjaxJavaScriptRequestBehavior("chatHistoryDone", "response") {
					private static final long serialVersionUID = 1L;

					@Override
					protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
						String response = paramMap.get("response");
						boolean isOk = Boolean.parseBoolean(response);
						if (isOk) {
							target.appendJavaScript(String.format("document.getElementById('%s').contentWindow.ecoShowSnackbarById('%s');", chatWindowFrame.getMarkupId(), "chatHistoryArchived"));
							refreshSearch(target);
						} else {
							target.appendJavaScript(String.format("document.getElementById('%s').contentWindow.ecoShowSnackbarById('%s');", chatWindowFrame.getMarkupId(), "chatHistoryArchiveFailed"));
						}
						target.appendJavaScript(String.format("document.getElementById('%s').contentWindow.ecoRevokeObjectUrl('%s');", chatWindowFrame.getMarkupId(), StringEscapeUtils.escapeJavaScript(chatHistoryFileUrl)));
					}
				};
				add(chatHistoryDoneCallback);
				// "msg" increases the unread count; "call" makes the icon blink only when chat is
				// hidden and not already in call state; "missedCall" returns the icon to "chat".
				updateChatMessageCountCallback = new EcoWebAjaxJavaScriptRequestBehavior("updateChatMessageCount", "type") {
					private static final long serialVersionUID = 1L;

					@Override
					protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
						String type = paramMap.get("type");
						if ("msg".equals(type)) {
							chatMessageCount++;
							updateBadge(target, chatIcon.getMarkupId());
						} else if ("call".equals(type) && !chatShown && !"call".equals(chatIconLabelStr)) {
							setChatIconLabel("call", chatIcon.getMarkupId(), target);
							target.appendJavaScript(String.format("$('#%s').addClass('chatIconBlink');", chatIcon.getMarkupId()));
						} else if ("missedCall".equals(type) && !"chat".equals(chatIconLabelStr)) {
							setChatIconLabel("chat", chatIcon.getMarkupId(), target);
						}
					}
				};
				chatWindowFrame.setOutputMarkupId(true);
				chatWindowFrame.add(updateChatMessageCountCallback);
				// Called by the iframe with no parameters; it hides the window and tells the
				// iframe to close its video.
				closeChatCallback = new EcoWebAjaxJavaScriptRequestBehavior("closeChat", (String) null) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
						hideChat(target, chatIcon.getMarkupId());
						target.appendJavaScript(String.format("document.getElementById('%s').contentWindow.ecoCloseVideo();", chatWindowFrame.getMarkupId()));
					}
				};
				chatWindowFrame.add(closeChatCallback);
				List<String> paramList = new ArrayList<String>();
				paramList.add("fileName");
				paramList.add("fileUrl");
				// Stores the history file name and URL. The upload below uses this name, so the
				// call must come before the history is posted.
				fileNameAndUrlRetrievedCallback = new EcoWebAjaxJavaScriptRequestBehavior("fileNameAndUrlRetrieved", paramList) {
					private static final long serialVersionUID = 1L;

					@Override
					protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
						chatHistoryFileName = paramMap.get("fileName");
						chatHistoryFileUrl = paramMap.get("fileUrl");
					}
				};
				chatWindowFrame.add(fileNameAndUrlRetrievedCallback);
				// Accepts the chat history as the raw request body and stores it as a versioned
				// document under chatHistoryFileName. Its content length comes from the request.
				addChatHistoryCallback = new AbstractDefaultAjaxBehavior() {
					private static final long serialVersionUID = 1L;

					@Override
					protected void respond(AjaxRequestTarget target) {
						final ServletWebRequest request = (ServletWebRequest) getRequestCycle().getRequest();
						final HttpServletRequest containerRequest = request.getContainerRequest();
						boolean noException = true;
						// Stream and connection are both closed by try-with-resources; any failure
						// is logged and turns the reply into "false".
						try (InputStream is = containerRequest.getInputStream();) {
							try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection();) {
								client.uploadVersionedDocument(is, chatHistoryFileName, containerRequest.getContentLength());
							}
						} catch (Exception e) {
							LOGGER.warn(e.getMessage());
							noException = false;
						}
						final String respStr = Boolean.toString(noException);
						// The reply is written by a separate handler scheduled after the ajax
						// response, so the caller gets plain "true" or "false" text.
						RequestCycle.get().scheduleRequestHandlerAfterCurrent(new IRequestHandler() {
							@Override
							public void respond(IRequestCycle requestCycle) {
								WebResponse response = (WebResponse) requestCycle.getResponse();
								response.setContentType("application/text");
								response.write(respStr);
							}
						});
					}
				};
				chatWindowFrame.add(addChatHistoryCallback);
				add(chatWindowFrame);
			} catch (Exception e) {
				add(new WebMarkupContainer("ecoChatWindowFrame"));
				ecoChat.setVisible(false);
			}
		} else {
			add(new WebMarkupContainer("ecoChatWindowFrame"));
			ecoChat.setVisible(false);
		}
		add(ecoChat);
	}

	/**
	 * Builds the user menu and the filter-toolbar toggle.
	 */
	private void addMenu() {
		String username = null;
		username = EcoDMSWebSession.get().getFullUserName();
		EcoMDCMenu userMenu = new EcoMDCMenu("ecoUserMenu", getString("eco-user-account"), "account_box");
		userMenu.addMenuEntry(new EcoMDCSimpleMenuEntry("eco-user-info", username, "account_circle") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {

			}
		});
		userMenu.addMenuEntry(new EcoMDCSimpleMenuEntry("ecoUserChangePassword", getString("eco-changepw"), "security") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The dialog is looked up by id when clicked, so the fact that addChangePassword
				// runs later in onInitialize does not matter; the inputs are cleared before each
				// open.
				EcoMDCDialog changePassDialog = (EcoMDCDialog) EcoDMSWebMain.this.get("changePassDialog");
				EcoDMSWebChangePassword changePass = (EcoDMSWebChangePassword) changePassDialog.getTextComponent();
				changePass.clearInputs(target);
				changePassDialog.show(target);
			}
		});
		userMenu.addMenuEntry(new EcoMDCSimpleMenuEntry("ecoAbout", getString("eco-about"), "help") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				aboutDialog.show(target);
			}
		});
		userMenu.addSeparator();
		userMenu.addMenuEntry(new EcoMDCSimpleMenuEntry("ecoUserLogout", getString("eco-logout"), "power_settings_new") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				// The session is invalidated before going to the login page, so nothing of the old
				// session remains.
				EcoDMSWebSession.get().invalidate();
				setResponsePage(new EcoDMSWebLogin());
			}
		});
		add(userMenu);
		// Toggles the filter toolbar and resizes the table: 180 degrees and a 208 px offset when
		// opening, 0 degrees and 92 px when closing. The button is disabled during the animation.
		EcoMDCAjaxLink<String> filterMenu = new EcoMDCAjaxLink<String>("ecoFilterMenu", Model.of(getString("eco-user-account"))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				String rotation = "0";
				String script = "setTimeout(function(){";
				if (!filterOpen) {
					rotation = "180";
				}
				if (!filterOpen) {
					script += "$('#ecoFilterMenu').prop('disabled',true); $('.dataTables_scrollBody').css({'max-height': 'calc(100vh - 208px)'});$('.DTFC_LeftBodyLiner').css({'max-height': 'calc(100vh - 208px)'});curOffset=148;calcSize(true);";
				} else {
					script += "$('#ecoFilterMenu').prop('disabled',true); $('.dataTables_scrollBody').css({'max-height': 'calc(100vh - 92px)'});$('.DTFC_LeftBodyLiner').css({'max-height': 'calc(100vh - 92px)'});curOffset=84;calcSize(true);";
				}
				script += "$('#ecoFilterMenu').blur(); " + "$('#ecoFilterMenu').animate({deg:" + rotation + "},{duration: 500, step: function(now){ $('#ecoFilterMenu').css({transform: 'rotate('+now+'deg)'});}, complete: function(){$('#ecoFilterMenu').prop('disabled',false);}});";
				script += "if ($('#filterToolbar').is(':visible')) $('#filterToolbar').hide(500); else $('#filterToolbar').show(500);";
				target.appendJavaScript(script + "},100);");
				// filterOpen is flipped only after the script has been built from its old value.
				filterOpen = !filterOpen;
			}
		};
		add(filterMenu);
	}

	/**
	 * Slides the bottom menu between a 5 px and a 200 px offset and flips bottomMenuOpen after
	 * each click.
	 */
	public void addBottomMenu() {
		EcoMDCAjaxLink<Void> bottomMenu = new EcoMDCAjaxLink<Void>("ecoBottomMenu") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				if (bottomMenuOpen) {
					target.appendJavaScript("$('#" + getMarkupId() + "').animate({bottom:'5px'});");
					target.appendJavaScript("$('#eco-bottom-menu-line').animate({height:'5px'});");
				} else {
					target.appendJavaScript("$('#" + getMarkupId() + "').animate({bottom: '200px'});");
					target.appendJavaScript("$('#eco-bottom-menu-line').animate({height: '200px'});");
				}
				bottomMenuOpen = !bottomMenuOpen;
			}
		};
		bottomMenu.setOutputMarkupId(true);
		add(bottomMenu);
	}

	/**
	 * Main stylesheet; the mobile sheet is added through getAdditionalCss.
	 */
	@Override
	protected String getCss() {
		return CSS;
	}

	@Override
	public List<String> getAdditionalCss() {
		List<String> cssList = new ArrayList<String>();
		cssList.add(CSS_mobile);
		return cssList;
	}

	@Override
	public EcoMDCSnackbarOk getAlertSnackbar() {
		return okSnackBar;
	}

	/**
	 * Fixed markup id of the loading indicator shown during ajax requests.
	 */
	public String getAjaxIndicatorMarkupId() {
		return "loadingIndicator_id";
	}

	@Override
	protected String getApplicationIcon256x256() {
		return "../../static/images/ecodms-touch-icon.png";
	}

	@Override
	protected String getAppleApplicationIcon() {
		return "../../static/images/ecodms-touch-icon-apple.png";
	}

}
