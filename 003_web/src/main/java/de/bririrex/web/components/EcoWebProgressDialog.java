/*
 * Dialog that shows progress in an EcoWebProgressDialogPanel, with an OK button driven by an
 * EcoProgressController. While the controller is not finished the button is hidden. Once it
 * finishes, the button is shown unless it finished without an exception and
 * showOkButtonAfterSuccess is false. Clicking OK runs the subclass callback first and then resets
 * the panel's progress data. Subclasses supply that callback, isProgressStarted and
 * progressFinishedCallback.
 */
package de.bririrex.web.components;

import de.bririrex.core.support.EcoProgressController;
import de.bririrex.web.core.EcoWebComponentInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.core.request.handler.IPartialPageRequestHandler;
import org.apache.wicket.model.Model;

public abstract class EcoWebProgressDialog extends EcoMDCDialog implements EcoWebComponentInterface {

	private static final long serialVersionUID = 1L;
	private EcoMDCAjaxLink<String> progressOkButton;
	private EcoProgressController progressController;
	private boolean showOkButtonAfterSuccess;

	public EcoWebProgressDialog(String id, String label, Integer timerInterval,
			boolean showMightTakeAWhile, boolean showOkButtonAfterSuccess, boolean addTimer,
			EcoProgressController progressController) {
		super(id, label, new EcoWebProgressDialogPanel(timerInterval, addTimer, showMightTakeAWhile));
		this.progressController = progressController;
		this.showOkButtonAfterSuccess = showOkButtonAfterSuccess;

		progressOkButton = new EcoMDCAjaxLink<String>("ok", Model.of(getString("ok"))) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				progressOkButtonCallback(target);
				getDialogPanel().resetProgressData(target);
			}
		};
		progressOkButton.setOutputMarkupId(true);
		// The placeholder tag keeps the hidden button in the DOM so an Ajax update can show it
		// again.
		progressOkButton.setOutputMarkupPlaceholderTag(true);
		addButton(progressOkButton);
	}

	public EcoProgressController getProgressController() {
		return progressController;
	}

	protected abstract void progressOkButtonCallback(AjaxRequestTarget target);

	public void startTimer(IPartialPageRequestHandler target) {
		getDialogPanel().startTimer(target);
	}

	public AjaxLink<String> getProgressOkButton() {
		return progressOkButton;
	}

	/**
	 * Replaces only the reference used by this class's own methods.
	 */
	public void setProgressOkButton(EcoMDCAjaxLink<String> progressOkButton) {
		this.progressOkButton = progressOkButton;
	}

	protected EcoWebProgressDialogPanel getDialogPanel() {
		// The cast relies on the panel type handed to super in the constructor.
		return (EcoWebProgressDialogPanel) getTextPanel();
	}

	public void updateProgressDialogOkButton(AjaxRequestTarget target) {
		// Finished with an exception: shown. Finished cleanly with the flag false: setVisible is
		// not called, so the button keeps its current state. Not finished: hidden. The button is
		// re-rendered in every case.
		if (progressController.isFinished()) {
			boolean setVisible = true;
			if (progressController.exceptionOccured()) {
				// do nothing
			} else {
				if (!showOkButtonAfterSuccess) {
					setVisible = false;
				}
			}
			if (setVisible) {
				progressOkButton.setVisible(true);
			}
		} else {
			if (progressOkButton.isVisible()) {
				progressOkButton.setVisible(false);
			}
		}
		target.add(progressOkButton);
	}

	public abstract boolean isProgressStarted();

	public abstract void progressFinishedCallback(AjaxRequestTarget target);

	public void addTimer() {
		getDialogPanel().addTimer();
	}
}
