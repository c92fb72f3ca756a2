/*
 * Drives startup through a static EcoBootstrapSettings, which setBootstrapSettings must supply
 * before main: initData, startApplication, then afterStartApplication, with any exception logged
 * and handled.
 */
package de.bririrex.core;

public abstract class EcoBootstrap {

	private static EcoBootstrapSettings settings;

	public static void setBootstrapSettings(EcoBootstrapSettings bootstrapSettings) {
		settings = bootstrapSettings;
	}

	public static void main(String[] args) {
		try {
			settings.initData();
			settings.startApplication();
			settings.afterStartApplication();
		} catch (Exception ex) {
			settings.getBootstrapLogger().error(ex.getMessage(), ex);
			settings.handleStartupException();
		} finally {
			// Runs after success and after failure alike.
			settings.handleApplicationExit();
		}
	}
}
