/*
 * Exercises EcoDMSWicketClient against a local archive on port 17001. One client is connected once
 * for the whole class and then asked for its column list, its label-keyed column map and saved
 * searches written through its classify client. The store folder is a new temporary directory
 * under target, handed over by a system property before anything connects. Because the client and
 * the store are shared, searches saved by one test stay for the rest of the class.
 */
package de.bririrex.ecodms.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketProperties;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCColumn.Type;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.wicket.Session;
import org.apache.wicket.mock.MockApplication;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.request.Request;
import org.apache.wicket.request.Response;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * Runs against the stand-in of stubs/ with the seeded fields; the store is a fresh folder under target.
 */
public class EcoDMSWicketClientTest {

	private static final String BOM = EcoHelper.getByteOrderMark();
	private static final String RC = EcoHelper.getReplacementCharacter();

	private static WicketTester tester;
	private static EcoDMSWicketClient client;

	@BeforeClass
	public static void setUp() throws Exception {
		System.setProperty("ecodms.stub.store", Files.createTempDirectory(Paths.get("target"), "ecodms-store").toString());
		// The folder map is kept in EcoDMSWebSession, whose constructor needs the Spring context.
		MockApplication application = new MockApplication() {
			@Override
			public Session newSession(Request request, Response response) {
				return new EcoDMSWebSession(request);
			}
		};
		// A minimal Spring context holding only the properties bean, refreshed before use, becomes
		// the root context of the mock servlet context so the session constructor can find it.
		StaticWebApplicationContext context = new StaticWebApplicationContext();
		context.registerSingleton("wicketApplicationProperties", EcoDMSWicketProperties.class);
		context.refresh();
		MockServletContext servletContext = new MockServletContext(application, null);
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		tester = new WicketTester(application, servletContext);
		client = new EcoDMSWicketClient();
		// A null connection fails the whole class at setup, with getLastError as the assertion
		// message.
		assertNotNull(client.getLastError(), client.connectToSIMS("localhost", 17001, "admin", "admin", "ecoDMSWeb_test"));
	}

	@AfterClass
	public static void tearDown() {
		client.disconnectFromSIMS();
		tester.destroy();
	}

	@Test
	public void columnsTakeTheTypeByPositionThenByNameAndDropTheLastField() throws Exception {
		List<EcoMDCColumn> columns = client.getColumns();
		// Seventeen columns, indices 0 to 16, in order. Index 3 is status with key-to-label
		// entries, 5 a folder whose keys are dotted like 1.1, and 15 a combo whose list starts
		// with an empty entry.
		Type[] expected = { Type.NUMERIC, Type.FOLDER, Type.TEXT, Type.COMBO_MAP, Type.TEXT, Type.FOLDER, Type.COMBO_MAP, Type.TEXT,
				Type.DATE, Type.TEXT, Type.DATE, Type.NUMERIC, Type.TEXT, Type.COLOR, Type.CHECK, Type.COMBO, Type.DATE };
		assertEquals(expected.length, columns.size());
		for (int i = 0; i < expected.length; i++) {
			// The column name is the assertion message, so a failure shows which column got the
			// wrong type.
			assertEquals(columns.get(i).getName(), expected[i], columns.get(i).getType());
		}
		// Frist is the last listed column, at index 16.
		assertEquals("Frist", columns.get(16).getName());
		assertEquals("status", columns.get(3).getId());
		assertEquals("In Bearbeitung", columns.get(3).getComboEntryMap().get("1"));
		assertEquals("Eingangsrechnungen", columns.get(5).getComboEntryMap().get("1.1"));
		assertEquals("Rechnung", columns.get(6).getComboEntryMap().get("1"));
		assertEquals(Arrays.asList("", "hoch", "mittel", "niedrig"), columns.get(15).getComboEntryList());
	}

	@Test
	public void columnsMapIsKeyedByLabelWithTheSameColumns() throws Exception {
		List<EcoMDCColumn> columns = client.getColumns();
		Map<String, EcoMDCColumn> map = client.getColumnsMap();
		assertEquals(columns.size(), map.size());
		// Equal sizes show that no two columns share a label, since a shared label would merge two
		// columns into one map key. Rechte is absent from both.
		assertFalse(map.containsKey("Rechte"));
		for (EcoMDCColumn column : columns) {
			EcoMDCColumn mapped = map.get(column.getName());
			assertEquals(column.getId(), mapped.getId());
			assertEquals(column.getName(), column.getType(), mapped.getType());
			// The map holds equal columns, not just the same ids: type and both combo contents
			// must match the list.
			assertEquals(column.getComboEntryList(), mapped.getComboEntryList());
			assertEquals(column.getComboEntryMap(), mapped.getComboEntryMap());
		}
	}

	@Test
	public void savedSearchIsReadBackWithMergedEntriesRejoinedRightsAndSplitRoles() throws Exception {
		// Entries joined as EcoDMSWebMain saves them: label, operator and value (and key) per chip.
		String entries = String.join(EcoHelper.getObjectReplacementCharacter(),
				"Kunde" + RC + "=" + RC + "A",
				"Kunde" + RC + "=" + RC + "B",
				"Kunde" + RC + "or =" + RC + "C",
				"Status" + RC + "=" + RC + "In Bearbeitung" + RC + "1",
				"User Rights" + RC + "search for" + RC + "r_bertW" + RC + "BuchhaltungR");
		// Both searches include the user's role, so the getFilters call below with only that role
		// returns both of them.
		client.getClassifyClient().addExtentedSearch("Kunden", entries, Arrays.asList(client.getUserRole(), "Buchhaltung"));
		client.getClassifyClient().addExtentedSearch("Kunde D", "Kunde" + RC + "=" + RC + "D", Arrays.asList(client.getUserRole()));

		Map<String, EcoDMSFilter> filters = new HashMap<String, EcoDMSFilter>();
		for (EcoDMSFilter filter : client.getFilters(Arrays.asList(client.getUserRole()))) {
			filters.put(filter.getName(), filter);
		}
		EcoDMSFilter filter = filters.get("Kunden");
		// For the admin login, getUserRole reads back as r_admin, and the role order is kept as
		// saved.
		assertEquals(Arrays.asList("r_admin", "Buchhaltung"), filter.getRoles());
		List<EcoDMSFilterEntry> list = filter.getFilterEntries();
		// Five saved chips become four entries. The two plain "=" chips on Kunde merge into one
		// value, A and B joined by the byte-order mark. The "or =" chip stays on its own.
		assertEquals(4, list.size());
		assertEntry(list.get(0), "Kunde", "=", "A" + BOM + "B", "dyn_1");
		assertEntry(list.get(1), "Kunde", "or =", "C", "dyn_1");
		// The Status chip was saved with label, operator, value and key, and comes back with only
		// its key 1 as the value.
		assertEntry(list.get(2), "Status", "=", "1", "status");
		// The two role parts after the operator come back joined by getByteOrderSwapped instead of
		// the replacement character. No column has that label, so the entry's column is null.
		assertEntry(list.get(3), "User Rights", "search for", "r_bertW" + EcoHelper.getByteOrderSwapped() + "BuchhaltungR", null);
		assertNull(list.get(3).getColumn());
		// entries merge only within their own search
		list = filters.get("Kunde D").getFilterEntries();
		assertEquals(1, list.size());
		// The other search, saved with a single chip, is not merged with the Kunde entries of the
		// first.
		assertEquals("D", list.get(0).getValue());
	}

	/**
	 * Checks the column id only when one is given, which covers entries such as user rights that
	 * have no column.
	 */
	private static void assertEntry(EcoDMSFilterEntry entry, String name, String operator, String value, String columnId) {
		assertEquals(name, entry.getName());
		assertEquals(operator, entry.getOperator());
		assertEquals(value, entry.getValue());
		if (columnId != null) {
			assertEquals(columnId, entry.getColumn().getId());
		}
	}
}
