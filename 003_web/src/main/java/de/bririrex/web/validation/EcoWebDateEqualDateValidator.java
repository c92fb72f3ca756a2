/*
 * Checks that the value of one date picker equals that of another, and reports a fixed message if
 * it does not. validate copies the incoming value into its own picker's model. It skips the check
 * while the other picker's model is empty. Otherwise it normalises both dates through
 * getDateOnlyIfOnlyOneFieldHasTime and compares them with EcoDateUtility.isDateEqualDate.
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

public class EcoWebDateEqualDateValidator implements IValidator<Date>, EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;

    private EcoMDCDateTimePicker otherField;

    private EcoMDCDateTimePicker me;

    private String errorMessage;

    public EcoWebDateEqualDateValidator(final EcoMDCDateTimePicker me, final EcoMDCDateTimePicker other_field,
            final String error_message) {
        this.otherField = other_field;
        this.me = me;
        this.errorMessage = error_message;
    }

    @Override
    public void validate(IValidatable<Date> validatable) {

        // Stored first so that the other picker's validator reads this value from the model when
        // it runs.
        this.me.setDefaultModelObject(validatable.getValue());

        Date date1 = validatable.getValue();
        Date date2 = this.otherField.getModelObject();
        if (date2 == null) {
            // The other date is missing or not yet in its model: its own validator compares the pair.
            return;
        }
        // Wicket runs a validator only for a non-null value unless the validator accepts nulls, so
        // date1 is set here; the helper's getTime call needs a non-null date.
        date1 = getDateOnlyIfOnlyOneFieldHasTime(date1);
        date2 = getDateOnlyIfOnlyOneFieldHasTime(date2);

        boolean isValid = EcoDateUtility.isDateEqualDate(date1, date2);

        if (!isValid) {
            error(validatable);
        }
    }

    private Date getDateOnlyIfOnlyOneFieldHasTime(final Date initial_date) {
        Date returnDate = new Date(initial_date.getTime());
        // The round trip through the pattern happens only when exactly one picker is date-only.
        // For example, if the pattern prints only the date, 09:15 and midnight on the same day
        // both become midnight and then count as equal.
        if (this.me.isDateOnly() && !this.otherField.isDateOnly()
                || this.otherField.isDateOnly() && !this.me.isDateOnly()) {
            String date_str;
            try {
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
        return new SimpleDateFormat(getEcoDatePattern()).format(date);
    }

    private Date getDateForString(final String date_str) throws ParseException {
        if (date_str == null) {
            return null;
        }
        return new SimpleDateFormat(getEcoDatePattern()).parse(date_str);
    }

    /**
     * No resource key is added, so the constructor's error text is shown as it stands.
     */
    private void error(IValidatable<Date> validatable) {
        final ValidationError error = new ValidationError();
        error.setMessage(this.errorMessage);
        validatable.error(error);
    }
}
