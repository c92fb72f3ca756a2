/*
 * Declares what a page offers its panels: user identity, an alert snackbar and an optional alert
 * dialog. Default methods show these alerts and render the page's shared resources. Each
 * showAlertSnackbar overload sets the timeout and then shows the label through the target type
 * passed in: WebSocket push, Ajax response or header render. renderMain adds the global
 * stylesheets and scripts by URL.
 */
package de.bririrex.web.core;

import de.bririrex.web.components.EcoMDCDialog;
import de.bririrex.web.components.EcoMDCSnackbarOk;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptReferenceHeaderItem;
import org.apache.wicket.protocol.ws.api.WebSocketRequestHandler;

public interface EcoWebPageInterface extends EcoWebPagePanelInterface {

	public String getUserName();

	public String getUserId();

	public EcoMDCSnackbarOk getAlertSnackbar();

	/**
	 * The default null means there is no dialog; showAlertDialog then does nothing.
	 */
	public default EcoMDCDialog getAlertDialog() {
		return null;
	}

	public default void showAlertSnackbar(String label, Integer timeout, final WebSocketRequestHandler target) {
		// getAlertSnackbar must not return null. The timeout is set before showing. The snackbar
		// escapes the label for its script itself.
		this.getAlertSnackbar().setTimeout(timeout);
		this.getAlertSnackbar().show(label, target);
	}

	/**
	 * getAlertSnackbar is called twice, so it must return the same instance both times for the
	 * timeout to apply to the shown snackbar.
	 */
	public default void showAlertSnackbar(String label, Integer timeout, final AjaxRequestTarget target) {
		this.getAlertSnackbar().setTimeout(timeout);
		this.getAlertSnackbar().show(label, target);
	}

	/**
	 * Used during page rendering, where no request target exists, so the snackbar is shown through
	 * the header response.
	 */
	public default void showAlertSnackbar(String label, Integer timeout, final IHeaderResponse response) {
		this.getAlertSnackbar().setTimeout(timeout);
		this.getAlertSnackbar().show(label, response);
	}

	/**
	 * Shows the alert dialog, if there is one.
	 *
	 * @param label
	 * @param text
	 * @param target
	 */
	public default void showAlertDialog(String label, String text, final AjaxRequestTarget target) {

		if (this.getAlertDialog() != null) {
			// getAlertDialog is called twice, so an implementation must return the same dialog
			// both times.
			this.getAlertDialog().show(label, text, target);
		}
	}

	public default void renderMain(IHeaderResponse response) {
		// ADD ALL THE NEEDED RESOURCES FOR THIS MATERIAL DESIGN PANEL !
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/global.css"));
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/mobile.css"));
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/fonts/roboto/roboto-fontface.css"));
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/mdc/dist/material-components-web.css"));
		response
				.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/fonts/iconfont/material-icons.css"));

		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/jquery-ui/jquery-ui.min.css"));

		// flag-icon-css
		response.render(
				CssReferenceHeaderItem.forUrl("static_webcomponents/css/flag-icon-css/css/flag-icon.min.css"));
		// eco icon plugin
		response.render(CssReferenceHeaderItem.forUrl("static_webcomponents/css/ecoIcons.css"));

		// Moment is loaded before its German locale file, which registers itself on moment;
		// swapping these two would leave the locale unregistered.
		response.render(JavaScriptReferenceHeaderItem
				.forUrl("static_webcomponents/js/datetimepicker/moment/moment.js"));
		response.render(JavaScriptReferenceHeaderItem
				.forUrl("static_webcomponents/js/datetimepicker/moment/locale/de.js"));
		response.render(
				JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/mdc/dist/material-components-web.js"));
		// jQuery UI comes before touch-punch, which patches jQuery UI's mouse handling to respond
		// to touch events.
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/jquery-ui/jquery-ui.min.js"));
		response.render(JavaScriptReferenceHeaderItem
				.forUrl("static_webcomponents/js/jquery.ui.touch-punch.min.js"));
		response.render(JavaScriptReferenceHeaderItem.forUrl("static_webcomponents/js/dragdroptouch.js"));

	}

}
