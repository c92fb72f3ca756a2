/*
 * Captures the Spring application context when Spring calls the setter on this bean, and exposes
 * it through a static getter. Code outside Spring, such as the bootstrap settings and the Wicket
 * application, uses the getter to look up beans.
 */
package de.bririrex.ecodms.web.core;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.AbstractApplicationContext;

public class EcoDMSContextProvider implements ApplicationContextAware {

	private static AbstractApplicationContext context;

	public static AbstractApplicationContext getApplicationContext() {
		return context;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// The cast throws if Spring passes a context that is not an AbstractApplicationContext.
		context = (AbstractApplicationContext) applicationContext;
	}
	
}
