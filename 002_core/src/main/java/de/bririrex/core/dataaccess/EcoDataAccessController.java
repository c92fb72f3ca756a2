/*
 * Declares the abstract contract a storage backend fulfils: supplying an encryption key, shutting
 * down, opening transactions, storing and reading a component version, and an after-transaction
 * hook, each able to throw EcoDataAccessException.
 */
package de.bririrex.core.dataaccess;

import de.bririrex.core.dataaccess.exception.EcoDataAccessException;

public abstract class EcoDataAccessController {

	public abstract String getEncryptionKey() throws EcoDataAccessException;

	public abstract boolean shutdown() throws EcoDataAccessException;

	public abstract EcoTransaction beginTransaction() throws EcoDataAccessException;

	public abstract boolean updateVersion(String componentVersion) throws EcoDataAccessException;

	public abstract String readCurrentVersion() throws EcoDataAccessException;

	public abstract boolean afterTransaction() throws EcoDataAccessException;
}
