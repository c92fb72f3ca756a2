/*
 * Result panel for the loading dialog; it passes the error flag, error panel, success-message flag
 * and success panel unchanged to its parent.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;

public class EcoMDCLoadingDialogPanel extends EcoMDCSpinnerDialogPanel {

	private static final long serialVersionUID = 1L;

	public EcoMDCLoadingDialogPanel(String id, boolean errorOccured, Component errorPanel, boolean showSucessMessage, Component successPanel) {
		super(id, errorOccured, errorPanel, showSucessMessage, successPanel);
	}

}
