/*
 * Abstract Wicket authenticated session that carries a version string and a patch-level string for
 * each user session, next to the login state it inherits. Subclasses must supply the application
 * name.
 */
package de.bririrex.web.core;

import org.apache.wicket.authroles.authentication.AuthenticatedWebSession;
import org.apache.wicket.request.Request;

public abstract class EcoWebAuthenticationSession extends AuthenticatedWebSession {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are null until a caller sets them; they are plain strings, so they serialize
	 * along with the session.
	 */
	private String currentVersion;
	private String currentPatchLevel;

	public EcoWebAuthenticationSession(Request request) {
		super(request);
	}

	public String getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(String currentVersion) {
		this.currentVersion = currentVersion;
	}

	public String getCurrentPatchLevel() {
		return currentPatchLevel;
	}

	public void setCurrentPatchLevel(String currentPatchLevel) {
		this.currentPatchLevel = currentPatchLevel;
	}

	protected abstract String getApplicationName();
}
