/*
 * Renders a Wicket panel where roles are dragged from a pool into a read list or a write list, and
 * keeps three in-memory lists (pool, read, write) in step with what is shown. onInitialize builds
 * a ListView over each list, two drop zones and two switches, and registers two Ajax behaviors
 * that the page's JavaScript calls by name. renderHead emits the browser drag handlers: on a drop
 * they ask the server whether the role id is known, then report the drop so the role moves from
 * the pool into the target list. The role id in USER_NAME_SIMS is tied to the read-all and
 * write-all switches, and each handler that turns one switch on turns the other off. Callers seed
 * the lists through setSelectedRights or updateLists and read them back through the getters.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.web.behavior.EcoWebAjaxJavaScriptRequestBehavior;
import de.bririrex.web.behavior.EcoWebAjaxJavaScriptSingleResponseBehavior;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCSwitch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSUserRightsFilter extends Panel {

    private static final long serialVersionUID = 1L;
    /**
     * Role id that stands for the read-all and write-all switches. Because it starts with "eco",
     * getUserRightForRole gives it the "streetview" icon.
     */
    private static final String USER_NAME_SIMS = "ecoSIMSUSER";
    /**
     * The two prefixes below are joined with the panel's markup id to name the JavaScript
     * functions registered in onInitialize. The scripts built in the get*Script methods call those
     * functions, so both sides must build the names the same way.
     */
    private static final String METHOD_NAME_PREFIX_ITEMDROPPED = "ecoOnItemDropped_";
    private static final String METHOD_NAME_PREFIX_DROPALLOWED = "ecoDropAllowed_";
    private static final String METHOD_PARAM_ECO_ID = "ecoId";
    private static final String METHOD_PARAM_FIELD = "field";
    /**
     * The three lists below are created once in onInitialize and then only cleared and refilled,
     * never reassigned. The ListViews hold these exact list objects, so replacing one would cut it
     * off from its view.
     */
    private List<EcoDMSUserRight> writeList;
    private List<EcoDMSUserRight> readList;
    private List<EcoDMSUserRight> allList;
    /**
     * The full role list passed to the constructor, sorted by name. It refills the pool on clear
     * and setSelectedRights, and isDropAllowed checks incoming ids against it.
     */
    private List<EcoDMSUserRight> allRoles;
    private WebMarkupContainer writeContainer;
    private WebMarkupContainer readContainer;
    private WebMarkupContainer allContainer;
    private WebMarkupContainer writeDropContainer;
    private WebMarkupContainer readDropContainer;
    /**
     * The two switches bind to these fields by name through PropertyModel. Renaming either field
     * breaks its switch at runtime. Handlers that change a flag must also add the matching switch
     * to the Ajax target so the browser shows the new state.
     */
    private Boolean readAll;
    private Boolean writeAll;
    private EcoMDCSwitch readAllSwitch;
    private EcoMDCSwitch writeAllSwitch;
    /**
     * Defaults to an empty map so the two-argument constructor still gives getUserRightForRole a
     * map to query.
     */
    private Map<String, String> displayMap = Collections.emptyMap();

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);

        // add all JavaScript method to the response
        response.render(JavaScriptHeaderItem.forScript(getDropScriptRead(), getMarkupId() + "dropR"));
        response.render(JavaScriptHeaderItem.forScript(getDragOverScriptRead(), getMarkupId() + "dragOverR"));
        response.render(JavaScriptHeaderItem.forScript(getDragLeaveScriptRead(), getMarkupId() + "dragLeaveR"));
        response.render(JavaScriptHeaderItem.forScript(getDragEnterScriptRead(), getMarkupId() + "dragEnterR"));
        response.render(JavaScriptHeaderItem.forScript(getDropScriptWrite(), getMarkupId() + "dropW"));
        response.render(JavaScriptHeaderItem.forScript(getDragOverScriptWrite(), getMarkupId() + "dragOverW"));
        response.render(JavaScriptHeaderItem.forScript(getDragLeaveScriptWrite(), getMarkupId() + "dragLeaveW"));
        response.render(JavaScriptHeaderItem.forScript(getDragEnterScriptWrite(), getMarkupId() + "dragEnterW"));
    }

    public EcoDMSUserRightsFilter(String id, List<EcoDMSUserRight> roleList) {
        super(id);
        // Sorts the caller's list in place and keeps that same reference rather than a copy.
        sortList(roleList);
        this.allRoles = roleList;

    }

    public EcoDMSUserRightsFilter(String id, List<EcoDMSUserRight> roleList, Map<String, String> displayMap) {
        this(id, roleList);
        this.displayMap = displayMap;
    }

    /**
     * Builds a fresh right from a role id. The name is the display name from displayMap when it
     * has one; otherwise "LDAP_x" gives the name "x". The icon follows the id: "LDAP_x" gives
     * "person", and "r_x" gives "group". A null roleId throws.
     */
    public static EcoDMSUserRight getUserRightForRole(String roleId, Map<String, String> displayMap) {
        EcoDMSUserRight right = new EcoDMSUserRight();
        String roleName = roleId;

        if (displayMap.containsKey(roleId)) {
            roleName = displayMap.get(roleId);
        } else if (roleName.startsWith("LDAP_")) {
            roleName = roleName.replaceFirst("LDAP_", "");
        }

        right.setId(roleId);
        right.setName(roleName);

        String roleIcon;
        // "eco" is tested first, so "ecoSIMSUSER" gets "streetview" even though other branches
        // follow. Example: "r_LDAP_team" is not in displayMap and does not start with "LDAP_", so
        // its name stays "r_LDAP_team" and its icon is "group". An id such as "sales" matches no
        // prefix and gets "person_outline".
        if (roleId.startsWith("eco")) {
            roleIcon = "streetview";
        } else if (roleId.startsWith("LDAP_")) {
            roleIcon = "person";
        } else if (roleId.startsWith("r_LDAP")) {
            roleIcon = "group";
        } else if (roleId.startsWith("r_")) {
            roleIcon = "group";
        } else {
            roleIcon = "person_outline";
        }

        right.setIcon(roleIcon);
        return right;
    }

    /**
     * Sorts in place by String.compareTo on the names, which is case-sensitive. "Zoe" comes before
     * "anna" because 'Z' (90) is less than 'a' (97). A right with a null name makes the sort
     * throw.
     */
    private void sortList(List<EcoDMSUserRight> list) {
        Collections.sort(list, new Comparator<EcoDMSUserRight>() {

            @Override
            public int compare(EcoDMSUserRight o1, EcoDMSUserRight o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
    }

    /**
     * Resets the panel to the given selection. Each entry is a role id followed by one letter: "W"
     * for write, "R" for read. Example: "ecoSIMSUSERR" gives tmp "ecoSIMSUSER", ends with "R", so
     * readAll becomes true and the role goes into readList. Needs onInitialize to have run,
     * because the lists are null before that.
     */
    public void setSelectedRights(List<String> rights, AjaxRequestTarget target) {
        List<String> tmpList = new ArrayList<>();
        writeList.clear();
        readList.clear();
        allList.clear();
        allList.addAll(allRoles);
        readAll = false;
        writeAll = false;

        for (String right : rights) {
            // Drops the last character, so every entry must be at least one character long. An
            // entry ending in neither "W" nor "R" joins no list but is still taken out of the pool
            // below.
            String tmp = right.substring(0, right.length() - 1);

            if (right.endsWith("W")) {
                if (USER_NAME_SIMS.equals(tmp)) {
                    writeAll = true;
                }
                writeList.add(getUserRightForRole(tmp, displayMap));
            } else if (right.endsWith("R")) {
                if (USER_NAME_SIMS.equals(tmp)) {
                    readAll = true;
                }
                readList.add(getUserRightForRole(tmp, displayMap));
            }

            tmpList.add(tmp);
            removeRightFromList(allList, tmp);
        }

        sortList(writeList);
        sortList(readList);

        // A null target is accepted, so the lists can be set without an Ajax request; the views
        // then pick up the changes on their next full render.
        if (target != null) {
            target.add(writeContainer);
            target.add(readContainer);
            target.add(allContainer);
            target.add(readAllSwitch);
            target.add(writeAllSwitch);
        }
    }

    /**
     * Matches by id with equals. An id that is not in the list, or an empty list, gives false.
     * Every right in the list must have a non-null id.
     */
    private boolean listContainsRight(Collection<EcoDMSUserRight> list, String id) {
        boolean ret = false;
        for (EcoDMSUserRight right : list) {
            if (right.getId().equals(id)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Skips ids already present, so repeated drops or clicks never create duplicates. The new
     * right is built through getUserRightForRole, which sets its name and icon, and the list is
     * re-sorted after each insert.
     */
    private void addRightToList(List<EcoDMSUserRight> list, String id) {
        if (!listContainsRight(list, id)) {
            EcoDMSUserRight right = getUserRightForRole(id, displayMap);
            list.add(right);
            sortList(list);
        }
    }

    /**
     * Removes only the first right with a matching id. An unknown id leaves the list unchanged.
     */
    private void removeRightFromList(List<EcoDMSUserRight> list, String id) {
        EcoDMSUserRight rightToRemove = null;
        for (EcoDMSUserRight right : list) {
            if (right.getId().equals(id)) {
                rightToRemove = right;
                break;
            }
        }
        if (rightToRemove != null) {
            list.remove(rightToRemove);
        }
    }

    /**
     * Fills one chip. The role id is added to the chip as the "eco-id" attribute and its name as
     * "title". cancelId is used only when addDelete is true, which is why the pool view can pass
     * null. rightList and isRead tell the delete link which list to shrink and which container and
     * switch to refresh.
     */
    private void populateListViewItem(ListItem<EcoDMSUserRight> item, final List<EcoDMSUserRight> rightList, boolean addDelete,
            String iconId, String textContainerId, String textId, String cancelId, final boolean isRead) {
        item.setOutputMarkupId(true);
        // Read once here, so the link below removes the id the chip was rendered with.
        final String rightId = item.getModelObject().getId();
        item.add(AttributeModifier.append("title", item.getModelObject().getName()));
        item.add(AttributeModifier.append("eco-id", item.getModelObject().getId()));
        Label icon = new Label(iconId, item.getModelObject().getIcon());
        icon.setOutputMarkupId(true);
        item.add(icon);

        WebMarkupContainer textContainer = new WebMarkupContainer(textContainerId);
        textContainer.setOutputMarkupId(true);
        item.add(textContainer);

        Label text = new Label(textId, item.getModelObject().getName());
        text.setOutputMarkupId(true);
        textContainer.add(text);

        if (addDelete) {
            item.add(new EcoMDCAjaxLink<Void>(cancelId) {
                private static final long serialVersionUID = 1L;

                @Override
                public void onClick(AjaxRequestTarget target) {
                    // Moves the role back to the pool. The pool container is refreshed together
                    // with the changed list so that both views agree.
                    removeRightFromList(rightList, rightId);
                    addRightToList(allList, rightId);
                    if (isRead) {
                        target.add(readContainer);
                    } else {
                        target.add(writeContainer);
                    }
                    target.add(allContainer);

                    // Removing the special role from a list also turns off that list's switch, but
                    // only if it was on, to avoid a needless repaint.
                    if (USER_NAME_SIMS.equals(rightId)) {
                        if (isRead && (readAllSwitch.getModelObject())) {
                            readAll = false;
                            target.add(readAllSwitch);
                        }
                        if (!isRead && (writeAllSwitch.getModelObject())) {
                            writeAll = false;
                            target.add(writeAllSwitch);
                        }
                    }

                    // Calls the parent handler after the lists are updated.
                    super.onClick(target);
                }
            });
        }
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();

        writeList = new ArrayList<>();
        readList = new ArrayList<>();
        allList = new ArrayList<>();
        readAll = false;
        writeAll = false;
        // The pool starts as a copy of all roles. Later changes to allList do not affect allRoles,
        // so isDropAllowed keeps checking the full set.
        allList.addAll(allRoles);

        allContainer = new WebMarkupContainer("allChipContainer");
        allContainer.setOutputMarkupId(true);
        add(allContainer);

        // The pool view gets no delete link (addDelete false), so its isRead argument is never
        // used.
        ListView<EcoDMSUserRight> allView = new ListView<EcoDMSUserRight>("allRole", allList) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<EcoDMSUserRight> item) {
                populateListViewItem(item, allList, false, "allRoleIcon", "allRoleTextContainer", "allRoleText", null, false);
            }
        };
        allContainer.add(allView);

        // Each drop zone overrides onComponentTag to write inline drag handlers into its tag. "W"
        // and "R" pick which set of generated functions it calls.
        writeDropContainer = new WebMarkupContainer("writeDropContainer") {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onComponentTag(ComponentTag tag) {
                super.onComponentTag(tag);
                dropFieldOnComponentTag("W", tag);
            }
        };
        writeDropContainer.setOutputMarkupId(true);
        add(writeDropContainer);

        // The chip container sits inside the drop zone and is the part that gets repainted. The
        // drop zone itself stays put, so its handlers and markup id survive Ajax updates.
        writeContainer = new WebMarkupContainer("writeChipContainer");
        writeContainer.setOutputMarkupId(true);
        writeDropContainer.add(writeContainer);

        ListView<EcoDMSUserRight> writeView = new ListView<EcoDMSUserRight>("writeRole", writeList) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<EcoDMSUserRight> item) {
                populateListViewItem(item, writeList, true, "writeRoleIcon", "writeRoleTextContainer", "writeRoleText",
                        "writeRoleCancel", false);
            }
        };
        writeContainer.add(writeView);

        readDropContainer = new WebMarkupContainer("readDropContainer") {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onComponentTag(ComponentTag tag) {
                super.onComponentTag(tag);
                dropFieldOnComponentTag("R", tag);
            }
        };
        readDropContainer.setOutputMarkupId(true);
        add(readDropContainer);

        readContainer = new WebMarkupContainer("readChipContainer");
        readContainer.setOutputMarkupId(true);
        readDropContainer.add(readContainer);

        ListView<EcoDMSUserRight> readView = new ListView<EcoDMSUserRight>("readRole", readList) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<EcoDMSUserRight> item) {
                populateListViewItem(item, readList, true, "readRoleIcon", "readRoleTextContainer", "readRoleText",
                        "readRoleCancel", true);
            }
        };
        readContainer.add(readView);

        // The switch's value comes from the readAll field through PropertyModel, so the handler
        // below sees the state the user just chose.
        readAllSwitch = new EcoMDCSwitch("readAllSwitch", getString("readAllCheck"), new PropertyModel(this, "readAll"));
        readAllSwitch.add(new OnChangeAjaxBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                // Turning read-all on puts the special role in the read list and takes it out of
                // the write list and the pool. It also turns the write-all switch off. Turning it
                // off takes the role out of both lists and puts it back in the pool. Each step
                // refreshes only the views it actually changed.
                if (readAllSwitch.getModelObject()) {
                    if (!listContainsRight(readList, USER_NAME_SIMS)) {
                        addRightToList(readList, USER_NAME_SIMS);
                        target.add(readContainer);
                    }
                    if (listContainsRight(writeList, USER_NAME_SIMS)) {
                        removeRightFromList(writeList, USER_NAME_SIMS);
                        target.add(writeContainer);
                    }
                    if (listContainsRight(allList, USER_NAME_SIMS)) {
                        removeRightFromList(allList, USER_NAME_SIMS);
                        target.add(allContainer);
                    }
                    if (writeAllSwitch.getModelObject()) {
                        writeAll = false;
                        target.add(writeAllSwitch);
                    }
                } else {
                    if (listContainsRight(readList, USER_NAME_SIMS)) {
                        removeRightFromList(readList, USER_NAME_SIMS);
                        target.add(readContainer);
                    }
                    if (listContainsRight(writeList, USER_NAME_SIMS)) {
                        removeRightFromList(writeList, USER_NAME_SIMS);
                        target.add(writeContainer);
                    }

                    if (!listContainsRight(allList, USER_NAME_SIMS)) {
                        addRightToList(allList, USER_NAME_SIMS);
                        target.add(allContainer);
                    }
                }
            }
        });
        add(readAllSwitch);

        writeAllSwitch = new EcoMDCSwitch("writeAllSwitch", getString("writeAllCheck"), new PropertyModel(this, "writeAll"));
        writeAllSwitch.add(new OnChangeAjaxBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                // Mirrors the read-all handler with the two lists and switches swapped.
                if (writeAllSwitch.getModelObject()) {
                    if (!listContainsRight(writeList, USER_NAME_SIMS)) {
                        addRightToList(writeList, USER_NAME_SIMS);
                        target.add(writeContainer);
                    }
                    if (listContainsRight(readList, USER_NAME_SIMS)) {
                        removeRightFromList(readList, USER_NAME_SIMS);
                        target.add(readContainer);
                    }
                    if (listContainsRight(allList, USER_NAME_SIMS)) {
                        removeRightFromList(allList, USER_NAME_SIMS);
                        target.add(allContainer);
                    }
                    if (readAllSwitch.getModelObject()) {
                        readAll = false;
                        target.add(readAllSwitch);
                    }
                } else {
                    if (listContainsRight(writeList, USER_NAME_SIMS)) {
                        removeRightFromList(writeList, USER_NAME_SIMS);
                        target.add(writeContainer);
                    }
                    if (listContainsRight(readList, USER_NAME_SIMS)) {
                        removeRightFromList(readList, USER_NAME_SIMS);
                        target.add(readContainer);
                    }

                    if (!listContainsRight(allList, USER_NAME_SIMS)) {
                        addRightToList(allList, USER_NAME_SIMS);
                        target.add(allContainer);
                    }
                }
            }
        });
        add(writeAllSwitch);

        List<String> itemDroppedParams = new ArrayList<>();
        itemDroppedParams.add(METHOD_PARAM_ECO_ID);
        itemDroppedParams.add(METHOD_PARAM_FIELD);
        // Named ecoOnItemDropped_ plus the panel's markup id. The drop scripts call it with the
        // role id and "R" or "W", which arrive here in paramMap under "ecoId" and "field".
        EcoWebAjaxJavaScriptRequestBehavior itemDroppedCallback = new EcoWebAjaxJavaScriptRequestBehavior(
                String.format("%s%s", METHOD_NAME_PREFIX_ITEMDROPPED, getMarkupId()), itemDroppedParams) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void handleResponse(AjaxRequestTarget target, Map<String, String> paramMap) {
                String field = paramMap.get(METHOD_PARAM_FIELD);
                String ecoId = paramMap.get(METHOD_PARAM_ECO_ID);
                // The check is repeated on the server, so a call that skips the browser-side check
                // still cannot add an unknown id. Any field value other than "R" or "W" changes no
                // list but still refreshes the pool.
                if (isDropAllowed(ecoId)) {
                    boolean isSims = false;
                    if (USER_NAME_SIMS.equals(ecoId)) {
                        isSims = true;
                    }

                    // A dropped role is added to the target list and removed from the pool. Only
                    // the SIMS user is also removed from the other list.
                    if ("R".equals(field)) {
                        addRightToList(readList, ecoId);
                        removeRightFromList(allList, ecoId);
                        target.add(readContainer);
                        if (isSims) {
                            removeRightFromList(writeList, ecoId);
                            target.add(writeContainer);
                            // Dropping the special role turns on the matching switch. If the other
                            // switch was on, it is turned off, just as the switch handlers do.
                            if (!readAllSwitch.getModelObject()) {
                                readAll = true;
                                target.add(readAllSwitch);
                            }
                            if (writeAll) {
                                writeAll = false;
                                target.add(writeAllSwitch);
                            }
                        }
                    } else if ("W".equals(field)) {
                        addRightToList(writeList, ecoId);
                        removeRightFromList(allList, ecoId);
                        if (isSims) {
                            removeRightFromList(readList, ecoId);
                            target.add(readContainer);
                            if (!writeAllSwitch.getModelObject()) {
                                writeAll = true;
                                target.add(writeAllSwitch);
                            }
                            if (readAll) {
                                readAll = false;
                                target.add(readAllSwitch);
                            }
                        }
                        target.add(writeContainer);
                    }
                    target.add(allContainer);
                }
            }
        };
        add(itemDroppedCallback);

        List<String> dropAllowedParams = new ArrayList<>();
        dropAllowedParams.add(METHOD_PARAM_ECO_ID);
        // Named ecoDropAllowed_ plus the panel's markup id. It returns "true" or "false" as text,
        // which the browser scripts compare with the strings 'true' and 'false'.
        EcoWebAjaxJavaScriptSingleResponseBehavior dropAllowedCallback = new EcoWebAjaxJavaScriptSingleResponseBehavior(
                String.format("%s%s", METHOD_NAME_PREFIX_DROPALLOWED, getMarkupId()), dropAllowedParams) {
            private static final long serialVersionUID = 1L;

            @Override
            protected String getResponse(Map<String, String> paramMap) {
                String ecoId = paramMap.get(METHOD_PARAM_ECO_ID);
                return Boolean.toString(isDropAllowed(ecoId));
            }
        };
        add(dropAllowedCallback);
    }

    /**
     * Checks the full role set rather than the current pool. So a role already in one list also
     * passes, and can be dropped onto the other list.
     */
    private boolean isDropAllowed(final String ecoId) {
        return listContainsRight(allRoles, ecoId);
    }

    /**
     * The function names written here must match the ones built by the get*Script methods.
     * Example: for a panel with markup id "p1" and field "R", ondrop becomes
     * "eco_drop_read_p1(event);".
     */
    private void dropFieldOnComponentTag(final String field, ComponentTag tag) {
        String method;
        if ("R".equals(field)) {
            method = "read";
        } else {
            method = "write";
        }
        tag.put("ondrop", String.format("eco_drop_%s_%s(event);", method, getMarkupId()));
        tag.put("ondragover", String.format("eco_dragOver_%s_%s(event);", method, getMarkupId()));
        tag.put("ondragleave", String.format("eco_dragLeave_%s_%s(event);", method, getMarkupId()));
        tag.put("ondragenter", String.format("eco_dragEnter_%s_%s(event);", method, getMarkupId()));
    }

    /**
     * Puts every role back in the pool and turns both flags off. It adds nothing to an Ajax
     * target, so the caller must repaint the panel for the change to show. Needs onInitialize to
     * have run.
     */
    public void clear() {
        writeList.clear();
        readList.clear();
        allList.clear();
        writeAll = false;
        readAll = false;
        allList.addAll(allRoles);
    }

    /**
     * Each of these getters looks up text in the component's resource bundles by key. Under
     * Wicket's default settings a missing key throws.
     */
    public String getUserRightsTranslation() {
        return getString("userrights");
    }

    public String getSearchForTranslation() {
        return getString("searchfor");
    }

    public String getWriteRolesHeaderTranslation() {
        return getString("writeRolesHeader");
    }

    public String getReadRolesHeaderTranslation() {
        return getString("readRolesHeader");
    }

    /**
     * Removes the drop-zone highlight when the drag leaves the zone. Where the browser provides
     * event.explicitOriginalTarget, the highlight is reset whenever that element is not the zone
     * itself. Otherwise it uses event.fromElement and resets only when that element has no
     * ancestor with the zone's id, so moving over child chips keeps the highlight.
     */
    private String getDragLeaveScriptRead() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragLeave_read_%s(event) {", getMarkupId()));
        builder.append("var resetColor = false;");
        builder.append("if(event.explicitOriginalTarget) {");
        builder.append(String.format("if(event.explicitOriginalTarget.id !== '%1$s') {", readDropContainer.getMarkupId()));
        builder.append("resetColor = true;");
        builder.append("}} else if(event.fromElement) {");
        builder.append(String.format("var element = $('#' + event.fromElement.id).closest('#%s'); if(element.get(0)){resetColor = false;}else{resetColor = true;}}",
                readDropContainer.getMarkupId()));
        builder.append("if(resetColor) {");
        builder.append(String.format("$('#%1$s').css('background-color','');", readDropContainer.getMarkupId()));
        builder.append("}}");
        return builder.toString();
    }

    private String getDragLeaveScriptWrite() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragLeave_write_%s(event) {", getMarkupId()));
        builder.append("var resetColor = false;");
        builder.append("if(event.explicitOriginalTarget) {");
        builder.append(String.format("if(event.explicitOriginalTarget.id !== '%1$s') {", writeDropContainer.getMarkupId()));
        builder.append("resetColor = true;");
        builder.append("}} else if(event.fromElement) {");
        builder.append(String.format("var element = $('#' + event.fromElement.id).closest('#%s'); if(element.get(0)){resetColor = false;}else{resetColor = true;}}",
                writeDropContainer.getMarkupId()));
        builder.append("if(resetColor) {");
        builder.append(String.format("$('#%1$s').css('background-color','');", writeDropContainer.getMarkupId()));
        builder.append("}}");
        return builder.toString();
    }

    /**
     * Calling preventDefault in dragover is what makes the element a valid HTML5 drop target.
     * Without it the browser never fires the drop event.
     */
    private String getDragOverScriptRead() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragOver_read_%s(event) {", getMarkupId()));
        builder.append("event.preventDefault();");
        builder.append("}");
        return builder.toString();
    }

    private String getDragOverScriptWrite() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragOver_write_%s(event) {", getMarkupId()));
        builder.append("event.preventDefault();");
        builder.append("}");
        return builder.toString();
    }

    /**
     * Colors the zone red when the server answers 'false', and translucent blue for any other
     * answer.
     */
    private String getDragEnterScriptRead() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragEnter_read_%s(event) {", getMarkupId()));
        builder.append(String.format("var isDropAllowed = %s%s(ecoId);", METHOD_NAME_PREFIX_DROPALLOWED, getMarkupId()));
        builder.append("if('false' === isDropAllowed) {");
        builder.append(String.format("$('#%s').css('background-color', 'red');}", readDropContainer.getMarkupId()));
        builder.append(String.format("else {$('#%s').css('background-color', 'rgba(3, 155, 230, 0.5)');}}", readDropContainer.getMarkupId()));
        return builder.toString();
    }

    private String getDragEnterScriptWrite() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_dragEnter_write_%s(event) {", getMarkupId()));
        builder.append(String.format("var isDropAllowed = %s%s(ecoId);", METHOD_NAME_PREFIX_DROPALLOWED, getMarkupId()));
        builder.append("if('false' === isDropAllowed) {");
        builder.append(String.format("$('#%s').css('background-color', 'red');}", writeDropContainer.getMarkupId()));
        builder.append(String.format("else {$('#%s').css('background-color', 'rgba(3, 155, 230, 0.5)');}}", writeDropContainer.getMarkupId()));
        return builder.toString();
    }

    /**
     * Clears the highlight, reads the role id the drag carried under the key 'ecoId', and asks the
     * server first. ecoOnItemDropped_ is called only when the answer is exactly 'true', with "R"
     * as the field.
     */
    private String getDropScriptRead() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_drop_read_%s(event) {", getMarkupId()));
        builder.append("event.preventDefault();");
        builder.append(String.format("$('#%s').css('background-color','');", readDropContainer.getMarkupId()));
        builder.append("var ecoId = event.dataTransfer.getData('ecoId');");
        builder.append(String.format("var isDropAllowed = %s%s(ecoId);", METHOD_NAME_PREFIX_DROPALLOWED, getMarkupId()));
        builder.append("if('true' === isDropAllowed) {");
        builder.append(String.format("%s%s(ecoId, 'R');", METHOD_NAME_PREFIX_ITEMDROPPED, getMarkupId()));
        builder.append("}}");
        return builder.toString();
    }

    private String getDropScriptWrite() {
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("function eco_drop_write_%s(event) {", getMarkupId()));
        builder.append("event.preventDefault();");
        builder.append(String.format("$('#%s').css('background-color','');", writeDropContainer.getMarkupId()));
        builder.append("var ecoId = event.dataTransfer.getData('ecoId');");
        builder.append(String.format("var isDropAllowed = %s%s(ecoId);", METHOD_NAME_PREFIX_DROPALLOWED, getMarkupId()));
        builder.append("if('true' === isDropAllowed) {");
        builder.append(String.format("%s%s(ecoId, 'W');", METHOD_NAME_PREFIX_ITEMDROPPED, getMarkupId()));
        builder.append("}}");
        return builder.toString();
    }

    //<editor-fold defaultstate="collapsed" desc="Special Getter">
    public List<EcoDMSUserRight> getReadRights() {
        return readList;
    }

    public List<EcoDMSUserRight> getWriteRights() {
        return writeList;
    }

    public List<EcoDMSUserRight> getAllRights() {
        return allList;
    }
    // </editor-fold>

    public void updateLists(List<EcoDMSUserRight> allRights, List<EcoDMSUserRight> writeRights, List<EcoDMSUserRight> readRights,
            AjaxRequestTarget target) {
        allList.clear();
        allList.addAll(allRights);

        writeList.clear();
        writeList.addAll(writeRights);

        readList.clear();
        readList.addAll(readRights);

        // The read list wins if both lists hold the special role. If the role is in none of the
        // three lists, both flags keep their previous values.
        if (listContainsRight(readList, USER_NAME_SIMS)) {
            readAll = true;
            writeAll = false;
        } else if (listContainsRight(writeList, USER_NAME_SIMS)) {
            writeAll = true;
            readAll = false;
        } else if (listContainsRight(allList, USER_NAME_SIMS)) {
            readAll = false;
            writeAll = false;
        }

        target.add(allContainer);
        target.add(readContainer);
        target.add(writeContainer);
        target.add(readAllSwitch);
        target.add(writeAllSwitch);
    }
}
