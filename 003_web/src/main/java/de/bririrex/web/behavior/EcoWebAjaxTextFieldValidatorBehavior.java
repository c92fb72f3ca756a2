package de.bririrex.web.behavior;

/**
 * EcoWebAjaxFormComponentValidatorBehavior for text inputs, which pass the id of their MDC
 * wrapper div.
 */
public class EcoWebAjaxTextFieldValidatorBehavior extends EcoWebAjaxFormComponentValidatorBehavior {
	private static final long serialVersionUID = 1L;

	private final String outerDivId;

	public EcoWebAjaxTextFieldValidatorBehavior(String outerDivId) {
		super();
		this.outerDivId = outerDivId;
	}

	@Override
	protected String getOuterDivId() {
		return outerDivId;
	}
}
