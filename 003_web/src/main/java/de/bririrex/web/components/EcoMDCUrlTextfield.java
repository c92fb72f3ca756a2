/*
 * Text field for URIs that checks its input with EcoWebUrlValidator and makes its trailing icon
 * open the entered value in a new browser tab. On DOM ready a jQuery click handler is bound to the
 * icon and reads the input's current value.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;
import de.bririrex.web.validation.EcoWebUrlValidator;

import java.net.URI;

import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.model.IModel;

public class EcoMDCUrlTextfield extends EcoMDCTextfield<URI> implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;

	public EcoMDCUrlTextfield(String id, String label) {
		this(id, label, null);
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(OnDomReadyHeaderItem.forScript(getOnClick()));
	}

	@Override
	protected void init(String label) {
		super.init(label);
		add(new EcoWebUrlValidator());
	}

	public EcoMDCUrlTextfield(String id, String label, IModel<URI> model) {
		// Icon CSS classes and the icon text passed to the base field.
		super(id, label, model, "material-icons eco-mdc-url-button-icon", "language");
	}

	private String getOnClick() {
		// %1$s is the input's markup id and %2$s is the icon id, built from the component id plus
		// "_trailing_icon".
		return String.format(
				"$('#%2$s').click(function(){if(document.getElementById('%1$s') !== null){var theValue = document.getElementById('%1$s').value; if(theValue !== null) {window.open(theValue, '_blank');}}});",
				getMarkupId(), new StringBuilder(getId()).append("_trailing_icon")
						.toString());
	}
}
