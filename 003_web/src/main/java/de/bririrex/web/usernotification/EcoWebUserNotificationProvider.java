/*
 * Builds notification messages and broadcasts them to every open web socket connection of the
 * application, where each page's behavior keeps only the messages meant for its user. Alert text
 * is resolved from a resource key on the given page, with parameters filtered to the user's locale
 * and ordered by paramNumber. An alert is addressed either to the notification's single target
 * user or to a supplied set of ids, and carries the default timeout; a view update carries the
 * view-to-users map unchanged. The protected factory and text methods are override points for
 * subclasses, and getInstance hands out one shared instance.
 */
package de.bririrex.web.usernotification;

import de.bririrex.web.core.EcoWebPage;
import de.bririrex.web.usernotification.exception.EcoWebUserNotificationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.wicket.authroles.authentication.AuthenticatedWebApplication;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.protocol.ws.WebSocketSettings;
import org.apache.wicket.protocol.ws.api.WebSocketPushBroadcaster;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EcoWebUserNotificationProvider {
	protected static Logger							logger							= LoggerFactory.getLogger(EcoWebUserNotificationProvider.class);

	/**
	 * Lazily created shared instance; getInstance is synchronized, so concurrent first calls
	 * through it create a single instance.
	 */
	protected static EcoWebUserNotificationProvider	provider;

	private static final int						DEFAULT_ALERT_TIMEOUT			= 3000;

	/**
	 * Protected so that subclasses can be created; other callers use getInstance.
	 */
	protected EcoWebUserNotificationProvider() {
	}

	public static synchronized EcoWebUserNotificationProvider getInstance() {
		if (provider == null) {
			provider = new EcoWebUserNotificationProvider();
		}
		return provider;
	}

	public void sendAlert(final EcoWebUserNotificationAlert userNotification, final EcoWebPage webPage,
			final AuthenticatedWebApplication webApp) throws EcoWebUserNotificationException {
		// The text is resolved against webPage before broadcasting, so the page's locale and
		// resources decide the wording.
		String message = getMessage(userNotification, webPage);
		alertUser(userNotification, message, webApp);
	}

	public void sendViewUpdate(final EcoWebUserNotificationViewUpdate userNotification, final EcoWebPage webPage,
			final AuthenticatedWebApplication webApp) throws EcoWebUserNotificationException {
		// webPage is not used here because view updates carry no text.
		userViewUpdate(userNotification, webApp);
	}

	protected void alertUser(final EcoWebUserNotificationAlert userNotification, final String message,
			final AuthenticatedWebApplication webApp) {
		WebSocketSettings webSocketSettings = WebSocketSettings.Holder.get(webApp);
		// A new broadcaster is built for each call on the application's connection registry.
		WebSocketPushBroadcaster broadcaster = new WebSocketPushBroadcaster(webSocketSettings.getConnectionRegistry());
		EcoWebUserNotificationAlertMessage item = getUserNotificationAlertMessage(userNotification, message);
		// broadcastAll reaches every connection, not just the target user's; filtering happens in
		// the receiving page's onPush.
		broadcaster.broadcastAll(webApp, item);
	}

	protected void userViewUpdate(final EcoWebUserNotificationViewUpdate userNotification,
			final AuthenticatedWebApplication webApp) {
		WebSocketSettings webSocketSettings = WebSocketSettings.Holder.get(webApp);
		WebSocketPushBroadcaster broadcaster = new WebSocketPushBroadcaster(webSocketSettings.getConnectionRegistry());
		EcoWebUserNotificationViewUpdateMessage item = getUserNotificationViewUpdateMessage(userNotification);
		broadcaster.broadcastAll(webApp, item);
	}

	protected EcoWebUserNotificationAlertMessage getUserNotificationAlertMessage(
			final EcoWebUserNotificationAlert userNotification, final String message) {
		// Addressed only to the notification's single toUserId.
		EcoWebUserNotificationAlertMessage item = getAlertNotificationInstance(userNotification.getToUserId());

		// The timeout comes from the overridable getDefaultAlertTimeout.
		item.setAlertTimeout(getDefaultAlertTimeout());
		item.setMessage(message);
		return item;
	}

	protected EcoWebUserNotificationViewUpdateMessage getUserNotificationViewUpdateMessage(
			final EcoWebUserNotificationViewUpdate userNotification) {
		EcoWebUserNotificationViewUpdateMessage item = getViewUpdateNotificationInstance(userNotification
				.getViewUpdateMap());
		return item;
	}

	protected int getDefaultAlertTimeout() {
		return DEFAULT_ALERT_TIMEOUT;
	}

	/**
	 * Overload that addresses every id in userIdSet instead of the notification's own target user.
	 */
	public void sendAlert(final EcoWebUserNotificationAlert userNotification, final Set<String> userIdSet,
			final EcoWebPage webPage, final AuthenticatedWebApplication webApp)
			throws EcoWebUserNotificationException {
		String message = getMessage(userNotification, webPage);
		alertUsers(userNotification, userIdSet, message, webApp);
	}

	protected void alertUsers(final EcoWebUserNotificationAlert userNotification, final Set<String> userIdSet,
			final String message, final AuthenticatedWebApplication webApp) {
		WebSocketSettings webSocketSettings = WebSocketSettings.Holder.get(webApp);
		WebSocketPushBroadcaster broadcaster = new WebSocketPushBroadcaster(webSocketSettings.getConnectionRegistry());
		EcoWebUserNotificationAlertMessage item = getUserNotificationAlertMessage(userNotification, userIdSet, message);
		broadcaster.broadcastAll(webApp, item);
	}

	protected EcoWebUserNotificationAlertMessage getUserNotificationAlertMessage(
			final EcoWebUserNotificationAlert userNotification, final Set<String> userIdSet, final String message) {
		EcoWebUserNotificationAlertMessage item = getAlertNotificationInstance(userIdSet);

		item.setAlertTimeout(getDefaultAlertTimeout());
		item.setMessage(message);
		return item;
	}

	protected EcoWebUserNotificationAlertMessage getAlertNotificationInstance(final String userId) {
		return new EcoWebUserNotificationAlertMessage(userId);
	}

	protected EcoWebUserNotificationAlertMessage getAlertNotificationInstance(final Set<String> userIdSet) {
		return new EcoWebUserNotificationAlertMessage(userIdSet);
	}

	protected EcoWebUserNotificationViewUpdateMessage getViewUpdateNotificationInstance(
			final Map<String, Set<String>> viewUpdateMap) {
		return new EcoWebUserNotificationViewUpdateMessage(viewUpdateMap);
	}

	protected String getMessage(final EcoWebUserNotification userNotification, final EcoWebPage webPage) {
		// Returns null when no text entry is set, which yields an alert with a null message.
		return (userNotification.getTextEntry() != null) ? getNotificationText(userNotification.getTextEntry(),
				userNotification.getParamList(), webPage) : null;
	}

	protected String getNotificationText(final String entry, List<EcoWebUserNotificationParameter> paramList,
                                         final EcoWebPage webPage) {
		Object[] params = null;
		// With a null or empty list, params stays null and the entry is resolved without
		// positional arguments.
		if ((paramList != null) && !paramList.isEmpty()) {
			// Filtering builds a new list, so the sort below does not reorder the caller's list.
			paramList = getMultiLingualParams(paramList, webPage);
			Collections.sort(paramList, new EcoWebUserNotificationParameterOrderComparator());
			params = new Object[paramList.size()];
            // Example: parameters numbered 2 with text B and 1 with text A become the array [A,
            // B], filling placeholders {0} and {1}.
            for (int i = 0; i < paramList.size(); i++) {
                params[i] = paramList.get(i).getParam();
			}
		}
		return getStringWithParameters(entry, params, webPage);
	}

	protected List<EcoWebUserNotificationParameter> getMultiLingualParams(final
			List<EcoWebUserNotificationParameter> initialParamList, final EcoWebPage webPage) {
		List<EcoWebUserNotificationParameter> ret = new ArrayList<>();
		// Must be non-null whenever the list holds a multilingual parameter, since equals is
		// called on it.
		String userLocale = webPage.getUserLocale();
		for (EcoWebUserNotificationParameter param : initialParamList) {
			// Plain parameters are always kept; multilingual ones are kept only when their locale
			// equals the user's locale exactly.
			boolean add = true;
			// skip parameters written for another locale
			if ((param instanceof EcoWebMultiLingualUserNotificationParameter) &&
                (!userLocale.equals(((EcoWebMultiLingualUserNotificationParameter) param).getLocale()))) {
                add = false;
            }
            if (add) {
                ret.add(param);
            }
		}
		return ret;
	}

	protected String getStringWithParameters(final String resourceKey, final Object[] parameters,
                                             final EcoWebPage webPage) {
		// The key is looked up in the resources visible to webPage, and the page's default model
		// is available for property substitution in the text.
		StringResourceModel model = new StringResourceModel(resourceKey, webPage, webPage.getDefaultModel());
		model.setParameters(parameters);
		return model.getString();
	}

}
