/*
 * Shows a Select2 single choice inside a container styled like a Material Components field, with a
 * floating label and a validation help line. The constructor sets the placeholder, close-on-select
 * and a theme bound to the markup id, then initComponents adds the markup transformer, the
 * validator behaviors and the result sorter. The transformer writes the container, a label that
 * stays hidden while nothing is selected, and the help text. On each change the Ajax behavior runs
 * the onChange hook and shows or hides that label. During Ajax requests, onValid and onInvalid
 * push script that clears the help text or fills it with the first feedback message.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxFormComponentValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.Optional;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.request.cycle.RequestCycle;
import org.wicketstuff.jquery.validation.AjaxFormComponentValidatorBehaviour;
import org.wicketstuff.select2.ChoiceProvider;
import org.wicketstuff.select2.Select2Choice;

public class EcoMDCSelect2Choice<T> extends Select2Choice<T> implements EcoWebComponentInterface {
	private static final long	serialVersionUID	= 1L;
	private String				label;
	/**
	 * Select2 sorter script that orders result entries alphabetically by their text with
	 * localeCompare.
	 */
	private static final String	DEFAULT_SORTER = "data => data.sort((a, b) => a.text.localeCompare(b.text))";

	public EcoMDCSelect2Choice(String id, String label, IModel<T> model) {
		this(id, label, model, null);
	}

	public EcoMDCSelect2Choice(String id, String label) {
		this(id, label, null, null);
	}

	public EcoMDCSelect2Choice(String id, String label, ChoiceProvider<T> provider) {
		this(id, label, null, provider);
	}

	public EcoMDCSelect2Choice(String id, String label, IModel<T> model, ChoiceProvider<T> provider) {
		super(id, model, provider);
		this.label = label;
		if (this.label == null)
			this.label = "";
		setLabel(Model.of(label));
		getSettings().setPlaceholder(label);
		getSettings().setCloseOnSelect(true);

		getSettings().setTheme(new EcoMDCSelect2Theme(getMarkupId()));
		// initComponents calls the overridable getSorter from the constructor, so a subclass
		// override runs before the subclass's own fields are set.
		initComponents();
	}

	private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public void beforeRender(Component component) {
			// Opens the outer container and an inner div; afterRender closes the inner div after
			// the label and the outer one at the end of the help line.
			getResponse().write(String.format("<div id=\"%1$s\" class=\"eco-select2-container\"><div>", getOuterDivId()));
			super.beforeRender(component);
		}

		@Override
		public void afterRender(Component component) {
			String mLabel = label;
			// A required field shows its label with an asterisk, so "City" becomes "City*".
			if (isRequired()) {
				mLabel += "*";
			}

			// With no selection the label is written hidden, leaving the Select2 placeholder
			// visible; the change behavior toggles it afterwards.
			boolean isEmpty = getModelObject() == null;
			if (isEmpty) {
				getResponse().write(String.format("<label style=\"display:none;\" id=\"%1$s_label\" for=\"%1$s_container\" class=\"%1$s_label mdc-select2-label mdc-floating-label mdc-floating-label--float-above\">%2$s</label>",
						getMarkupId(), mLabel));
			} else {
				getResponse().write(String.format("<label id=\"%1$s_label\" for=\"%1$s_container\" class=\"%1$s_label mdc-select2-label mdc-floating-label mdc-floating-label--float-above\">%2$s</label>",
						getMarkupId(), mLabel));
			}
			getResponse().write("</div>");

			getResponse().write(String.format(
					"<div class=\"mdc-text-field-helper-line select2-field-helper-line\">" + "<div id=\"%1$s_helptext\" "
							+ "class=\"mdc-text-field-helper-text mdc-text-field-helper-text--validation-msg mdc-text-field-helper-text--persistent\" "
							+ "aria-hidden=\"true\"><span id=\"%1$s_helptexttext\"></span></div></div></div>", getMarkupId()));
			super.afterRender(component);
		}

		@Override
		public String getAjaxRegionMarkupId(Component component) {

			return getOuterDivId();
		}

		@Override
		public CharSequence transform(Component component, CharSequence output) throws Exception {
			return output;
		}

	}

	public String getOuterDivId() {
		return "mdc_select2_" + getMarkupId() + "_container";
	}

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		// The placeholder is reset on each render from the current required state, and required
		// fields also get a required attribute on the Select2 rendered container.
		if (isRequired()) {
			getSettings().setPlaceholder(label + "*");
			response.render(OnDomReadyHeaderItem.forScript(String.format("$('#select2-%1$s-container').attr('required', 'required');", getMarkupId())));
		} else {
			getSettings().setPlaceholder(label);
		}
	}

	protected String getSorter() {
		return DEFAULT_SORTER;
	}

	private void initComponents() {
		add(new Transformer());
		add(new EcoWebAjaxFormComponentValidatorBehavior());
		add(new AjaxFormComponentValidatorBehaviour("change") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {

				// Validation runs first, then the onChange hook, then the label is shown or hidden
				// to match the new value.
				super.onUpdate(target);
				onChange(target);
				if (getModelObject() == null) {
					target.appendJavaScript(String.format("$('#%1$s_label').hide();", getMarkupId()));
				} else {
					target.appendJavaScript(String.format("$('#%1$s_label').show();", getMarkupId()));

				}
			}
		});

		getSettings().setSorter(getSorter());
	}
	@Override
	protected void onValid() {
		super.onValid();
		// Outside an Ajax request no target exists, so nothing is sent.
		Optional<AjaxRequestTarget> target = RequestCycle.get().find(AjaxRequestTarget.class);
		if (target.isPresent()) {
			String js = String.format("$('#%1$s_container').removeClass(\"mdc-text-field--invalid\"); $('#%1$s_helptexttext').html(\"\")", getMarkupId());
			target.get().appendJavaScript(js);
		}

		
	}

	@Override
	protected void onInvalid() {
		super.onInvalid();
		 Optional<AjaxRequestTarget> target = RequestCycle.get().find(AjaxRequestTarget.class);
         // Only the first feedback message is shown.
         if (target.isPresent() && !getFeedbackMessages().isEmpty())
         {
//           the message is HTML-escaped before it is inserted into the help text
             String js = String.format("$('#%1$s_helptexttext').html(\"%2$s\");", getMarkupId(), 
                   StringEscapeUtils.escapeHtml4(getFeedbackMessages().first().getMessage().toString()));
             target.get().appendJavaScript(js);
         }
	}

	/**
	 * Empty hook called after each Ajax change; subclasses override it.
	 */
	protected void onChange(AjaxRequestTarget target) {
	};
}
