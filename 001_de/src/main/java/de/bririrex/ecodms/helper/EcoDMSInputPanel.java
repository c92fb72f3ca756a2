/*
 * A Wicket panel holding one required text field with the given label, bound through a
 * PropertyModel to the panel's own value field, so getValue returns the submitted text after
 * validation.
 */
package de.bririrex.ecodms.helper;

import de.bririrex.web.components.EcoMDCTextfield;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSInputPanel extends Panel{
	private static final long serialVersionUID = 1L;
	private String value;
	private String label;

	public EcoDMSInputPanel(String id, String label, String value) {
		super(id);
		this.label = label;
		this.value = value;

	}

	@Override
	protected void onInitialize() {
		add(new EcoMDCTextfield("value", label, new PropertyModel<String>(this, "value")).setRequired(true));
		super.onInitialize();
	}

	public String getValue() {
		return value;
	}

}
