// Stand-in for the archive server's client library: the connection used to list archives before a login.
package de.bririrex.ecodms.ecodmsjavaclient.ecoarchive;

import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoStore;

public class EcoArchiveClient {

	private String error;

	/** Any server and port are accepted: the store is in-process. False only when it cannot be opened. */
	public boolean doConnect(String server, int port) {
		try {
			EcoStore.get();
			error = null;
			return true;
		} catch (RuntimeException e) {
			error = e.getMessage();
			return false;
		}
	}

	public String errorString() {
		return error;
	}

	/**
	 * Empty in this stub, since doConnect opens no connection to a server; the real client ends
	 * its server connection here.
	 */
	public void doDisconnect() {
	}
}
