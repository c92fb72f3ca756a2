/*
 * Holds a reference to the Wicket application, read and written through plain accessors; it stays
 * null until set.
 */
package de.bririrex.web.core;

public class EcoWebApplicationController {

	private EcoWebWicketApplication wicketApplication;

	public EcoWebWicketApplication getWicketApplication() {
		return wicketApplication;
	}

	public void setWicketApplication(EcoWebWicketApplication wicketApplication) {
		this.wicketApplication = wicketApplication;
	}
}
