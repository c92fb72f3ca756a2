/*
 * Binds the core file item to the web application's file cleaning tracker: the constructors taking
 * a file or stream, and deserialization, all hand on one tracker shared through the servlet
 * context.
 */
package de.bririrex.web.core.file;

import de.bririrex.core.file.EcoFileItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.wicket.protocol.http.WebApplication;

public class EcoWebFileItem extends EcoFileItem {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetched once at class load from the current Wicket application, so the class must first be
	 * used on a thread with an application attached.
	 */
	private static final FileCleaningTracker FILECLEANER = FileCleanerCleanup
			.getFileCleaningTracker(WebApplication.get().getServletContext());

	public EcoWebFileItem(File file) {
		super(file, null, FILECLEANER);
	}
	
	public EcoWebFileItem(File file, String fileName) {
		super(file, fileName, FILECLEANER);
	}
	
	public EcoWebFileItem(InputStream iS, String filename, String contentType) throws IOException {
		super(iS, filename, contentType, FILECLEANER);
	}
	
	public EcoWebFileItem() {
	}
	
	public EcoWebFileItem(FileItem item) {
		super(item);
	}
	
	protected FileCleaningTracker getFileCleaningTrackerForReadObject() {
		return FILECLEANER;
	}

}
