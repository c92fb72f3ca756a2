package de.bririrex.core.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.io.FileCleaningTracker;
import org.apache.commons.io.IOUtils;

/**
 * Der <code>EcoFileItem</code> kapselt ein <code>FileItem</code> serialisierbar.
 * Beim Serialisieren wird der Dateiinhalt Base64-kodiert mitgeschrieben; bereits
 * lokal bekannte Items werden beim Deserialisieren über ihren Feldnamen wiederverwendet.
 */
@SuppressWarnings("unused")
public class EcoFileItem implements Serializable {
	private FileItem item = null;
	private String fileId = null;
	private static final long serialVersionUID = 1L;
	/**
	 * Shared across all instances, keyed by field name. Constructors and readObject add entries;
	 * delete and the finalize of an item's last instance remove them. An item registered under an
	 * existing field name replaces the earlier entry.
	 */
	protected final static Map<String, FileItem> localFileItems = Collections.synchronizedMap(new HashMap<>());
	/**
	 * How many further instances share a pooled item: readObject counts up when it reuses one, and
	 * finalize counts down; only the last instance deletes the item.
	 */
	protected final static Map<FileItem, Integer> sharedFileItems = Collections.synchronizedMap(new HashMap<>());
	private FileCleaningTracker customFileCleaningTracker = null;

	@Deprecated
	public EcoFileItem(File f) {
		this(f, null, null);
	}

	@Deprecated
	public EcoFileItem(File f, String fileName) {
		this(f, fileName, null);
	}

	@Deprecated
	public EcoFileItem(InputStream fis, String filename, String contentType) throws IOException {
		this(fis, filename, contentType, null);
	}

	public EcoFileItem() {
		item = null;
	}

	public EcoFileItem(FileItem item) {

		this.item = item;
		localFileItems.put(item.getFieldName(), item);
	}

	/**
	 * 
	 * Diese Konstruktor Variante nutzt <code>null</code> für den initialen Dateinamen, so dass der FileName der Java.File genutzt wird.
	 * 
	 * @see #EcoFileItem(File, String)
	 * @param f Zu uploadende Datei als java.io.File Objekt.
	 * <br/> siehe auch {@link #EcoFileItem(File)}
	 */
	public EcoFileItem(File f, FileCleaningTracker fct) {
		this(f, null, fct);
	}

	public EcoFileItem(File f, String fileName, FileCleaningTracker fct) {
		customFileCleaningTracker = fct;
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setFileCleaningTracker(fct);
		String contentType = "";
		try {
			// probeContentType may return null when the type cannot be determined. Only an
			// IOException falls back to application/octet-stream.
			contentType = Files.probeContentType(f.toPath());
		} catch (IOException e) {
			contentType = "application/octet-stream";
		}
		if (fileName == null) {
			fileName = f.getName();
		}
		// The "file_" prefix plus a random UUID gives every new item its own pool key, so two
		// uploads with the same file name do not collide.
		item = factory.createItem("file_" + UUID.randomUUID().toString(), contentType, false, fileName);
		localFileItems.put(item.getFieldName(), item);
		try (InputStream fis = new FileInputStream(f); OutputStream os = item.getOutputStream();){

			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			IOUtils.copy(fis, os);
		} catch (Exception e) {
			localFileItems.remove(item.getFieldName());
			item.delete();
			throw new IllegalStateException(e);
		}
	}

	public EcoFileItem(InputStream fis, String filename, String contentType, FileCleaningTracker fct) throws IOException {
		customFileCleaningTracker = fct;
		DiskFileItemFactory factory = new DiskFileItemFactory();
		factory.setFileCleaningTracker(fct);
		item = factory.createItem("file_" + UUID.randomUUID().toString(), contentType, false, filename);
		localFileItems.put(item.getFieldName(), item);
		try (OutputStream os = item.getOutputStream();){

			/*
			 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
			 */
			IOUtils.copy(fis, os);
		}
	}


	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileId() {
		return fileId;
	}

	public void delete() {
		// The pool entry is removed before deleting because the field name is read from the item.
		// Afterwards item is null, so a second call does nothing.
		if (item != null) {
			localFileItems.remove(item.getFieldName());
			item.delete();
		}
		item = null;
	}

	public FileItem getFileItem() {
		return item;
	}

	/**
	 * Stream layout, in order: name, content type, form-field flag, field name, fileId, content
	 * length, Base64 content. readObject reads the same order. When item is null, nothing beyond
	 * the default fields is written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		if (item != null) {
			out.writeObject(item.getName());
			out.writeObject(item.getContentType());
			out.writeBoolean(item.isFormField());
			out.writeObject(item.getFieldName());
			out.writeObject(getFileId());
			try (ByteArrayOutputStream b = new ByteArrayOutputStream();){

				/*
				 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
				 */
				try (InputStream fis = item.getInputStream();){

					/*
					 * try-with-Ressource Blöcke gewährleisten, dass alle Ressource-Handles bei Methodenende garantiert freigegeben werden
					 */
					IOUtils.copy(fis, b);
					String data = Base64.getEncoder().encodeToString(b.toByteArray());
					// The length goes before the content so readObject can tell an empty file from
					// one with data. The Base64 string is read back only when the length is
					// greater than 0.
					out.writeInt(b.toByteArray().length);
					out.writeObject(data);
				}
			} catch (Exception e) {
			}
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {

		try {
			String fileName = (String) in.readObject();
			String contenttype = (String) in.readObject();
			boolean isFormField = in.readBoolean();
			String fieldName = (String) in.readObject(); // fieldName
			fileId = (String) in.readObject(); // fileId

			// An item already pooled under this field name is reused as is, in place of building a
			// new item from the streamed content.
			if (localFileItems.containsKey(fieldName)) {
				this.item = localFileItems.get(fieldName);
				sharedFileItems.merge(item, 1, Integer::sum);
			} else {
				DiskFileItemFactory factory = new DiskFileItemFactory();
				final FileCleaningTracker fileCleaningTracker = getFileCleaningTrackerForReadObject();
				factory.setFileCleaningTracker(fileCleaningTracker);
				item = factory.createItem(fieldName, contenttype, isFormField, fileName);
				int length = in.readInt();
				try (OutputStream os = item.getOutputStream();) {
					if (length > 0) {

						byte[] data = Base64.getDecoder().decode((String) in.readObject());
						os.write(data);
					}
				}

				// Store new item in local pool.
				localFileItems.put(fieldName, item);
			}
		} catch (Exception e) {
			// ignore errors.
		}
	}

	@Override
	protected void finalize() throws Throwable {
		if (item != null) {
			synchronized (sharedFileItems) {
				Integer copies = sharedFileItems.remove(item);
				if (copies == null) {
					localFileItems.remove(item.getFieldName());
					item.delete();
				} else if (copies > 1) {
					sharedFileItems.put(item, copies - 1);
				}
			}
		}
		super.finalize();
	}

	/**
	 * Tracker used for items rebuilt in readObject. By default it is the tracker given to the
	 * constructor, or null for the no-arg and FileItem constructors.
	 */
	protected FileCleaningTracker getFileCleaningTrackerForReadObject() {
		return customFileCleaningTracker;
	}
}
