package de.bririrex.core.property;

import de.bririrex.core.property.exception.EcoInvalidPropertyTypeException;
import de.bririrex.core.property.exception.EcoPropertyException;
import de.bririrex.core.property.exception.EcoPropertyFileException;
import de.bririrex.core.property.exception.EcoPropertyNotFoundException;
import de.bririrex.core.property.exception.EcoPropertyNotInFileException;
import de.bririrex.core.property.exception.EcoPropertyOutOfRangeException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.lang3.LocaleUtils;

/**
 * Der <code>EcoPropertyProvider</code> ermöglicht das Auslesen von in einer Properties Datei abgelegten Werten.
 * Diesen Properties liegen Konfigurationsdaten zugrunde, die sich ändern können.
 *
 */
@SuppressWarnings("unused")
public class EcoPropertyProvider {

	/** Einstellungen wie Dateipfade zur Properties Datei und nutzer-spezifische Einstellungen */
	private static EcoCustomPropertySettings settings;
	
	/** Prefix für Zuweisung von Referenzen auf andere Property-Werte (e.g., like this ${reference1}) */
	private static final String PROPERTY_REFERENCE_PREFIX = "${";

	/** Postfix für Zuweisung von Referenzen auf andere Property-Werte (e.g., like this ${reference1}) */
	private static final String PROPERTY_REFERENCE_POSTFIX = "}";

	/**
	 * Konfiguration über die CustomSettings.
	 * 
	 * @param customSettings
	 */
	public static void setCustomSettings(EcoCustomPropertySettings customSettings) {
		// All file access reads the directory and file name from these settings, so this must be
		// called before any read or update.
		settings = customSettings;
	}

	/**
	 * Liefert den Wert der Property, zu der <code>propertyName</code> passt. Tritt dabei ein Fehler auf,
	 * wird der Default-Wert der Property zurückgegeben.
	 * <b>Achtung!</b>Wenn Parser-Fehler aufkommen, werden diese leider ignoriert.
	 * Dies kann zum Beispiel der Fall sein, wenn die Property in der Property Datei ein null enthält, aber ein primitiver Datentyp erwartet wird.
	 * 
	 * @param propertyName
	 * 
	 * @return Der Wert der angefragten Property
	 */
	public static Object getDevelopmentProperty(String propertyName) {
		Object propertyValue = null;
		try {
			propertyValue = getProperty(propertyName);
		} catch (EcoPropertyException e) {
			// This fallback covers every EcoPropertyException, including a name missing from the
			// file or out of range. It assumes propertyName is a key of the property map.
			propertyValue = getPropertyMap().get(propertyName).getDefaultValue();
		}
		
		return propertyValue;
	}

	/**
	 * Gibt die Property Map mit den Default-Werten zurück.
	 * @return Die Property-Map mit Default-Werten
	 */
	public static Map<String, EcoProperty> getPropertyMap() {
		return EcoCustomPropertySettings.getPropertyMap();
	}

	/**
	 * Mit dieser Methode wird der Parameter <code>propertyName</code> zurückgegeben, zu dem es in der Property HashMap und der
	 * Properties Datei einen Wert gibt. Dieser Wert wird korrekt im jeweiligen Datentyp geparsed zurückgeliefert.
	 * 
	 * @param propertyName
	 *            Der Name des gesuchten Property Wertes
	 * @return Der Wert der angefragten Property
	 * @throws EcoPropertyNotFoundException
	 *             Es gibt keine Property mit diesem <code>propertyName</code> in der PropertyMap
	 * @throws EcoInvalidPropertyTypeException
	 *             Der Datentyp des Wertes der Properties Datei passt nicht.
	 * @throws EcoPropertyFileException
	 *             Fehler beim Lesen der Properties Datei
	 * @throws EcoPropertyOutOfRangeException
	 *             Der Wert der Property Datei passt nicht in den MinValue/MaxValue Bereich.
	 */
	public static Object getProperty(String propertyName) throws EcoPropertyNotFoundException, EcoInvalidPropertyTypeException, EcoPropertyFileException, EcoPropertyOutOfRangeException, EcoPropertyNotInFileException {
		// Reads without writing to the file and falls back to the default when the key is absent.
		return EcoPropertyProvider.getProperty(propertyName, false, true);
	}

	/**
	 * Liefert den Property-Wert geparsed auf den relevanten Datentyp zurück.
	 * <br/><b>Achtung!</b>Bei <code>createPropertyIfNotFound == true</code> wird die Property, wenn nicht in der Property Datei vorhanden, 
	 * in der Property-Datei angelegt.
	 * 
	 * @param propertyName
	 *            Der Name der Property
	 * @param createPropertyIfNotFound
	 *            Wann die Property anlegen, falls nicht gefunden.<br/>
	 *            <b><code>true</code></b> => in der Property Datei anlegen, falls nicht vorhanden.
	 * @return Der Relevante Inhalt der Property als Object.
	 * @throws EcoPropertyNotFoundException
	 *             Die Property wurde nicht gefunden.
	 * @throws EcoInvalidPropertyTypeException
	 *             Der Typ der Properties Datei ist ungülig.
	 * @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 * @throws EcoPropertyOutOfRangeException
	 *             Der Wert der Property Datei ist außerhalb des MinValue/MaxValue bereichs
	 */
	public static Object getProperty(String propertyName, boolean createPropertyIfNotFound) throws EcoPropertyNotFoundException, EcoInvalidPropertyTypeException, EcoPropertyFileException, EcoPropertyOutOfRangeException, EcoPropertyNotInFileException {
		return EcoPropertyProvider.getProperty(propertyName, createPropertyIfNotFound, true);
	}

	
	/**
	 * Ermittelt den Wert der Property mit Namen <code>propertyName</code> als String.
	 * 
	 * @param propertyName
	 *            Der Name des Konfigurationsparameters, dessen Wert ermittelt werden soll.
	 * @param createPropertyIfNotFound
	 *            <b><code>true</code></b> => in der Property Datei anlegen, falls nicht vorhanden.
	 * @param getDefaultValueIfNotFound
	 *            <b><code>true</code></b> => Default-Wert holen, falls nicht in Datei vorhanden. <b><code>false</code></b> => null zurückgeben, falls
	 *            in der Properties Datei nicht vorhanden.
	 * 
	 * @return null, falls die Property nicht in der Datei steht und kein Default-Wert geholt werden soll, sonst den Wert.
	 * 
	 * @throws EcoPropertyNotFoundException
	 *             Die Property wurde nicht gefunden.
	 * @throws EcoInvalidPropertyTypeException
	 *             Der Typ der Properties Datei ist ungültig.
	 * @throws EcoPropertyOutOfRangeException
	 *             Der Wert der Property Datei ist außerhalb des MinValue/MaxValue bereichs
	 * @throws EcoPropertyNotInFileException 
	 * @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 */	
	private static String getPropertyAsString(String propertyName, boolean createPropertyIfNotFound, boolean getDefaultValueIfNotFound) 
			throws EcoPropertyNotFoundException, EcoInvalidPropertyTypeException, EcoPropertyOutOfRangeException, EcoPropertyFileException, EcoPropertyNotInFileException {
		
		String tmpValue = null;
		EcoProperty property = null;

		if (!getPropertyMap().containsKey(propertyName)) {
			throw new EcoPropertyNotFoundException(propertyName);
		}

		property = getPropertyMap().get(propertyName);
		tmpValue = getPropertyFromFile(propertyName);

		// Order matters: mustBeInFile throws before anything is created. With
		// createPropertyIfNotFound the default is written to the file even when null is returned
		// below.
		if (tmpValue == null) {
			if (property.mustBeInFile()) {
				throw new EcoPropertyNotInFileException(propertyName);
			}
			if (createPropertyIfNotFound) {
				EcoPropertyProvider.updateProperty(propertyName, property.getDefaultValue());
			}

			if (!getDefaultValueIfNotFound) {
				return null;
			}

			// The default is returned through toString and parsed again by getProperty. Its
			// toString form must therefore parse back to the declared type and lie within the
			// range. Defaults are not searched for references.
			tmpValue = property.getDefaultValue().toString();
		} else {
			// Only values read from the file go through reference resolution.
			tmpValue = EcoPropertyProvider.resolvePropertyReferences(tmpValue, createPropertyIfNotFound, getDefaultValueIfNotFound);
		}

		return tmpValue;
	}
	
	
	/**
	 * Liefert den Property-Wert geparsed auf den relevanten Datentyp zurück.
	 * <br/><b>Achtung!</b>Bei <code>createPropertyIfNotFound == true</code> wird die Property, wenn nicht in der Property Datei vorhanden, 
	 * in der Property-Datei angelegt.
	 * 
	 * @param propertyName
	 *            Der Name der Property
	 * @param createPropertyIfNotFound
	 *            <b><code>true</code></b> => in der Property Datei anlegen, falls nicht vorhanden.
	 * @param getDefaultValueIfNotFound
	 *            <b><code>true</code></b> => Default-Wert holen, falls nicht in Datei vorhanden. <b><code>false</code></b> => kein Default-Wert, falls
	 *            in der Properties Datei nicht vorhanden.
	 * 
	 * @return Der geparste Wert der Property.
	 * 
	 * @throws EcoPropertyNotFoundException
	 *             Die Property wurde nicht gefunden.
	 * @throws EcoInvalidPropertyTypeException
	 *             Der Typ der Properties Datei ist ungültig.
	 * @throws EcoPropertyOutOfRangeException
	 *             Der Wert der Property Datei ist außerhalb des MinValue/MaxValue bereichs
	 * @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 */
	public static Object getProperty(String propertyName, boolean createPropertyIfNotFound, boolean getDefaultValueIfNotFound) 
			throws EcoPropertyNotFoundException, EcoInvalidPropertyTypeException, EcoPropertyFileException, EcoPropertyOutOfRangeException, EcoPropertyNotInFileException {
		
		String tmpValue = EcoPropertyProvider.getPropertyAsString(propertyName, createPropertyIfNotFound, getDefaultValueIfNotFound);
		if (tmpValue == null) {
			return null;
		}
		EcoProperty property = getPropertyMap().get(propertyName);
		// Parsing happens before the range check, so checkRange always receives the declared type
		// for values that reach it.
		Object propertyValue = EcoPropertyProvider.parseProperty(tmpValue, property);
		EcoPropertyProvider.checkRange(propertyValue, property);
		
		return propertyValue;
	}

	/** Ersetze Referenzen auf andere Property-Werte<br/>
	 *  (z.B. mit folgendem Inhalt: <code>path=C:/test, filePath=${path}/temp/test.txt</code>)
	 *  
	 * 
	 * @param tmpValue Der Wert bzw. die Property deren Referenzen aufgelöst werden, sofern verwendet.
	 *            
	 * @return Der Wert der Property mit aufgelöster Referenz (z.B. <code>filePath=C:/test/temp/test.txt</code>)
	 * 
	 *  @throws EcoPropertyOutOfRangeException
	 *             Der Wert der Property Datei ist außerhalb des MinValue/MaxValue bereichs
	 *  @throws EcoInvalidPropertyTypeException
	 *             Der Typ der Properties Datei ist ungültig.
	 *  @throws EcoPropertyNotFoundException
	 *             Die Property wurde nicht gefunden.
	 *  @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 */
	private static String resolvePropertyReferences(String tmpValue, boolean createPropertyIfNotFound, boolean getDefaultValueIfNotFound) 
			throws EcoPropertyOutOfRangeException, EcoInvalidPropertyTypeException, EcoPropertyNotFoundException, EcoPropertyFileException, EcoPropertyNotInFileException {

		// Resolves one reference per pass, then recurses until the value has no "${" and "}" left.
		// The name is the text between the first "${" and the first "}". Example: path=C:/test and
		// filePath=${path}/temp/test.txt resolve to C:/test/temp/test.txt. Because the referenced
		// value comes from getPropertyAsString, references inside it are resolved too.
		if (tmpValue.contains(PROPERTY_REFERENCE_PREFIX) && tmpValue.contains(PROPERTY_REFERENCE_POSTFIX)) {
			
			// Ermittle Namen der referenzierten Property
			String referencedPropertyName = tmpValue.substring(tmpValue.indexOf(PROPERTY_REFERENCE_PREFIX) + PROPERTY_REFERENCE_PREFIX.length(), tmpValue.indexOf(PROPERTY_REFERENCE_POSTFIX));
			// Ermittle Wert der referenzierten Property
			String referencedPropertyValue = EcoPropertyProvider.getPropertyAsString(referencedPropertyName, createPropertyIfNotFound, getDefaultValueIfNotFound);
			String valueToReplace = PROPERTY_REFERENCE_PREFIX + referencedPropertyName + PROPERTY_REFERENCE_POSTFIX;
				
			// Ersetze die Referenz im Gesamtwert durch den Wert der referenzierten Property
			final String newTmpValue = tmpValue.replace(valueToReplace, referencedPropertyValue);
							
			return EcoPropertyProvider.resolvePropertyReferences(newTmpValue, createPropertyIfNotFound, getDefaultValueIfNotFound);
		}


		return tmpValue;
	}

	/**
	 * Überprüft, ob der Wert der Property <code>propertyValue</code> im korrekten Intervall liegt, so wie sie in der Property <code>property</code> vorgegeben wird.
	 * 
	 * @param propertyValue
	 *            Der Wert der Property, der geprüft werden soll.
	 * @param property
	 *            Die Information über die Property mit MinValue und MaxValue
	 * @throws EcoPropertyOutOfRangeException
	 *             Wenn der übergebene Wert nicht im Intervall MinValue bis MaxValue liegt.
	 */
	private static void checkRange(Object propertyValue, EcoProperty property) throws EcoPropertyOutOfRangeException {
		// Ranges apply only when both bounds are set, and only to Integer, Long and Float. Other
		// types always pass. Bounds are inclusive: with min 1 and max 10, both 1 and 10 are
		// accepted.
		if (property.getMinValue() == null || property.getMaxValue() == null) {
			return;
		}

		if (Integer.class.equals(property.getType())) {
			if (((Integer) propertyValue < (Integer) property.getMinValue()) || ((Integer) propertyValue > (Integer) property.getMaxValue())) {
				throw new EcoPropertyOutOfRangeException(property.getName(), propertyValue.toString(), property.getMinValue().toString(),
						property.getMaxValue().toString());
			}
		} else if (Long.class.equals(property.getType())) {
			if (((Long) propertyValue < (Long) property.getMinValue()) || ((Long) propertyValue > (Long) property.getMaxValue())) {
				throw new EcoPropertyOutOfRangeException(property.getName(), propertyValue.toString(), property.getMinValue().toString(),
						property.getMaxValue().toString());
			}
		} else if (Float.class.equals(property.getType())) {
			if (((Float) propertyValue < (Float) property.getMinValue()) || ((Float) propertyValue > (Float) property.getMaxValue())) {
				throw new EcoPropertyOutOfRangeException(property.getName(), propertyValue.toString(), property.getMinValue().toString(),
						property.getMaxValue().toString());
			}
		}
	}

	/**
	 * Parst den String <code>fileValue</code> abhängig von dem Datentyp in der Property Map, die in der Property <code>property</code> vorhanden ist.
	 * 
	 * @param fileValue
	 *            Der Wert als String, der geparsed werden soll.
	 * @param property
	 *            Die Property, zu der der String passen soll.
	 * @return Den String geparsed auf den relevanten Datentypen als Object.
	 * @throws EcoInvalidPropertyTypeException
	 *             Der Typ der Properties Datei ist ungültig.
	 */
	private static Object parseProperty(String fileValue, EcoProperty property) throws EcoInvalidPropertyTypeException {
		Object objValue = null;

		// Strings are returned unchanged, including an empty value.
		if (String.class.equals(property.getType())) {
			objValue = fileValue;
		} else if (Integer.class.equals(property.getType())) {
			try {
				objValue = Integer.parseInt(fileValue);
			} catch (NumberFormatException e) {
				throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, property.getType().toString());
			}
		} else if (Long.class.equals(property.getType())) {
			try {
				objValue = Long.parseLong(fileValue);
			} catch (NumberFormatException e) {
				throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, property.getType().toString());
			}
		} else if (Float.class.equals(property.getType())) {
			try {
				objValue = Float.parseFloat(fileValue);
			} catch (NumberFormatException e) {
				throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, property.getType().toString());
			}
		} else if (Boolean.class.equals(property.getType())) {
			// Only "true" or "false" in any letter case is accepted. "yes" or "1" are rejected
			// instead of silently becoming false, as Boolean.parseBoolean alone would do.
			Pattern queryLangPattern = Pattern.compile("true|false", Pattern.CASE_INSENSITIVE);
			Matcher matcher = queryLangPattern.matcher(fileValue);
			if (matcher.matches()) {
				objValue = Boolean.parseBoolean(fileValue);
			} else {
				throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, property.getType().toString());
			}
		} else if (Locale.class.equals(property.getType())) {
			try {
				// LocaleUtils expects forms like "de" or "de_DE". Other text raises
				// IllegalArgumentException, which is mapped to the type exception.
				objValue = LocaleUtils.toLocale(fileValue);
			} catch (IllegalArgumentException e) {
				throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, property.getType().toString());
			}
		} else {
			throw new EcoInvalidPropertyTypeException(property.getName(), fileValue, "unknown");
		}
		return objValue;
	}

	/**
	 * Liest die Property Datei aus und gibt den String Wert für propertyName zurück.
	 * 
	 * @param propertyName
	 *            Der Name der Property, dessen Wert ermittelt werden soll.
	 * @return Der Wert der Property, oder null, wenn nicht vorhanden.
	 * @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 */
	public static String getPropertyFromFile(String propertyName) throws EcoPropertyFileException {
		String propertyValue = null;
		String dir = settings.getUserDir();
		PropertiesConfiguration props = null;
		try {
			props = new PropertiesConfiguration();
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileReader fr = new FileReader(new File(dir + File.separator + settings.getPropertyFileName()));

				) {
				props.read(fr);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}catch (Throwable ignored){
			ignored.getMessage();
		}

		// PropertiesConfiguration returns null for a missing key. Callers treat that as "not in
		// file".
		propertyValue = (String) props.getProperty(propertyName);

		return propertyValue;
	}
	
	/**
	 * Liest die Property Datei aus und gibt den String Wert für propertyName zurück.
	 * 
	 * @param propertyName
	 *            Der Name der Property, dessen Wert ermittelt werden soll.
	 * @param dir Verzeichnis in dem die Property-Datei liegt
	 * @param filename Name der Property-Datei
	 * @return Der Wert der Property, oder null, wenn nicht vorhanden.
	 * @throws EcoPropertyFileException
	 *             Die Properties Datei konnte nicht gelesen werden.
	 */
	public static String getPropertyFromCustomFile(String propertyName, String dir, String filename) throws EcoPropertyFileException {
		String propertyValue = null;
		PropertiesConfiguration props = null;
		try {
			props = new PropertiesConfiguration();
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileReader fr = new FileReader(new File(dir + File.separator + filename))) {
				props.read(fr);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}catch (Throwable ignored){
			ignored.getMessage();
		}

		propertyValue = (String) props.getProperty(propertyName);

		return propertyValue;
	}	

	
	/**
	 * Erzeugt das PropertiesConfiguration Objekt (Liegt in den aktiven Settings)
	 * 
	 * @return Die Properties Datei zurück
	 * 
	 * @throws EcoPropertyFileException
	 */
	public static PropertiesConfiguration getProperties() throws EcoPropertyFileException {
		String dir = settings.getUserDir();
		PropertiesConfiguration props = null;

		try {
			props = new PropertiesConfiguration();
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileReader fr = new FileReader(new File(dir + File.separator + settings.getPropertyFileName()));) {
				props.read(fr);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}

		return props;
	}

	/**
	 * Setzt alle Properties in einem Rutsch (Effizienter als einzeln), d.h. diese werden auch intern auf Gültigkeit geprüft (MinValue, MaxValue) und auf den korrekten Datentyp.
	 * 
	 * @param propertyValueMap
	 *            Die zu setzenden Werte je Property-Name
	 * 
	 * @throws EcoPropertyFileException
	 * @throws EcoInvalidPropertyTypeException
	 * @throws EcoPropertyNotFoundException
	 * @throws EcoPropertyOutOfRangeException
	 */
	public static void updateProperties(Map<String, Object> propertyValueMap) throws EcoPropertyFileException, EcoInvalidPropertyTypeException, EcoPropertyNotFoundException, EcoPropertyOutOfRangeException {

		PropertiesConfiguration props = EcoPropertyProvider.getProperties();
		String dir = settings.getUserDir();

		// Every entry is checked and applied to the in-memory configuration before anything is
		// written. If one entry fails, the exception leaves the file untouched, including the
		// entries already processed.
		for (String propertyName : propertyValueMap.keySet()) {
			if (!getPropertyMap().containsKey(propertyName)) {
				throw new EcoPropertyNotFoundException(propertyName);
			}

			EcoProperty property = getPropertyMap().get(propertyName);
			Object propertyValue = propertyValueMap.get(propertyName);
			// The parse result is discarded. The call only checks that the value's text form
			// parses to the declared type.
			EcoPropertyProvider.parseProperty(propertyValue.toString(), property);
			// checkRange casts the raw value passed in, not the parsed result. For Integer, Long
			// and Float properties the map must hold the matching boxed type, e.g. an Integer for
			// an Integer property, or the cast throws.
			checkRange(propertyValue, property);

			// Clearing first keeps a single value per key. addProperty alone would append to an
			// existing value and turn the key into a list.
			props.clearProperty(propertyName);
			props.addProperty(propertyName, propertyValue);
		}

		try {
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileWriter fw = new FileWriter(new File(dir + File.separator + settings.getPropertyFileName()));) {
				props.write(fw);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}
	}
	
	/**
	 * Setzt die Property ohne Prüfung und schreibt die Properties Datei neu (Liegt den Settings zugrunde)
	 * @param propertyName Der Name der Property, dessen Wert gesetzt werden soll.
	 * @param propertyValue Der neue Wert der Property, wie er gesetzt werden soll. 
	 * 
	 * @throws EcoPropertyFileException 
	 */
	public static void updatePropertyNoCheck(String propertyName, Object propertyValue) throws EcoPropertyFileException {
		// There is no registry, type or range check. Any key, even one missing from the property
		// map, is written to the file.
		PropertiesConfiguration props = EcoPropertyProvider.getProperties();

		props.clearProperty(propertyName);
		props.addProperty(propertyName, propertyValue);
		
		String dir = settings.getUserDir();

		try {
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileWriter fw = new FileWriter(new File(dir + File.separator + settings.getPropertyFileName()));) {
				props.write(fw);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}
	}
	
	/**
	 * Prüft Datentyp und MinValue/MaxValue, setzt die Property und schreibt die Properties Datei neu (Liegt den Settings zugrunde)
	 * @param propertyName Der Name der Property, dessen Wert gesetzt werden soll.
	 * @param propertyValue Der neue Wert der Property, wie er gesetzt werden soll. 
	 * 
	 * @throws EcoPropertyFileException
	 * @throws EcoInvalidPropertyTypeException
	 * @throws EcoPropertyNotFoundException
	 * @throws EcoPropertyOutOfRangeException
	 */
	public static void updateProperty(String propertyName, Object propertyValue) throws EcoPropertyFileException, EcoInvalidPropertyTypeException, EcoPropertyNotFoundException, EcoPropertyOutOfRangeException {
		// The file is read before the name is checked. An unknown name or an invalid value throws
		// before anything is written.
		PropertiesConfiguration props = EcoPropertyProvider.getProperties();

		if (!getPropertyMap().containsKey(propertyName)) {
			throw new EcoPropertyNotFoundException(propertyName);
		}

		EcoProperty property = getPropertyMap().get(propertyName);
		EcoPropertyProvider.parseProperty(propertyValue.toString(), property);
		checkRange(propertyValue, property);

		props.clearProperty(propertyName);
		props.addProperty(propertyName, propertyValue);
		
		String dir = settings.getUserDir();

		try {
			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			try (FileWriter fw = new FileWriter(new File(dir + File.separator + settings.getPropertyFileName()));) {
				props.write(fw);
			}
		} catch (Exception e) {
			throw new EcoPropertyFileException(e);
		}
	}
}
