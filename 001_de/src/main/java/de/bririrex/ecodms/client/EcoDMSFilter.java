/*
 * Holds a saved search as a serializable value. The id and name are fixed at construction. Entries
 * and roles build up through addFilter and addRole. The getters return the live lists, so changes
 * a caller makes to them show up in this object.
 */
package de.bririrex.ecodms.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A saved extended search: numeric id, name, its entries and the roles it is shared with.
 */
public class EcoDMSFilter implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private List<EcoDMSFilterEntry> filterEntries = new ArrayList<EcoDMSFilterEntry>();
	private List<String> roles = new ArrayList<String>();

	public EcoDMSFilter(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void addFilter(EcoDMSFilterEntry entry) {
		filterEntries.add(entry);
	}

	public List<EcoDMSFilterEntry> getFilterEntries() {
		return filterEntries;
	}

	/**
	 * Appends every role in the given list after the existing ones; duplicates are kept, and a
	 * null list throws.
	 */
	public void addRole(List<String> roles) {
		this.roles.addAll(roles);
	}

	public List<String> getRoles() {
		return roles;
	}
}
