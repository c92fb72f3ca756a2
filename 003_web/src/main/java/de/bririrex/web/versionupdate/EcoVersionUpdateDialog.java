/*
 * Shows the progress of a version update in a dialog built on the shared progress dialog. It is
 * constructed with a fixed id, an empty title that is then replaced, a 500 interval and the update
 * controller. It is abstract, so a concrete subclass must be created.
 */
package de.bririrex.web.versionupdate;

import de.bririrex.core.versionupdate.EcoVersionUpdateController;
import de.bririrex.web.components.EcoWebProgressDialog;
import de.bririrex.web.core.EcoWebPagePanelInterface;

import org.apache.wicket.ajax.AjaxRequestTarget;

public abstract class EcoVersionUpdateDialog extends EcoWebProgressDialog implements EcoWebPagePanelInterface {
    private static final long serialVersionUID = 1L;

    private static final String ID = "versionUpdateDialog";
    private static final String PROP_VERSION_UPDATE_LABEL = "progressTitle";
    private static final Integer TIMER_INTERVAL = 500;

    public EcoVersionUpdateDialog(EcoVersionUpdateController versionUpdateController) {
        super(ID, "", TIMER_INTERVAL, true, true, false, versionUpdateController);
        // The empty title passed to super is replaced here by the localized text for the
        // progressTitle resource key.
        this.setLabel(getString(PROP_VERSION_UPDATE_LABEL));
    }

    @Override
    public boolean isProgressStarted() {
        // Returns true unconditionally, regardless of the controller's state.
        return true;
    }

    @Override
    public void progressFinishedCallback(AjaxRequestTarget target) {
        // nothing
    }
}
