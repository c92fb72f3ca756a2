/*
 * Abstract serializable base holding a notification's text key, parameter list and recipient id.
 * Nothing here assigns them, so a fresh instance returns null from all three getters, and
 * getParamList returns the stored list itself.
 */
package de.bririrex.web.usernotification;

import java.io.Serializable;
import java.util.List;

/**
 * Base of all notifications: the resource key of the text, its parameters and the recipient.
 */
public abstract class EcoWebUserNotification implements Serializable {
	private static final long serialVersionUID = 1L;

	private String textEntry;
	private List<EcoWebUserNotificationParameter> paramList;
	private String toUserId;

	public String getTextEntry() {
		return textEntry;
	}

	public List<EcoWebUserNotificationParameter> getParamList() {
		return paramList;
	}

	public String getToUserId() {
		return toUserId;
	}
}
