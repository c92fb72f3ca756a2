/*
 * Checks a URI value with Wicket's UrlValidator and adds the "invalidurl" key when the validator
 * rejects the text.
 */
package de.bririrex.web.validation;

import java.net.URI;

import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.UrlValidator;

public class EcoWebUrlValidator extends Behavior implements IValidator<URI> {

    private static final long serialVersionUID = 1L;

    @Override
    public void validate(IValidatable<URI> validatable) {
        // Read as Object because the runtime value may be a String despite the URI type parameter.
        // Both kinds are turned into text, and any other type, or null, is skipped without an
        // error.
        final Object uriToCheck = validatable.getValue();
        String valueToCheck = null;
        if (uriToCheck instanceof URI) {
            valueToCheck = uriToCheck.toString();
        } else if (uriToCheck instanceof String) {
            valueToCheck = (String) uriToCheck;
        }
        if (valueToCheck != null) {
            // A new UrlValidator with its default settings is built on each call.
            final boolean isValid = new UrlValidator().isValid(valueToCheck);
            if (!isValid) {
                error(validatable);
            }
        }
    }

    private void error(IValidatable<URI> validatable) {
        final ValidationError error = new ValidationError();
        error.addKey("invalidurl");
        validatable.error(error);
    }
}
