/*
 * Yes/No variant of the two-button confirmation dialog: the confirm and cancel links get the ids
 * "yes" and "no", and their captions are looked up with getString under the same keys.
 */
package de.bririrex.web.components;

/**
 * <h2> Yes/No Dialog</h2>
 * <p>
 * Dialog with with Yes, No Buttons
 */
public class EcoMDCConfirmDialogYesNo extends EcoMDCConfirmDialogTwoButtons {
	private static final long serialVersionUID = 1L;

	public EcoMDCConfirmDialogYesNo(String id) {
		// The single-id form starts with an empty label and text, with autoClose switched on.
		this(id, "", "", true);
	}

	public EcoMDCConfirmDialogYesNo(String id, String label, String text) {
		this(id, label, text, true);
	}

	public EcoMDCConfirmDialogYesNo(String id, String label, String text, boolean autoClose) {
		super(id, label, text, autoClose);
	}

	@Override
	protected String getConfirmButtonId() {
		return "yes";
	}

	@Override
	protected String getConfirmButtonText() {
		return getString("yes");
	}

	@Override
	protected String getCancelButtonId() {
		return "no";
	}

	@Override
	protected String getCancelButtonText() {
		return getString("no");
	}


}
