/*
 * Adds a client-side trigger to a Wicket form that blurs every input inside it, so handlers bound
 * to the fields' blur events run.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;

public class EcoMDCForm<T> extends Form<T> implements EcoWebComponentInterface{

	private static final long serialVersionUID = 1L;

	public EcoMDCForm(String id) {
		super(id);
	}
	
	public EcoMDCForm(String id, IModel<T> model) {
		super(id, model);
	}
	
	//Add AJAXy validation to outer form. 
	public void doValidate(AjaxRequestTarget target) {
		// For a form with markup id "orderForm", the script blurs each element matched by ':input'
		// under #orderForm.
		String refresh = "$('#"+ getMarkupId() + "').find(':input').each(function() {this.blur();});";
		target.appendJavaScript(refresh);
	}

}
