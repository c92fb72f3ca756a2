/*
 * Holds two strings fixed by the constructor and read only through getters; it is Serializable
 * with a declared serialVersionUID.
 */
package de.bririrex.web.components;

import java.io.Serializable;

/**
 * Payload of a tree node: the folder id and its display name.
 */
public class EcoMDCNodeData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public EcoMDCNodeData(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
