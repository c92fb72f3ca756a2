/*
 * Builds an abstract form panel that combines an optional label, a toolbar slot and a WYSIWYG
 * editor on one String model. The protected constructor stores its arguments and then runs doInit,
 * which adds the label, the toolbar and the editor in that order, followed by the subclass
 * behaviors. The submitted value comes from the editor: convertInput delegates to it, and setModel
 * hands the new model on. onInitialize, setEditor and doInit cast the editor to
 * EcoMDCWysiwygEditor, so any editor supplied must be one.
 */
package de.bririrex.web.components;

import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.WysiwygEditor;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.toolbar.IWysiwygToolbar;

import de.bririrex.web.components.wysiwyg.EcoMDCWysiwygEditor;
import de.bririrex.web.components.wysiwyg.EcoMDCWysiwygToolbar;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

/**
 * creates a mdc wysiwyg editor that can also be embedded into other panels
 */
public abstract class EcoMDCTextEditor extends FormComponentPanel<String>
        implements EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Rendered as a plain URL stylesheet reference in renderHead.
     */
    private static final String CSS = "static_webcomponents/css/mdctexteditor.css";

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        response.render(CssReferenceHeaderItem.forUrl(CSS));
    }

    /**
     * Holds either a real toolbar or an empty placeholder with the same id, so the markup always
     * finds a child.
     */
    private WebMarkupContainer toolbar = null;
    private WysiwygEditor editor = null;
    private boolean useToolbar;
    private String label;

    public EcoMDCTextEditor(String id, String label, IModel<String> model, boolean useToolbar) {
        this(id, label, model, useToolbar, null, null);
    }

    /**
     * A supplied editor with useToolbar false gets only the empty toolbar placeholder.
     */
    public EcoMDCTextEditor(String id, String label, IModel<String> model, WysiwygEditor editor) {
        this(id, label, model, false, null, editor);
    }

    public EcoMDCTextEditor(String id, String label, IModel<String> model, boolean useToolbar, WysiwygEditor editor) {
        this(id, label, model, useToolbar, null, editor);
    }

    public EcoMDCTextEditor(String id, String label, IModel<String> model, IWysiwygToolbar toolbar) {
        this(id, label, model, true, toolbar, null);
    }

    protected EcoMDCTextEditor(String id, String label, IModel<String> model, boolean useToolbar, IWysiwygToolbar toolbar, WysiwygEditor editor) {
        super(id, model);
        this.useToolbar = useToolbar;
        // The toolbar must be a Panel or null.
        this.toolbar = (Panel) toolbar;
        this.editor = editor;
        this.label = label;
        this.doInit();
    }

    public String getEditorLabel() {
        return this.label;
    }

    /**
     * Sets required on the panel and, for an EcoMDCWysiwygEditor, also on the editor and its inner
     * text area.
     */
    public void setEditorRequired(boolean required) {
        this.setRequired(required);
        if (this.editor != null && this.editor instanceof EcoMDCWysiwygEditor) {
            ((EcoMDCWysiwygEditor) this.editor).setRequired(required);
            ((EcoMDCWysiwygEditor) editor).getTextArea().setRequired(required);
        }
    }

    @Override
    protected void onInitialize() {
        // Copies the required flag again after construction, so a setRequired call made before the
        // panel joins the page reaches the editor.
        super.onInitialize();
        ((EcoMDCWysiwygEditor) this.editor).setRequired(this.isRequired());
    }

    public WysiwygEditor getEditor() {
        return this.editor;
    }

    public FormComponent<?> getEditorTextArea() {
        return (FormComponent<?>) editor.get("textarea");
    }

    @Override
    public FormComponent<String> setModel(IModel<String> model) {
        FormComponent<String> ret = super.setModel(model);
        // Hands the panel's current model to the editor, so both read and write the same value.
        this.editor.setModel(this.getModel());
        return ret;
    }

    @Override
    public void convertInput() {
        // Whatever super.convertInput produced is replaced by the editor's converted input, which
        // the editor computes here first.
        super.convertInput();
        this.editor.convertInput();
        this.setConvertedInput(this.editor.getConvertedInput());
    }

    /**
     * Replaces the existing editor child. Toolbars that are already attached are not re-attached
     * to the new editor.
     */
    public void setEditor(WysiwygEditor editor) {
        this.editor = editor;
        this.editor.setOutputMarkupId(true);
        ((EcoMDCWysiwygEditor) editor).setRequired(this.isRequired());
        super.addOrReplace((Component) editor);
    }

    /**
     * Attaches the new toolbar to whatever editor is current, so when both are replaced, setEditor
     * should come first.
     */
    public void setToolbar(WebMarkupContainer toolbar) {
        this.toolbar = toolbar;
        this.toolbar.setOutputMarkupId(true);
        super.addOrReplace((Component) toolbar);

        if (toolbar instanceof IWysiwygToolbar) {
            ((IWysiwygToolbar) toolbar).attachToEditor(this.getEditor());
        }
    }

    /**
     * The panel's own required check never fails; required state is passed to the editor and its
     * text area instead.
     */
    @Override
    public boolean checkRequired() {
        return true;
    }

    private void doInit() {
        Label lbl = new Label("mdcTextEditorLabel", Model.of(this.label));
        lbl.setOutputMarkupId(true);
        // A null label hides the label component instead of rendering it empty.
        if (this.label == null) {
            lbl.setVisible(false);
        }
        super.add(lbl);

        // There are three cases. With the toolbar on and none given, a default
        // EcoMDCWysiwygToolbar is built. With it on and one given, that toolbar is kept. With it
        // off, any given toolbar is swapped for a plain container.
        if (this.useToolbar) {
            if (this.toolbar == null) {
                this.toolbar = new EcoMDCWysiwygToolbar("mdcTextEditorToolbar", true);
            }
        } else {
            this.toolbar = new WebMarkupContainer("mdcTextEditorToolbar");
        }
        this.toolbar.setOutputMarkupId(true);
        super.add(this.toolbar);

        if (this.editor == null) {
            // The toolbar is passed to a newly built editor only when useToolbar is set; otherwise
            // it gets null.
            this.editor = new EcoMDCWysiwygEditor(this.label, this.getModel(), this.useToolbar ? (IWysiwygToolbar) toolbar : null);
        }
        ((EcoMDCWysiwygEditor) this.editor).setRequired(this.isRequired());
        this.editor.setOutputMarkupId(true);
        super.add(this.editor);

        // A null list adds no behaviors.
        if (this.getBehaviorList() != null) {
            for (Behavior b : this.getBehaviorList()) {
                this.add(b);
            }
        }
    }

    /**
     * Called from the constructor, so the subclass's own field initializers have not run yet when
     * it executes.
     */
    protected abstract List<Behavior> getBehaviorList();
}
