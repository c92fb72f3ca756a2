/*
 * Notification asking pages to refresh views; viewUpdateMap maps each view key to the ids of users
 * whose pages should update that view.
 */
package de.bririrex.web.usernotification;

import java.util.Map;
import java.util.Set;

public class EcoWebUserNotificationViewUpdate extends EcoWebUserNotification {
	private static final long serialVersionUID = 1L;
	
	private Map<String, Set<String>> viewUpdateMap;
	
    public Map<String, Set<String>> getViewUpdateMap() {
		return viewUpdateMap;
	}

	public void setViewUpdateMap(Map<String, Set<String>> viewUpdateMap) {
		this.viewUpdateMap = viewUpdateMap;
	}

	public EcoWebUserNotificationViewUpdate() {
		super();
	}

}
