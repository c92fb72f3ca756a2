/*
 * A Wicket panel that lets the user sort roles into three lists (unassigned, read and write) by
 * drag and drop. setDocsId or setUsers first calls getData to fill the lists from the session's
 * server connection. loadUsers then rebuilds the three repeating views from those lists and
 * records which markup id belongs to which role. A drop in the browser calls the global
 * eco_right_call function from renderHead, whose Ajax callback moves the role between lists,
 * rebuilds the views and calls the abstract rightsChanged. Two checkboxes move the "ecoSIMSUSER"
 * role into or out of the read or write list, and getRoles serialises the read and write lists.
 */
package de.bririrex.ecodms.web.rights;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCCheckBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.AttributeModifier;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;

/**
 * Permission view to add to a document
 */
public abstract class EcoDMSRightsPanel extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Passed to getDocumentPermissions in getData; setUsers sets it to null before loading.
	 */
	private String docsId;

	/**
	 * Roles in neither read nor write; this view and the next two are created anew on each
	 * loadUsers call.
	 */
	private RepeatingView userList;

	private RepeatingView userListView;

	private RepeatingView userListEdit;

	/**
	 * Replaced by a new container with the same id on each loadUsers call, so references to the
	 * old one go stale.
	 */
	private WebMarkupContainer rightsMain;

	private AbstractDefaultAjaxBehavior callBack;

	// Ordnet die Markup-IDs der einzelnen Container den Rollen zu
	private Map<String, String> rolesMap = new HashedMap();

	/**
	 * Pool of offered roles; after getData it can also hold roles that are in the read or write
	 * list, but loadUsers only shows those in neither.
	 */
	private List<String> totalPermissions = new ArrayList<>();
	/**
	 * Rollen mit Leserecht
	 */
	private List<String> readPermissions = new ArrayList<>();
	/**
	 * Rollen mit Schreibrecht
	 */
	private List<String> writePermissions = new ArrayList<>();

	/**
	 * Checkbox models; loadUsers overwrites both from the lists, so they always end up matching
	 * the "ecoSIMSUSER" entries.
	 */
	private MutableBoolean vfa = new MutableBoolean(false);

	private MutableBoolean efa = new MutableBoolean(false);

	private EcoMDCCheckBox vfaC;

	private EcoMDCCheckBox efaC;

	/**
	 * Role id to display name; a role without an entry gets a null label text.
	 */
	private Map<String, String> roleDisplayMap = new HashMap<>();

	/**
	 * Konstruiert ein Berechtigungspanel
	 * 
	 * @param id
	 *          Die wicket ID
	 */
	public EcoDMSRightsPanel(String id) {
		super(id);

		rightsMain = new WebMarkupContainer("rightsMain");
		rightsMain.setOutputMarkupId(true);
		// The callback must exist before renderHead asks it for its callback function.
		addCallback();
		// The checkboxes are created here but only attached to rightsMain inside loadUsers.
		addCheckBoxes();

		add(rightsMain);
	}

	public void setDocsId(String docsId) {
		this.docsId = docsId;
		// getData must run first because loadUsers only renders the lists it fills.
		getData();
		loadUsers();
	}

	// In diesem Fall wird keine docsId verwendet. Die Rechte werden direkt aus den
	// uebergebenen Eintraegen gesetzt
	public void setUsers(String[] users) {

		docsId = null;
		// With a null docsId, getData still loads the available roles and their display names; the
		// document permissions it reads are then discarded below.
		getData();

		readPermissions.clear();
		writePermissions.clear();

		for (String user : users) {
			// Each entry is role, byte order mark, flag. For example "Admin"+BOM+"W" goes to
			// write, and any flag other than "W" means read. An entry without the separator makes
			// userdata[1] throw.
			String[] userdata = user.split(EcoHelper.getByteOrderMark());

			if (userdata[1].equals("W")) {
				writePermissions.add(userdata[0]);
			}
			else {
				readPermissions.add(userdata[0]);
			}
		}

		loadUsers();
	}

	public void addCheckBoxes() {

		vfaC = new EcoMDCCheckBox("viewForAll", vfa) {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChanged(boolean value, AjaxRequestTarget target) {
				super.valueChanged(value, target);

				// Checking "view for all" clears the edit model and moves "ecoSIMSUSER" out of the
				// pool and write list into read, unless it is already in read.
				if (vfaC.getValue()) {
					efa.setValue(false);

					if (!readPermissions.contains("ecoSIMSUSER")) {
						readPermissions.add("ecoSIMSUSER");
						totalPermissions.remove("ecoSIMSUSER");
						writePermissions.remove("ecoSIMSUSER");
					}

				}
				else {
					// Unchecking returns the role to the pool without duplicating it there.
					readPermissions.remove("ecoSIMSUSER");
					if (!totalPermissions.contains("ecoSIMSUSER")) {
						totalPermissions.add("ecoSIMSUSER");
					}
				}

				// The whole panel is added to the target because loadUsers replaced its child
				// components; rightsChanged runs last so listeners see the updated lists.
				loadUsers();
				target.add(EcoDMSRightsPanel.this);

				rightsChanged(target);

			}
		};

		efaC = new EcoMDCCheckBox("editForAll", efa) {

			private static final long serialVersionUID = 1L;

			@Override
			public void valueChanged(boolean value, AjaxRequestTarget target) {
				super.valueChanged(value, target);
				if (efaC.getValue()) {
					vfa.setValue(false);
					// Checking "edit for all" moves "ecoSIMSUSER" into write and out of read and
					// the pool.
					writePermissions.add("ecoSIMSUSER");
					readPermissions.remove("ecoSIMSUSER");
					totalPermissions.remove("ecoSIMSUSER");
				}
				else {

					writePermissions.remove("ecoSIMSUSER");
					if (!totalPermissions.contains("ecoSIMSUSER")) {
						totalPermissions.add("ecoSIMSUSER");
					}
				}

				loadUsers();
				target.add(EcoDMSRightsPanel.this);
				rightsChanged(target);

			}
		};

		vfaC.setOutputMarkupId(true);
		efaC.setOutputMarkupId(true);
	}

	/**
	 * Override this callback when the rights changed.
	 * 
	 * @param target
	 *          the ajax request target
	 */
	public abstract void rightsChanged(AjaxRequestTarget target);

	/**
	 * returns each role and its access level (W or R), separated by the byte order mark
	 * 
	 * @return the role entries
	 */
	public List<String> getRoles() {
		// Write entries come first, then read entries, in the same role+BOM+flag format that
		// setUsers parses, so the result can be passed back to it.
		List<String> roles = new ArrayList<>();
		for (String role : writePermissions) {

			StringBuilder sb = new StringBuilder();
			sb.append(role);
			sb.append(EcoHelper.getByteOrderMark());
			sb.append("W");
			roles.add(sb.toString());
		}
		for (String role : readPermissions) {

			StringBuilder sb = new StringBuilder();
			sb.append(role);
			sb.append(EcoHelper.getByteOrderMark());
			sb.append("R");
			roles.add(sb.toString());
		}

		return roles;
	}

	private void addCallback() {

		callBack = new AbstractDefaultAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {

				// Die Drag Target Informationen
				String id = getRequest().getRequestParameters().getParameterValue("rights_id").toString();
				String to = getRequest().getRequestParameters().getParameterValue("rights_to").toString();
				if (id != null) {

					String right = rolesMap.get(id);
					// "ecodropl1" means write and "ecodropl2" means read. Any other target puts
					// the role back into the pool and takes it out of both permission lists.
					if (to.compareTo("ecodropl1") == 0) {
						if (!writePermissions.contains(right)) {
							writePermissions.add(right);
						}
						readPermissions.remove(right);
						totalPermissions.remove(right);
					}
					else if (to.compareTo("ecodropl2") == 0) {
						if (!readPermissions.contains(right)) {
							readPermissions.add(right);
						}
						writePermissions.remove(right);
						totalPermissions.remove(right);
					}
					else {
						writePermissions.remove(right);
						readPermissions.remove(right);
						if (!totalPermissions.contains(right)) {
							totalPermissions.add(right);
						}
					}

					// The panel is repainted after the rebuild so the moved entry appears in its
					// new list.
					rightsChanged(target);
					loadUsers();
					target.add(EcoDMSRightsPanel.this);

				}

			}
		};
		add(callBack);

	}

	@Override
	public void renderHead(IHeaderResponse response) {

		// The browser script calls eco_right_call(id, to), which sends both values as the request
		// parameters read in respond.
		String cbf = "window.eco_right_call=" + callBack.getCallbackFunction(CallbackParameter.explicit("rights_id"),
				CallbackParameter.explicit("rights_to")).toString();
		response.render(JavaScriptHeaderItem.forScript(cbf, "rightsCallback"));

		super.renderHead(response);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();

	}

	/**
	 * Clears all three lists and refills them through a connection that try-with-resources closes.
	 * Any exception is only printed, which can leave the lists partly filled.
	 */
	public void getData() {
		List<byte[]> data = new ArrayList<>();
		List<byte[]> rights = new ArrayList<>();
		totalPermissions.clear();
		writePermissions.clear();
		readPermissions.clear();

		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {

			boolean hideSytemRoles = false;
			// System roles are hidden when the setting cannot be loaded. When it loads, they are
			// hidden only if its first value equals "true" ignoring case, for example "TRUE".
			if (client.getClassifyClient().loadUserData("ecoDMSGlobalSettings", "hideSystemRoles", data, rights)) {

				if (new String(data.get(0)).toLowerCase().compareTo("true") == 0) {
					hideSytemRoles = true;
				}
			}
			else {
				hideSytemRoles = true;
			}

			List<String> docPermissions = client.getDocumentPermissions(docsId);

			for (String role : docPermissions) {
				String[] roleData = role.split(EcoHelper.getByteOrderMark());

				// Here only "R" means read and every other flag means write.
				if (roleData[1].compareTo("R") == 0) {
					readPermissions.add(roleData[0]);
				}
				else {
					writePermissions.add(roleData[0]);
				}
			}

			List<String> roles = client.getAvailableUserRoles();

			roleDisplayMap.clear();
			List<String> roleIdList = new ArrayList<>();
			for (String role : roles) {
				String[] roleData = role.split(EcoHelper.getByteOrderMark());
				// The role id is at index 1 of each available role entry. Every id, hidden ones
				// included, is collected so display names are fetched for all of them.
				roleIdList.add(roleData[1]);

				if (hideSytemRoles) {
					// Roles starting with "ecoSIMS", plus "ecoICELogon" and "scanner", are kept
					// out of the pool. "ecoSIMSUSER" can still be granted through the two
					// checkboxes.
					if (!roleData[1].startsWith("ecoSIMS") && roleData[1].compareTo("ecoICELogon") != 0 && roleData[1].compareTo(
							"scanner") != 0) {
						totalPermissions.add(roleData[1]);
					}
				}
				else {
					totalPermissions.add(roleData[1]);
				}
			}

			List<String> roleDisplayList = client.getRolesDisplayData(roleIdList);
			for (String roleDisp : roleDisplayList) {
				String[] spl = roleDisp.split(EcoHelper.getByteOrderMark());
				roleDisplayMap.put(spl[0], spl[1]);
			}

		}
		catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void loadUsers() {

		// Liste aller Rollen in WebMarkupContainern aufbauen
		rolesMap.clear();
		userList = new RepeatingView("userList");
		userList.setOutputMarkupId(true);

		userListView = new RepeatingView("userListView");
		userListView.setOutputMarkupId(true);

		userListEdit = new RepeatingView("userListEdit");
		userListEdit.setOutputMarkupId(true);

		rightsMain = new WebMarkupContainer("rightsMain");
		rightsMain.setOutputMarkupId(true);

		rightsMain.addOrReplace(vfaC);
		rightsMain.addOrReplace(efaC);

		// Sorting is by role id, not display name, so the lists are shown in id order.
		Collections.sort(totalPermissions);
		Collections.sort(readPermissions);
		Collections.sort(writePermissions);


		for (String role : totalPermissions) {

			// A role already granted read or write is skipped so it appears in only one list.
			if (!readPermissions.contains(role) && !writePermissions.contains(role)) {

				WebMarkupContainer container = new WebMarkupContainer(userList.newChildId());
				container.setOutputMarkupId(true);
				container.setOutputMarkupPlaceholderTag(true);

				if (isEnabled()) {

					// On drag start the container puts its own markup id into the drag data; the
					// drop script sends it back as rights_id.
					container.add(AttributeAppender.append("ondragstart",
							String.format("event.dropEffect='move';event.dataTransfer.setData('eco/id','%1$s');", container.getMarkupId())));

				}
				else {

					// When the panel is disabled the entries cannot be dragged.
					container.add(AttributeModifier.remove("draggable"));
				}

				container.add(new Label("userLabel", roleDisplayMap.get(role)));
				// Only containers from the latest rebuild are in rolesMap, because it is cleared
				// at the start of each call.
				rolesMap.put(container.getMarkupId(), role);
				userList.add(container);
			}
		}

		for (String role : readPermissions) {

			WebMarkupContainer container = new WebMarkupContainer(userListView.newChildId());
			container.setOutputMarkupId(true);
			container.setOutputMarkupPlaceholderTag(true);

			if (isEnabled()) {
				container.add(AttributeAppender.append("ondragstart",
						String.format("event.dropEffect='move';event.dataTransfer.setData('eco/id','%1$s');", container.getMarkupId())));
			}
			else {
				container.add(AttributeModifier.remove("draggable"));
			}

			container.add(new Label("userLabel", roleDisplayMap.get(role)));
			rolesMap.put(container.getMarkupId(), role);
			userListView.add(container);
		}

		for (String role : writePermissions) {

			WebMarkupContainer container = new WebMarkupContainer(userListEdit.newChildId());
			container.setOutputMarkupId(true);
			container.setOutputMarkupPlaceholderTag(true);

			if (isEnabled()) {

				container.add(AttributeAppender.append("ondragstart",
						String.format("event.dropEffect='move';event.dataTransfer.setData('eco/id','%1$s');", container.getMarkupId())));
			}
			else {
				container.add(AttributeModifier.remove("draggable"));
			}

			container.add(new Label("userLabel", roleDisplayMap.get(role)));
			rolesMap.put(container.getMarkupId(), role);
			userListEdit.add(container);
		}


		if (!isEnabled()) {
			rightsMain.add(AttributeAppender.append("class", " eco-rights-main--disabled"));
			vfaC.setEnabled(false);
			efaC.setEnabled(false);

		}
		else {
			vfaC.setEnabled(true);
			efaC.setEnabled(true);
		}

		// The checkbox states are derived from the lists rather than kept separately, so every
		// change path leaves them consistent.
		efa.setValue(writePermissions.contains("ecoSIMSUSER"));
		vfa.setValue(readPermissions.contains("ecoSIMSUSER"));
		rightsMain.addOrReplace(userList);
		rightsMain.addOrReplace(userListView);
		rightsMain.addOrReplace(userListEdit);
		// The new container replaces the previous one under the same id.
		addOrReplace(rightsMain);
	}

}
