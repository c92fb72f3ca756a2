/*
 * Lets the user enter one or more text values, each compared with one of four operators. Every
 * input row is a text area bound by its child id to an entry in the inherited value holder. The
 * Add OR link adds an empty row, and clearing a row removes it.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCTextArea;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSLineFilter extends EcoDMSFilter {

	private static final long serialVersionUID = 1L;

	public EcoDMSLineFilter(String id, String label) {
		super(id);

		this.label = label;
		this.isString = true;
	}

	@Override
	protected void onInitialize() {
		// Equality, inequality, contains and not-contains map to "=", "!=", "ilike" and "not
		// ilike".
		addCheckBoxButton("=", "=");
		addCheckBoxButton("&ne;", "!=");
		addCheckBoxButton(getString("contains"), "ilike");
		addCheckBoxButton(getString("notcontains"), "not ilike");
		

		add(new EcoMDCAjaxIconLink("addOr",
					"Add OR",
					"add") {

				private static final long serialVersionUID = 1L;

				@Override
				public void onClick(AjaxRequestTarget target) {
					// Adds an empty row, then re-renders the row container so the new row shows
					// up.
					addNewRow("");
					target.add(repContainer);
				}
			});
		
		super.onInitialize();
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
	}

	@Override
	public List<String> getSelectedItems() {
		return null;
	}

	@Override
	protected Component getInputField(String childId) {

		// Binds the text area to the entry in value named by its own child id, so each row edits
		// its own entry.
		final EcoMDCTextArea<String> tf = new EcoMDCTextArea<String>(childId, label,
					new PropertyModel<String>(value, childId)) {

				private static final long serialVersionUID = 1L;

				@Override
				public void clearClicked(AjaxRequestTarget target) {
					// Removes the row's entry and component. If no entries are left, an empty row
					// is added, so clearing never leaves the filter without an input.
					value.remove(childId);
					repView.remove(this);
					if (value.size() <= 0) {
						addNewRow("");
					}
					target.add(repContainer);
				}

			};
			tf.setFullWidth(true).setHasClearButton(true).setOutputMarkupId(true);
		
		return tf;
	}

}
