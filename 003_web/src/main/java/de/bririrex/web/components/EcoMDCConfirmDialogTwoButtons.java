/*
 * Builds a confirmation dialog with one confirm link and one cancel link, whose ids and captions
 * come from four abstract hooks. The hooks are called while the dialog is being constructed,
 * before any subclass constructor body runs, so implementations must return their values without
 * relying on subclass fields. A confirm click reaches onConfirm only when the dialog reports no
 * errors, while a cancel click always reaches onCancel.
 */
package de.bririrex.web.components;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.model.Model;

/**
 * <h2> Confirmation Dialog</h2>
 * <p>
 * Dialog with with 2 Buttons
 */
public abstract class EcoMDCConfirmDialogTwoButtons extends EcoMDCDialog {
	private static final long serialVersionUID = 1L;

	private EcoMDCAjaxLink<String> confirmButton = new EcoMDCAjaxLink<String>(getConfirmButtonId(), Model.of(getConfirmButtonText())) {
		private static final long serialVersionUID = 1L;

		@Override
		public void onClick(AjaxRequestTarget target) {
			if (!EcoMDCConfirmDialogTwoButtons.this.hasErrors()) {
				super.onClick(target);
				EcoMDCConfirmDialogTwoButtons.this.onConfirm(target);
			}
		}
	};

	private EcoMDCAjaxLink<String> cancelButton;

	public EcoMDCConfirmDialogTwoButtons(String id) {
		this(id, "", "", true);
	}

	public EcoMDCConfirmDialogTwoButtons(String id, String label, String text, boolean autoClose) {
		super(id, label, text);

		// autoClose decides whether the confirm link is added through addButton or
		// addButtonNoOnClick, while the cancel link always goes through addButton.
		if (autoClose) {
			addButton(confirmButton, true);
		} else {
			addButtonNoOnClick(confirmButton, true);
		}

		cancelButton = new EcoMDCAjaxLink<String>(getCancelButtonId(), Model.of(getCancelButtonText())) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				super.onClick(target);

				EcoMDCConfirmDialogTwoButtons.this.onCancel(target);
			};
		};
		addButton(cancelButton);
	}

	protected abstract String getConfirmButtonId();

	protected abstract String getConfirmButtonText();

	protected abstract String getCancelButtonId();

	protected abstract String getCancelButtonText();
}
