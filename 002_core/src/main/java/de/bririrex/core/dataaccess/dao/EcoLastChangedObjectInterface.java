/*
 * Contract for objects that carry a last-change timestamp and author;
 * EcoPersistedObject.lastChangedEqual compares exactly these two values between objects.
 */
package de.bririrex.core.dataaccess.dao;

import java.sql.Timestamp;

public interface EcoLastChangedObjectInterface {

	public static final String LASTCHANGEDDATE = "lastChangedDate";
	
	public static final String LASTCHANGEDBY = "lastChangedBy";
	
	public Timestamp getLastChangedDate();

	public void setLastChangedDate(Timestamp lastChangedDate);

	public String getLastChangedBy();

	public void setLastChangedBy(String lastChangedBy);

}
