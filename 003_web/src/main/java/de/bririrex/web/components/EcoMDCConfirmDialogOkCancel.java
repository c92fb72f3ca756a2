/*
 * Supplies an Ok/Cancel variant of the two-button confirmation dialog by returning fixed ids "ok"
 * and "cancel" and looking up their captions through getString under the same keys.
 */
package de.bririrex.web.components;

/**
 * <h2> Ok/Cancel Dialog</h2>
 * <p>
 * Dialog with with Ok, Cancel Buttons
 */
public class EcoMDCConfirmDialogOkCancel extends EcoMDCConfirmDialogTwoButtons {
	private static final long serialVersionUID = 1L;

	public EcoMDCConfirmDialogOkCancel(String id) {
		// The label and text start empty, and autoClose is switched on by the three-argument
		// constructor.
		this(id, "", "");
	}

	public EcoMDCConfirmDialogOkCancel(String id, String label, String text) {
		this(id, label, text, true);
	}

	public EcoMDCConfirmDialogOkCancel(String id, String label, String text, boolean autoClose) {
		super(id, label, text, autoClose);
	}

	@Override
	protected String getConfirmButtonId() {
		return "ok";
	}

	@Override
	protected String getConfirmButtonText() {
		return getString("ok");
	}

	@Override
	protected String getCancelButtonId() {
		return "cancel";
	}

	@Override
	protected String getCancelButtonText() {
		return getString("cancel");
	}
}
