/*
 * A Wicket label that shows a Material icon name and switches between a blank and a ticked
 * checkbox icon on each Ajax click. The checked state lives in its own field, not in the model;
 * check and uncheck swap the model text, add or remove the checked CSS class through the shared
 * interface, and call modelChanged.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;

public class EcoMDCCheckboxLabel extends Label implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	
	private static final String WEB_ICON_CHECKBOX_OUTLINE_BLANK = "check_box_outline_blank";
	private static final String WEB_ICON_CHECKBOX = "check_box";
	private static final String CSS_CLASS_CHECKED = "mdc-checkbox-label-checked";
	
	private boolean isChecked = false;

	public EcoMDCCheckboxLabel(String id) {
		super(id, Model.of(WEB_ICON_CHECKBOX_OUTLINE_BLANK));
		add(new AjaxEventBehavior("click") {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onEvent(AjaxRequestTarget target) {
				toggle(target);
				// onToggle gets the state after toggling; its default repaints the label so the
				// new icon name is shown.
				onToggle(isChecked, target);
			}
		});
	}

	protected void onToggle(Boolean checked, AjaxRequestTarget target) {
		target.add(this);
	}
	
	public void check(AjaxRequestTarget target) {
		isChecked = true;
		setDefaultModel(Model.of(WEB_ICON_CHECKBOX));
		addCssClass(getMarkupId(), CSS_CLASS_CHECKED, false, target);
		modelChanged();
	}

	public void uncheck(AjaxRequestTarget target) {
		isChecked = false;
		setDefaultModel(Model.of(WEB_ICON_CHECKBOX_OUTLINE_BLANK));
		removeCssClass(getMarkupId(), CSS_CLASS_CHECKED, false, target);
		modelChanged();
	}

	private void toggle(AjaxRequestTarget target) {
		if (isChecked) {
			uncheck(target);
		} else {
			check(target);
		}
	}
	
	@Override
	protected void onComponentTag(ComponentTag tag) {
		// The material-icons class makes the browser draw the text as the icon glyph.
		tag.append("class", "material-icons", " ");
		super.onComponentTag(tag);
	}
	
	public boolean isChecked() {
		return isChecked;
	}

}
