package de.bririrex.web.css;

import java.util.regex.Pattern;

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
			// Every whole class name equal to the value is removed. Removing "btn" from
			// "btn btn-lg" gives "btn-lg".
			return currentValue.replaceAll("(^|\\s)" + Pattern.quote(valueToRemove) + "(?=\\s|$)", "").trim();
		}
		return currentValue;
	}
	
}
