/*
 * Holds one notice as four strings fixed at construction, plus a changed flag that starts false
 * and is set only by setPlainText. getText and getPlainText both return the current text, so an
 * edit shows through either getter.
 */
package de.bririrex.ecodms.client;

import java.io.Serializable;

/**
 * One notice of a document, built from the four parts of a notice line: id, date
 * ("yyyy-MM-dd HH:mm:ss"), user and text. Editing the text through setPlainText marks the notice
 * as changed.
 */
public class EcoDMSNotice implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String date;
	private String user;
	private String text;
	private boolean changed = false;

	public EcoDMSNotice(String id, String date, String user, String text) {
		this.id = id;
		this.date = date;
		this.user = user;
		this.text = text;
	}

	public String getId() {
		return id;
	}

	public String getDate() {
		return date;
	}

	public String getUser() {
		return user;
	}

	public String getText() {
		return text;
	}

	public String getPlainText() {
		return text;
	}

	/**
	 * Replaces the text and sets changed. Nothing in this class clears the flag again, even when
	 * the same text is set twice.
	 */
	public void setPlainText(String text) {
		this.text = text;
		this.changed = true;
	}

	public boolean isChanged() {
		return changed;
	}
}
