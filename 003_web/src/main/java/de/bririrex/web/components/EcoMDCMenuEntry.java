package de.bririrex.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.panel.Panel;

public abstract class EcoMDCMenuEntry extends Panel {

	/**
	 * The special panel for handling a this as menu item.
	 */
	private static final long serialVersionUID = 1L;

	public EcoMDCMenuEntry(String id) {
		super(id);
	}

	/**
	 * Overwrite this method in the concrete implementation
	 * 
	 * @param target the current AjaxRequestTarget
	 */
	public abstract void onClick(AjaxRequestTarget target);

}
