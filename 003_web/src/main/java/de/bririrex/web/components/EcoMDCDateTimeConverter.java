/*
 * Converts between text and Date values using a java.text.DateFormat chosen by the two flags and
 * the constructor's locale.
 */
package de.bririrex.web.components;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import org.apache.wicket.util.convert.ConversionException;
import org.apache.wicket.util.convert.IConverter;

public class EcoMDCDateTimeConverter<C> implements IConverter<C> {
	private static final long serialVersionUID = 1L;
	private boolean dateOnly;
	private boolean timeOnly;
	private Locale locale;

	public EcoMDCDateTimeConverter(boolean dateOnly, boolean timeOnly, Locale locale) {
		this.dateOnly = dateOnly;
		this.timeOnly = timeOnly;
		this.locale = locale;
	}

	@Override
	public C convertToObject(String value, Locale locale) throws ConversionException {
		// Uses the constructor's locale rather than the locale argument; a parse failure becomes a
		// ConversionException carrying the parser's message.
		DateFormat df = getDateFormatter();
		try {
			return (C) df.parse(value);
		} catch (ParseException e) {
			throw new ConversionException(e.getMessage());
		}
	}

	private DateFormat getDateFormatter() {
		DateFormat df;
		// dateOnly takes precedence over timeOnly; with both false, the format holds a medium date
		// followed by a short time.
		if (dateOnly) {
			df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		} else if (timeOnly) {
			df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		} else {
			df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
		}
		return df;
	}

	@Override
	public String convertToString(C value, Locale locale) {
		if (value instanceof Date) {
			Date date = (Date) value;
			return getDateFormatter().format(date);
		} else {
			// Values that are not a Date are returned cast to String.
			return (String) value;
		}
	}
}
