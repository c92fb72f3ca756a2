/*
 * Data provider base that can hold one exception, set by a subclass and read by callers until
 * reset clears it.
 */
package de.bririrex.web.components;

import org.apache.wicket.markup.repeater.data.IDataProvider;

public abstract class EcoWebDataProvider<T> implements IDataProvider<T> {

	private static final long serialVersionUID = 1L;
	private Exception ex;
	
	protected void setException(Exception ex) {
		this.ex = ex;
	}
	
	public Exception getException() {
		return ex;
	}

	public void reset() {
		ex = null;
	}
}
