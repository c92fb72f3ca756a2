/*
 * Supplies one shared CSS resource reference, resolved relative to this class, for the editor
 * stylesheet; the private constructor leaves get() as the only way to obtain it.
 */
package de.bririrex.web.components.wysiwyg;

import org.apache.wicket.request.resource.CssResourceReference;

public class EcoMDCBootstrapWysiwygCssReference extends CssResourceReference {

	private static final long serialVersionUID = 1L;

	private static final EcoMDCBootstrapWysiwygCssReference INSTANCE = new EcoMDCBootstrapWysiwygCssReference();

	public static EcoMDCBootstrapWysiwygCssReference get() {
		return INSTANCE;
	}

	private EcoMDCBootstrapWysiwygCssReference() {
		super(EcoMDCBootstrapWysiwygCssReference.class, "css/ecomdc-bootstrap.css");
	}

}
