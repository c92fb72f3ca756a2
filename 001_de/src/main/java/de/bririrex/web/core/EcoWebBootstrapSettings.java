/*
 * Runs the startup and shutdown sequence of a Wicket web application on top of the base bootstrap
 * settings. initData does the base initialisation and then a subclass hook, startApplication
 * starts the Wicket controller on the subclass's port, and afterStartApplication prints the
 * startup command and then blocks polling the console. Once the shutdown controller reports
 * stopping, the loop ends, the shutdown controller shuts down and the Wicket controller stops.
 * Subclasses supply both controllers, the port and the two printed commands.
 */
package de.bririrex.web.core;

import de.bririrex.core.EcoBootstrapSettings;
import de.bririrex.core.EcoConsoleInput;
import de.bririrex.core.EcoShutdownController;

import org.slf4j.Logger;

/**
 * This is a more specific implementation for web applications (wicket) of the
 * {@link EcoBootstrapSettings}-class.
 * It provides the shutdown hook ( see {@link #handleApplicationExit()}),
 * initialization of the web application ( see {@link #startApplication()})
 * 
 * 
 */
public abstract class EcoWebBootstrapSettings extends EcoBootstrapSettings {
  @Override
  public void initData() throws Exception {
    super.initData();
    // Runs after the base initialisation, so the subclass hook can rely on what super.initData set
    // up.
    initDataBeforeApplicationStart();

  }

  /**
   * Is called before the application server is initialised
   */
  protected abstract void initDataBeforeApplicationStart() throws Exception;

  @Override
  public void handleApplicationExit() {
    getBootstrapLogger().info("Shutting down ...");
    try {
      getWicketController().stop();
    } catch (Exception e) {
      e.printStackTrace();
    }
    System.out.println(getShutdownCommand());
  }

  @Override
  public void startApplication() throws Exception {
    EcoWebWicketController controller = getWicketController();

    controller.init(getServerPort());

  }

  @Override
  public void afterStartApplication() throws Exception {
    final Logger logger = getBootstrapLogger();

    System.out.println(getStartupCommand());

    logger.debug("Startup complete.");

    logger.info("Running on operating system [{}]", System.getProperty("os.name"));

    // Blocks the calling thread until shutdown is requested, so afterStartApplication does not
    // return while the application runs.
    handleConsoleInput();

  }

  protected void handleConsoleInput() throws Exception {
    final EcoShutdownController shutdownController = getShutdownController();
    final Logger logger = getBootstrapLogger();
    // Check every 100 ms for possible console input
    // Console commands enter here
    final EcoConsoleInput ci = shutdownController.getConsoleInput();
    // A null from readLine means no input arrived in this poll, so the loop just sleeps again.
    while (!shutdownController.isStopping()) {
      Thread.sleep(100);
      final String command = ci.readLine();
      if (command != null) {
        logger.debug("GOT Command: " + command);
        // Matching is case-insensitive but exact: "quit" ends the loop, while " quit" with spaces
        // or any unknown command is only logged.
        if ("QUIT".equalsIgnoreCase(command) || "EXIT".equalsIgnoreCase(command)) {
          logger.debug("Shutdown Application...");
          shutdownController.requestShutdown();
        } else if ("GC".equalsIgnoreCase(command)) {
          logger.debug("Running gc...");
          System.gc();
        }
      }
    }

    // After exit
    afterConsoleInputExit();

  }

  protected void afterConsoleInputExit() throws Exception {
    // The shutdown controller is shut down before the Wicket controller is stopped.
    getShutdownController().shutdown();
    getWicketController().stop();

  }

  protected abstract EcoWebWicketController getWicketController();

  protected abstract EcoShutdownController getShutdownController();

  protected abstract Integer getServerPort();

  protected abstract String getStartupCommand();

  protected abstract String getShutdownCommand();

}
