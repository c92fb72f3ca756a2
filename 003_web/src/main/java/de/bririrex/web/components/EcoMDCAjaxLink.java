/*
 * Ajax link base for the MDC components; it does nothing on click unless overridden and reports
 * the shared request-lock element as its Ajax indicator.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxIndicatorAware;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.model.IModel;

public class EcoMDCAjaxLink<T> extends AjaxLink<T> implements EcoWebComponentInterface, IAjaxIndicatorAware {

	private static final long serialVersionUID = 1L;

	public EcoMDCAjaxLink(final String id) {
		super(id);
	}

	public EcoMDCAjaxLink(final String id, final IModel<T> model) {
		super(id, model);
	}

	/**
	 * Left empty so subclasses override only what they use; the alert dialog uses it unchanged as
	 * its OK link.
	 */
	@Override
	public void onClick(final AjaxRequestTarget target) {
	}

	@Override
	public String getAjaxIndicatorMarkupId() {
		return WEB_ID_AJAX_REQUEST_LOCK;
	}

}
