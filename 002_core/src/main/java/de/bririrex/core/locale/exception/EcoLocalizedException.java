/*
 * Base for exceptions whose text is not stored but looked up on demand: a message id selects an
 * entry in a resource bundle named by the subclass, and MessageFormat fills its placeholders from
 * the stored parameters. The locale comes from the caller or, with the two-argument constructor,
 * from the default-locale property, falling back to en_GB if reading or parsing it throws.
 * getMessage and getLocalizedMessage both use the stored locale, while getMessageForLocale takes a
 * locale per call without changing the stored one.
 */
package de.bririrex.core.locale.exception;

import de.bririrex.core.exception.EcoException;
import de.bririrex.core.locale.EcoLocaleConstants;
import de.bririrex.core.property.EcoPropertyConstants;
import de.bririrex.core.property.EcoPropertyProvider;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.lang3.LocaleUtils;

public abstract class EcoLocalizedException extends EcoException {

	// ===============================================================================
	// Constants
	// ===============================================================================

	private static final long serialVersionUID = 5860657211517598472L;

	// ===============================================================================
	// Fields
	// ===============================================================================

	private Locale locale = null;
	private String msgId = null;
	private Object params[] = null;

	// ===============================================================================
	// Constructors
	// ===============================================================================

	public EcoLocalizedException(String msgId, Object params[], Locale locale) {
		this.msgId = msgId;
		this.params = params;
		this.locale = locale;
	}

	public EcoLocalizedException(String msgId, Object params[]) {
		this.msgId = msgId;
		this.params = params;
		this.locale = getDefaultLocale();
	}

	// ===============================================================================
	// Abstracts
	// ===============================================================================

	protected abstract String getResourceBundleName();

	// ===============================================================================
	// Methods
	// ===============================================================================

	public String getMessageForLocale(Locale customLocale) {
		// Throws MissingResourceException if the bundle or the msgId key is missing. For example,
		// an entry "File {0} not found" with params {"a.txt"} gives "File a.txt not found".
		return MessageFormat.format(getResourceBundle(customLocale).getString(msgId), params);
	}

	@Override
	public String getLocalizedMessage() {
		return MessageFormat.format(getResourceBundle(locale).getString(msgId), params);
	}

	@Override
	public String getMessage() {
		// Because the text is built here on every call, a later setLocale changes what this
		// returns.
		return MessageFormat.format(getResourceBundle(locale).getString(msgId), params);
	}

	public ResourceBundle getResourceBundle(Locale theLocale) {
		return ResourceBundle.getBundle(getResourceBundleName(), theLocale);
	}

	private Locale getDefaultLocale() {
		// Fall back to en_GB unless the default locale property can be read
		Locale ret = LocaleUtils.toLocale(EcoLocaleConstants.LOCALE_EN_GB);
		String tmpLocale = null;
		try {
			// A ClassCastException from a non-String value, or an IllegalArgumentException from a
			// malformed string such as "deDE", is caught below and leaves ret at en_GB.
			tmpLocale = (String) EcoPropertyProvider.getProperty(EcoPropertyConstants.DEFAULT_LOCALE);
			ret = LocaleUtils.toLocale(tmpLocale);
		} catch (Exception e) {
		}
		return ret;
	}

	// ===============================================================================
	// Getters and Setters
	// ===============================================================================

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}
}
