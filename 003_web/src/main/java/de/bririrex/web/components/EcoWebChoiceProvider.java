/*
 * Select2 choice provider base that adds only a serialVersionUID, so subclasses implement every
 * provider method.
 */
package de.bririrex.web.components;

import org.wicketstuff.select2.ChoiceProvider;

public abstract class EcoWebChoiceProvider<T> extends ChoiceProvider<T> {

	private static final long serialVersionUID = 1L;

}
