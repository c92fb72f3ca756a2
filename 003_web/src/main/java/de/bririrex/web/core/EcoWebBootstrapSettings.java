/*
 * Drives the start and stop of a web application around an embedded Wicket controller. Data setup
 * runs the inherited initialization and then a subclass hook. The application starts on the port
 * the subclass supplies. After the startup command is printed, the calling thread blocks in a
 * console loop until shutdown, then closes the shutdown controller and the web server.
 */
package de.bririrex.web.core;

import de.bririrex.core.EcoBootstrapSettings;
import de.bririrex.core.EcoConsoleInput;
import de.bririrex.core.EcoShutdownController;

import org.slf4j.Logger;

public abstract class EcoWebBootstrapSettings extends EcoBootstrapSettings {

	@Override
	public void initData() throws Exception {
		// The inherited setup runs first, so the subclass hook can rely on base data being ready.
		super.initData();
		initDataBeforeApplicationStart();
	}

	protected abstract void initDataBeforeApplicationStart() throws Exception;

	public void handleApplicationExit() {
		getBootstrapLogger().info("Shutting down ...");
		try {
			getWicketController().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println(getShutdownCommand());
	}

	public void startApplication() throws Exception {
		EcoWebWicketController controller = getWicketController();
		controller.init(getServerPort());
	}

	public void afterStartApplication() throws Exception {
		Logger logger = getBootstrapLogger();
		System.out.println(getStartupCommand());
		logger.debug("Startup complete.");
		logger.info("Running on operating system [{}]", System.getProperty("os.name"));
		// Blocks here until the shutdown controller reports that it is stopping; this method does
		// not return before then.
		handleConsoleInput();
	}

	protected void handleConsoleInput() throws Exception {
		String command;

		EcoShutdownController shutdownController = getShutdownController();
		Logger logger = getBootstrapLogger();
		EcoConsoleInput ci = shutdownController.getConsoleInput();
		while (!shutdownController.isStopping()) {
			// The loop polls every 100 ms rather than blocking on input, so it can notice a
			// shutdown requested elsewhere.
			Thread.sleep(100);
			command = ci.readLine();
			// A null line means no input was available in this poll.
			if (command != null) {
				logger.debug("GOT Command: " + command);
				// Commands are matched ignoring case, so "quit" and "Exit" both work; any other
				// text is only logged.
				if ("QUIT".equalsIgnoreCase(command) || "EXIT".equalsIgnoreCase(command)) {
					logger.debug("Shutdown Application...");
					shutdownController.requestShutdown();
				} else if ("GC".equalsIgnoreCase(command)) {
					logger.debug("Running gc...");
					System.gc();
				}
			}
		}

		// Reached only once the loop ends, so cleanup happens after shutdown has begun.
		afterConsoleInputExit();
	}

	protected void afterConsoleInputExit() throws Exception {
		getShutdownController().shutdown();
		getWicketController().stop();
	}

	protected abstract EcoWebWicketController getWicketController();

	protected abstract EcoShutdownController getShutdownController();

	protected abstract Integer getServerPort();

	protected abstract String getStartupCommand();

	protected abstract String getShutdownCommand();
}
