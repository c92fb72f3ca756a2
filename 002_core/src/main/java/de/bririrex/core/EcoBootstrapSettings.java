/*
 * Base for startup settings that the bootstrap calls into. initData registers the subclass's
 * custom property settings with EcoPropertyProvider, then reads every known property twice: first
 * plainly, then with a flag that is true only for non-developer options. Subclasses supply the
 * start, error, exit and after-start hooks and the logger used for startup errors.
 */
package de.bririrex.core;

import de.bririrex.core.property.EcoCustomPropertySettings;
import de.bririrex.core.property.EcoProperty;
import de.bririrex.core.property.EcoPropertyProvider;
import de.bririrex.core.property.exception.EcoPropertyException;

import java.util.Map;

import org.slf4j.Logger;

public abstract class EcoBootstrapSettings {
	public void initData() throws Exception {
		handleProperties();
	}

	public abstract void startApplication() throws Exception;

	public abstract void handleStartupException();

	public abstract void handleApplicationExit();

	protected void handleProperties() throws Exception {
		// Registered before any property lookup below.
		EcoPropertyProvider.setCustomSettings(getCustomPropertySettings());
		checkProperties();
		createMissingProperties();
	}

	/**
	 * No exception is caught here, so the first failing property aborts initData and startup.
	 */
	protected void checkProperties() throws Exception {
		Map<String, EcoProperty> propertyMap = EcoPropertyProvider.getPropertyMap();
		for (String propertyName : propertyMap.keySet()) {
			EcoPropertyProvider.getProperty(propertyName);
		}
	}

	protected void createMissingProperties() throws Exception {
		Map<String, EcoProperty> propertyMap = EcoPropertyProvider.getPropertyMap();
		for (String propertyName : propertyMap.keySet()) {
			EcoProperty property = propertyMap.get(propertyName);
			try {
				// The flag is false for developer options. An EcoPropertyException for one
				// property is swallowed, so the remaining properties are still processed.
				EcoPropertyProvider.getProperty(propertyName, !property.isDeveloperOption());
			} catch (EcoPropertyException e) {
				continue;
			}
		}
	}

	protected abstract EcoCustomPropertySettings getCustomPropertySettings();

	protected abstract Logger getBootstrapLogger();

	public abstract void afterStartApplication() throws Exception;

}
