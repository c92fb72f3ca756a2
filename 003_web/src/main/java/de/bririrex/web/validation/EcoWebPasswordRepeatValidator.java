/*
 * Checks that a repeated password matches another password field's current model value, and adds
 * the "passwordnotmatch" key when it does not. validate first stores the entered value in its own
 * field's model, if one was given. It then compares that value with the other field's model
 * rendered as a string.
 */
package de.bririrex.web.validation;

import de.bririrex.web.components.EcoMDCPasswordField;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebPasswordRepeatValidator extends Behavior implements IValidator<String> {

    private static final long serialVersionUID = 1L;

    private EcoMDCPasswordField otherField;

    private EcoMDCPasswordField me;

    public EcoWebPasswordRepeatValidator(final EcoMDCPasswordField me, final EcoMDCPasswordField other_field) {
        this.otherField = other_field;
        this.me = me;
    }

    @Override
    public void validate(IValidatable<String> validatable) {
        final String passwordToCheck = validatable.getValue();
        // me may be null, in which case only the comparison runs.
        if (this.me != null) {
            this.me.setDefaultModelObject(validatable.getValue());
        }
        // The comparison uses String.equals, so it is exact and case-sensitive.
        if (passwordToCheck == null || !passwordToCheck.equals(this.otherField.getDefaultModelObjectAsString())) {
            error(validatable);
        }
    }

    private void error(IValidatable<String> validatable) {
        final ValidationError error = new ValidationError();
        error.addKey("passwordnotmatch");
        validatable.error(error);
    }
}
