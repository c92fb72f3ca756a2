/*
 * Loading panel for the loading dialog: it shows four animated dots while loading, then an
 * EcoMDCLoadingDialogPanel built from the error state, the success-message flag and both result
 * panels.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.markup.html.basic.Label;

public abstract class EcoMDCLoadingDialogLoadingPanel extends EcoMDCSpinnerDialogLoadingPanel {

	private static final long serialVersionUID = 1L;
	
	public EcoMDCLoadingDialogLoadingPanel(String id) {
		super(id);
	}
	
	@Override
	protected Component getAfterLoadingPanel(String markupId, Component errorPanel, Component successPanel) {
		return new EcoMDCLoadingDialogPanel(markupId, this.errorOccured(), errorPanel, this.showSuccessMessage(), successPanel);
	}
	
	@Override
	public Component getLoadingComponent(String markupId) {
		// Escaping is turned off so that the label renders the spinner markup as elements rather
		// than as text.
		return new Label(markupId, "<div class=\"mdc-loading-dialog-panel-spinner\"><div class=\"mdc-loading-container\"><div class=\"mdc-loading-dot mdc-loading-dot-1\"></div>" 
				+ "<div class=\"mdc-loading-dot mdc-loading-dot-2\"></div>" 
				+ "<div class=\"mdc-loading-dot mdc-loading-dot-3\"></div>"
				+ "<div class=\"mdc-loading-dot mdc-loading-dot-4\"></div></div></div>").setEscapeModelStrings(false);
	}

}
