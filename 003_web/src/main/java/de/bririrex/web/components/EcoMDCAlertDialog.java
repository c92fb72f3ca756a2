/*
 * Dialog with a single OK link labelled from the localized "ok" resource; the one-argument form
 * uses an empty label and text.
 */
package de.bririrex.web.components;

import org.apache.wicket.model.Model;

public class EcoMDCAlertDialog extends EcoMDCDialog {
	private static final long serialVersionUID = 1L;

	public EcoMDCAlertDialog(String id) {
		this(id, "", "");
	}

	public EcoMDCAlertDialog(String id, String label, String text) {
		super(id, label, text);

		EcoMDCAjaxLink<String> okButton = new EcoMDCAjaxLink<String>("ok", Model.of(getString("ok")));
		addButton(okButton);
	}
}
