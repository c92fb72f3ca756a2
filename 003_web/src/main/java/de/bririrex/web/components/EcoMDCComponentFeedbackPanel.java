/*
 * Shows only the feedback messages of one fenced form component and repaints itself by Ajax when
 * that component fires the WEB_BEHAVIOR_BLUR event. Every message gets the same helper-text CSS
 * classes, whatever its level.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanelInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.feedback.FencedFeedbackPanel;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.form.FormComponent;

public class EcoMDCComponentFeedbackPanel extends FencedFeedbackPanel implements EcoWebPanelInterface {
	private static final long serialVersionUID = 1L;

	@Override
	public String getUserLocale() {
		return null;
	}

	private static final String CSS = "static_webcomponents/css/mdccomponentfeedback.css";

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(CssReferenceHeaderItem.forUrl(CSS));
	}

	public EcoMDCComponentFeedbackPanel(String id, FormComponent<?> fence) {
		super(id, fence);
		setOutputMarkupId(true);
		// The placeholder tag lets Ajax find and replace the panel even while it is not visible.
		setOutputMarkupPlaceholderTag(true);
		fence.add(new AjaxFormComponentUpdatingBehavior(WEB_BEHAVIOR_BLUR) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				// Runs the fence's validators on the updated input so the repainted panel lists
				// current messages.
				fence.validate();
				target.add(EcoMDCComponentFeedbackPanel.this);
			}

			@Override
			protected void onError(AjaxRequestTarget target, RuntimeException e) {
				super.onError(target, e);
				// Repainting on failure as well makes the error messages appear under the field.
				target.add(EcoMDCComponentFeedbackPanel.this);
			}
		});
	}
	
	@Override
	protected String getCSSClass(FeedbackMessage message) {
		return "mdc-feedback-message mdc-text-field-helper-text mdc-text-field-helper-text--validation-msg mdc-text-field-helper-text--persistent";
	}

}
