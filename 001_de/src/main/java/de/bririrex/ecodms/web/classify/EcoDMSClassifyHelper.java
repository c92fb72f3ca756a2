/*
 * Turns one row of classified document data, given as a string array, into editable or read-only
 * table values. Column definitions are downloaded through the session connection on first use and
 * cached in the helper. Each array position j is paired with column j. Positions 0 to 10 get fixed
 * handling, and any later position is handled according to its column type. The last array element
 * never produces a value.
 */
package de.bririrex.ecodms.web.classify;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCSelectItem;
import de.bririrex.web.components.EcoMDCTableValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hilfsklasse zum Umwandeln klassifizierter Daten in Tabellenwerte.
 *
 */
public class EcoDMSClassifyHelper {

	/**
	 * Stays null until the first getClassifyData call, then is kept for the helper's lifetime and
	 * never refreshed.
	 */
	private List<EcoMDCColumn> columns = null;

	/**
	 * Aufbereitung Combo Eintrag
	 * 
	 * @param items Schlüssel und Anzeigetexte
	 * @return Liste der Auswahleinträge
	 */
	private List<EcoMDCSelectItem> getItemList(Map<String, String> items) {
		// Items follow the map's iteration order.
		List<EcoMDCSelectItem> list = new ArrayList<EcoMDCSelectItem>();
		for (Map.Entry<String, String> entry : items.entrySet()) {
			list.add(new EcoMDCSelectItem(entry.getKey(), entry.getValue()));
		}
		return list;
	}

	/**
	 * Download von Column-Infos
	 * 
	 * @throws Exception
	 */
	private void loadColumns() throws Exception {
		// Only the first call connects. If getColumns throws, columns stays null and the next call
		// tries again. try-with-resources closes the client afterwards.
		if (columns == null) {
			try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
				columns = client.getColumns();
			}
		}
	}

	/**
	 * Aufbereitung klassifizierter Daten
	 * 
	 * @param data Daten
	 * @return Tabellenwerte der Zeile
	 * @throws Exception
	 */
	public List<EcoMDCTableValue> getClassifyData(String[] data) throws Exception {

		List<EcoMDCTableValue> row = new ArrayList<EcoMDCTableValue>();
		loadColumns();
		// Stops before the last element, so data with 12 entries yields 11 values for positions 0
		// to 10. columns must have at least data.length - 1 entries.
		for (int j = 0; j < data.length - 1; j++) {
			if (j == 0) {
				// Only the text before the first '#' is kept, e.g. "42#x" gives "42". An empty
				// value stays empty.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j].split("#")[0], columns.get(j).getName(),
						EcoMDCTableValue.Type.TEXT, j).setReadOnly(true));
			} else if (j == 1) {
				Map<String, String> folderMap = columns.get(j).getComboEntryMap();
				// The display text is looked up by key, so an unknown key gives a null text.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], folderMap.get(data[j]),
						columns.get(j).getName(), EcoMDCTableValue.Type.FOLDER, j).setReadOnly(true));
			} else if (j == 3) {
				Map<String, String> statusMap = columns.get(j).getComboEntryMap();
				List<EcoMDCSelectItem> statusMapList = getItemList(statusMap);
				// An empty status maps to key "-1" with the text "Nicht zugeordnet".
				if (!data[j].isEmpty()) {
					row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], statusMap.get(data[j]),
							columns.get(j).getName(), EcoMDCTableValue.Type.COMBO, statusMapList, j));
				} else {
					row.add(new EcoMDCTableValue(columns.get(j).getId(), "-1", "Nicht zugeordnet",
							columns.get(j).getName(), EcoMDCTableValue.Type.COMBO, statusMapList, j));
				}
			} else if (j == 4 || j == 7 || j == 9) {
				// Positions 4, 7 and 9 are read-only text.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.TEXT, j).setReadOnly(true));
			} else if (j == 5) {
				Map<String, String> folderMap = columns.get(j).getComboEntryMap();
				// Unlike position 1, this folder value is editable.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], folderMap.get(data[j]),
						columns.get(j).getName(), EcoMDCTableValue.Type.FOLDER, j));
			} else if (j == 6) { // Docart
				Map<String, String> docartMap = columns.get(j).getComboEntryMap();
				List<EcoMDCSelectItem> docartMapList = getItemList(docartMap);
				if (!data[j].isEmpty()) {
					row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], docartMap.get(data[j]),
							columns.get(j).getName(), EcoMDCTableValue.Type.COMBO, docartMapList, j));
				} else {
					// An empty document type falls back to key "0" and its mapped text.
					row.add(new EcoMDCTableValue(columns.get(j).getId(), "0", docartMap.get("0"),
							columns.get(j).getName(), EcoMDCTableValue.Type.COMBO, docartMapList, j));
				}
			} else if (j == 8 || j == 10) // start und enddatum
			{
				// Positions 8 and 10 are always dates, regardless of their column type.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j],
						columns.get(j).getName(), EcoMDCTableValue.Type.DATE, j));
			}
			else if (columns.get(j).getType() == EcoMDCColumn.Type.DATE) {
				// Only position 2 and positions after 10 reach these type-based branches.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.DATE, j));
			} else if (columns.get(j).getType() == EcoMDCColumn.Type.COMBO) {
				List<EcoMDCSelectItem> items = new ArrayList<EcoMDCSelectItem>();
				// Each combo entry serves as both key and label, and the raw cell value is shown
				// as its own text.
				for (String entry : columns.get(j).getComboEntryList())
					items.add(new EcoMDCSelectItem(entry, entry));
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.COMBO, items, j));
			} else if (columns.get(j).getType() == EcoMDCColumn.Type.CHECK) {
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.CHECKBOX, j));
			} else if (columns.get(j).getType() == EcoMDCColumn.Type.NUMERIC) {
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.NUMBER, j));
			} else if (columns.get(j).getType() == EcoMDCColumn.Type.COLOR) {
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.COLOR, j));
			} else {
				// Any other column type becomes editable text.
				row.add(new EcoMDCTableValue(columns.get(j).getId(), data[j], columns.get(j).getName(),
						EcoMDCTableValue.Type.TEXT, j));
			}
		}
		return row;

	}
}
