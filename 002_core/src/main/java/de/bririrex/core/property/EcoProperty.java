/*
 * Describes one configurable property: its name, default value, whether it must appear in the
 * property file, optional minimum and maximum, expected Java type, and whether it is a developer
 * option. It has no setters, so each of these is fixed at construction. Only the six-argument
 * constructor sets bounds, and only the five-argument one can mark a developer option; the others
 * leave the bounds null and the flag false.
 */
package de.bririrex.core.property;

import java.io.Serializable;

public class EcoProperty implements Serializable {

	// ===============================================================================================
	// Constants
	// ===============================================================================================

	private static final long serialVersionUID = 1L;

	// ===============================================================================================
	// Fields
	// ===============================================================================================

	private String name;
	/**
	 * The default is stored as given, without being checked against type or the bounds.
	 */
	private Object defaultValue;
	private boolean mustBeInFile;
	/**
	 * Both bounds stay null unless the six-argument constructor was used, so callers of
	 * getMinValue and getMaxValue must expect null.
	 */
	private Object minValue;
	private Object maxValue;
	private Class<?> type;
	private boolean isDeveloperOption = false;

	// ===============================================================================================
	// Constructor
	// ===============================================================================================

	public EcoProperty(String name, Object defaultValue, boolean mustBeInFile, Object minValue, Object maxValue, Class<?> type) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.mustBeInFile = mustBeInFile;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.type = type;
		this.isDeveloperOption = false;
	}

	/**
	 * Used for properties without bounds, such as default.locale in EcoCustomPropertySettings.
	 */
	public EcoProperty(String name, Object defaultValue, boolean mustBeInFile, Class<?> type) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.mustBeInFile = mustBeInFile;
		this.minValue = null;
		this.maxValue = null;
		this.type = type;
		this.isDeveloperOption = false;
	}

	public EcoProperty(String name, Object defaultValue, boolean mustBeInFile, Class<?> type, boolean isDeveloperOption) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.mustBeInFile = mustBeInFile;
		this.minValue = null;
		this.maxValue = null;
		this.type = type;
		this.isDeveloperOption = isDeveloperOption;
	}

	// ===============================================================================================
	// Getters & Setters
	// ===============================================================================================

	public boolean mustBeInFile() {
		return mustBeInFile;
	}

	public String getName() {
		return name;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public Object getMinValue() {
		return minValue;
	}

	public Object getMaxValue() {
		return maxValue;
	}

	public Class<?> getType() {
		return type;
	}

	public boolean isDeveloperOption() {
		return isDeveloperOption;
	}
}
