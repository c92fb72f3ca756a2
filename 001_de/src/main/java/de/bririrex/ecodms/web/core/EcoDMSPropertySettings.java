/*
 * Points the inherited property loading at ecodmsweb.properties, inside src/main/resources under
 * the current working directory.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.web.property.EcoWebPropertySettings;

import java.io.IOException;

import org.apache.wicket.util.file.File;

public class EcoDMSPropertySettings extends EcoWebPropertySettings {

	@Override
	public String getUserDir() {
		try {
			// Example: started in /opt/app, this yields /opt/app/src/main/resources; on an
			// IOException the method returns null.
			return (new File(".")).getCanonicalPath() + "/src/main/resources";
		} catch (IOException e) {
			return null;
		}
	}
	
	@Override
	public String getPropertyFileName() {
		return "ecodmsweb.properties";
	}
	
}
