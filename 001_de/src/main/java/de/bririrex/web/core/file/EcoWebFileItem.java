/*
 * Wraps a file, a stream or an upload FileItem as an EcoFileItem, giving each file- or
 * stream-based item one shared file cleaning tracker taken from the servlet context. The class
 * must first be loaded on a thread where a Wicket application is attached, since the static
 * tracker lookup calls WebApplication.get().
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
  private static final FileCleaningTracker FILECLEANER = FileCleanerCleanup.getFileCleaningTracker(WebApplication.get().getServletContext());

  public EcoWebFileItem(final File file) {
    super(file, null, FILECLEANER);
  }

  public EcoWebFileItem(final File file, final String fileName) {
    super(file, fileName, FILECLEANER);
  }

  public EcoWebFileItem(final InputStream iS, final String filename, final String contentType) throws IOException {
    super(iS, filename, contentType, FILECLEANER);
  }

  public EcoWebFileItem() {
    super();
  }

  public EcoWebFileItem(final FileItem item) {
    super(item);
  }

  @Override
  protected FileCleaningTracker getFileCleaningTrackerForReadObject() {
    return FILECLEANER;
  }

}
