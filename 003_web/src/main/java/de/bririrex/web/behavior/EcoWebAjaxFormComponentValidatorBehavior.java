/*
 * Hooks Ajax validation into MDC text fields. A successful update clears the invalid mark and the
 * help text, and a failed one sets them from the component's first feedback message. Subclasses
 * choose the wrapper div by overriding getOuterDivId.
 */
package de.bririrex.web.behavior;

import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.core.util.string.JavaScriptUtils;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.util.string.Strings;

/**
 * Validates the component on each event (default "change") and shows the result the MDC way: on
 * error the outer div gets the class mdc-text-field--invalid and the first feedback message is
 * written into the element "&lt;markupId&gt;_helptext"; on success both are removed again.
 */
public class EcoWebAjaxFormComponentValidatorBehavior extends EcoWebAjaxFormComponentUpdatingBehavior {
	private static final long serialVersionUID = 1L;

	public EcoWebAjaxFormComponentValidatorBehavior() {
		this("change");
	}

	public EcoWebAjaxFormComponentValidatorBehavior(String event) {
		super(event);
	}

	/**
	 * Id of the MDC wrapper div that takes the invalid class.
	 */
	protected String getOuterDivId() {
		// null when the component does not implement EcoWebComponentInterface.
		return getComponent() instanceof EcoWebComponentInterface ? ((EcoWebComponentInterface) getComponent()).getOuterDivId() : null;
	}

	@Override
	protected void onComponentUpdate(AjaxRequestTarget target) {
		// %1$s is the wrapper div id and %2$s the component's markup id, whose _helptext element
		// is emptied.
		target.appendJavaScript(String.format("$('#%1$s').removeClass('mdc-text-field--invalid');$('#%2$s_helptext').html('');",
				getOuterDivId(), getComponent().getMarkupId()));
	}

	@Override
	protected void onError(AjaxRequestTarget target, RuntimeException e) {
		FeedbackMessage message = getFormComponent().getFeedbackMessages().first();
		if (isUpdateAllowed() && message != null) {
			target.appendJavaScript(String.format("$('#%1$s').addClass('mdc-text-field--invalid');$('#%2$s_helptext').html('%3$s');",
					getOuterDivId(), getComponent().getMarkupId(),
					JavaScriptUtils.escapeQuotes(Strings.escapeMarkup(String.valueOf(message.getMessage())))));
		}
		// The parent's error handling runs whether or not script was appended.
		super.onError(target, e);
	}
}
