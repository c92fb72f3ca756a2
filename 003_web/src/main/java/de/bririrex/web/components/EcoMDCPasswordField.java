package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxTextFieldValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.PasswordTextField;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * Password field wrapped in MDC text field markup by Transformer. The style flags are read at
 * render time, so they can change until rendering.
 */
public class EcoMDCPasswordField extends PasswordTextField implements EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    private boolean dense = false;

    private boolean fullWidth = false;

    private boolean errorTextPlaceHolder = true;

    private boolean boxed = false;

    private boolean outlined = false;

    private String label = "";

    /**
     * When true, onDetach turns off PasswordTextField's password reset, so the entered value is
     * not cleared after the request.
     */
    private boolean resetPasswordToFalseOnDetach = false;

    public EcoMDCPasswordField(String id, String label) {
        super(id);
        init(label);
    }

    public EcoMDCPasswordField setResetPasswordToFalseOnDetach(boolean reset) {
        this.resetPasswordToFalseOnDetach = reset;
        return this;
    }

    @Override
    protected void onDetach() {
        if (this.resetPasswordToFalseOnDetach) {
            // This is set before super.onDetach() so the superclass's detach handling already sees
            // the new flag.
            this.setResetPassword(false);
        }
        super.onDetach();
    }


    public EcoMDCPasswordField(String id, String label, IModel<String> model) {
        super(id, model);
        init(label);
    }

    /**
     * Called from both constructors. The validator behavior is bound to the outer div id, which is
     * derived from the markup id.
     */
    private void init(String label) {
        // The behavior decorates this Form-field during the markup rendering
        // with an ID (useful for ajax components)
        add(new Transformer());

        // Validation behavior bound to the outer div
        add(new EcoWebAjaxTextFieldValidatorBehavior(getOuterDivId()));

        // A null label becomes "", so neither the label model nor the rendered label tag gets
        // null.
        if (label == null) {
            this.label = "";
        } else {
            this.label = label;
        }
        setLabel(Model.of(this.label));
    }

    /**
     * Defines if the dense style should be used
     *
     * @param dense true to use the dense style
     * @return self
     */
    public final EcoMDCPasswordField setDenseStyle(boolean dense) {
        this.dense = dense;
        return this;
    }

    /**
     * Should the textfield be rendered with full width
     */
    public boolean isFullWidth() {
        return fullWidth;
    }

    /**
     * Renders the TextField with full Width
     *
     * @param fullWidth the fullWidth to set
     * @return self
     */
    public final EcoMDCPasswordField setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    /**
     * Showing the Error Text under the textfield
     *
     * @param errorTextPlaceHolder Should an placeholder for error messages used
     * @return self
     */
    public EcoMDCPasswordField showErrorTextPlaceHolder(boolean errorTextPlaceHolder) {
        this.errorTextPlaceHolder = errorTextPlaceHolder;
        return this;
    }

    /**
     * True if the error text placeholder is rendered.
     *
     * @return true if the error text placeholder is rendered.
     */
    public boolean hasErrorTextPlaceHolder() {
        return errorTextPlaceHolder;
    }

    /**
     * True if the dense Style is used for the textfield
     */
    public boolean isDenseStyle() {
        return dense;
    }

    /**
     * @return true if the boxed look is used
     */
    public boolean isBoxed() {
        return boxed;
    }

    /**
     * Enables the boxed look for this TextField
     *
     * @param boxed set to false to disable the boxed look
     * @return self
     */
    public EcoMDCPasswordField setBoxed(boolean boxed) {
        this.boxed = boxed;
        return this;
    }

    /**
     * true if the component should be rendered in the outlined look
     */
    public boolean isOutlined() {
        return outlined;
    }

    /**
     * Enables the outlined look
     *
     * @param outlined true to enable the outlined look
     * @return self
     */
    public EcoMDCPasswordField setOutlined(boolean outlined) {
        this.outlined = outlined;
        return this;
    }

    /**
     * Gets the Outer (div) ID markup ID
     *
     * @return div-id
     */
    public String getOuterDivId() {
        // Example: markup id "pw1" gives "mdc_text_field__pw1", and the wrapping span gets
        // "mdc_text_field__pw1_outer". The transformer, the head script and the validator all
        // depend on this value.
        return "mdc_text_field__" + getMarkupId();
    }

    private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {
        private static final long serialVersionUID = 1L;

        @Override
        public void beforeRender(Component component) {
            {
                String extendedClasses = "";
                if (isFullWidth()) {
                    // Additionally rendering with full width
                    extendedClasses += "mdc-text-field--fullwidth-eco ";
                }
                if (isDenseStyle()) {
                    // Rendering with dense style
                    extendedClasses += "mdc-text-field--dense ";
                }
                if (isBoxed()) {
                    extendedClasses += "mdc-text-field--box ";
                }
                if (isOutlined()) {
                    extendedClasses += "mdc-text-field--outlined ";
                }
                // The span is the ajax region (see getAjaxRegionMarkupId), so ajax repaints
                // replace the whole decoration and not just the input.
                getResponse().write(String.format("<span id=\"%1$s\">", getOuterDivId() + "_outer"));
                getResponse().write(String.format("<div id=\"%1$s\" class=\"mdc-text-field %2$s\" data-mdc-auto-init=\"MDCTextField\">", getOuterDivId(), extendedClasses));
            }
            {
                super.beforeRender(component);
            }
        }

        @Override
        public void afterRender(Component component) {
            // The label's for attribute targets the input's markup id, and its class is built from
            // the component id.
            getResponse().write(String.format("<label id=\"%1$s_label\" for=\"%1$s\" class=\"%2$s_label mdc-floating-label\">%3$s</label>", getMarkupId(), getId(), label));
            if (isOutlined()) {
                getResponse().write("<div class=\"mdc-text-field__outline\"><svg><path class=\"mdc-text-field__outline-path\"/></svg></div><div class=\"mdc-text-field__idle-outline\"></div>");
            }
            getResponse().write("<div class=\"mdc-line-ripple\"></div>");
            // Closes the mdc-text-field div. The helper line sits outside it, and the span is
            // closed last.
            getResponse().write("</div>");
            if (hasErrorTextPlaceHolder()) {
                getResponse().write(String.format("<div class=\"mdc-text-field-helper-line\"><div id=\"%s_helptext\"" +
                        "class=\"mdc-text-field-helper-text mdc-text-field-helper-text--validation-msg mdc-text-field-helper-text--persistent\"></div></div>", getMarkupId()));
            }
            getResponse().write("</span>");
            super.afterRender(component); // streams the tail tag
        }

        @Override
        public String getAjaxRegionMarkupId(Component component) {
            return getOuterDivId() + "_outer";
        }

        @Override
        public CharSequence transform(Component component, CharSequence output) throws Exception {
            // Output is passed through unchanged; the behavior is only used to write markup around
            // the component.
            return output;
        }
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        // On every DOM-ready the MDC text field is created again, with its disabled state taken
        // from isEnabled().
        if (!isEnabled()) {
            response.render(OnDomReadyHeaderItem.forScript("var tfRoot = document.getElementById('" + getOuterDivId() + "'); var tf = new mdc.textField.MDCTextField(tfRoot); tf.disabled = true;"));
        } else {
            response.render(OnDomReadyHeaderItem.forScript("var tfRoot = document.getElementById('" + getOuterDivId() + "'); var tf = new mdc.textField.MDCTextField(tfRoot); tf.disabled = false;"));

        }
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        super.onComponentTag(tag);
        // Adding the text field style class
        tag.append("class", "mdc-text-field__input", " ");
        // Required is synced both ways, so a required attribute from the markup is removed when
        // the field is not required.
        if (isRequired()) {
            tag.put("required", "");
        } else {
            tag.remove("required");
        }
    }

}
