/*
 * Opens a dialog, when the bound event fires, that shows a filter component matched to one
 * column's type. The constructor calls createFilter once, so currentFilter is set before getValues
 * or updateItem can run, and one filter instance is reused for every opening. Each time the dialog
 * opens, it gets an Ok link that calls updateItem. updateItem refreshes the text and icon of the
 * column's filter item and then hands the Ajax target to the abstract filterChanged.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCAjaxLink;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCNode;
import de.bririrex.web.components.EcoMDCNodeData;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.model.Model;

public abstract class EcoDMSFilterClickBehavior extends AjaxEventBehavior {

	private static final long serialVersionUID = 1L;

	private EcoMDCDialog filterDialog;
	/**
	 * Kept for the behavior's whole life, so a selection made in the dialog is still there the
	 * next time it opens.
	 */
	private EcoDMSFilterInterface currentFilter;
	private EcoMDCColumn field;
	private WebMarkupContainer filterItem;

	public EcoDMSFilterClickBehavior(String event, EcoMDCColumn field, EcoMDCDialog filterDialog,
			WebMarkupContainer filterItem) {
		super(event);
		this.field = field;
		this.filterDialog = filterDialog;
		this.filterItem = filterItem;

		createFilter();
	}
	
	public EcoDMSFilterInterface getCurrentFilter() {
		return currentFilter;
	}
	
	/**
	 * The connection is closed by try-with-resources; any exception gives null, and that null is
	 * passed to the folder filter as its node tree.
	 */
	private EcoMDCNode<EcoMDCNodeData> getFolderNodes() {
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			return client.getFolderNodes();
		} catch (Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Delegates to the filter; the line filter returns null here rather than an empty list.
	 */
	public List<String> getValues() {
		return currentFilter.getSelectedItems();
	}

	public abstract void filterChanged(AjaxRequestTarget target);

	/**
	 * For a checkbox filter, the text stays the field name and the icon shows checked when the
	 * value is non-empty. For any other filter, the icon is cleared and the text shows the value,
	 * for example folder names joined by " / ", or the field name when the value is empty. The
	 * item is re-rendered before filterChanged is called.
	 */
	public void updateItem(AjaxRequestTarget target) {
		if (currentFilter instanceof EcoDMSCheckboxFilter) {
			filterItem.get("filterText").setDefaultModelObject(field.getName());
			filterItem.get("filterIcon").setVisibilityAllowed(true);
			if (currentFilter.getValue() != null && !currentFilter.getValue().isEmpty()) {
				filterItem.get("filterIcon").setDefaultModelObject("radio_button_checked");
			} else {
				filterItem.get("filterIcon").setDefaultModelObject("radio_button_unchecked");
			}
			
			

			target.add(filterItem.get("filterIcon"));
		} else {
			filterItem.get("filterIcon").setDefaultModelObject("");
			if (currentFilter.getValue() != null && !currentFilter.getValue().isEmpty()) {
				filterItem.get("filterText").setDefaultModelObject(currentFilter.getValue());
			} else {
				filterItem.get("filterText").setDefaultModelObject(field.getName());
			}
			
		}
		target.add(filterItem);
		
		filterChanged(target);
	}

	private void handleFolder() {
		// Folder filter with multiselection and operator buttons both enabled; the anonymous
		// override only delegates to super.
		currentFilter = new EcoDMSFolderFilter("dialogText", field.getName(), getFolderNodes(), true, true) {

			private static final long serialVersionUID = 1L;

			@Override
			public void folderClicked(AjaxRequestTarget target, EcoMDCNode<? extends EcoMDCNodeData> folder) {
				super.folderClicked(target, folder);

			}

		};

	}

	private void handleNumberField() {
		currentFilter = new EcoDMSNumberFilter("dialogText", field.getName());

	}

	private void handleTextField() {
		currentFilter = new EcoDMSLineFilter("dialogText", field.getName());

	}

	private void handleComboField() {
		currentFilter = new EcoDMSComboFilter("dialogText", field.getComboEntryList(), field.getName());

	}

	private void handleCheckField() {
		currentFilter = new EcoDMSCheckboxFilter("dialogText", field.getName());

	}

	private void handleComboMapField() {
		currentFilter = new EcoDMSComboMapFilter("dialogText", field.getComboEntryMap(), field.getName());

	}

	private void handleDateField() {
		// The date filter is limited to dates only before it becomes the current filter.
		EcoDMSDateFilter df = new EcoDMSDateFilter("dialogText", field.getName());
		df.doDateOnly(true);
		currentFilter = df;

	}

	/**
	 * Each user record is split on the byte order mark and its third part is kept. A record with
	 * fewer parts, or a connection failure, throws and is swallowed. The filter then gets only the
	 * users collected up to that point.
	 */
	private void handleUserField() {
		List<String> users = new ArrayList<String>();
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			List<String> userlist = client.getUsers();
			String userData[];
			for (String user : userlist) {
				userData = user.split(EcoHelper.getByteOrderMark());
				users.add(userData[2]);
			}

		} catch (Exception e) {
		}

		currentFilter = new EcoDMSUserFilter("dialogText", field.getName(), users);

	}

	private void createFilter() {
		// check for the type of the field and select the appropriate build
		if (field.getId().compareTo("changeid") == 0) {
			handleUserField();

		} else if (field.getType().compareTo(EcoMDCColumn.Type.FOLDER) == 0) {
			handleFolder();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.TEXT) == 0) {
			handleTextField();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.COMBO) == 0) {
			handleComboField();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.COMBO_MAP) == 0) {
			handleComboMapField();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.DATE) == 0) {
			handleDateField();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.CHECK) == 0) {
			handleCheckField();
		} else if (field.getType().compareTo(EcoMDCColumn.Type.NUMERIC) == 0) {
			handleNumberField();
		} else {
			handleTextField();
		}

		// Gives the filter the column id, which the folder filter writes into each term of its
		// filter line.
		currentFilter.setFilterId(field.getId());
	}

	/**
	 * A new Ok link replaces the dialog button on every opening, so a click updates this
	 * behavior's item. The filter is cast to Component, so every filter built here must also be a
	 * Wicket component.
	 */
	protected void onEvent(AjaxRequestTarget target) {
		EcoMDCAjaxLink<String> link = new EcoMDCAjaxLink<String>("filterok_button", Model.of("Ok")) {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {

				updateItem(target);

				super.onClick(target);
			}
		};

		filterDialog.replaceButton(link);
		target.add(filterDialog);
		filterDialog.show(field.getName(), (Component) currentFilter, target);

	}

}
