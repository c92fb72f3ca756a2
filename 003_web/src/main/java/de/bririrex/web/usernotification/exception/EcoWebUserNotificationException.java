/*
 * Subtype of EcoWebException that adds no state or behaviour beyond a serial version id.
 */
package de.bririrex.web.usernotification.exception;

import de.bririrex.web.exception.EcoWebException;

public class EcoWebUserNotificationException extends EcoWebException {

    private static final long serialVersionUID = 1L;

}
