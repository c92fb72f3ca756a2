/*
 * Extends EcoDMSClient to turn the server's delimited string records into maps, column
 * descriptors, filters, notices and a folder node tree for the web layer. Records are split with
 * separator strings supplied by EcoHelper. Column kind is chosen by a field's position (3 status,
 * 1 and 5 folder, 6 document type, 8 and 10 date), otherwise by the type name in its third part.
 * Folder data is fetched once and kept in the web session's folder buffer, which getFolderMap and
 * getFolderNodes share. close, and finalize through it, hand the client back to the application.
 */
package de.bririrex.ecodms.client;

import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJob;
import de.bririrex.ecodms.api.types.ackappr.EcoDmsAckApprJobCheckResult;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoCompBuffer;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSClient;
import de.bririrex.ecodms.ecodmsjavaclient.connector.EcoDMSFolder;
import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;
import de.bririrex.ecodms.web.core.EcoDMSWebSession;
import de.bririrex.ecodms.web.core.EcoDMSWicketApplication;
import de.bririrex.web.components.EcoMDCColumn;
import de.bririrex.web.components.EcoMDCNode;
import de.bririrex.web.components.EcoMDCNodeData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EcoDMSWicketClient extends EcoDMSClient implements AutoCloseable, Serializable{

	private static final long serialVersionUID = 1L;
	
	public static int DOCACTION_SHOW = 0;  //Show document
	public static int DOCACTION_EXPORT = 1;
	public static int DOCACTION_EXPORT_INTERNET = 14;
	
	public EcoDMSWicketClient() {
		super();
	}

	@Override
	public void close() {

		try {
			// Any exception is swallowed, so close never throws and a try-with-resources block
			// using this client cannot fail on exit.
			EcoDMSWicketApplication.get().returnEcoDMSClient(this);
		} catch (Exception e) {
			// failure to return the client to the application is ignored
		}

	}
	
	public Map<String,String> getStatusMap() throws EcoDMSException{
		return compBufferToMap(getStatusTypes());
	}
	
	public Map<String,String> getDocumentMap() throws EcoDMSException{
		return compBufferToMap(getDocumentTypeList());
	}
	
	/**
	 * The role name is the classify user name with an "r_" prefix, e.g. user "demo" gives
	 * "r_demo".
	 */
	public String getUserRole() {
		String username = getClassifyClient().getUsername();
		return "r_" + username;
	}
	
	public String getAuthToken() {
		return this.getClassifyClient().getAuthToken();
	}
	
	/**
	 * Builds columns keyed by field id (part 0) with the label from part 1; a later field with the
	 * same id replaces the earlier one in the HashMap.
	 */
	public Map<String,EcoMDCColumn> getColumnsMap() throws EcoDMSException{
		int i = 0;
		Map<String,EcoMDCColumn> columns = new HashMap<String,EcoMDCColumn>();
		
		List<String> fields = this.getClassificationFields();
		// Drops the last field before the loop, so the position counter i only sees the remaining
		// fields; the list returned by getClassificationFields is changed in place, and an empty
		// list makes remove(-1) throw IndexOutOfBoundsException.
		fields.remove(fields.size() - 1);
		for(String f : fields) {
			String [] data = f.split(EcoHelper.getByteOrderMark());
			if (i == 3) {
				Map<String,String> cmap = this.getStatusMap();
				columns.put(data[0] , new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO_MAP, cmap) );
			} else if (i == 1 || i == 5) {
				Map<String,String> cmap = this.getFolderMap();
				columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.FOLDER, cmap) );
			} else if (i == 6) {
				Map<String,String> cmap = this.getDocumentMap();
				columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO_MAP, cmap) );		
			} else if (i == 8 || i == 10) {
				columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.DATE));
			} else {
				// Fields with only id and label, or an unknown type name, get a column built with
				// the two-argument constructor.
				if(data.length > 2) {
					if (data[2].compareTo("Date") == 0) {
						columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.DATE));
					} else if (data[2].compareTo("Numeric") == 0) {
						columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.NUMERIC));
					} else if (data[2].compareTo("Color") == 0) {
						columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COLOR));
					} else if (data[2].compareTo("CheckBox") == 0) {
						columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.CHECK));
					} else if (data[2].compareTo("ComboBox") == 0) {
						// Options are split on the replacement character and preceded by a blank
						// entry, so "A", separator, "B" yields ["", "A", "B"]; without a fourth
						// part the list stays empty.
						List<String> entries = new ArrayList<String>();
						if(data.length > 3) {
							String [] cbData = data[3].split(EcoHelper.getReplacementCharacter());
							entries.add("");
							entries.addAll(Arrays.asList(cbData));
						}
						columns.put(data[0], new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO, entries));
					} else {
						columns.put(data[0], new EcoMDCColumn(data[1], data[0]));
					}						
				} else {
					columns.put(data[0], new EcoMDCColumn(data[1], data[0]));
				}
			}
			i++;	    
		}		
		
		return columns;
	}
	
	/**
	 * Each saved search record is split into four parts: two passed to EcoDMSFilter, an entry list
	 * and a role list. Entries in the list are split on the object replacement character, and each
	 * entry is split into field, operator and value parts.
	 */
	public List<EcoDMSFilter> getFilters(List<String> roles) throws EcoDMSException {
		Map<String,EcoDMSFilterEntry> savedEntries = new HashMap<String,EcoDMSFilterEntry>();
		List<EcoDMSFilter> filters = new ArrayList<EcoDMSFilter>();
		List<String> afilters = this.getClassifyClient().getExtentedSearch(roles);
		Map<String,EcoMDCColumn> columns = this.getColumnsMap();
		
		for (String filter : afilters) {
			String [] filterData = filter.split(EcoHelper.getByteOrderMark());
			EcoDMSFilter tFilter = new EcoDMSFilter(filterData[0], filterData[1]);		
			
		    String [] filterEntries = new String[0];
			// The literal text "null" in the entry part means the filter has no entries.
			if( filterData[2].compareTo("null") != 0 && filterData[2] != null) {
				filterEntries = filterData[2].split(EcoHelper.getObjectReplacementCharacter());
			}
			// Cleared per filter so that same-key entries are merged only within one filter, never
			// across filters.
			savedEntries.clear();
			for(String filterEntry : filterEntries) {
				if(filterEntry.compareTo("null") != 0 && !filterEntry.isEmpty()) {
					String [] filterEntryDataTmp = filterEntry.split(EcoHelper.getReplacementCharacter());
					String [] filterEntryData;
					// For user-rights entries every part from index 2 on is rejoined with the
					// EcoHelper.getByteOrderSwapped() separator into one value, so ["User Rights",
					// op, "a", "b"] becomes a three-part array whose value is "a", separator, "b".
					if("Benutzerrechte".equals(filterEntryDataTmp[0]) || "User Rights".equals(filterEntryDataTmp[0])) {
						filterEntryData = new String[3];
						filterEntryData[0] = filterEntryDataTmp[0];
						filterEntryData[1] = filterEntryDataTmp[1];
						StringBuilder build = new StringBuilder("");
						boolean isFirst = true;
						for(int i = 2; i < filterEntryDataTmp.length; i++) {
							if(isFirst) {
								isFirst = false;
							} else {
								build.append(EcoHelper.getByteOrderSwapped());
							}
							build.append(filterEntryDataTmp[i]);
						}
						filterEntryData[2] = build.toString();
					} else {
						filterEntryData = filterEntryDataTmp;
					}
					// Entries sharing field and operator (key "X_Y" for field X and operator Y)
					// collapse into one filter entry whose values are appended by addValue.
					if (savedEntries.containsKey(filterEntryData[0] + "_" + filterEntryData[1])) {
						EcoDMSFilterEntry entry = savedEntries.get(filterEntryData[0] + "_" + filterEntryData[1]);
						// A fourth part, when present, is used as the value in place of the third.
						if (filterEntryData.length > 3) {
							entry.addValue(filterEntryData[3]);
						} else {
							entry.addValue(filterEntryData[2]);						
						}
					} else {
						// The column is looked up by field id and is null when the id is not in
						// the columns map.
						EcoMDCColumn col = columns.get(filterEntryData[0]);
						EcoDMSFilterEntry entry;					
						if(filterEntryData.length > 3) {
							entry = new EcoDMSFilterEntry(filterEntryData[0], col, filterEntryData[1], filterEntryData[3]);
						} else if (filterEntryData.length > 2) {
							entry = new EcoDMSFilterEntry(filterEntryData[0], col, filterEntryData[1], filterEntryData[2]);
						} else {
							entry = new EcoDMSFilterEntry(filterEntryData[0], col, filterEntryData[1], "");
						}
	
						tFilter.addFilter(entry);
						savedEntries.put(filterEntryData[0] + "_" + filterEntryData[1], entry);
					}
				}
			}
			
			// Roles are split on the replacement character and all attached to the filter.
			String [] froles = filterData[3].split(EcoHelper.getReplacementCharacter());
			tFilter.addRole(Arrays.asList(froles));
			filters.add(tFilter);  
		}
		
		return filters;
	}	
	
	/**
	 * Maps folder number to folder name in the folder list's order. The first call in a session
	 * loads the folders with getSystemFolders(false), builds their list and stores the buffer in
	 * the session, and later calls reuse that buffer.
	 */
	public Map<String,String> getFolderMap() throws EcoDMSException {
		Map<String,String> folderMap = new LinkedHashMap<String, String>();
		EcoCompBuffer folders = EcoDMSWebSession.get().getFolderBuffer();
		if(folders == null) {
			folders = getSystemFolders(false);
			folders.initFolderList();
			EcoDMSWebSession.get().setFolderBuffer(folders);
		}
		for(EcoDMSFolder folder : folders.getFolderList()) {
			folderMap.put(folder.getFolderNumber(), folder.getFolderName());
		}
		// Both "0" and the empty string map to "---" so an unset folder value still has a label;
		// if a folder already uses one of these keys, its name is replaced but its position kept.
		folderMap.put("0", "---");
		folderMap.put("", "---");
		return folderMap;
	}	
	
	/**
	 * Splits each buffer item at the byte order mark into key and value, keeping item order; a
	 * repeated key replaces the value, and an item without the separator throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Map<String,String> compBufferToMap(EcoCompBuffer buf) {
		Map<String,String> map = new  LinkedHashMap<String,String>();
		for(String item : buf.list) {
			String [] vals = item.split(EcoHelper.getByteOrderMark());
			map.put(vals[0], vals[1]);
		}
		return map;
	}
	
	/**
	 * Builds the same column kinds as getColumnsMap, but as an ordered list, and drops the last
	 * column after the loop rather than the last field before it.
	 */
	public List<EcoMDCColumn> getColumns() throws EcoDMSException {
		int i = 0;
		List<EcoMDCColumn> columns = new ArrayList<EcoMDCColumn>();
		
		List<String> fields = this.getClassificationFields();
		for(String f : fields) {
			String [] data = f.split(EcoHelper.getByteOrderMark());
			if (i == 3) {
				Map<String,String> cmap = this.getStatusMap();
				columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO_MAP, cmap) );
			} else if (i == 1 || i == 5) {
				Map<String, String> cmap = this.getFolderMap();
				columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.FOLDER, cmap));
			} else if (i == 6) {
				Map<String,String> cmap = this.getDocumentMap();
				columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO_MAP, cmap) );		
			} else if (i == 8 || i == 10) {
				columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.DATE));
			} else {
				if(data.length > 2) {
					if (data[2].compareTo("Date") == 0) {
						columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.DATE));
					} else if (data[2].compareTo("CheckBox") == 0) {
						columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.CHECK));
					} else if (data[2].compareTo("Numeric") == 0) {
						columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.NUMERIC));					
					} else if (data[2].compareTo("Color") == 0) {
						columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COLOR));					
					} else if (data[2].compareTo("ComboBox") == 0) {
						List<String> entries = new ArrayList<String>();
						// An empty fourth part is treated like a missing one, leaving an empty
						// option list instead of [""].
						if(data.length > 3 && !data[3].isEmpty()) {
							String [] cbData = data[3].split(EcoHelper.getReplacementCharacter());
							entries.add("");
							entries.addAll(Arrays.asList(cbData));
						}
						columns.add(new EcoMDCColumn(data[1], data[0], EcoMDCColumn.Type.COMBO, entries));
					} else {
						columns.add(new EcoMDCColumn(data[1], data[0]));
					}						
				} else {
					columns.add(new EcoMDCColumn(data[1], data[0]));
				}
			}
			i++;	    
		}		
		
		// The last field is still counted in the position checks above; an empty field list makes
		// remove(-1) throw IndexOutOfBoundsException.
		columns.remove(columns.size() - 1);
		
		return columns;
	}	
	
	public List<EcoDMSNotice> getNotices(String classifyId) throws EcoDMSException {
		List<EcoDMSNotice> noticeList = new ArrayList<EcoDMSNotice>();
		List<String> notices = this.getNoticeList(classifyId);
		
		for(String noticeLine : notices) {
			// Each notice line must split into at least four parts, which go to EcoDMSNotice in
			// order.
			String [] noticeData = noticeLine.split(EcoHelper.getReplacementCharacter());
			noticeList.add(new EcoDMSNotice(noticeData[0], noticeData[1], noticeData[2], noticeData[3]));
		}

		return noticeList;
	}	

	public EcoMDCNode<EcoMDCNodeData> getFolderNodes() throws EcoDMSException {
		// The intersection cast makes the lambda serializable, so the comparator can be serialized
		// with the node in this Serializable client; children compare by node name.
		Comparator<EcoMDCNode<EcoMDCNodeData>> comparator = (Comparator<EcoMDCNode<EcoMDCNodeData>> & Serializable) (o1,
				o2) -> o1.getData().getName().compareTo(o2.getData().getName());
		EcoMDCNode<EcoMDCNodeData> node = new EcoMDCNode<EcoMDCNodeData>(comparator);
		
		// Shares the session folder buffer with getFolderMap and loads it the same way on first
		// use.
		EcoCompBuffer folders = EcoDMSWebSession.get().getFolderBuffer();
		if(folders == null) {
			folders = getSystemFolders(false);
			folders.initFolderList();
			EcoDMSWebSession.get().setFolderBuffer(folders);
		}
		for(EcoDMSFolder folder : folders.getFolderList()) {
			// Each folder is added through addChild, keyed by its folder number.
			node.addChild(folder.getFolderNumber(), new EcoMDCNodeData(folder.getFolderNumber(),  folder.getFolderName()));
		}
		
		return node;
	}

	@Override
	public List<String> getDocumentVersions(String docId) { 
		return super.getDocumentVersions(docId);
	}

	@Override
	protected void finalize() throws Throwable {
		// Returns a client that was never closed to the application when it is finalized; because
		// close swallows its exceptions, super.finalize still runs.
		close();		
		super.finalize();
	}

	@Override
	public List<EcoDmsAckApprJob> getOpenAcknowledgementApprovalJobs() throws EcoDMSException {
		return super.getOpenAcknowledgementApprovalJobs();
	}

	@Override
	public EcoDmsAckApprJobCheckResult checkAcknowledgementApprovalJobChangesAndPermissions(
			EcoDmsAckApprJob apprJobOrig)
			throws EcoDMSException {
		return super.checkAcknowledgementApprovalJobChangesAndPermissions(apprJobOrig);
	}
	
	
}
