/*
 * Contract for objects that carry a creation timestamp and creator; the two constants hold those
 * properties' names.
 */
package de.bririrex.core.dataaccess.dao;

import java.sql.Timestamp;

public interface EcoCreatedObjectInterface {

	public static final String CREATIONDATE = "creationDate";
	
	public static final String CREATEDBY = "createdBy";

	public Timestamp getCreationDate();

	public void setCreationDate(Timestamp creationDate);

	public String getCreatedBy();

	public void setCreatedBy(String createdBy);
}
