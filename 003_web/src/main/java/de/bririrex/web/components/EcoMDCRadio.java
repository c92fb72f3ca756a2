/*
 * Wraps a Wicket radio input in Material Design markup and starts the matching client-side
 * widgets. A transformer behavior writes the form-field and radio divs before the input tag, then
 * the circle graphics, an optional label and the closing tags after it. renderHead then attaches
 * MDCRadio and MDCFormField scripts to those divs by id, so the ids in the markup and in the
 * script must stay in step.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.Radio;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;

public class EcoMDCRadio<T> extends Radio<T> {

    private static final long serialVersionUID = 1L;

    public EcoMDCRadio(String id, IModel<T> model) {
        super(id, model);
        add(new Transformer());
    }

    /**
     * Gets the Outer (div) ID markup ID
     *
     * @return div-id
     */
    public String getOuterDivId() {
        // For markup id "r7" this gives "mdc_radio_r7", and the wrapping form-field div gets
        // "formfield_mdc_radio_r7".
        return "mdc_radio_" + getMarkupId();
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        // The markup id makes the script variable names unique, so several radios on one page do
        // not overwrite each other's variables. Assigning formfield.input links the form field to
        // its radio widget.
        response.render(OnDomReadyHeaderItem.forScript(String.format("var radio_%1$s = new mdc.radio.MDCRadio(document.querySelector('#%2$s'));" +
                "var formfield_%1$s = new mdc.formField.MDCFormField(document.querySelector('#formfield_%2$s'));" +
                "formfield_%1$s.input=radio_%1$s;", getMarkupId(), getOuterDivId())));
        super.renderHead(response);
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        // The space separator appends to any class already set in the markup instead of replacing
        // it.
        tag.append("class", "mdc-radio__native-control", " ");
        super.onComponentTag(tag);
    }


    private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {
        private static final long serialVersionUID = 1L;

        @Override
        public void beforeRender(Component component) {
            {
                String extendedClasses = "";
                // The enabled state is read at each render, so the disabled class follows the
                // component's current state.
                if (!component.isEnabled()) {
                    extendedClasses += "mdc-radio--disabled ";
                }
                // Opens two divs: the inner radio div is closed in afterRender after the circles,
                // and the outer form-field div after the label.
                getResponse().write(String.format("<div id=\"formfield_%1$s\" class=\"mdc-form-field\"><div class=\"mdc-radio %2$s\" id=\"%1$s\">", getOuterDivId(), extendedClasses));
            }
            {
                super.beforeRender(component);
            }
        }

        @Override
        public void afterRender(Component component) {
            getResponse().write("<div class=\"mdc-radio__background\">" +
                    "<div class=\"mdc-radio__outer-circle\"></div>" +
                    "<div class= \"mdc-radio__inner-circle\"></div>" +
                    "</div></div>");


            if (getLabel() != null) {
                // The label's for attribute points at the input's markup id, so a click on the
                // text selects this radio.
                getResponse().write(String.format("<label class=\"mdc-radio-label label_%2$s\" for=\"%1$s\">", getMarkupId(), getId()));
                getResponse().write(getLabel().getObject());
                getResponse().write("</label>");
            }

            getResponse().write("</div>");
            super.afterRender(component); // streams the tail tag
        }

        @Override
        public String getAjaxRegionMarkupId(Component component) {
            return getOuterDivId();
        }

        @Override
        public CharSequence transform(Component component, CharSequence output) throws Exception {
            // Output passes through unchanged.
            return output;
        }
    }
}
