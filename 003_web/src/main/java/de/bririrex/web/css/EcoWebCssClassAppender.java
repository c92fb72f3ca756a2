/*
 * Adds one CSS class to a component's class attribute, keeping the classes already there.
 */
package de.bririrex.web.css;

import org.apache.wicket.AttributeModifier;
import org.apache.wicket.model.Model;

public class EcoWebCssClassAppender extends AttributeModifier {

	private static final long serialVersionUID = 1L;
	
	public EcoWebCssClassAppender(String cssClass) {
		super("class", new Model<String>(cssClass));
	}

	@Override
	protected String newValue(String currentValue, String valueToAdd) {
		if (currentValue != null) {
			if (!currentValue.contains(valueToAdd)) {
				if (currentValue.endsWith(" ")) {
					return currentValue.concat(valueToAdd);
				}
				// Example with "c": "a b " ends in a space and gives "a b c" above, while " a b"
				// is trimmed here and also gives "a b c".
				return currentValue.trim().concat(" " + valueToAdd);
			}
			return currentValue;
		}
		return valueToAdd;
	}

}
