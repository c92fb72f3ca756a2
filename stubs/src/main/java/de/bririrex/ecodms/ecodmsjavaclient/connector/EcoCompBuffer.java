// Stand-in for the archive server's client library: list buffer for id/name lists, folders and temporary classifications.
package de.bririrex.ecodms.ecodmsjavaclient.connector;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.ecodms.ecodmsjavaclient.exception.EcoDMSException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EcoCompBuffer implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<String> list = new ArrayList<>();
	public List<byte[]> pics = new ArrayList<>();
	public int batchId = -1;
	private List<EcoDMSFolder> folderList = new ArrayList<>();

	/**
	 * Builds the folders from the "number BOM name" items of list; parents come before children.
	 */
	public void initFolderList() throws EcoDMSException {
		folderList = new ArrayList<>();
		for (String item : list) {
			String[] parts = item.split(EcoHelper.getByteOrderMark(), 2);
			if (parts.length < 2) {
				throw new EcoDMSException("Ungültiger Ordnereintrag: " + item);
			}
			folderList.add(new EcoDMSFolder(parts[0], parts[1]));
		}
	}

	public List<EcoDMSFolder> getFolderList() throws EcoDMSException {
		return folderList;
	}
}
