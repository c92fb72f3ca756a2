/*
 * A unit of work that callers end by committing or rolling back; either step may fail with
 * EcoDataAccessException.
 */
package de.bririrex.core.dataaccess;

import de.bririrex.core.dataaccess.exception.EcoDataAccessException;

public abstract class EcoTransaction {

	public abstract void commit() throws EcoDataAccessException;

	public abstract void rollback() throws EcoDataAccessException;

}
