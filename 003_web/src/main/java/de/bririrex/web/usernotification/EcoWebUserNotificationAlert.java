/*
 * Alert notification type with no state beyond its EcoWebUserNotification base.
 */
package de.bririrex.web.usernotification;

public class EcoWebUserNotificationAlert extends EcoWebUserNotification {
	private static final long			serialVersionUID	= 1L;

	public EcoWebUserNotificationAlert() {
		super();
	}
}
