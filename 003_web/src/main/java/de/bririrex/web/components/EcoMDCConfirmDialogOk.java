/*
 * Dialog with a single localized ok button whose click runs the dialog's default handling and then
 * the onConfirm hook.
 */
package de.bririrex.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.Model;

public class EcoMDCConfirmDialogOk extends EcoMDCDialog {

	private static final long serialVersionUID = 1L;

	public EcoMDCConfirmDialogOk(String id) {
		this(id, "", "");
	}

	public EcoMDCConfirmDialogOk(String id, String label, String text) {
		super(id, label, text);

		EcoMDCAjaxLink<String> confirmButton = new EcoMDCAjaxLink<String>("ok", Model.of(getString("ok"))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);
				EcoMDCConfirmDialogOk.this.onConfirm();
			}
		};
		addButton(confirmButton,true);
	}

	/**
	 * Hook called after each ok click; empty by default.
	 */
	public void onConfirm() {
	}

}
