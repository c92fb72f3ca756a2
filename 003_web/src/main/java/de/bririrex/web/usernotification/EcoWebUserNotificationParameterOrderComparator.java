/*
 * Orders notification parameters by ascending paramNumber; both numbers must be non-null, or
 * compareTo throws NullPointerException.
 */
package de.bririrex.web.usernotification;

import java.util.Comparator;

public class EcoWebUserNotificationParameterOrderComparator implements Comparator<EcoWebUserNotificationParameter> {

	@Override
	public int compare(final EcoWebUserNotificationParameter o1, final EcoWebUserNotificationParameter o2) {
		return o1.getParamNumber().compareTo(o2.getParamNumber());
	}

}
