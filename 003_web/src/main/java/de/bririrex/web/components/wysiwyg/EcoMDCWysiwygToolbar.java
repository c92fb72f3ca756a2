/*
 * Builds the markup side of the editor toolbar: a container with a fixed markup id holding one
 * element per formatting command, each titled with a localized resource string. The container
 * exists only if the constructor's initComponents flag is true or a subclass calls initComponents
 * itself. attachToEditor then writes data-target and data-role attributes onto it, so it needs the
 * container to exist first. The data-role value is what the toolbarSelector option of
 * EcoMDCWysiwygEditor matches.
 */
package de.bririrex.web.components.wysiwyg;

import com.googlecode.wicket.jquery.core.IJQueryWidget;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.WysiwygEditor;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.toolbar.IWysiwygToolbar;

import de.bririrex.web.core.EcoWebPanel;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.Component;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.ResourceModel;

public class EcoMDCWysiwygToolbar extends EcoWebPanel implements IWysiwygToolbar {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until initComponents runs.
	 */
	protected WebMarkupContainer toolbar;

	public EcoMDCWysiwygToolbar(String id, boolean initComponents) {
		this(id, null, initComponents);
	}

	public EcoMDCWysiwygToolbar(String id, IModel<String> model, boolean initComponents) {
		// The model may be null, as it is when the two-argument constructor is used.
		super(id, model);

		if (initComponents) {
			// Called from the constructor, so subclass overrides of initComponents or
			// initToolbarButtons run before that subclass's own fields are initialized.
			initComponents();
		}
	}

	protected void initComponents() {
		this.toolbar = new WebMarkupContainer("toolbar");
		// Fixed markup id, so every instance renders the same id value.
		this.toolbar.setMarkupId("bToolbar");

		// Buttons are added before the container joins the panel; initToolbarButtons needs
		// this.toolbar to be assigned already.
		this.initToolbarButtons();

		this.add(this.toolbar);
	}

	@Override
	public void attachToEditor(Component editor) {

		String editorId;

		// For a WysiwygEditor the target is the inner editor element's id, not the component's own
		// selector.
		if (editor instanceof WysiwygEditor) {
			editorId = "#" + ((WysiwygEditor) editor).getEditorMarkupId();
		} else {
			editorId = IJQueryWidget.JQueryWidget.getSelector(editor);
		}

		this.toolbar.add(AttributeModifier.replace("data-target", editorId));
		// The role strips the leading #: an editor markup id of ed1 gives data-target #ed1 and
		// data-role ed1-toolbar. For other components, every # in the selector is removed.
		this.toolbar.add(AttributeModifier.replace("data-role", String.format("%s-toolbar", editorId.replace("#", ""))));
	}

	protected void initToolbarButtons() {
		// Each id here has to match a wicket:id in the panel markup. The font size dropdown gets a
		// title, while its three size entries are labels with localized text.
		this.toolbar.add(new WebMarkupContainer("fontSize").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.fontSize"))));
		this.toolbar.add(new Label("huge", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.huge")));
		this.toolbar.add(new Label("medium", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.medium")));
		this.toolbar.add(new Label("small", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.small")));
		this.toolbar.add(new WebMarkupContainer("bold")
				.add(AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.bold"))));
		this.toolbar.add(new WebMarkupContainer("italic")
				.add(AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.italic"))));
		this.toolbar.add(new WebMarkupContainer("strikethrough").add(AttributeModifier.replace("title",
				new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.strikethrough"))));
		this.toolbar.add(new WebMarkupContainer("underline").add(AttributeModifier.replace("title",
				new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.underline"))));
		this.toolbar.add(new WebMarkupContainer("bullets").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.bullets"))));
		this.toolbar.add(new WebMarkupContainer("numbers").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.numbers"))));
		this.toolbar.add(new WebMarkupContainer("indent").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.indent"))));
		this.toolbar.add(new WebMarkupContainer("reduceIndent").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.reduceIndent"))));
		this.toolbar.add(new WebMarkupContainer("justifyLeft").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.justifyLeft"))));
		this.toolbar.add(new WebMarkupContainer("justifyCenter").add(AttributeModifier.replace("title",
				new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.justifyCenter"))));
		this.toolbar.add(new WebMarkupContainer("justifyRight").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.justifyRight"))));
		this.toolbar.add(new WebMarkupContainer("justifyFull").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.justifyFull"))));
		this.toolbar.add(new WebMarkupContainer("hyperlink").add(
				AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.hyperlink"))));
		this.toolbar.add(new WebMarkupContainer("removeHyperlink").add(AttributeModifier.replace("title",
				new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.removeHyperlink"))));
		this.toolbar.add(new WebMarkupContainer("undo")
				.add(AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.undo"))));
		this.toolbar.add(new WebMarkupContainer("redo")
				.add(AttributeModifier.replace("title", new ResourceModel("wicket.jquery.ui.wysiwyg.toolbar.redo"))));
	}

	@Override
	public String getUserLocale() {
		// Always null, so no user locale is reported.
		return null;
	}

}
