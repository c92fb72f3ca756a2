/*
 * Serializable holder of one select option's two strings, set once in the constructor and never
 * changed afterwards, only read through the getters.
 */
package de.bririrex.web.components;

import java.io.Serializable;

/**
 * Entry of a select: the id is posted, the value is shown (EcoMDCSelect renders the properties
 * "value" and "id").
 */
public class EcoMDCSelectItem implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String value;

	public EcoMDCSelectItem(String id, String value) {
		this.id = id;
		this.value = value;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}
}
