/*
 * Notification parameter with a locale string; no code here assigns the field, so a fresh instance
 * returns null from getLocale.
 */
package de.bririrex.web.usernotification;

/**
 * Parameter that is only used when the locale of the recipient's page equals getLocale().
 */
public class EcoWebMultiLingualUserNotificationParameter extends EcoWebUserNotificationParameter {
	private static final long serialVersionUID = 1L;

	private String locale;

	public String getLocale() {
		return locale;
	}
}
