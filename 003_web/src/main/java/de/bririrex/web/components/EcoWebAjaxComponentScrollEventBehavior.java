/*
 * Adds a browser-side precondition to the inherited scroll Ajax call, so the request is sent only
 * when the helper script reports this component's own scroll bar at the bottom. renderHead puts
 * that helper script on the page, and subclasses implement what the call does.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.attributes.AjaxCallListener;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;

/**
 * Scroll behavior that only calls the server when the scroll bar of its component is at the
 * bottom. The component must scroll itself (CSS overflow-y auto or scroll).
 */
public abstract class EcoWebAjaxComponentScrollEventBehavior extends EcoWebAjaxScrollEventBehaviorBase {

	private static final long serialVersionUID = 1L;

	@Override
	protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
		// Keeps everything the base class set and appends one more listener instead of replacing
		// the list.
		super.updateAjaxAttributes(attributes);
		AjaxCallListener listener = new AjaxCallListener();
		// The markup id is written into the script. If the precondition returns false, Wicket does
		// not send the request, so scrolling above the bottom never reaches the server.
		listener.onPrecondition(String.format("return EcoMDCRepeater.isComponentScrollBarAtBottom('%s');", getComponent().getMarkupId()));
		attributes.getAjaxCallListeners().add(listener);
	}

	@Override
	public void renderHead(Component component, IHeaderResponse response) {
		super.renderHead(component, response);
		// Renders the script reference that the precondition's EcoMDCRepeater call relies on.
		// Wicket renders a reference only once per page, even if several behaviors add it.
		response.render(JavaScriptHeaderItem.forReference(EcoMDCRepeaterUtilReference.get()));
	}
}
