/*
 * User filter that switches between two modes by operator: "=" and "!=" show one checkbox per
 * entry of the fixed item list, while "ilike" and "not ilike" show free-text rows inherited from
 * the base filter. isString records the current mode, and getValue, getFilterLine and getSaveLine
 * either delegate to super in text mode or build their result from the checked items. setItemId
 * may be called before setOperator. The id is then held in itemId and replayed once setOperator
 * supplies the operator, because the mode decides how the id is parsed.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCCheckBox;
import de.bririrex.web.components.EcoMDCCheckboxButton;
import de.bririrex.web.components.EcoMDCTextArea;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.PropertyModel;

/**
 * "EcoDMSUserFilter" contains a list of checkboxes and a corresponding
 * saveString
 * 
 * 
 */
public class EcoDMSUserFilter extends EcoDMSFilter {
	private static final long serialVersionUID = 1L;
	private List<String> items;
	/**
	 * Parallel to items: the state at index i says whether items.get(i) is checked, and all states
	 * start unchecked.
	 */
	private List<MutableBoolean> itemStates = new ArrayList<MutableBoolean>();
	private WebMarkupContainer viewContainer;
	/**
	 * Holds only the most recently created text area and is transient, so it is not serialized
	 * with the component.
	 */
	private transient EcoMDCTextArea<String> tf;
	/**
	 * Stays false until setOperator runs, and until then setItemId only buffers its argument.
	 */
	private boolean operatorSet;
	private String itemId;

	public EcoDMSUserFilter(String id, String label, List<String> items) {
		super(id);
		this.label = label;
		this.isString = false;

		this.items = items;
		operatorSet = false;

		for (int i = 0; i < items.size(); i++) {
			MutableBoolean state = new MutableBoolean(false);
			itemStates.add(state);
		}

	}

	@Override
	protected void checkOperatorButtons(final AjaxRequestTarget target, final EcoMDCCheckboxButton activeButton) {
		// Placeholder tags set in onInitialize let these components turn visible again through
		// Ajax after being hidden.
		if (getOperator().compareTo("=") == 0 || getOperator().compareTo("!=") == 0) {
			viewContainer.setVisible(true);
			repContainer.setVisible(false);
			get("addOr").setVisible(false);
			isString = false;
		} else {
			viewContainer.setVisible(false);
			repContainer.setVisible(true);
			get("addOr").setVisible(true);
			isString = true;
		}

		target.add(viewContainer);
		target.add(repContainer);
		target.add(get("addOr"));

		super.checkOperatorButtons(target, activeButton);
	}

	@Override
	public void setItemId(String id) {
		if (!operatorSet) {
			itemId = id;
		} else {
			if (getOperator().compareTo("=") == 0 || getOperator().compareTo("!=") == 0) {
				isString = false;

				// A saved id may hold several values joined by EcoHelper's byte order mark
				// separator, and each value ticks the first item equal to it. For example, with
				// items a, b, c and id "a" + separator + "c", the states become true, false, true,
				// and unmatched values are ignored.
				String[] values = id.split(EcoHelper.getByteOrderMark());
				for (String value : values) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).compareTo(value) == 0) {
							itemStates.get(i).setValue(true);
							break;
						}
					}
				}

				isString = false;

			} else {
				isString = true;

				super.setItemId(id);
			}
		}
	}

	@Override
	public void setOperator(String op) {
		super.setOperator(op);
		operatorSet = true;

		// Replays the id buffered by an earlier setItemId, now that the mode is known.
		setItemId(itemId);
	}

	@Override
	public String getValue() {

		if (isString) {
			return super.getValue();
		} else {
			// Checked items are joined in list order, so checking a and c gives "a / c".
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
	}

	@Override
	public String getFilterLine() {
		if (isString) {
			return super.getFilterLine();
		} else {
			StringBuilder buf = new StringBuilder();

			// Shadows the items field with only the checked entries, and no selection yields null
			// so no clause is produced.
			List<String> items = getSelectedItems();
			if (items.isEmpty()) {
				return null;
			}
			buf.append("(");
			int i = 0;
			for (String item : items) {
				if (i > 0) {
					// Inequalities must all hold, so they are joined with AND, and equalities with
					// OR. With filterId f and items a and b, "=" gives "(f = 'a' OR f = 'b')" and
					// "!=" gives "(f != 'a' AND f != 'b')".
					buf.append("!=".equals(operator) ? " AND " : " OR ");
				}
				buf.append(filterId);
				buf.append(" ");
				buf.append(operator);
				buf.append(" '");
				buf.append(item);
				buf.append("'");
				i++;
			}
			buf.append(")");
			return buf.toString();
		}
	}

	@Override
	protected void onInitialize() {
		// EQUALITY
		addCheckBoxButton("=", "=");

		// INEQUALITY
		addCheckBoxButton("&ne;", "!=");

		// The text operators take their labels from the resource keys "contains" and
		// "notcontains".
		addCheckBoxButton(getString("contains"), "ilike");

		addCheckBoxButton(getString("notcontains"), "not ilike");

		repContainer.setOutputMarkupId(true);
		repContainer.setOutputMarkupPlaceholderTag(true);
		// isString is still false here, so the text rows start hidden and the checkbox list shows.
		repContainer.setVisible(isString);

		// Hidden at first, and checkOperatorButtons shows it only for the text operators.
		add(new EcoMDCAjaxIconLink("addOr", "Add OR", "add") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(final AjaxRequestTarget target) {
				addNewRow("");
				target.add(repContainer);
			}
		}.setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true).setVisible(false));

        viewContainer = new WebMarkupContainer("listItemsContainer");
		viewContainer.setOutputMarkupId(true);
		viewContainer.setOutputMarkupPlaceholderTag(true);
		RepeatingView view = new RepeatingView("listItems");

		// i ties each checkbox to the MutableBoolean at the same index as its item.
		int i = 0;
		for (String item : items) {
			WebMarkupContainer cont = new WebMarkupContainer(view.newChildId());
			cont.add(new EcoMDCCheckBox("checkbox", itemStates.get(i)));
			cont.add(new Label("item", item));
			view.add(cont);
			i++;
		}
		viewContainer.add(view);

		add(viewContainer);

		viewContainer.setVisible(!isString);

		super.onInitialize();

	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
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
	protected Component getInputField(String childId) {
		tf = new EcoMDCTextArea<String>(childId, label, new PropertyModel<String>(value, childId)) {
			private static final long serialVersionUID = 1L;

			@Override
			public void clearClicked(final AjaxRequestTarget target) {
				value.remove(childId);
				repView.remove(this);
				if (value.size() <= 0) {
					addNewRow("");
				}
				target.add(repContainer);

			}
		};
		tf.setFullWidth(true).setHasClearButton(true).setOutputMarkupId(true).setOutputMarkupPlaceholderTag(true);
		return tf;
	}

	@Override
	public String getSaveLine() {
		if (isString) {
			return super.getSaveLine();
		} else {
			List<String> items = getSelectedItems();

			int i = 0;

			StringBuilder sb = new StringBuilder();
			for (String item : items) {

				// Empty items are skipped, and i counts only the entries written, so separators
				// and the "or " prefix depend on it.
				if (item != null && !item.isEmpty()) {

					if (i > 0) {
						// Entries are separated by EcoHelper's object replacement character, and
						// the fields label, operator and item inside an entry by its replacement
						// character. For label L, operator "=" and items a and b, the result is L,
						// =, a, then L, "or =", b.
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

	}
}
