/*
 * Installs the ecoDMS bootstrap settings into the inherited bootstrap once, when the class is
 * loaded.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.core.EcoBootstrap;

public class EcoDMSBootstrap extends EcoBootstrap {

	static {
		setBootstrapSettings(new EcoDMSBootstrapSettings());
	}

}
