/*
 * Abstract Wicket panel base class that adds one helper, which looks up a localized message from a
 * resource key and fills in positional parameters.
 */
package de.bririrex.web.core;

import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.StringResourceModel;

public abstract class EcoWebPanel extends Panel implements EcoWebPanelInterface {
	private static final long serialVersionUID = 1L;

	public EcoWebPanel(final String id, final IModel<?> model) {
		super(id, model);
	}
	
	public EcoWebPanel(final String id) {
		super(id);
	}
	
	protected String getStringWithParameters(String resourceKey, Object[] parameters){
		// The panel is the lookup component, so keys resolve through its resource bundles, and its
		// default model is available to the message.
		StringResourceModel stringResourceModel = new StringResourceModel(resourceKey, this, this.getDefaultModel());
		stringResourceModel.setParameters(parameters);
		return stringResourceModel.getString();
	}
	
}
