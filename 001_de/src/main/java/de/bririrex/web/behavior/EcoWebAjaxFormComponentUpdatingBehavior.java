/*
 * Runs a subclass's update handler on an Ajax form event only when the component it is attached to
 * is not read-only. onUpdate asks isUpdateAllowed, which checks six known input types, and calls
 * onComponentUpdate only if that check passes.
 */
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

public abstract class EcoWebAjaxFormComponentUpdatingBehavior extends
		AjaxFormComponentUpdatingBehavior {

	private static final long serialVersionUID = 1L;
	
	@Override
	protected void onUpdate(AjaxRequestTarget target) {
		if (isUpdateAllowed()) {
			this.onComponentUpdate(target);
		}
	}
	
	/**
	 * A component of any other type is always allowed; one of the six known types blocks the
	 * update only when its isReadOnly returns true.
	 */
	protected boolean isUpdateAllowed() {
		boolean ret = true;
		Component boundComp = this.getComponent();
		if (boundComp instanceof EcoMDCTextfield &&
			((EcoMDCTextfield)boundComp).isReadOnly()
			){
			ret = false;
		} else if (boundComp instanceof EcoMDCMultiLingualTextField &&
				((EcoMDCMultiLingualTextField)boundComp).isReadOnly()) {
				ret = false;
		} else if (boundComp instanceof EcoMDCSwitch &&
					((EcoMDCSwitch)boundComp).isReadOnly()) {
					ret = false;
		} else if (boundComp instanceof EcoMDCTextArea &&
							((EcoMDCTextArea)boundComp).isReadOnly()) {
							ret = false;
		} else if (boundComp instanceof EcoMDCTextList &&
								((EcoMDCTextList)boundComp).isReadOnly()) {
								ret = false;
		} else if (boundComp instanceof EcoMDCCheckboxButton &&
								((EcoMDCCheckboxButton) boundComp).isReadOnly()) {
								ret = false;
				}


		return ret;
	}
	
	/**
	 * Called from onUpdate only after the read-only check has passed.
	 */
	protected abstract void onComponentUpdate(AjaxRequestTarget target);
	
	/**
	 * The event name is passed unchanged to the base behavior, which listens for that event.
	 */
	public EcoWebAjaxFormComponentUpdatingBehavior(String event) {
		super(event);
	}

}
