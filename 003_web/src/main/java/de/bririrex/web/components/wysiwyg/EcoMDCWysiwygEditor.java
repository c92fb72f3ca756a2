/*
 * Wraps the library's wysiwyg editor as a labelled form component whose value comes from the
 * hidden field holding the editor text. The label goes to the editor here and, in onInitialize, to
 * the hidden field, which also takes the editor's required flag and gets its own feedback panel.
 * When a toolbar is supplied, getOptions points the widget at it through a data-role selector
 * built from the editor markup id, matching the attribute EcoMDCWysiwygToolbar sets in
 * attachToEditor.
 */
package de.bririrex.web.components.wysiwyg;

import com.googlecode.wicket.jquery.core.JQueryBehavior;
import com.googlecode.wicket.jquery.core.Options;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.WysiwygEditor;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.toolbar.IWysiwygToolbar;

import de.bririrex.web.components.EcoMDCComponentFeedbackPanel;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.markup.html.form.HiddenField;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCWysiwygEditor extends WysiwygEditor implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	protected static final String WEB_PANEL_FEEDBACK = "textEditorFeedbackPanel";
	private static final String EDITOR_TEXTAREA = "textarea";

	private IWysiwygToolbar toolbar;
	private String label;

	/**
	 * Constructor
	 *
	 * @param label: the field label
	 * @param model: the {@link IModel} object
	 */
	public EcoMDCWysiwygEditor(String label, final IModel<String> model) {
		this(label, model, null);
	}

	public EcoMDCWysiwygEditor(String label, IModel<String> model, IWysiwygToolbar toolbar) {
		// The component id is fixed, so the enclosing markup has to use this id.
		super("mdcTextEditor", model, toolbar);
		this.toolbar = toolbar;
		this.label = label;
		this.setLabel(Model.of(label));
	}

	@Override
	protected void onInitialize() {
		super.onInitialize();

		this.getTextArea().setLabel(Model.of(label));
		// Copied once, at initialization, from the editor's required flag at that moment.
		this.getTextArea().setRequired(this.isRequired());

		this.add(new EcoMDCComponentFeedbackPanel(WEB_PANEL_FEEDBACK, this.getTextArea()));
	}

	/**
	 * @return the hidden field holding the editor text
	 */
	@SuppressWarnings("unchecked")
	public HiddenField<String> getTextArea() {
		return (HiddenField<String>) this.get(EDITOR_TEXTAREA);
	}

	@Override
	public void convertInput() {
		// The editor's converted value is taken from the hidden field, so the model receives
		// whatever text that field converted.
		this.setConvertedInput(this.getTextArea().getConvertedInput());
	}

	protected JQueryBehavior getWidgetBehavior(String selector) {
		return new EcoMDCWysiwygBehavior(selector, this.getOptions());
	}

	public Options getOptions() {
		Options options = new Options();
		if (this.toolbar != null) {
			// For an editor markup id of ed1 this gives the selector [data-role=ed1-toolbar].
			options.set("toolbarSelector", String.format("[data-role=%s-toolbar]", this.getEditorMarkupId()));
		}

		return options;
	}

	public JQueryBehavior newWidgetBehavior(String selector) {
		// Delegates to getWidgetBehavior, which builds the behavior with the options computed at
		// that call.
		return this.getWidgetBehavior(selector);
	}

}
