/*
 * Ajax submit link for the MDC components that reports the shared request-lock indicator. On a
 * failed submit it blurs every input in its form before the standard error handling runs.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxIndicatorAware;
import org.apache.wicket.ajax.markup.html.form.AjaxSubmitLink;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;

public class EcoMDCAjaxSubmitLink extends AjaxSubmitLink implements EcoWebComponentInterface, IAjaxIndicatorAware {
	private static final long serialVersionUID = 1L;

	public EcoMDCAjaxSubmitLink(final String id) {
		super(id);
	}

	public EcoMDCAjaxSubmitLink(final String id, final Form<?> form) {
		super(id, form);
	}

	/**
	 * The model is set after construction because the superclass constructors used here take no
	 * model.
	 */
	public EcoMDCAjaxSubmitLink(final String id, final IModel<?> model) {
		super(id);

		setDefaultModel(model);
	}

	public EcoMDCAjaxSubmitLink(final String id, final IModel<?> model, final Form<?> form) {
		super(id, form);

		setDefaultModel(model);
	}

	@Override
	protected void onError(final AjaxRequestTarget target) {
		// Blur all inputs of the form
		final StringBuilder refresh = new StringBuilder("$('#").append(getForm().getMarkupId()).append("').each(function(){$(this).find(':input').blur();});");
		target.appendJavaScript(refresh.toString());
		super.onError(target);
	}

	@Override
	public String getAjaxIndicatorMarkupId() {
		return WEB_ID_AJAX_REQUEST_LOCK;
	}

}
