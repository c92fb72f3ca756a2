/*
 * Renders a Wicket checkbox input inside a generated wrapper div and label, and flips its Boolean
 * model on each Ajax click. The inner Transformer writes the opening div and label before the
 * input tag and the text span plus closing tags after it, and reports the div as the Ajax region,
 * so repainting the component replaces the whole wrapper. Clicks do nothing while read-only;
 * otherwise toggle calls check or uncheck, which also patch the checked attribute in the browser,
 * and then onToggle runs.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCCheckboxButton extends CheckBox implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	
	private String label = null;
	private boolean readOnly = false;
	private boolean isPartOfCheckboxGroup;
	private Boolean internalModel = Boolean.FALSE;
	private String data;
	
	public EcoMDCCheckboxButton(String id, String label) {
		this(id, label, null, false);
		// With no model given, the main constructor skips its null check, so a fresh model holding
		// FALSE is set here; toggle and isChecked unbox the model object and need a value.
		setDefaultModel(Model.of(internalModel));
	}
	
	public EcoMDCCheckboxButton(String id, String label, boolean isPartOfCheckboxGroup) {
		this(id, label, null, isPartOfCheckboxGroup);
		setDefaultModel(Model.of(internalModel));
	}
	
	public EcoMDCCheckboxButton(String id, String label, IModel<Boolean> model) {
		this(id, label, model, false);
	}
	
	@Override
	public FormComponent<Boolean> setModel(IModel<Boolean> model) {
		// A supplied model whose object is null is first set to FALSE, the same default the
		// constructors use.
		if(model != null && model.getObject() == null) model.setObject(internalModel);
		return super.setModel(model);
	}
	
	public EcoMDCCheckboxButton(String id, String label, IModel<Boolean> model, boolean isPartOfCheckboxGroup) {
		super(id, model);
		this.isPartOfCheckboxGroup = isPartOfCheckboxGroup;
		if(model != null && model.getObject() == null) this.setModelObject(internalModel);
		init(label);
		add(new AjaxEventBehavior("click") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				if (isReadOnly()) {
					return;
				}
				toggle(target);
				// Runs after toggle, so the value passed is the new state, e.g. FALSE has become
				// TRUE before onToggle sees it.
				onToggle(EcoMDCCheckboxButton.this.getModelObject(), target);
			}
		});
	}
	
	/**
	 * Default repaints the component; since the Transformer names the outer div as the Ajax
	 * region, the wrapper with its label is replaced too.
	 */
	protected void onToggle(Boolean checked, AjaxRequestTarget target) {
		target.add(this);
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public String getData() {
		return data;
	}
	
	public void check(AjaxRequestTarget target) {
		setModelObject(true);
		// Target may be null for non-Ajax callers; then only the model changes and the checked
		// attribute comes from the next full render.
		if (target != null) {
			target.appendJavaScript(String.format("document.getElementById('%s').setAttribute('checked', 'checked');", getMarkupId()));
		}
	}

	public void uncheck(AjaxRequestTarget target) {
		setModelObject(false);
		if (target != null) {
			target.appendJavaScript(String.format("document.getElementById('%s').removeAttribute('checked');", getMarkupId()));
		}
	}
	
	public boolean isChecked() {
		return getModelObject();
	}

	public void toggle(AjaxRequestTarget target) {
		if (getModelObject()) {
			uncheck(target);
		} else {
			check(target);
		}
	}
	
	private void init(String label) {
		add(new Transformer());
		add(new EcoWebAjaxFormComponentValidatorBehavior());
		// A null label becomes an empty string, otherwise afterRender's String.format would write
		// the text null into the span.
		if (label == null) {
			this.label = "";
		} else {
			this.label = label;
		}
	}

	public String getCheckBoxButtonLabel() {
		return label;
	}
	
	public EcoMDCCheckboxButton setReadOnly(boolean readonly) {
		this.readOnly = readonly;
		return this;
	}

	public boolean isReadOnly() {
		return readOnly ;
	}
	
	public String getOuterDivId() {
		// E.g. markup id cb12 gives mdc_checkbox_button__cb12; the Transformer writes this as the
		// wrapper div id.
		return new StringBuilder("mdc_checkbox_button__").append(getMarkupId()).toString();
	}

	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public String getAjaxRegionMarkupId(Component component) {
			return getOuterDivId();
		}
		
		@Override
		public CharSequence transform(Component component, CharSequence output) throws Exception {
			return output;
		}
		
		@Override
		public void beforeRender(Component component) {
			String additionalClass = "";
			if(isPartOfCheckboxGroup) {
				additionalClass = " mdc-checkbox-group-button";
			}
			getResponse().write(String.format("<div class=\"mdc-checkbox-button%s\" id=\"%s\">", additionalClass, getOuterDivId()));
			// A disabled or read-only box gets the extra disabled label class.
			if (!component.isEnabled() || isReadOnly()) {
				getResponse().write("<label class=\"mdc-checkbox-button-label  mdc-checkbox-button-label--disabled\">");
			} else {
				getResponse().write("<label class=\"mdc-checkbox-button-label\">");
			}
			super.beforeRender(component);
		}
		
		@Override
		public void afterRender(Component component) {
			// The text follows the input inside the same label element, so clicking the text also
			// clicks the checkbox.
			getResponse().write(String.format("<span class=\"mdc-text-unselectable\">%s</span>", label));
			getResponse().write("</label>");
			getResponse().write("</div>");
			super.afterRender(component);
		}
	}

	@Override
	protected void onComponentTag(ComponentTag tag) {
		tag.append("class", "mdc-checkbox-button-input", " ");
		super.onComponentTag(tag);
		// The readonly attribute only marks the tag; clicks are blocked separately by the
		// isReadOnly check in the click handler.
		if (isReadOnly()) {
			tag.put("readonly", "");
		}
		if (isRequired()) {
			tag.put("required", "");
		}
	}
}
