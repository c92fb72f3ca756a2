/*
 * Empty serializable type with no state; its constructor does nothing.
 */
package de.bririrex.ecodms.web.dmstable;

import java.io.Serializable;

public class EcoDMSClassifyFilter implements Serializable
{

	private static final long	serialVersionUID	= 1L;
	
	
	public EcoDMSClassifyFilter()
	{
		
	}
	
}
