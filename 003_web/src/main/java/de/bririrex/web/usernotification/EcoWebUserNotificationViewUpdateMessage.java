package de.bririrex.web.usernotification;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Container for a view update.
 * 
 * viewUpdateMap contains the session id and the name of the view that need to be updated on that session.
 */
public class EcoWebUserNotificationViewUpdateMessage extends EcoWebUserNotificationMessage {

    private static final long serialVersionUID = 1L;

    private Map<String, Set<String>> viewUpdateMap;
    private List<String> viewListForUser;

    /**
     * Only the view list starts out empty; viewUpdateMap stays null until it is set.
     */
    public EcoWebUserNotificationViewUpdateMessage() {
        setViewListForUser(new ArrayList<String>());
    }

    public EcoWebUserNotificationViewUpdateMessage(final Map<String, Set<String>> view_update_map) {
        // The map is kept by reference, so later changes by the caller show up in this message.
        this.viewUpdateMap = view_update_map;
        setViewListForUser(new ArrayList<String>());
    }

    public Map<String, Set<String>> getViewUpdateMap() {
        return viewUpdateMap;
    }

    public void setViewUpdateMap(Map<String, Set<String>> viewUpdateMap) {
        this.viewUpdateMap = viewUpdateMap;
    }

    public List<String> getViewListForUser() {
        return viewListForUser;
    }

    public void setViewListForUser(List<String> viewListForUser) {
        this.viewListForUser = viewListForUser;
    }

}
