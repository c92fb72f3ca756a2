/*
 * Checks that one date picker's value lies before another's, optionally allowing equality, and
 * reports a fixed message otherwise. validate first stores the incoming value in its own picker's
 * model, then orders the two values by iMustBeBefore and asks EcoDateUtility whether the first is
 * before the second. When that fails and equality is allowed, both dates pass through
 * getDateOnlyIfOnlyOneFieldHasTime before the equality check. That helper reformats a date with
 * getEcoDatePattern only when exactly one picker is date-only.
 */
package de.bririrex.web.validation;

import de.bririrex.core.date.EcoDateUtility;
import de.bririrex.web.components.EcoMDCDateTimePicker;
import de.bririrex.web.core.EcoWebComponentInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.IValidator;
import org.apache.wicket.validation.ValidationError;

public class EcoWebDateBeforeDateValidator implements IValidator<Date>, EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    private EcoMDCDateTimePicker otherField;

    private EcoMDCDateTimePicker me;

    /**
     * True means this picker holds the earlier date; false makes the other picker's value the
     * earlier one.
     */
    private boolean iMustBeBefore;

    private String errorMessage;

    private boolean canBeEqual;

    public EcoWebDateBeforeDateValidator(final EcoMDCDateTimePicker me, final EcoMDCDateTimePicker other_field,
            final boolean im_must_be_before, final boolean can_be_equal, final String error_message) {
        this.otherField = other_field;
        this.me = me;
        this.iMustBeBefore = im_must_be_before;
        this.canBeEqual = can_be_equal;
        this.errorMessage = error_message;
    }

    @Override
    public void validate(IValidatable<Date> validatable) {
        // Stored first so that a validator on the other picker, which reads this picker's model,
        // compares against the value being entered now.
        this.me.setDefaultModelObject(validatable.getValue());

        Date beforeDate;
        Date afterDate;
        if (this.iMustBeBefore) {
            beforeDate = validatable.getValue();
            afterDate = this.otherField.getModelObject();
        } else {
            beforeDate = this.otherField.getModelObject();
            afterDate = validatable.getValue();
        }

        // When either side is empty no error is raised, so a pair with one blank picker passes.
        if (beforeDate != null && afterDate != null) {
            boolean isValid = EcoDateUtility.isDateBeforeDate(beforeDate, afterDate);
            // Example with equality allowed: this picker is date-time at 14:30 and must be before
            // a date-only picker at midnight of the same day. That is not strictly before, so both
            // are normalised; if the pattern prints only the date, both become midnight and count
            // as equal.
            if (!isValid && this.canBeEqual) {
                beforeDate = getDateOnlyIfOnlyOneFieldHasTime(beforeDate);
                afterDate = getDateOnlyIfOnlyOneFieldHasTime(afterDate);
                isValid = EcoDateUtility.isDateEqualDate(beforeDate, afterDate);
            }

            if (!isValid) {
                error(validatable);
            }
        }
    }

    private Date getDateOnlyIfOnlyOneFieldHasTime(final Date initial_date) {
        Date returnDate = new Date(initial_date.getTime());
        // True when exactly one picker is date-only; if both are, or neither is, the copy is
        // returned unchanged and the times compare exactly.
        if (this.me.isDateOnly() && !this.otherField.isDateOnly()
                || this.otherField.isDateOnly() && !this.me.isDateOnly()) {
            String date_str;
            try {
                // Formatting and reparsing with the same pattern drops any part of the date that
                // the pattern does not print.
                date_str = getStringForDate(initial_date);
                returnDate = getDateForString(date_str);
            } catch (ParseException e) {
                // keep the unconverted date
            }
        }
        return returnDate;
    }

    private String getStringForDate(final Date date) {
        if (date == null) {
            return null;
        }
        // A new formatter is created per call because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat(getEcoDatePattern()).format(date);
    }

    private Date getDateForString(final String date_str) throws ParseException {
        if (date_str == null) {
            return null;
        }
        return new SimpleDateFormat(getEcoDatePattern()).parse(date_str);
    }

    /**
     * Only a message is set and no resource key, so the text given to the constructor is what the
     * user sees.
     */
    private void error(IValidatable<Date> validatable) {
        final ValidationError error = new ValidationError();
        error.setMessage(this.errorMessage);
        validatable.error(error);
    }
}
