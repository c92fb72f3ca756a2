/*
 * Checks that text entered for a number format is a number, and records an "invalidformat" error
 * if it is not. The text first loses its prefix or currency symbol and its thousands separator,
 * commas become dots, and the root-locale parse must then consume all of it.
 */
package de.bririrex.web.validation;

import de.bririrex.core.number.EcoNumberFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import org.apache.commons.lang3.LocaleUtils;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.validation.INullAcceptingValidator;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.ValidationError;

public class EcoWebNumberFormatValidator extends Behavior implements INullAcceptingValidator<String> {

	private static final long serialVersionUID = 1L;

	private EcoNumberFormat numberFormat;

	public EcoWebNumberFormatValidator(EcoNumberFormat numberFormat) {
		this.numberFormat = numberFormat;
	}

	private void error(IValidatable<String> validatable) {
		ValidationError error = new ValidationError();
		error.addKey("invalidformat");

		validatable.error(error);
	}

	@Override
	public void validate(IValidatable<String> validatable) {

		// the model may hold an already converted value despite the declared type
		if ((Object) validatable.getValue() instanceof BigDecimal) {
			return;
		}
		String tmpValue = validatable.getValue();
		// As a null-accepting validator it is also called for null, and both null and empty text
		// pass without error.
		if (tmpValue != null  &&  ! tmpValue.isEmpty()) {
			if ((numberFormat.getRegion() == null)) {

				if(numberFormat.getPrefix() != null) {
					tmpValue = tmpValue.replace(numberFormat.getPrefix(), "");					
				}

				// Example with prefix "$" and separator ".": "$ 1.234,5" becomes " 1234,5", then
				// "1234.5" after the comma swap and trim.
				tmpValue = tmpValue.replace(numberFormat.getThousandsSeparator(), "");
				tmpValue = tmpValue.replace(",", ".");
				tmpValue = tmpValue.trim();
			} else {
				// A region such as "en-US" becomes locale "en_US", whose currency symbol and
				// grouping separator are stripped instead, so "$1,234.50" becomes "1234.50".
				Locale loc = LocaleUtils.toLocale(numberFormat.getRegion().replaceAll("-", "_"));
				String symbol = NumberFormat.getCurrencyInstance(loc).getCurrency().getSymbol(loc);
				DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance(loc);
				String thousandSeparator = String.valueOf(formatter.getDecimalFormatSymbols().getGroupingSeparator());

				tmpValue = tmpValue.replace(symbol, "");
				tmpValue = tmpValue.replace(thousandSeparator, "");
				tmpValue = tmpValue.replace(",", ".");
				tmpValue = tmpValue.trim();
			}

			try {
				// Parses with "." as the decimal mark, as tmpValue now has, and checks that the
				// whole text is a number.
				ParsePosition position = new ParsePosition(0);
				NumberFormat.getInstance(Locale.ROOT).parse(tmpValue, position);
				// Index 0 means nothing was parsed, and a shorter index means trailing text, e.g.
				// "12a" stops at 2 of 3. The thrown exception leads to the error below.
				if (position.getIndex() == 0 || position.getIndex() != tmpValue.length()) {
					throw new ParseException(tmpValue, position.getIndex());
				}
			} catch (ParseException e) {
				error(validatable);
			}
		}
	}
}
