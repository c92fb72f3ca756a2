// Stand-in for the archive server's client library: a rendered page image and the page count.
package de.bririrex.ecodms.ecodmsjavaclient.ecopreview;

import java.io.Serializable;

public class EcoThumbnail implements Serializable {
	private static final long serialVersionUID = 1L;

	private final byte[] iconData;
	private final int pageCount;

	public EcoThumbnail(byte[] iconData, int pageCount) {
		this.iconData = iconData;
		this.pageCount = pageCount;
	}

	public byte[] getIconData() {
		return iconData;
	}

	public int getPageCount() {
		return pageCount;
	}
}
