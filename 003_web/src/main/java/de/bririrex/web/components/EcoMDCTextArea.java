/*
 * Renders a Wicket textarea inside Material Components text-field markup. A Transformer behavior
 * writes an outer div before the tag, and a notched outline, optional floating label and helper
 * line after it. onComponentTag turns the tag into a textarea carrying the input class and
 * optional readonly, required, rows and cols. The outer div id comes from the markup id and is
 * shared by the validator behavior, the Ajax region id and the head script that builds an
 * MDCTextField on DOM ready. The fluent setters take effect on the next render, but the
 * clear-button flag must be set before onInitialize so the Ajax callback exists.
 */
package de.bririrex.web.components;

import de.bririrex.web.behavior.EcoWebAjaxTextFieldValidatorBehavior;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.form.TextArea;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCTextArea<T> extends TextArea<T> implements EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;
    /**
     * Set only by init, which turns null into "", so the Transformer can call isEmpty on it; an
     * empty label selects the no-label styling.
     */
    private String label = null;
    private boolean dense = false;
    /**
     * When true, an empty helper-text line is written below the field.
     */
    private boolean errorTextPlaceHolder = true;
    /**
     * Created only in onInitialize and only when clearButton is set; the Transformer embeds its
     * callback script in the clear icon's onclick.
     */
    private AbstractDefaultAjaxBehavior clearCallListener;
    private boolean readOnly = false;
    private boolean fullWidth = false;
    /**
     * Zero (the default) means no rows or cols attribute is written; only the five-argument
     * constructor sets these.
     */
    private int rows = 0;
    private int cols = 0;

    private boolean clearButton;

    public EcoMDCTextArea(String id, String label) {
        super(id);
        init(label);
    }

    public EcoMDCTextArea(String id, String label, IModel<T> model) {
        super(id, model);
        init(label);
    }

    public EcoMDCTextArea(String id, String label, IModel<T> model, int rows, int cols) {
        super(id, model);
        init(label);
        this.rows = rows;
        this.cols = cols;
    }

    @Override
    protected void onInitialize() {
        // The listener is added before super.onInitialize. setHasClearButton therefore has to be
        // called after construction (init resets the flag) but before the component is
        // initialized.
        if (this.clearButton)
            this.addClearCallListerner();
        super.onInitialize();
    }

    private void addClearCallListerner() {
        this.clearCallListener = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void respond(final AjaxRequestTarget target) {
                clearClicked(target);
            }
        };
        add(new Behavior[]{this.clearCallListener});
    }

    /**
     * Drops the raw posted input and nulls the model, then repaints. Because the Transformer
     * supplies the Ajax region id, the whole outer div is replaced, not only the textarea.
     */
    public void clearClicked(AjaxRequestTarget target) {
        clearInput();
        setModelObject(null);
        target.add(this);
    }

    public EcoMDCTextArea<T> setHasClearButton(boolean clearButton) {
        this.clearButton = clearButton;
        return this;
    }

    private void init(String label) {
        // The validator behavior is given the outer div id, the same id the Transformer writes.
        add(new Behavior[]{new Transformer()});
        add(new Behavior[]{new EcoWebAjaxTextFieldValidatorBehavior(this.getOuterDivId())});
        if (label == null) {
            this.label = "";
        } else {
            this.label = label;
        }
        // Passes the normalized label as the component label, so validation messages name the
        // field by this text.
        setLabel((IModel) Model.of(this.label));
        // Clears any earlier flag; constructors run init last, so a clear button can only be
        // enabled afterwards through setHasClearButton.
        this.clearButton = false;
    }

    public EcoMDCTextArea<T> showErrorTextPlaceHolder(boolean errorTextPlaceHolder) {
        this.errorTextPlaceHolder = errorTextPlaceHolder;
        return this;
    }

    public boolean hasErrorTextPlaceHolder() {
        return errorTextPlaceHolder;
    }

    public EcoMDCTextArea<T> setReadOnly(boolean readonly) {
        this.readOnly = readonly;
        return this;
    }

    public EcoMDCTextArea<T> setFullWidth(boolean fullWidth) {
        this.fullWidth = fullWidth;
        return this;
    }

    public boolean isFullWidth() {
        return this.fullWidth;
    }

    public boolean isReadOnly() {
        return this.readOnly;
    }

    public final EcoMDCTextArea<T> setDenseStyle(boolean dense) {
        this.dense = dense;
        return this;
    }

    public boolean isDenseStyle() {
        return this.dense;
    }

    /**
     * The outer div is written before super.beforeRender switches to a buffered response.
     * Everything after that goes into the buffer, which super.afterRender passes through transform
     * and writes out. Since transform returns the buffer unchanged, the order is outer div, clear
     * icon, textarea, outline, closing div and helper line.
     */
    private class Transformer
            extends AbstractTransformerBehavior
            implements IAjaxRegionMarkupIdProvider
    {

        private static final long serialVersionUID = 1L;

        @Override
        public void beforeRender(Component component) {
            // For example, full width plus dense with a non-empty label gives
            // "mdc-text-field--fullwidth mdc-text-field--dense ".
            String extendedClasses = "";
            if (isFullWidth()) {
                extendedClasses += "mdc-text-field--fullwidth ";
            }
            if (isDenseStyle()) {
                extendedClasses += "mdc-text-field--dense ";
            }
            if (label.isEmpty()) {
                extendedClasses += "mdc-text-field--no-label ";
            }
            getResponse().write(String.format("<div id=\"%1$s\" class=\"mdc-text-field mdc-text-field--textarea %2$s\">",
                    getOuterDivId(),
                    extendedClasses));

            super.beforeRender(component);

            // Clicking the icon runs the listener's Ajax callback, whose respond method calls
            // clearClicked.
            if (clearButton) {
                getResponse().write(String.format("<i style=\"position: absolute; right: 12px; bottom: 12px;\" id=\"clear_%1$s\" style=\"display:none;\" class=\"material-icons mdc-text-field__icon noselect\" tabindex=\"0\" onclick='%2$s'>clear</i>",
                        getOuterDivId(),
                        clearCallListener.getCallbackScript()));
            }
        }

        @Override
        public void afterRender(Component component) {

            // The label's for attribute points at the textarea markup id, while its own id is
            // built from the component id.
            if (!label.isEmpty()) {
                getResponse().write(
                        String.format("<div class=\"mdc-notched-outline\"><div class=\"mdc-notched-outline__leading\"></div><div class=\"mdc-notched-outline__notch\"><label id=\"%1$s_label\" for=\"%2$s\" class=\"mdc-floating-label\">%3$s</label></div><div class=\"mdc-notched-outline__trailing\"></div></div>",
                                getId(),
                                getMarkupId(),
                                label));
            } else {
                getResponse().write(
                        String.format("<div class=\"mdc-notched-outline\"><div class=\"mdc-notched-outline__leading\"></div><div class=\"mdc-notched-outline__notch\"></div><div class=\"mdc-notched-outline__trailing\"></div></div>"));
            }

            // Closes the outer div opened in beforeRender.
            getResponse().write("</div>");

            // The paragraph holds only a line break and gets an id of the component id plus
            // "_helptext".
            if (hasErrorTextPlaceHolder()) {
                getResponse().write(String.format("<div class=\"mdc-text-field-helper-line\"><p id=\"%s_helptext\""
                                + "class=\"mdc-text-field-helper-text mdc-text-field-helper-text--persistent\"><br/></p></div>",
                        getId()));
            }

            super.afterRender(component);
        }

        /**
         * Makes Ajax updates replace the wrapper div rather than the bare textarea.
         */
        @Override
        public String getAjaxRegionMarkupId(Component component) {
            return getOuterDivId();
        }

        @Override
        public CharSequence transform(Component component, CharSequence output) throws Exception {
            return output;
        }
    }

    /**
     * For example, markup id "notes1" gives "mdc_text_field__notes1".
     */
    public String getOuterDivId() {
        return "mdc_text_field__" + getMarkupId();
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        // Every render builds a new MDCTextField on the outer div, with its disabled state taken
        // from isEnabled.
        if (!isEnabled()) {
            response.render(OnDomReadyHeaderItem.forScript("var tfRoot = document.querySelector('#" + getOuterDivId() + "'); var tf = new mdc.textField.MDCTextField(tfRoot); tf.disabled = true;"));
        } else {
            response.render(OnDomReadyHeaderItem.forScript("var tfRoot = document.querySelector('#" + getOuterDivId() + "'); var tf = new mdc.textField.MDCTextField(tfRoot); tf.disabled = false;"));
        }
        // The markup's autofocus attribute is turned into a jQuery focus call, because
        // onComponentTag strips the attribute from the tag.
        if (getMarkupAttributes().containsKey("autofocus")) {
            response.render(OnDomReadyHeaderItem.forScript("$('#" + getMarkupId() + "').focus();"));
        }
    }

    /**
     * {@inheritDoc}
     *
     * @see TextArea#onComponentTag(ComponentTag)
     */
    @Override
    protected void onComponentTag(final ComponentTag tag) {
        // Forces the textarea element whatever tag the markup uses.
        tag.setName("textarea");
        super.onComponentTag(tag);
        // Removed after super.onComponentTag has copied the markup attributes; the head script in
        // renderHead does the focusing instead.
        if (tag.getAttribute("autofocus") != null) {
            tag.remove("autofocus");
        }
        tag.append("class", "mdc-text-field__input", " ");

        // readonly and required are written as valueless attributes.
        if (isReadOnly()) {
            tag.put("readonly", "");
        }
        if (isRequired()) {
            tag.put("required", "");
        }
        // Only positive counts are written, so 0 or negative leaves the browser default.
        if (rows > 0) {
            tag.put("rows", rows);
        }
        if (cols > 0) {
            tag.put("cols", cols);
        }
    }
}
