/*
 * Text field for java.sql.Timestamp values that formats and parses with the fixed DEFAULT_PATTERN,
 * whatever the locale. createConverter returns one shared converter for any type assignable to
 * Timestamp, and null for every other type.
 */
package de.bririrex.web.components;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.wicket.model.IModel;
import org.apache.wicket.util.convert.ConversionException;
import org.apache.wicket.util.convert.IConverter;
import org.apache.wicket.util.convert.converter.AbstractConverter;
import org.apache.wicket.util.string.Strings;

public class EcoMDCTimestampTextfield extends EcoMDCTextfield<Timestamp> {

	private static final long serialVersionUID = 1L;

	/**
	 * pattern used to format and parse the timestamp
	 */
	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";

	private final IConverter<Timestamp> converter = new EcoMDCTimestampConverter();

	public EcoMDCTimestampTextfield(final String id, String label) {
		this(id, label, null);
	}

	public EcoMDCTimestampTextfield(final String id, String label, IModel<Timestamp> model) {
		super(id, label, model);
	}

	private class EcoMDCTimestampConverter extends AbstractConverter<Timestamp> {

		private static final long serialVersionUID = 1L;

		@Override
		public Timestamp convertToObject(String value, Locale locale) throws ConversionException {
			// Null or empty input becomes a null Timestamp instead of a conversion error.
			if (Strings.isEmpty(value)) {
				return null;
			}
			DateFormat format = getDateFormat(locale);
			// AbstractConverter.parse throws a ConversionException when the text does not match
			// the pattern. Milliseconds survive because the pattern includes SSS.
			Date date = (Date) parse(format, value, locale);
			return createTimestampLike(date.getTime());

		}
		
		private Timestamp createTimestampLike(long date){
			return new Timestamp(date);		
		}

		@Override
		protected Class<Timestamp> getTargetType() {
			return Timestamp.class;
		}

		@Override
		public String convertToString(Timestamp value, Locale locale) {
			if (value == null) {
				return null;
			}
			final DateFormat dateFormat = getDateFormat(locale);
			if (dateFormat != null) {
				return dateFormat.format(new Date(value.getTime()));
			} else {
				return value.toString();
			}
		}
		
		/**
		 * The locale is ignored. A new SimpleDateFormat is built on each call, so no format
		 * instance is shared between calls.
		 */
		public DateFormat getDateFormat(Locale locale) {
			return new SimpleDateFormat(DEFAULT_PATTERN);
		}

	}

	@Override
	protected IConverter<?> createConverter(Class<?> type) {
		if (Timestamp.class.isAssignableFrom(type)) {
			return EcoMDCTimestampTextfield.this.converter;
		}
		return null;
	}

}
