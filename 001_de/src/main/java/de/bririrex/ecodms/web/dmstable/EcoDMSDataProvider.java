/*
 * Supplies the rows of a sortable, filterable Wicket table of documents fetched through the
 * session's client. getTableData turns the trash flag, the fulltext term and the filter map into a
 * list of query strings, asks for up to 1000 documents and caches the rows in currentTableData.
 * size and iterator read only that cache: size loads it once while it is null, and iterator sorts
 * a copy with the inner comparator. A new fulltext reloads at once, while filter changes take
 * effect only on the next getTableData call.
 */
package de.bririrex.ecodms.web.dmstable;

import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.web.classify.EcoDMSClassifyHelper;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.web.components.EcoMDCTableData;
import de.bririrex.web.components.EcoMDCTableRow;
import de.bririrex.web.components.EcoMDCTableValue;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.wicket.extensions.markup.html.repeater.data.sort.SortOrder;
import org.apache.wicket.extensions.markup.html.repeater.data.table.filter.IFilterStateLocator;
import org.apache.wicket.extensions.markup.html.repeater.util.SortableDataProvider;
import org.apache.wicket.model.IModel;

public class EcoDMSDataProvider extends SortableDataProvider<EcoMDCTableRow, String> implements IFilterStateLocator<EcoDMSClassifyFilter> {
	private static final long serialVersionUID = 1L;
	private EcoDMSClassifyFilter			filter = new EcoDMSClassifyFilter();
	private EcoMDCTableData 				currentTableData;
	private String							currentFulltext;
	private Map<String, String>				filters = new HashMap<String, String>();
	private List<String>					currentDocList;
	private boolean							trashActive = false;
	
	/**
	 * Orders rows by the column whose index is the current sort property, given as a decimal
	 * string. Column "0" and NUMBER columns compare as floats, DATE columns as yyyy-MM-dd dates,
	 * and all others as lower-cased strings.
	 */
	class SortableDataProviderComparator implements Comparator<EcoMDCTableRow>, Serializable {

		private static final long serialVersionUID = 1L;

		public int compare(EcoMDCTableRow o1, EcoMDCTableRow o2) {
	        String property = getSort().getProperty();
	        // The property must parse as an int within each row's value list, or the exception
	        // leaves compare.
	        EcoMDCTableValue val1 = o1.getList().get(Integer.parseInt(property));
	        EcoMDCTableValue val2 = o2.getList().get(Integer.parseInt(property));
	        int result = 0;

	        // Only val1's type picks the branch, so both rows are expected to hold the same type
	        // in that column.
	        if(val1.getType() == EcoMDCTableValue.Type.NUMBER || property.equals("0")) {
        		float num1;
        		try {
        			num1 = Float.parseFloat(val1.getValue());
        		} catch (NumberFormatException e) {
        			// When ascending, a value that is not a number becomes Float.MAX_VALUE, so it
        			// sorts after every parsed number.
        			if (getSort().isAscending()) {
        				num1 = Float.MAX_VALUE;
        			} else {
        				num1 = Float.MIN_VALUE;
        			}
        		}
        		float num2;
        		try {
        			num2 = Float.parseFloat(val2.getValue());
        		} catch (NumberFormatException e) {
        			if (getSort().isAscending()) {
        				num2 = Float.MAX_VALUE;
        			} else {
        				num2 = Float.MIN_VALUE;
        			}
        		}
	        	// For num1=2 and num2=10 the result is -1, so the row holding 2 comes first before
	        	// the direction is applied.
	        	if (num2 > num1) {
	        		result = -1;
	        	} else if (num2 == num1) {
	        		result = 0;
	        	} else {
	        		result = 1;
	        	}
	        } else if(val1.getType() == EcoMDCTableValue.Type.DATE) {
	        	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	        	Date d1;
				try {
					d1 = df.parse(val1.getValue());
				} catch (ParseException e) {
					// A date that does not parse counts as the current time.
					d1 = new Date();
				}
	        	Date d2;
				try {
					d2 = df.parse(val2.getValue());
				} catch (ParseException e) {
					d2 = new Date();
				}
	        	if(d2.after(d1)) {
	        		result = -1;
	        	} else if(d2.before(d1)) {
	        		result = 1;
	        	} else {
	        		result = 0;
	        	}
	        } else {
	        	result = val1.getValue().toLowerCase().compareTo(val2.getValue().toLowerCase());
	        }
	        
	        // Applied after every branch, so descending order simply reverses the ascending
	        // result.
	        if (!getSort().isAscending()) {
	        	result = -result;
	        }
	        return result;
		}
	}
	
	private SortableDataProviderComparator comparator = new SortableDataProviderComparator();
	
	public EcoDMSDataProvider() {
		super();
		// Default is column "0" in descending order, which takes the numeric branch of the
		// comparator.
		setSort("0", SortOrder.DESCENDING);
	}

	/**
	 * Left empty so the cached table data stays in place between requests.
	 */
	@Override
	public void detach() {
	}

	public void setCurrentFulltext(String fulltext) {
		currentFulltext = fulltext;
		// Reloads immediately, replacing currentTableData.
		getTableData();
	}
	
	public void setFilters(Map<String, String> filters) {
		this.filters = filters;
	}
	
	/**
	 * A later value for the same id overwrites the earlier one.
	 */
	public void addFilter(String id, String filter) {
		if (this.filters.containsKey(id)) {
			this.filters.replace(id, filter);
		} else {
			this.filters.put(id, filter);
		}
			
	}
	
	public void removeFilter(String id) {
		this.filters.remove(id);
	}
	
	public void setTrashActive(boolean trashActive) {
		this.trashActive = trashActive;
	}
	
	public void removeFilters() {
		this.filters.clear();
	}
	
	public Map<String, String> getFilters() {
		return this.filters;
	}

	public EcoMDCTableData getCurrentTableData() {
		return currentTableData;
	}
	
	public EcoMDCTableData getTableData() {
		// Set when the user lacks the classify role, which makes every row read-only.
		boolean readOnly = false;
		EcoDMSClassifyHelper classifyHelper = new EcoDMSClassifyHelper();
		String classifyId = null;
		String docId = null;
		String mainId = null;
		// Replaced before connecting, so a failed load leaves an empty table rather than the
		// previous one.
		currentTableData = new EcoMDCTableData();
		// The client is closed when the block ends, even on failure.
		try (EcoDMSWicketClient client = EcoDMSWebSession.get().getConnection()) {
			if (!EcoDMSWebSession.get().getUserRoles().contains("ecoSIMSCLASSIFY")) {
				readOnly = true;
			}
			List<String> filter = new ArrayList<>();
			if (trashActive) {
				filter.add("OPT:TRASH");
			}
			// A blank term adds nothing; otherwise the upper-cased term is joined to its option
			// with EcoHelper.getByteOrderMark() as separator.
			if (currentFulltext != null && !currentFulltext.trim().isEmpty()) {
				filter.add("OPT:SELECTION;" + "-1");
				filter.add("OPT:FULLTEXT" + EcoHelper.getByteOrderMark() + currentFulltext.toUpperCase());
				filter.add("1=1");
			}
			if (filters != null && !filters.isEmpty()) {
				for (Map.Entry<String, String> filterEntry : filters.entrySet()) {
					// A rights value is split on EcoHelper.getByteOrderSwapped(); parts ending in
					// W or R lose that letter and go to the write or read list, and other parts
					// are dropped. For parts "grpAW" and "grpBR" this adds "OPT:RRIGHTS;grpB" and
					// "OPT:WRIGHTS;grpA".
					if (filterEntry.getKey().startsWith("Benutzerrechte") || filterEntry.getKey().startsWith("User Rights")) {
						String val = filterEntry.getValue();
						List<String> readList = new ArrayList<>();
						List<String> writeList = new ArrayList<>();
						String[] split = val.split(EcoHelper.getByteOrderSwapped());
						if (split != null) {
							for (int i = 0; i < split.length; i++) {  
								if (split[i].endsWith("W")) {
									writeList.add(split[i].substring(0, split[i].length() - 1));
								} else if (split[i].endsWith("R")) {
									readList.add(split[i].substring(0, split[i].length() - 1));
								}
							}
						}
						if (!readList.isEmpty()) {
							StringBuilder readBuilder = new StringBuilder("OPT:RRIGHTS");
							for (String right: readList) {
								readBuilder.append(";");
								readBuilder.append(right);
							}
							filter.add(readBuilder.toString());
						}
						if (!writeList.isEmpty()) {
							StringBuilder writeBuilder = new StringBuilder("OPT:WRIGHTS");
							for (String right: writeList) {
								writeBuilder.append(";");
								writeBuilder.append(right);
							}
							filter.add(writeBuilder.toString());
						}
					} else {
						// Any other entry passes its value through unchanged; its key is not sent.
						filter.add(filterEntry.getValue());
					}
				}
			}
			filter.add("OPT:LIMIT;" + 1000);
			currentDocList = client.getDocumentList(filter);
			// Starts at 1, so the first line returned by getDocumentList never becomes a row.
			for (int i = 1; i < currentDocList.size(); i++) {
				String[] data = currentDocList.get(i).split(EcoHelper.getByteOrderMark());

				List<EcoMDCTableValue> row = new ArrayList<>(); 
				classifyId = null;
				docId = null;
				mainId = null;
				if (data.length > 0) {
					mainId = data[0];
					// The first field has the form docId#classifyId; without '#' this throws and
					// the catch below returns the rows added so far.
					classifyId = data[0].split("#")[1];
					docId = data[0].split("#")[0];
				}
				row = classifyHelper.getClassifyData(data);
				if (mainId != null) {
					EcoMDCTableRow dataRow = new EcoMDCTableRow(mainId, row).setData("docId", docId).setData("classifyId", classifyId);
					// A row is read-only in the trash view, when its last field contains "R", or
					// when the user lacks the role.
					dataRow.setReadOnly(this.trashActive || data[data.length - 1].contains("R") || readOnly);
					currentTableData.addRow(mainId, dataRow);
				}
			}			
			return currentTableData;
		} catch (Exception ex) {
			// Errors are only printed; the caller receives whatever rows were built.
			ex.printStackTrace();
		}
		return currentTableData;
	}

	@Override
	public Iterator<? extends EcoMDCTableRow> iterator(long first, long count) {
		List<EcoMDCTableRow> result = new ArrayList<EcoMDCTableRow>();
	    Map<String, EcoMDCTableRow> row = currentTableData.getRows();
		List<EcoMDCTableRow> rows = new ArrayList<EcoMDCTableRow>(row.values());
	    Collections.sort(rows, comparator);
	    int i = 0;
	    for(EcoMDCTableRow tableRow: rows) {
	    	if( i >= first) {
	    		result.add(tableRow);
	    	}
	    	if(result.size() == count)
	    	     break;
	    	i ++;
	    }
	    
	    return result.iterator();
	}

	@Override
	public long size() {
		// Loads only while nothing is cached; later calls reuse the cache until something calls
		// getTableData again.
		if (currentTableData == null) {
			currentTableData = getTableData();
		}
		return currentTableData.getRowCount();
	}

	@Override
	public IModel<EcoMDCTableRow> model(EcoMDCTableRow object) {
		// The model holds the row itself, so nothing is reloaded when it is detached.
		return new EcoDMSDetachableClassifyModel(object);
	}

	@Override
	public EcoDMSClassifyFilter getFilterState() {
		return filter;
	}

	@Override
	public void setFilterState(EcoDMSClassifyFilter state) {
		filter = state;
	}

}
