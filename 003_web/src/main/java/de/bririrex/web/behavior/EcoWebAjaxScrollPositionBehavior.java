/*
 * Ajax scroll listener that learns a container's scroll offset through two round trips. A scroll
 * event without a position parameter makes the server append a callback, which sends the
 * container's jQuery scrollTop back as position; the next request stores that value.
 * callbackRunning keeps at most one such callback pending, and the lock on this serializes the
 * flag and position updates.
 */
package de.bririrex.web.behavior;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.request.cycle.RequestCycle;

public class EcoWebAjaxScrollPositionBehavior extends AjaxEventBehavior {
	private static final long serialVersionUID = 1L;

	private Component container;
	private boolean callbackRunning = false;
	private float currentScrollPosition = 0.0f;

	public EcoWebAjaxScrollPositionBehavior(final Component container) {
		super("scroll");
		this.container = container;
	}

	public float getCurrentScrollPosition() {
		return currentScrollPosition;
	}

	@Override
	protected final void onEvent(final AjaxRequestTarget target) {
		synchronized (this) {
			if (RequestCycle.get().getRequest().getRequestParameters().getParameterNames().contains("position")) {
				try {
					currentScrollPosition = Float.parseFloat(RequestCycle.get().getRequest().getRequestParameters().getParameterValue("position").toString());
				}
				catch (Exception e) {
					// A position value that cannot be parsed resets the stored offset to zero.
					currentScrollPosition = 0;
				}
				// Clearing the flag lets the next plain scroll event ask for a fresh position.
				callbackRunning = false;
			}
			else {
				if (!callbackRunning) {
					callbackRunning = true;
					final CharSequence callback = getCallbackFunctionBody(CallbackParameter.resolved("position", String.format("$('#%1$s').scrollTop()", container.getMarkupId()))).toString();
					target.appendJavaScript(callback);
				}
			}
		}
	}
}
