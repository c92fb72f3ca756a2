/*
 * Runs the property bootstrap against a temporary properties file, with three keys added to the
 * property map. They are a mandatory integer serverPort limited to 1 to 65535, an optional
 * time.format defaulting to HH:mm, and developer.mode. The tests check that initData writes
 * missing optional keys back with their defaults but never developer.mode. They check that a
 * missing mandatory key stops the start before anything is written, and they check the messages of
 * the type and range errors.
 */
package de.bririrex.core.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.bririrex.core.EcoBootstrapSettings;
import de.bririrex.core.property.exception.EcoInvalidPropertyTypeException;
import de.bririrex.core.property.exception.EcoPropertyNotInFileException;
import de.bririrex.core.property.exception.EcoPropertyOutOfRangeException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.slf4j.Logger;

public class EcoPropertyProviderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File propertyFile;

	private EcoBootstrapSettings bootstrapWithFile(String content) throws Exception {
		propertyFile = new File(folder.getRoot(), "test.properties");
		// Written as ISO-8859-1, the encoding java.util.Properties files use, and read back the
		// same way in the tests.
		Files.write(propertyFile.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		EcoCustomPropertySettings settings = new EcoCustomPropertySettings() {
			@Override
			protected void initPropertyMap() {
				// super runs first, so the base keys, default.locale among them, stay in the map
				// next to the three added here.
				super.initPropertyMap();
				PROPERTY_MAP.put("serverPort", new EcoProperty("serverPort", null, true, 1, 65535, Integer.class));
				PROPERTY_MAP.put("time.format", new EcoProperty("time.format", "HH:mm", false, String.class));
				PROPERTY_MAP.put("developer.mode", new EcoProperty("developer.mode", "off", false, String.class, true));
			}

			@Override
			public String getUserDir() {
				return folder.getRoot().getAbsolutePath();
			}

			@Override
			public String getPropertyFileName() {
				return "test.properties";
			}
		};
		// The lifecycle hooks do nothing; only the settings object carries test content.
		return new EcoBootstrapSettings() {
			@Override
			public void startApplication() {
			}

			@Override
			public void handleStartupException() {
			}

			@Override
			public void handleApplicationExit() {
			}

			@Override
			protected EcoCustomPropertySettings getCustomPropertySettings() {
				return settings;
			}

			@Override
			protected Logger getBootstrapLogger() {
				return null;
			}

			@Override
			public void afterStartApplication() {
			}
		};
	}

	@Test
	public void missingOptionalKeysAreWrittenBackWithTheirDefault() throws Exception {
		// serverPort is present, so only optional keys are missing and get written back.
		bootstrapWithFile("serverPort=8080\n").initData();

		String written = new String(Files.readAllBytes(propertyFile.toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(written, written.contains("time.format = HH:mm"));
		assertTrue(written, written.contains("default.locale = de_DE"));
		assertTrue("developer options are never written", !written.contains("developer.mode"));
		// The value comes back parsed as an Integer, not as the string from the file.
		assertEquals(8080, EcoPropertyProvider.getProperty("serverPort"));
	}

	@Test
	public void aMandatoryKeyMissingFromTheFileStopsTheStart() throws Exception {
		try {
			bootstrapWithFile("time.format=HH:mm\n").initData();
			fail();
		} catch (EcoPropertyNotInFileException e) {
			assertEquals("Die Eigenschaft \"serverPort\" fehlt in der Eigenschaftsdatei.", e.getMessage());
		}
		// The start fails before the write-back, so the file lacks even the default.locale line.
		assertTrue(!new String(Files.readAllBytes(propertyFile.toPath()), StandardCharsets.ISO_8859_1).contains("default.locale"));
	}

	@Test
	public void valuesOfTheWrongTypeOrOutOfRangeRaiseTheirExceptions() throws Exception {
		try {
			// The type is checked first: abc fails as an Integer before any range check.
			bootstrapWithFile("serverPort=abc\ndefault.locale=en_GB\n").initData();
			fail();
		} catch (EcoInvalidPropertyTypeException e) {
			assertEquals("The value \"abc\" of the property \"serverPort\" is not of the type class java.lang.Integer.", e.getMessage());
		}
		try {
			// Each call overwrites the same file, so this run sees only serverPort=70000.
			bootstrapWithFile("serverPort=70000\n").initData();
			fail();
		} catch (EcoPropertyOutOfRangeException e) {
			assertEquals("Der Wert \"70000\" der Eigenschaft \"serverPort\" liegt nicht im Bereich 1 bis 65535.", e.getMessage());
		}
	}
}
