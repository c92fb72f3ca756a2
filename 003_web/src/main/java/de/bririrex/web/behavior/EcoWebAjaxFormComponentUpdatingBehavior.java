package de.bririrex.web.behavior;

import de.bririrex.web.components.EcoMDCCheckboxButton;
import de.bririrex.web.components.EcoMDCMultiLingualTextField;
import de.bririrex.web.components.EcoMDCSwitch;
import de.bririrex.web.components.EcoMDCTextArea;
import de.bririrex.web.components.EcoMDCTextList;
import de.bririrex.web.components.EcoMDCTextfield;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormComponentUpdatingBehavior;

/**
 * This component has been designed to add some preprocessing before changing component's data.
 * Checks EcoMDCTextfield, EcoMDCMultiLingualTextField, EcoMDCSwitch, EcoMDCTextArea, EcoMDCTextList and EcoMDCCheckboxButton
 */
// TODO: specify bound components
public abstract class EcoWebAjaxFormComponentUpdatingBehavior extends AjaxFormComponentUpdatingBehavior {
    private static final long serialVersionUID = 1L;

    @Override
    protected void onUpdate(AjaxRequestTarget target) {
        // The base class has already processed the input before onUpdate runs. This check only
        // decides whether onComponentUpdate is called.
        if (isUpdateAllowed()) {
            onComponentUpdate(target);
        }
    }

    /**
     * Checks if data can be processed or not
     * return true or false
     */
    protected boolean isUpdateAllowed() {
		// This returns true for every other component type, and for the listed types unless they
		// are read-only.
		boolean ret = true;
		Component boundComp = getComponent();
		// don't take in input of read-only components
		if (boundComp instanceof EcoMDCTextfield && ((EcoMDCTextfield) boundComp).isReadOnly()) {
			ret = false;
		} else if (boundComp instanceof EcoMDCMultiLingualTextField
				&& ((EcoMDCMultiLingualTextField) boundComp).isReadOnly()) {
			ret = false;
		} else if (boundComp instanceof EcoMDCSwitch && ((EcoMDCSwitch) boundComp).isReadOnly()) {
			ret = false;
		} else if (boundComp instanceof EcoMDCTextArea && ((EcoMDCTextArea) boundComp).isReadOnly()) {
			ret = false;
		} else if (boundComp instanceof EcoMDCTextList && ((EcoMDCTextList) boundComp).isReadOnly()) {
			ret = false;
		} else if (boundComp instanceof EcoMDCCheckboxButton && ((EcoMDCCheckboxButton) boundComp).isReadOnly()) {
			ret = false;
		}
		return ret;
	}

    /**
     * This method is fired when the data can be processed
     * @param target
     *            the target to gather the ajax-updates
     */
    protected abstract void onComponentUpdate(AjaxRequestTarget target);

    /**
     * event is the DOM event name that triggers the update, e.g. "change".
     */
    public EcoWebAjaxFormComponentUpdatingBehavior(String event) {
        super(event);
    }

}
