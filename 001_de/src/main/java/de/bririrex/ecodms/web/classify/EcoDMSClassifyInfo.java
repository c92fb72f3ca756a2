/*
 * Empty panel whose only content is the classification info text in its markup.
 */
package de.bririrex.ecodms.web.classify;

import org.apache.wicket.markup.html.panel.Panel;

/**
 * Infotext Klassifizieren
 *
 */
public class EcoDMSClassifyInfo extends Panel {

	private static final long serialVersionUID = 1L;

	public EcoDMSClassifyInfo(String id) {
		super(id);
	}
}
