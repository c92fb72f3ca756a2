/*
 * Gives the inherited shutdown controller its restart command string and supplies no data access
 * controller.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.core.EcoShutdownController;
import de.bririrex.core.dataaccess.EcoDataAccessController;

public class EcoDMSShutdownController extends EcoShutdownController {

	private static final long serialVersionUID = 1L;

	@Override
	public EcoDataAccessController getEcoDataAccessController() {
		return null;
	}
	
	@Override
	public String getRestartCommand() {
		return "#ECODMSWEBRESTART#";
	}
	
}
