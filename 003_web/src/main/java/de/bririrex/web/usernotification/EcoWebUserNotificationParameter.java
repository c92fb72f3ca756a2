/*
 * Holds one text parameter of a notification together with the position it takes in the resolved
 * message.
 */
package de.bririrex.web.usernotification;

import java.io.Serializable;

public class EcoWebUserNotificationParameter implements Serializable {
	private static final long	serialVersionUID	= 1L;

	private String				id;
	private String				userNotificationId;
	private String				param;
	/**
	 * Sort key used by EcoWebUserNotificationParameterOrderComparator; the parameter with the
	 * lowest number fills the first placeholder.
	 */
	private Integer				paramNumber;

	public String getParam() {
		return this.param;
	}

	public void setParam(final String param) {
		this.param = param;
	}

	public Integer getParamNumber() {
		return this.paramNumber;
	}

	public void setParamNumber(final Integer paramNumber) {
		this.paramNumber = paramNumber;
	}

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public String getUserNotificationId() {
		return this.userNotificationId;
	}

	public void setUserNotificationId(final String userNotificationId) {
		this.userNotificationId = userNotificationId;
	}
}
