/*
 * Attaches the jQuery wysiwyg plugin to the elements matched by a selector and registers the
 * stylesheets and scripts it needs. The constructor calls initReferences, which adds, in order:
 * the optional references from the library settings, then the two editor references from the
 * overridable getters, then the optional dropdown and hotkey scripts. Settings entries that are
 * null are skipped.
 */
package de.bririrex.web.components.wysiwyg;

import com.googlecode.wicket.jquery.core.JQueryBehavior;
import com.googlecode.wicket.jquery.core.Options;
import com.googlecode.wicket.jquery.ui.plugins.wysiwyg.settings.WysiwygLibrarySettings;

import org.apache.wicket.request.resource.ResourceReference;

public class EcoMDCWysiwygBehavior extends JQueryBehavior {

	private static final long serialVersionUID = 1L;

	public EcoMDCWysiwygBehavior(String selector) {
		this(selector, new Options());
	}

	public EcoMDCWysiwygBehavior(String selector, Options options) {
		super(selector, "wysiwyg", options);

		// Runs during construction, so a subclass override of either getter executes before that
		// subclass's own fields are initialized.
		this.initReferences();
	}

	/**
	 * Overriding this swaps the stylesheet while leaving the settings-based references unchanged.
	 */
	protected ResourceReference getEditorCssReference() {
		return EcoMDCBootstrapWysiwygCssReference.get();
	}

	protected ResourceReference getEditorJavaScriptReference() {
		return WysiwygLibrarySettings.get().getBootstrapWysiwygJavaScriptReference();
	}

	protected void initReferences() {
		WysiwygLibrarySettings settings = WysiwygLibrarySettings.get();

		// settings' references
		if (settings.getEditorStyleSheetReference() != null) {
			this.add(settings.getEditorStyleSheetReference());
		}

		if (settings.getEditorJavaScriptResourceReference() != null) {
			this.add(settings.getEditorJavaScriptResourceReference());
		}

		// references
		this.add(this.getEditorCssReference());
		this.add(this.getEditorJavaScriptReference());

		// dropdowns and keyboard bindings
		if (settings.getBootstrapDropDownJavaScriptReference() != null) {
			this.add(settings.getBootstrapDropDownJavaScriptReference());
		}

		if (settings.getJQueryHotKeysJavaScriptReference() != null) {
			this.add(settings.getJQueryHotKeysJavaScriptReference());
		}
	}
}
