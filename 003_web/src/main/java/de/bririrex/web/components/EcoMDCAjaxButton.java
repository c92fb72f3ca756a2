/*
 * Ajax form button with MDC styling that renders either its model text or a Material icon with a
 * tooltip. The icon constructors set materialIcon. After that, getModel wraps the escaped tooltip
 * and icon name in an i element with the material-icons class, and onComponentTagBody writes that
 * element as the tag body. On a failed submit the button blurs the form inputs, then focuses and
 * selects the first child that has a feedback message; the shared request-lock id serves as its
 * Ajax indicator.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.Iterator;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxIndicatorAware;
import org.apache.wicket.ajax.markup.html.form.AjaxButton;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.MarkupStream;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCAjaxButton extends AjaxButton implements EcoWebComponentInterface, IAjaxIndicatorAware {
	private static final long serialVersionUID = 1L;

	private boolean materialIcon = false;
	private String toolTip;

	public EcoMDCAjaxButton(final String id) {
		super(id);
	}

	public EcoMDCAjaxButton(final String id, final IModel<String> model) {
		super(id, model);
	}

	public EcoMDCAjaxButton(final String id, final String tooltip, final String icon) {
		this(id, tooltip, Model.of(icon));
	}

	public EcoMDCAjaxButton(final String id, final String tooltip, final IModel<String> icon) {
		super(id);
		this.toolTip = tooltip;
		setModel(icon);
		// Escaping of model strings is off because the body is markup built by getModel; the
		// tooltip and icon text are HTML-escaped there instead.
		this.setEscapeModelStrings(false);
		materialIcon = true;
	}

	@Override
	public IModel<String> getModel() {
		if (materialIcon) {
			StringBuilder model = new StringBuilder();
			// Example: tooltip "Save" and icon "done" give <i title="Save"
			// class="material-icons">done</i>. A new Model is built on each call, so setting its
			// object leaves the stored icon model unchanged.
			model = model.append(String.format("<i title=\"%1$s\" class=\"material-icons\">%2$s</i>", StringEscapeUtils.escapeHtml(toolTip), StringEscapeUtils.escapeHtml(super.getModel().getObject())));
			return Model.of(model.toString());
		}
		else {
			return super.getModel();
		}
	}

	@Override
	public void onComponentTagBody(final MarkupStream markupStream, final ComponentTag openTag) {
		// Button writes its body from the default model, so the icon markup of getModel is put in here.
		if (materialIcon) {
			replaceComponentTagBody(markupStream, openTag, getModel().getObject());
		}
		else {
			super.onComponentTagBody(markupStream, openTag);
		}
	}

	public EcoMDCAjaxButton(final String id, final IModel<String> model, final Form<?> form) {
		super(id, model, form);
	}

	public EcoMDCAjaxButton(final String id, final Form<?> form) {
		super(id, form);
	}

	@Override
	protected void onComponentTag(final ComponentTag tag) {
		// mdc-button is appended with a space separator, so any class from the markup is kept.
		tag.append("class", "mdc-button", " ");
		super.onComponentTag(tag);
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}

	@Override
	protected void onError(final AjaxRequestTarget target) {
		// Blur all inputs of the form
		final StringBuilder refresh = new StringBuilder("$('#").append(getForm().getMarkupId()).append("').each(function(){$(this).find(':input').blur();});");
		target.appendJavaScript(refresh.toString());

		// Select field to correct
		Iterator<Component> it = getForm().iterator();
		while (it.hasNext()) {
			Component comp = it.next();
			if (comp.hasFeedbackMessage()) {
				target.appendJavaScript(new StringBuilder("$('#").append(comp.getMarkupId()).append("').focus();").toString());
				target.appendJavaScript(new StringBuilder("$('#").append(comp.getMarkupId()).append("').select();").toString());
				break;
			}
		}

		super.onError(target);

	}

	@Override
	public String getAjaxIndicatorMarkupId() {
		return WEB_ID_AJAX_REQUEST_LOCK;
	}
}
