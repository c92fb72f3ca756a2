/*
 * Shows a Select2 multi choice inside a Material-styled container and adds a floating label only
 * while at least one item is selected. The constructor sets the placeholder and close-on-select,
 * then adds the transformer, the validator behaviors and the sorter. getLabelJs builds the script
 * that adds or removes the label. renderHead sends it on DOM ready and the change behavior sends
 * it after every Ajax change, so the label follows the selection without repainting the component.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.Collection;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.wicketstuff.jquery.validation.AjaxFormComponentValidatorBehaviour;
import org.wicketstuff.select2.ChoiceProvider;
import org.wicketstuff.select2.Select2MultiChoice;

public class EcoMDCSelect2MultiChoice<T> extends Select2MultiChoice<T> implements EcoWebComponentInterface {
	private static final String		DEFAULT_SORTER = "data => data.sort((a, b) => a.text.localeCompare(b.text))";
	private static final long	serialVersionUID = 1L;

	private String				label;

	public EcoMDCSelect2MultiChoice(String id, String label, IModel<Collection<T>> model) {
		this(id, label, model, null);
	}

	public EcoMDCSelect2MultiChoice(String id, String label) {
		this(id, label, null, null);
	}

	public EcoMDCSelect2MultiChoice(String id, String label, ChoiceProvider<T> provider) {
		this(id, label, null, provider);
	}

	public EcoMDCSelect2MultiChoice(String id, String label, IModel<Collection<T>> model, ChoiceProvider<T> provider) {
		super(id, model, provider);
		this.label = label;
		getSettings().setPlaceholder(label);
		getSettings().setCloseOnSelect(true);

		initComponents();
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		String head = getLabelJs();
		response.render(OnDomReadyHeaderItem.forScript(head));
		// Required fields also get a required attribute on the Select2 container.
		if (isRequired()) {
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#select2-%1$s_container').attr('required', 'required');", getId())));
		}
	}

	/**
	 * For markup id "tags3" this gives "mdc_select2m_tags3_container"; the transformer also uses
	 * it with "_subcontainer".
	 */
	public String getOuterDivId() {
		return "mdc_select2m_" + getMarkupId() + "_container";
	}

	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public void beforeRender(Component component) {
			String disabledStr = "";
			// Disabled components get an extra class on the outer container so it can be styled
			// differently.
			if (!component.isEnabled()) {
				disabledStr = " eco-select2-multi-container-disabled";
			}
			// Both divs opened here are closed together in afterRender.
			getResponse().write(String.format("<div id=\"%1$s\" class=\"eco-select2-multi-container%2$s\"><div id=\"%1$s_subcontainer\" class=\"eco-select2-multi-subcontainer\">",
					getOuterDivId(), disabledStr));
			super.beforeRender(component);
		}

		@Override
		public void afterRender(Component component) {
			getResponse().write("</div></div>");
			super.afterRender(component);
		}

		@Override
		public String getAjaxRegionMarkupId(Component component) {
			// Ajax repaints target the outer container that wraps the Select2 element.
			return getOuterDivId();
		}

		@Override
		public CharSequence transform(Component component, CharSequence output) throws Exception {
			return output;
		}

	}
	protected String getSorter() {
		return DEFAULT_SORTER;
	}

	private String getLabelJs() {
		// A non-empty selection appends the label to the outer container after a 10 ms delay, but
		// only if no label with that id exists yet, so repeated changes do not stack labels. A
		// null or empty selection removes it, for example after the last item is deselected.
		if (getModelObject() != null && !getModelObject().isEmpty()) {
			return String.format(
					"if($('#select2-floating-label-%1$s').length == 0) {setTimeout(function() {$('#%3$s').append('<div id=\"select2-floating-label-%1$s\"class=\"mdc-select__label mdc-multiselect__label mdc-floating-label mdc-floating-label--float-above\">%2$s</div>')},10);};",
					getId(), label, getOuterDivId());
		}
		return String.format("$('#select2-floating-label-%1$s').remove();", getId());
	}

	private void initComponents() {
		add(new Transformer());
		add(new EcoWebAjaxFormComponentValidatorBehavior());
		add(new AjaxFormComponentValidatorBehaviour("change") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// The label script is queued before validation and the onChange hook run.
				target.appendJavaScript(getLabelJs());
				super.onUpdate(target);
				onChange(target);
			}
		});

		// The required state is read once, during construction, and the placeholder gets " *"
		// appended.
		if (isRequired()) {
			getSettings().setPlaceholder(label + " *");
		}

		// getSorter is overridable but called from the constructor, so an override must not rely
		// on fields of the subclass.
		getSettings().setSorter(getSorter());
	}

	/**
	 * Empty hook called after each Ajax change; subclasses override it.
	 */
	protected void onChange(AjaxRequestTarget target) {
	};
}
