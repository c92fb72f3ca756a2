/*
 * Callback pair that a dialog forwards its onConfirm and onCancel calls to; it is Serializable so
 * a dialog field can hold it with the page.
 */
package de.bririrex.web.components;

import java.io.Serializable;

import org.apache.wicket.ajax.AjaxRequestTarget;

public abstract class EcoMDCDialogCallbackHandler implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract void  onConfirm (AjaxRequestTarget target);
	public abstract void  onCancel (AjaxRequestTarget target);
}
