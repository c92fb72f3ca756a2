/*
 * Rejects a string that already appears in a given list of names, optionally ignoring case. With
 * ignoreCase set, the constructor lowercases the list entries and validate lowercases the input
 * the same way before the contains lookup.
 */
package de.bririrex.web.validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebDuplicateValidator<T> implements IValidator<String> {

    private static final long serialVersionUID = 1L;

    private List<String> names;

    private String errorMessage;

    private boolean ignoreCase;

    public EcoWebDuplicateValidator(final List<String> names, final String error_message,
            final boolean ignore_case) {
        this.names = names;
        this.errorMessage = error_message;
        this.ignoreCase = ignore_case;
        if (ignore_case) {
            // The caller's list is lowercased in place, so the list passed in changes as well and
            // later lookups see the lowered entries.
            toLower(names);
        }
    }

    @Override
    public void validate(IValidatable<String> validatable) {
        String value = validatable.getValue();
        if (this.ignoreCase && value != null) {
            value = value.toLowerCase();
        }
        // Matching is exact after the optional lowercasing; with ignoreCase set, "Admin" matches a
        // stored "ADMIN" because both become "admin".
        if (this.names.contains(value)) {
            error(validatable, this.errorMessage);
        }
    }

    private void toLower(List<String> names) {
        final List<String> newNames = new ArrayList<>();
        if (names == null) {
            names = new ArrayList<>();
        }
        for (final String name : names) {
            if (name != null) {
                newNames.add(name.toLowerCase());
            } else {
                newNames.add(name);
            }
        }
        // The original list object is refilled rather than replaced, because the field holds that
        // same reference.
        names.clear();
        names.addAll(newNames);
    }

    private void error(IValidatable<String> validatable, final String errorMessage) {
        final ValidationError error = new ValidationError();
        error.setMessage(errorMessage);
        validatable.error(error);
    }
}
