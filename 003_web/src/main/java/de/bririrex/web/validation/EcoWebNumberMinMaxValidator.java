/*
 * Checks an Integer against an optional lower bound and an optional upper bound, both inclusive.
 * validate picks one of three resource keys according to which bounds are set. It records the
 * bounds as string variables for the message and raises the error only when the value falls
 * outside them.
 */
package de.bririrex.web.validation;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebNumberMinMaxValidator implements IValidator<Integer>, EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    private static final String ERROR_MSG_MIN = "valueUnderMin";
    private static final String ERROR_MSG_MAX = "valueOverMax";
    private static final String ERROR_MSG_MIN_MAX = "valueNotBetweenMinMax";

    private Integer min;

    private Integer max;

    public EcoWebNumberMinMaxValidator(final Integer min, final Integer max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public void validate(IValidatable<Integer> validatable) {
        final Integer val = validatable.getValue();
        String errorMsg = null;
        boolean throwError = false;
        final Map<String, Object> paramMap = new HashMap<>();
        // When both bounds are null or there is no value, throwError stays false and nothing is
        // reported.
        if (val != null && (this.min != null || this.max != null)) {
            if (this.min == null && this.max != null) {
                errorMsg = ERROR_MSG_MAX;
                throwError = this.max < val;
                paramMap.put("max", this.max.toString());
            } else if (this.min != null && this.max == null) {
                errorMsg = ERROR_MSG_MIN;
                // With only min 5, the value 5 passes and 4 fails with "valueUnderMin" and min
                // "5".
                throwError = this.min > val;
                paramMap.put("min", this.min.toString());
            } else if (this.min != null && this.max != null) {
                errorMsg = ERROR_MSG_MIN_MAX;
                // Example with min 5 and max 10: the value 12 makes max < val true, so
                // "valueNotBetweenMinMax" is raised with min "5" and max "10"; the values 5 and 10
                // themselves pass.
                throwError = this.max < val || this.min > val;
                paramMap.put("min", this.min.toString());
                paramMap.put("max", this.max.toString());
            }
        }
        if (throwError) {
            error(validatable, errorMsg, paramMap);
        }
    }

    private void error(IValidatable<Integer> validatable, final String errorMessage,
            final Map<String, Object> params) {
        final ValidationError error = new ValidationError();
        error.addKey(errorMessage);
        // Wicket substitutes these variables for ${min} and ${max} in the message text found for
        // the key.
        error.setVariables(params);
        validatable.error(error);
    }
}
