/*
 * Alert message pushed over web sockets, carrying the text, a display timeout and the ids of users
 * who should see it.
 */
package de.bririrex.web.usernotification;

import java.util.HashSet;
import java.util.Set;

public class EcoWebUserNotificationAlertMessage extends EcoWebUserNotificationMessage {
	private static final long	serialVersionUID	= 1L;

	/**
	 * Stays 0 until setAlertTimeout is called.
	 */
	private int					alertTimeout;
	private String				message;
	private final Set<String>	userIdSet;

	public EcoWebUserNotificationAlertMessage(final String userId) {
		// The single-user form wraps the id in a new mutable set.
		this.userIdSet = new HashSet<>();
		this.userIdSet.add(userId);
	}

	public EcoWebUserNotificationAlertMessage(final Set<String> userIdSet) {
		// Keeps the caller's set itself, not a copy.
		this.userIdSet = userIdSet;
	}

	public int getAlertTimeout() {
		return this.alertTimeout;
	}

	public void setAlertTimeout(final int alertTimeout) {
		this.alertTimeout = alertTimeout;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public Set<String> getUserIdSet() {
		return this.userIdSet;
	}
}
