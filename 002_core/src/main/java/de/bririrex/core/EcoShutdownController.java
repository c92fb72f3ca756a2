/*
 * Holds shutdown and restart flags for a running application, plus a console reader that
 * requestShutdown interrupts. shutdown delegates to the data access controller when one is
 * supplied.
 */
package de.bririrex.core;

import de.bririrex.core.dataaccess.EcoDataAccessController;
import de.bririrex.core.dataaccess.exception.EcoDataAccessException;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public abstract class EcoShutdownController implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isStopping = false;

	private boolean restartRequested = false;

	private transient EcoConsoleInput ci = new EcoConsoleInput();

	/**
	 * ci is transient, so deserialization builds a fresh one. Without this, ci would be null and
	 * requestShutdown would throw.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		ci = new EcoConsoleInput();
	}

	public void requestShutdown() {
		this.isStopping = true;
		// Cancels a pending readLine, so a thread blocked on console input gets null back.
		ci.interrupt();
	}

	public abstract EcoDataAccessController getEcoDataAccessController();

	public void requestRestart() {
		System.out.println(getRestartCommand());
		this.restartRequested = true;
	}
	
	public abstract String getRestartCommand();

	public void shutdown() throws EcoDataAccessException {
		if (getEcoDataAccessController() != null) {
			getEcoDataAccessController().shutdown();
		}
	}

	public boolean isStopping() {
		return isStopping;
	}

	public boolean restartRequested() {
		return restartRequested;
	}

	public EcoConsoleInput getConsoleInput() {
		return ci;
	}
}
