/*
 * Lets a page receive pushed notifications over a web socket and decide which of them apply to its
 * user. addWebSocketBehavior installs a behavior on the page, and each pushed
 * EcoWebUserNotificationMessage is checked against page.getUserId(). Alerts addressed to the user
 * show a snackbar and then reach userNotificationAlertCallback; view updates that list the user
 * reach userNotificationViewUpdateCallback. processUpdateMap stores the user's views on the
 * message, and isViewToUpdate reads that stored list, so isViewToUpdate gives a meaningful answer
 * only after the filter has run.
 */
package de.bririrex.web.usernotification;

import de.bririrex.web.core.EcoWebPage;
import de.bririrex.web.core.EcoWebPagePanelInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.wicket.protocol.ws.WebSocketSettings;
import org.apache.wicket.protocol.ws.api.WebSocketBehavior;
import org.apache.wicket.protocol.ws.api.WebSocketRequestHandler;
import org.apache.wicket.protocol.ws.api.message.IWebSocketPushMessage;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Url;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.request.http.WebRequest;

public interface EcoWebUserNotificationInterface extends EcoWebPagePanelInterface {

    default void addWebSocketBehavior(EcoWebPage page) {
        page.add(new WebSocketBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected CharSequence getContextPath(final WebSocketSettings webSocketSettings) {
                // Uses the path of the referring page's URL when the request carries that header,
                // and falls back to the configured context path otherwise.
                Request req = RequestCycle.get().getRequest();
                if (req instanceof WebRequest) {
                    WebRequest wreq = (WebRequest) req;
                    String referer = wreq.getHeader("referrer");
                    if (referer != null) {
                        return Url.parse(referer).getPath();
                    }
                }
                return super.getContextPath(webSocketSettings);
            }

            @Override
            protected void onPush(final WebSocketRequestHandler handler, final IWebSocketPushMessage message) {
                // Messages of other types get only the base handling.
                super.onPush(handler, message);
                if (message instanceof EcoWebUserNotificationMessage) {
                    EcoWebUserNotificationMessage item = (EcoWebUserNotificationMessage) message;

                    String userId = page.getUserId();
                    // Alerts are checked before view updates; a message that fails its user filter
                    // is dropped without any callback.
                    if (item instanceof EcoWebUserNotificationAlertMessage &&
                        sendAlertToUser(userId, (EcoWebUserNotificationAlertMessage) item)) {
                        // The snackbar is shown with the message's own timeout before the hook
                        // runs.
                        page.showAlertSnackbar(((EcoWebUserNotificationAlertMessage) item).getMessage(),
                            ((EcoWebUserNotificationAlertMessage) item).getAlertTimeout(), handler);
                        userNotificationAlertCallback((EcoWebUserNotificationAlertMessage) item, handler);
                    }
                    else
                        if (item instanceof EcoWebUserNotificationViewUpdateMessage &&
                            sendViewUpdateToUser(userId, (EcoWebUserNotificationViewUpdateMessage) item)) {
                            userNotificationViewUpdateCallback((EcoWebUserNotificationViewUpdateMessage) item, handler);
                        }
                }
            }

        });
    }

    default boolean sendAlertToUser(final String userId, final EcoWebUserNotificationAlertMessage userNotification) {
        // Matching is exact membership of the page's user id in the message's id set.
        return userNotification.getUserIdSet().contains(userId);
    }

    /**
     * No-op hooks; implementors override them to react once the user filter has passed.
     */
    default void userNotificationViewUpdateCallback(final EcoWebUserNotificationViewUpdateMessage message,
        final WebSocketRequestHandler handler) {
    }

    default void userNotificationAlertCallback(final EcoWebUserNotificationAlertMessage message,
        final WebSocketRequestHandler handler) {
    }

    default boolean sendViewUpdateToUser(final String userId,
        final EcoWebUserNotificationViewUpdateMessage userNotification) {
        return processUpdateMap(userId, userNotification);
    }

    default boolean processUpdateMap(final String userId,
        final EcoWebUserNotificationViewUpdateMessage userNotification) {
        List<String> viewListForUser = new ArrayList<>();
        // Example: the map {orders=[u1,u2], stock=[u3]} for user u1 gives viewListForUser [orders]
        // and returns true; for u4 the list is empty and false is returned.
        for (String viewToUpdate : userNotification.getViewUpdateMap().keySet()) {
            if (((Set<?>) userNotification.getViewUpdateMap().get(viewToUpdate)).contains(userId)) {
                viewListForUser.add(viewToUpdate);
            }
        }
        // The list is written onto the message even when empty, replacing any earlier value.
        userNotification.setViewListForUser(viewListForUser);
        return !viewListForUser.isEmpty();
    }

    default boolean isViewToUpdate(final String viewToUpdate,
        final EcoWebUserNotificationViewUpdateMessage userNotification) {
        // Depends on the list that processUpdateMap saved for this user.
        return userNotification.getViewListForUser().contains(viewToUpdate);
    }

}
