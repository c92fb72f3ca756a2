/*
 * Checkbox panel whose state lives in a MutableBoolean supplied by the caller, so the caller's
 * object reflects each change. Every change in the browser is sent by Ajax, written into that
 * object and passed to the overridable valueChanged hook. On each render a DOM-ready script hides
 * or shows the panel according to the hidden flag.
 */
package de.bririrex.web.components;

import org.apache.commons.lang.mutable.MutableBoolean;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public class EcoMDCCheckBox extends Panel {

	private static final long serialVersionUID = 1L;

	private MutableBoolean value;
	private CheckBox cb;
	private boolean hidden = false;

	public EcoMDCCheckBox(String id, MutableBoolean value) {
		super(id);
		this.value = value;
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		if (hidden) {
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1$s').hide();", getMarkupId())));
		}
		else {
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#%1$s').show();", getMarkupId())));
		}
		super.renderHead(response);
	}

	@Override
	protected void onInitialize() {
		cb = new CheckBox("checkbox", new PropertyModel<Boolean>(this, "value"));
		cb.add(new OnChangeAjaxBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				cb.modelChanged();
				EcoMDCCheckBox.this.value.setValue(cb.getConvertedInput());
				valueChanged(cb.getConvertedInput(), target);
			}
		});
		cb.setOutputMarkupId(true);

		add(cb);

		super.onInitialize();
	}

	public void setHidden(boolean nHidden) {
		hidden = nHidden;
	}

	/**
	 * cb is created in onInitialize, so this must not be called before the panel has been
	 * initialized.
	 */
	public void setValue(boolean nValue) {
		value.setValue(nValue);
		cb.modelChanged();
	}

	public boolean getValue() {
		return value.booleanValue();
	}

	/**
	 * Empty hook; an override receives the new state and the target to which it can add components
	 * or scripts.
	 */
	public void valueChanged(boolean value, AjaxRequestTarget target) {
	}

	/**
	 * Reads the checkbox's converted input during form processing, otherwise the stored MutableBoolean.
	 */
	public boolean isChecked() {
		Boolean input = cb.getConvertedInput();
		return input != null ? input.booleanValue() : value.booleanValue();
	}
}
