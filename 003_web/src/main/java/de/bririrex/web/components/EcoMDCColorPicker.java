/*
 * Wraps the client-side Spectrum color picker in a form panel whose String model holds a hex color
 * such as "#1a2b3c". The constructor builds a container with a label and the picker element. It
 * also adds an Ajax behavior that defines a page-global JavaScript function named colorChanged_
 * plus the markup id. renderHead loads Spectrum and emits the init script, and the script's change
 * handler calls that function. The callback stores the new color in the model and passes it to the
 * abstract onColorChanged for subclass handling.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.model.IModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EcoMDCColorPicker extends FormComponentPanel<String> implements EcoWebComponentInterface {

    private static Logger logger = LoggerFactory.getLogger(EcoMDCColorPicker.class); 

    private static final long serialVersionUID = 1L;

    private String label;

    private WebMarkupContainer colorPickerField;

    private WebMarkupContainer colorPickerContainer;

    /**
     * Markup id, without the hash, of the element the picker popup is appended to; null means the
     * panel's own container, which is filled in at the first render.
     */
    private String appendToElement;

    protected abstract void onColorChanged(String newColor, AjaxRequestTarget target);

    /**
     * Accepts "#" followed by six characters that Character.digit reads as hex digits, in either
     * case, e.g. "#1A2b3C"; "#fff" fails the length check and "#12345g" fails the digit check.
     */
    private boolean isValidColor(String colorStr) {
        if (colorStr.length() != 7 || colorStr.charAt(0) != '#') {
            return false;
        }
        for (int i = 1; i < colorStr.length(); i++) {
            if (Character.digit(colorStr.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/spectrum/spectrum.css"));
        response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/spectrum/spectrum.js"));
        response.render(OnDomReadyHeaderItem.forScript(getSpectrumJs()));
    }

    private String getSpectrumJs() {

        StringBuffer jsBuf = new StringBuffer("");

        // The fallback is stored in the field, so later renders reuse it.
        if (appendToElement == null) {
            appendToElement = colorPickerContainer.getMarkupId();
        }

        jsBuf.append(String.format("$('#%s').spectrum({", colorPickerField.getMarkupId()));

        // The script is rebuilt on every head render, so the enabled state is read at render time
        // and a disabled panel gets a disabled picker.
        if (isEnabled() == false) {
            jsBuf.append("disabled: true,");
        }

        jsBuf.append(String.format("appendTo: '#%s',", appendToElement));
        jsBuf.append("showInput: true,");
        jsBuf.append("containerClassName: 'mdc-color-picker-component-container',");
        jsBuf.append("replacerClassName: 'mdc-color-picker-component-replacer',");
        jsBuf.append("preferredFormat: 'hex',");
        jsBuf.append("allowEmpty: false,");
        // Button captions come from the component's localized resources under the keys cancel and
        // ok.
        jsBuf.append(String.format("cancelText: '%s',", getString("cancel")));
        jsBuf.append(String.format("chooseText: '%s',", getString("ok")));
        // colorChanged_<markup id> is the global function defined by this picker's callback behavior.
        jsBuf.append(String.format("change: function(color){colorChanged_%s(color.toHexString());}", getMarkupId()));
        jsBuf.append("});");

        String defaultColor = null;

        // The model value is used only when it passes isValidColor; otherwise getDefaultColor
        // applies, and a subclass that returns null leaves the picker's initial color unset.
        if (getModel() != null && getModelObject() != null && isValidColor(getModelObject())) {
            defaultColor = getModelObject();
        }

        if (defaultColor == null) {
            defaultColor = getDefaultColor();
        }

        if (defaultColor != null) {
            jsBuf.append(String.format("$('#%s').spectrum('set', '%s');", colorPickerField.getMarkupId(), defaultColor));
        }

        // These selectors act on every Spectrum button on the page; once the sp- classes are
        // removed, a later picker's script does not restyle the same buttons again.
        jsBuf.append("$('.sp-cancel').addClass('mdc-button');");
        jsBuf.append("$('.sp-cancel').addClass('mdc-ripple-upgraded');");
        jsBuf.append("$('.sp-cancel').addClass('mdc-color-picker-cancel-button');");
        jsBuf.append("$('.sp-cancel').removeClass('sp-cancel');");

        jsBuf.append("$('.sp-choose').addClass('mdc-button');");
        jsBuf.append("$('.sp-choose').addClass('mdc-ripple-upgraded');");
        jsBuf.append("$('.sp-choose').addClass('mdc-color-picker-ok-button');");
        jsBuf.append("$('.sp-choose').removeClass('sp-choose');");

        return jsBuf.toString();
    }

    /**
     * Fallback color when the model holds no valid color; override it to change the color, or
     * return null to skip setting one.
     */
    protected String getDefaultColor() {
        return "#000000";
    }

    public EcoMDCColorPicker(String id, String label, IModel<String> model, String appendToElement) {
        super(id, model);
        this.label = label;
        this.appendToElement = appendToElement;
        // Child components and the callback are built in the constructor, so they exist before
        // renderHead reads their markup ids.
        initComponents();
    }

    public EcoMDCColorPicker(String id, String label, IModel<String> model) {
        this(id, label, model, null);
    }

    /**
     * No input carries the panel's value; the callback keeps the model current, so a form submit
     * keeps the model's color.
     */
    @Override
    public void convertInput() {
        setConvertedInput(getModelObject());
    }

    private void initComponents() {

        colorPickerContainer = new WebMarkupContainer("colorPickerContainer");
        colorPickerContainer.setOutputMarkupId(true);
        add(colorPickerContainer);

        colorPickerContainer.add(new Label("colorPickerLabel", label));
        colorPickerField = new WebMarkupContainer("colorPicker");
        colorPickerField.setOutputMarkupId(true);
        colorPickerContainer.add(colorPickerField);

        AbstractDefaultAjaxBehavior colorPickerCallback = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            public void renderHead(Component component, IHeaderResponse response) {
                super.renderHead(component, response);
                // The callback takes one explicit parameter named color, which respond reads back.
                String callbackScript = getCallbackFunction(CallbackParameter.explicit("color")).toString();

                // The behavior is bound to this panel, so component.getMarkupId() yields the same
                // function name that the Spectrum change handler calls.
                callbackScript = "colorChanged_" + component.getMarkupId() + "=" + callbackScript + ";";

                response.render(OnDomReadyHeaderItem.forScript(callbackScript));
            }

            @Override
            protected void respond(AjaxRequestTarget target) {

                // The value arrives as the hex string produced on the client and is trimmed before
                // it is stored.
                String newColor = getRequest().getRequestParameters().getParameterValue("color").toString().trim();

                setModelObject(newColor);
                // modelChanged reports the direct model write to Wicket; onColorChanged then runs
                // with the same target, so a subclass can add components to the Ajax response.
                modelChanged();

                onColorChanged(newColor, target);
            }
        };

        add(colorPickerCallback);
    }
}
