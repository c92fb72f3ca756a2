package de.bririrex.web.css;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.Model;

public class EcoWebCssClassRemover extends AttributeModifier {
	
	private static final long serialVersionUID = 1L;

	public EcoWebCssClassRemover(String cssClass) {
		super("class", new Model<>(cssClass));
	}

	@Override
	protected String newValue(String currentValue, String valueToRemove) {
		if (currentValue != null) {
			// The value is a regular expression, and every match is removed. Removing "btn" from
			// "btn btn-lg" gives " -lg".
			return currentValue.replaceAll(valueToRemove,"");
		}
		return currentValue;
	}
	
}
