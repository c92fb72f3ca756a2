/*
 * Takes the wrapper div id as a constructor argument instead of asking the component, so plain
 * text fields need not implement EcoWebComponentInterface.
 */
package de.bririrex.web.behavior;

/**
 * EcoWebAjaxFormComponentValidatorBehavior for text inputs, which pass the id of their MDC
 * wrapper div. They are validated on change and when they lose focus, so a field left empty is
 * checked too.
 */
public class EcoWebAjaxTextFieldValidatorBehavior extends EcoWebAjaxFormComponentValidatorBehavior {
	private static final long serialVersionUID = 1L;

	private final String outerDivId;

	public EcoWebAjaxTextFieldValidatorBehavior(String outerDivId) {
		// The space separates two event names, and both are bound.
		super("change blur");
		this.outerDivId = outerDivId;
	}

	@Override
	protected String getOuterDivId() {
		return outerDivId;
	}
}
