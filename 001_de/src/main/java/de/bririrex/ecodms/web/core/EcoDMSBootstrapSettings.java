/*
 * Supplies the values that the inherited web bootstrap asks for: the server port, the Wicket
 * controller, the shutdown controller, property settings and command strings.
 * initDataBeforeApplicationStart reads the port from a throwaway Spring context and closes it, so
 * getServerPort returns null until that step has run. startApplication then runs the inherited
 * start and stores the shared context held by EcoDMSContextProvider in the same field. The
 * shutdown controller is fetched from that shared context, and afterConsoleInputExit later closes
 * it.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.core.EcoShutdownController;
import de.bririrex.core.property.EcoCustomPropertySettings;
import de.bririrex.web.core.EcoWebBootstrapSettings;
import de.bririrex.web.core.EcoWebWicketController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class EcoDMSBootstrapSettings extends EcoWebBootstrapSettings {

	private static Logger bootstrapLogger = LoggerFactory.getLogger(EcoDMSBootstrap.class);

	private AbstractApplicationContext context = null;
	private EcoDMSWicketController controller = null;
	private EcoDMSShutdownController shutdownController = null;
	private Integer serverPort = null;
	private EcoDMSPropertySettings propertySettings = null;

	
	@Override
	protected void initDataBeforeApplicationStart() throws Exception {
		// short-lived context only used to read the server port
		context = new ClassPathXmlApplicationContext("propertyLoaderContext.xml");

		// A context that is not running stops startup here, before the port bean is read.
		if (!context.isRunning()) {
			throw new Exception("Unable to start Application.");
		}
		serverPort = context.getBean("serverPort", Integer.class);
		context.close();
	}
	
	@Override
	public void startApplication() throws Exception {
		super.startApplication();
		// EcoDMSContextProvider holds a context only after Spring has called its setter; until
		// then this is null, and registerShutdownHook below throws a NullPointerException.
		context = EcoDMSContextProvider.getApplicationContext();
		// The hook also closes the context when the JVM exits, not only through
		// afterConsoleInputExit.
		context.registerShutdownHook();
		shutdownController = context.getBean("shutdownController", EcoDMSShutdownController.class);
		if (!context.isRunning()) {
			throw new Exception("Unable to start Application.");
		}
	}
	
	@Override
	protected EcoWebWicketController getWicketController() {
		// Created on the first call; every later call returns the same controller.
		if (controller == null) {
			controller = new EcoDMSWicketController();
		}
		return controller;
	}

	@Override
	protected EcoShutdownController getShutdownController() {
		// Null until startApplication has fetched it from the shared context.
		return shutdownController;
	}

	@Override
	protected Integer getServerPort() {
		return serverPort;
	}

	@Override
	protected String getStartupCommand() {
		return "###ECODMSWEBSTARTUPCOMP###";
	}

	@Override
	protected String getShutdownCommand() {
		return "###ECODMSWEBSHUTDOWNCOMP###";
	}

	@Override
	public void handleStartupException() {

	}
	
	@Override
	protected EcoCustomPropertySettings getCustomPropertySettings() {
		// Created on the first call and reused after that, like the Wicket controller.
		if(propertySettings == null) {
			propertySettings = new EcoDMSPropertySettings();
		}
		return propertySettings;
	}
	
	 @Override
	protected void afterConsoleInputExit() throws Exception {
		super.afterConsoleInputExit();
		// Closes the context stored by startApplication, which is the shared application context,
		// not the property-loader context closed earlier.
		context.close();
	 }
	 
	 @Override
	protected Logger getBootstrapLogger() {
		return bootstrapLogger;
	}

}
