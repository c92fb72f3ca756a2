/*
 * Common base for pushed notification messages; onPush handles only its subclasses and ignores
 * other push messages.
 */
package de.bririrex.web.usernotification;

import java.io.Serializable;

import org.apache.wicket.protocol.ws.api.message.IWebSocketPushMessage;

public abstract class EcoWebUserNotificationMessage implements IWebSocketPushMessage, Serializable {
	private static final long	serialVersionUID	= 1L;

}
