/*
 * A checkbox filter over a map: the values are shown as labels, while the keys are what gets
 * filtered and restored. One MutableBoolean per entry is created in the constructor and paired
 * with entries by position in the map's iteration order, which values(), keySet() and entrySet()
 * share, so the map must not change after construction. onInitialize offers = and ≠ and binds each
 * state to a checkbox. getSelectedItems (keys) drives getFilterLine, getSelectedEntries drives
 * getSaveLine, and setItemId ticks entries from a saved line.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.RepeatingView;

public class EcoDMSComboMapFilter extends EcoDMSFilter {

    private Map<String, String> items;

    private List<MutableBoolean> itemStates = new ArrayList<MutableBoolean>();

    private static final long serialVersionUID = 1L;

	/**
	 * Filter offering items keyed by id, each selectable by a checkbox. The
	 * values are shown, the keys are used for filtering.
	 *
	 * @param id
	 * @param items
	 * @param label
	 */
	public EcoDMSComboMapFilter(String id, Map<String, String> items, String label) {
		super(id);
		this.label = label;
		this.items = items;
		MutableBoolean state;
		for (int i = 0; i < items.size(); i++) {
			state = new MutableBoolean(false);
			itemStates.add(state);
		}

	}

	@Override
	protected void onInitialize() {
		addCheckBoxButton("=", "=");
		addCheckBoxButton("&ne;", "!=");

		WebMarkupContainer cont;
		RepeatingView view = new RepeatingView("listItems");
		int i = 0;
		// Iterating values() here keeps the checkbox order aligned with the positions used by the
		// entrySet and keySet loops below.
		for (String item : items.values()) {
			cont = new WebMarkupContainer(view.newChildId());
			cont.add(new EcoMDCCheckBox("checkbox", itemStates.get(i)));
			cont.add(new Label("item", item));
			view.add(cont);
			i++;
		}
		add(view);

		super.superOnInitialize();
	}

	@Override
	public String getItemId() {
		return null;
	}

	@Override
	public List<String> getSelectedItems() {
		List<String> nitems = new ArrayList<String>();
		int i = 0;
		for (Entry<String, String> entry : items.entrySet()) {
			// Keys, not display values, are collected, since they go into the filter condition.
			if (itemStates.get(i).booleanValue()) {
				nitems.add(entry.getKey());
			}
			i++;
		}
		return nitems;
	}

	/**
	 * Works like getSelectedItems but returns the ticked entries themselves, so callers get both
	 * the key and the shown value.
	 */
	public List<Entry<String, String>> getSelectedEntries() {
		List<Entry<String, String>> nitems = new ArrayList<Entry<String, String>>();
		int i = 0;
		for (Entry<String, String> entry : items.entrySet()) {
			if (itemStates.get(i).booleanValue()) {
				nitems.add(entry);
			}
			i++;
		}
		return nitems;
	}
	

	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (Entry<String, String> entry : items.entrySet()) {
			if (itemStates.get(i).booleanValue()) {
				if (sb.length() > 0) {
					sb.append(" / ");
				}
				sb.append(entry.getValue());
			}
			i++;
		}

		return sb.toString();
	}


	@Override
	public void setItemId(String id) {
		// Each part of the split id is matched against the keys; the running index i finds the
		// state at the same position, and a match only ever sets a state true, so calls
		// accumulate.
		String[] values = id.split(EcoHelper.getByteOrderMark());
		for (String value : values) {
			int i = 0;
			for (String key : items.keySet()) {
				if (key.compareTo(value) == 0) {
					itemStates.get(i).setValue(true);
					break;
				}
				i++;
			}
		}
	}

	@Override
	public String getFilterLine() {

		StringBuilder buf = new StringBuilder();

		List<String> items = getSelectedItems();
		// No ticked entry yields null instead of an empty condition; otherwise ≠ joins the terms
		// with AND and = with OR.
		if (items.isEmpty()) {
			return null;
		}

		int i = 0;
		buf.append("(");
		for (String item : items) {
			if (i > 0) {
				buf.append("!=".equals(operator) ? " AND " : " OR ");
			}
			buf.append(EcoHelper.escapeValue(filterId));
			buf.append(" ");
			buf.append(EcoHelper.escapeValue(operator));
			buf.append(" '");
			buf.append(EcoHelper.escapeValue(item));
			buf.append("'");
			i++;
		}
		buf.append(")");

		return buf.toString();
	}

	@Override
	public String getOperator() {
		return operator;
	}

	@Override
	public void addItemId(String id) {
		setItemId(id);
	}

	@Override
	public String getSaveLine() {

		List<Entry<String, String>> items = getSelectedEntries();
		StringBuilder sb = new StringBuilder();
		int i = 0;

		// Each ticked entry writes label R operator R value R key, one field more than the other
		// filters, e.g. Type R = R Invoice R 7; later entries start with the object replacement
		// character and add "or " before the operator.
		for (Entry<String, String> item : items) {
	
				if (i > 0) {
					sb.append(EcoHelper.getObjectReplacementCharacter());
				}
				sb.append(label);
				sb.append(EcoHelper.getReplacementCharacter());
				if (i > 0) {
					sb.append("or ");
				}
				sb.append(operator);
				sb.append(EcoHelper.getReplacementCharacter());
				sb.append(item.getValue());
				sb.append(EcoHelper.getReplacementCharacter());
				sb.append(item.getKey());
				i++;
			
		}
		return sb.toString();
	}

	@Override
	protected Component getInputField(String childId) {
		return null;
	}

}
