/*
 * Plain bean for one role chip: three strings with getters and setters. All are null until set,
 * and nothing is checked on assignment.
 */
package de.bririrex.ecodms.web.filter;

import java.io.Serializable;

/**
 * A role shown as a chip in the user rights filter: role id, display name and Material icon name.
 */
public class EcoDMSUserRight implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
