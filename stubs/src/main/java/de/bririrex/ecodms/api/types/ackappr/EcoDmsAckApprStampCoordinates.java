// Stand-in for the archive server's client library: where a stamp was placed; written into the note of the finished job.
package de.bririrex.ecodms.api.types.ackappr;

import java.io.Serializable;

public class EcoDmsAckApprStampCoordinates implements Serializable {
	private static final long serialVersionUID = 1L;

	private float scaleFactor;
	private int pageNumber;
	private float rotation;
	private float startX;
	private float startY;

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public void setRotation(float rotation) {
		this.rotation = rotation;
	}

	public void setStartX(float startX) {
		this.startX = startX;
	}

	public void setStartY(float startY) {
		this.startY = startY;
	}

	@Override
	public String toString() {
		return "page " + pageNumber + " x " + startX + " y " + startY + " scale " + scaleFactor + " rotation " + rotation;
	}
}
