package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCConfirmDialogOkCancel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Dialog for selecting user rights.
 */
public class EcoDMSUserRightsFilterDialog extends EcoMDCConfirmDialogOkCancel {

    private static final long                serialVersionUID = 1L;
    private EcoDMSUserRightsFilter           panel;
    /**
     * userRights is fixed at construction. allRights, writeRights and readRights hold the last
     * committed selection: they are copied from the panel on confirm, clear and setSelectedRights,
     * and pushed back to it on show and cancel.
     */
    private List<EcoDMSUserRight>            userRights       = new ArrayList<>();
    private List<EcoDMSUserRight>            allRights        = new ArrayList<>();
    private List<EcoDMSUserRight>            writeRights      = new ArrayList<>();
    private List<EcoDMSUserRight>            readRights       = new ArrayList<>();
    private Map<String, String>              displayMap;

    /**
     * Constructor with id, dialog name (will be displayed as dialog title), userRightsStrList (list of user roles/rights) and display label map.
     * @param id the id.
     * @param dialogName the name of the dialog.
     * @param userRightsStrList list of user roles/rights.
     * @param displayMap map containing formatted ids (keys) and display labels (values) for display in the filter items.
     */
    public EcoDMSUserRightsFilterDialog(String id, String dialogName, List<String> userRightsStrList, Map<String, String> displayMap
    ) {
        super(id);
        this.displayMap = displayMap;
        for (String right : userRightsStrList) {
            userRights.add(EcoDMSUserRightsFilter.getUserRightForRole(right, displayMap));
        }
        // Before any selection is committed, every right is available and the write and read lists
        // are empty.
        allRights.addAll(userRights);
        setLabel(dialogName);
    }

    @Override
    protected void onInitialize() {
        super.onInitialize();
        // The panel is only assigned here, so every method that touches it must not run before
        // onInitialize.
        panel = new EcoDMSUserRightsFilter("dialogText", userRights, displayMap);
        setTextComponent(panel);
    }

    /**
     * Sets this filters selected rights.
     * @param rights list of rights (role names).
     * @param target ajax request target.
     */
    public void setSelectedRights(List<String> rights, AjaxRequestTarget target) {
        panel.setSelectedRights(rights, target);
        // Commits the new selection at once, so rightsEmpty, getFilterString and the tooltip
        // reflect it without a confirm.
        setPanelRights();
    }

    /**
     * Determines whether filter user right is empty.
     * @return true if empty otherwise false.
     */
    public boolean rightsEmpty() {
        return writeRights.isEmpty() && readRights.isEmpty();
    }

    /**
     * Returns the complete filter string containing: rightsTranslation + EcoHelper.getReplacementCharacter() +
     * searchForTranslation + EcoHelper.getReplacementCharacter() + filterString (filter array separated by EcoHelper.getByteOrderSwapped() and ending with "W" for write or "R" for read).
     *
     * @return the complete filter string, containing: rightsTranslation, next character: EcoHelper.getReplacementCharacter(), searchForTranslation, next character:
     * EcoHelper.getReplacementCharacter(), filterString (filter array separated by EcoHelper.getByteOrderSwapped() and ending with "W" for write or "R" for read).
     */
    public String getCompleteFilterString() {
        // Both separators are always written, even when no right is selected and the filter part
        // is empty.
        StringBuilder ret = new StringBuilder("");
        ret.append(panel.getUserRightsTranslation());
        ret.append(EcoHelper.getReplacementCharacter());
        ret.append(panel.getSearchForTranslation());
        ret.append(EcoHelper.getReplacementCharacter());
        ret.append(getFilterString());
        return ret.toString();
    }

    /**
     * Returns the filter string (filter array separated by EcoHelper.getByteOrderSwapped() and ending with "W" for write or "R" for read)
     * @return the filter string (filter array separated by EcoHelper.getByteOrderSwapped() and ending with "W" for write or "R" for read)
     */
    public String getFilterString() {
        // Write rights come first, then read rights, with the separator only between entries.
        // Write ids a and b and read id c give aW, bW and cR joined by the separator. With nothing
        // selected the result is empty.
        StringBuilder ret = new StringBuilder("");
        boolean isFirst = true;
        for (EcoDMSUserRight right : writeRights) {
            if (isFirst) {
                isFirst = false;
            } else {
                ret.append(EcoHelper.getByteOrderSwapped());
            }
            // Only the id is escaped. The W or R suffix is appended unescaped after it.
            ret.append(EcoHelper.escapeValue(right.getId()));
            ret.append("W");
        }
        for (EcoDMSUserRight right : readRights) {
            if (isFirst) {
                isFirst = false;
            } else {
                ret.append(EcoHelper.getByteOrderSwapped());
            }
            ret.append(EcoHelper.escapeValue(right.getId()));
            ret.append("R");
        }

        return ret.toString();
    }

    /**
     * Clears the dialog to get rid of all previous selected rights.
     */
    public void clear() {
        panel.clear();
        setPanelRights();
    }

    private void setPanelRights() {
        allRights.clear();
        allRights.addAll(panel.getAllRights());
        writeRights.clear();
        writeRights.addAll(panel.getWriteRights());
        readRights.clear();
        readRights.addAll(panel.getReadRights());
    }

    /**
     * Gets the rights tool tip.
     * @return the rights tool tip.
     */
    public String getRightsTooltip() {
        StringBuilder ret = new StringBuilder("");
        boolean appendLineBreak = false;
        // The line break is only written when both groups are present, so a single group has no
        // trailing newline. Read r1 and write w1 give the read header, ": r1", a newline, then the
        // write header and ": w1".
        if (!readRights.isEmpty() && !writeRights.isEmpty()) {
            appendLineBreak = true;
        }
        if (!readRights.isEmpty()) {
            ret.append(panel.getReadRolesHeaderTranslation()).append(": ");
            boolean first = true;
            for (EcoDMSUserRight role : readRights) {
                if (first) {
                    first = false;
                } else {
                    ret.append(", ");
                }
                ret.append(role.getName());
            }
        }
        if (appendLineBreak) {
            ret.append("\n");
        }
        if (!writeRights.isEmpty()) {
            ret.append(panel.getWriteRolesHeaderTranslation()).append(": ");
            boolean first = true;
            for (EcoDMSUserRight role : writeRights) {
                if (first) {
                    first = false;
                } else {
                    ret.append(", ");
                }
                ret.append(role.getName());
            }
        }
        return ret.toString();
    }

    /**
     * Shows this dialog. Calls the super show method and updates list of user rights.
     */
    @Override
    public void show(AjaxRequestTarget target) {
        // Resets the panel to the committed selection, so edits left over from an earlier opening
        // are not shown.
        panel.updateLists(allRights, writeRights, readRights, target);
        super.show(target);
    }

    @Override
    public void onConfirm(AjaxRequestTarget target) {
        // Commits before calling super, so the committed lists are already current when the base
        // dialog's confirm handling runs.
        setPanelRights();
        super.onConfirm(target);
    }

    @Override
    public void onCancel(AjaxRequestTarget target) {
        // Restores the panel to the committed selection and discards edits made since the dialog
        // was opened.
        panel.updateLists(allRights, writeRights, readRights, target);
        super.onCancel(target);
    }
}
