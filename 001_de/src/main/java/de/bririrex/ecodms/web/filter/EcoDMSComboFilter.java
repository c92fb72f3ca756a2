/*
 * A filter over a fixed list of strings: the constructor creates one MutableBoolean per item,
 * onInitialize binds each to a checkbox beside its label, and the two lists are paired by index
 * throughout. Only = and ≠ buttons are offered, and superOnInitialize adds just the operator
 * buttons, not the base's row container. getSelectedItems feeds getFilterLine and getSaveLine,
 * while setItemId and addItemId tick items from a saved line.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCCheckBox;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.RepeatingView;

public class EcoDMSComboFilter extends EcoDMSFilter {

    private List<String> items;

    private List<MutableBoolean> itemStates = new ArrayList<MutableBoolean>();

    private static final long serialVersionUID = 1L;

	/**
	 * Filter offering a fixed list of items, each selectable by a checkbox.
	 *
	 * @param id
	 * @param items
	 * @param label
	 */
	public EcoDMSComboFilter(String id, List<String> items, String label) {
		super(id);
		this.items = items;
		this.label = label;

		MutableBoolean state;
		// itemStates must keep the same size and order as items, since every method pairs them by
		// index.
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
		for (String item : items) {
			cont = new WebMarkupContainer(view.newChildId());
			cont.add(new EcoMDCCheckBox("checkbox", itemStates.get(i)));
			cont.add(new Label("item", item));
			view.add(cont);
			i++;
		}
		add(view);

		// superOnInitialize skips the base onInitialize, so no blank input row or repContainer is
		// added for this list layout.
		super.superOnInitialize();
	}

	@Override
	public String getItemId() {
		return null;
	}

	@Override
	public List<String> getSelectedItems() {
		List<String> nItems = new ArrayList<String>();
		for (int i = 0; i < itemStates.size(); i++) {
			if (itemStates.get(i).booleanValue()) {
				nItems.add(items.get(i));
			}
		}
		return nItems;
	}


	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < itemStates.size(); i++) {
			if (itemStates.get(i).booleanValue()) {
				if (sb.length() > 0) {
					sb.append(" / ");
				}
				sb.append(items.get(i));
			}
		}

		return sb.toString();
	}


	@Override
	public void setItemId(String id) {
		// The id is split on the string EcoHelper.getByteOrderMark() returns; each part ticks the
		// first item equal to it, unmatched parts are ignored, and states are only ever set true,
		// so repeated calls add to the selection.
		String[] values = id.split(EcoHelper.getByteOrderMark());
		for (String value : values) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).compareTo(value) == 0) {
					itemStates.get(i).setValue(true);
					break;
				}
			}
		}
	}

	@Override
	public String getFilterLine() {

		StringBuilder buf = new StringBuilder();

		// This local list holds the selected items only, shadowing the items field.
		List<String> items = getSelectedItems();
		// Nothing ticked means no condition at all, signalled by null.
		if (items.isEmpty()) {
			return null;
		}

		int i = 0;
		buf.append("(");
		for (String item : items) {
			if (i > 0) {
				// ≠ joins with AND so every ticked item is excluded, otherwise OR; e.g. A and B
				// ticked with = give (<filterId> = 'A' OR <filterId> = 'B').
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
	public void addItemId(String id) {
		setItemId(id);
	}

	@Override
	public String getSaveLine() {

		List<String> items = getSelectedItems();
		StringBuilder sb = new StringBuilder();
		int i = 0;

		for (String item : items) {
			// Selected items are skipped if null or empty; the layout matches the base
			// getSaveLine, with the object replacement character between items and "or " before
			// later operators.
			if (item != null && !item.isEmpty()) {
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
				sb.append(item);
				i++;
			}
		}
		return sb.toString();
	}

	@Override
	protected Component getInputField(String childId) {
		return null;
	}

}
