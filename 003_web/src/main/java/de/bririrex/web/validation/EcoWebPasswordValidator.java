/*
 * Checks an entered password against a stored current password and adds the "invalidpassword" key
 * unless the two are equal by String.equals.
 */
package de.bririrex.web.validation;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebPasswordValidator extends Behavior implements IValidator<String> {

    private static final long serialVersionUID = 1L;

    private String currentPassword;

    public EcoWebPasswordValidator(final String current_password) {
        this.currentPassword = current_password;
    }

    /**
     * Replaces the expected password after construction, so the same validator instance then
     * compares against the new value.
     */
    public void setCurrentPassword(final String password) {
        this.currentPassword = password;
    }

    @Override
    public void validate(IValidatable<String> validatable) {
        final String passwordToCheck = validatable.getValue();
        // A null currentPassword makes every entry fail, because equals(null) is false.
        if (passwordToCheck == null || !passwordToCheck.equals(this.currentPassword)) {
            error(validatable);
        }
    }

    private void error(IValidatable<String> validatable) {
        final ValidationError error = new ValidationError();
        error.addKey("invalidpassword");
        validatable.error(error);
    }
}
