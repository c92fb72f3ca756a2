/*
 * Builds and runs an embedded Jetty server for a Wicket application. One servlet context gets a
 * session cookie named per application and port, the Wicket WebSocket filter on every path, and a
 * default servlet for static files. It also gets a context loader listener, a file-upload cleanup
 * listener, and the JSR 356 WebSocket container. Calling init stores the port, builds and starts
 * the server, then calls the startServer hook. The context, filter, servlet, connector and server
 * are kept in fields so that stop can shut them down.
 */
package de.bririrex.web.core;

import de.bririrex.core.property.EcoPropertyProvider;
import de.bririrex.web.property.EcoWebPropertyConstants;

import java.util.EnumSet;
import java.util.EventListener;

import javax.servlet.DispatcherType;
import javax.servlet.Servlet;
import javax.websocket.server.ServerContainer;

import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.wicket.protocol.ws.javax.JavaxWebSocketFilter;
import org.apache.wicket.protocol.ws.javax.WicketServerEndpointConfig;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;

public abstract class EcoWebWicketController {

	private Integer port;

	protected ServletContextHandler sch;
	protected FilterHolder sh;
	protected ServletHolder resourceServlet;
	protected ServerConnector connector;
	protected Server server;

	/**
	 * The port must be stored before initData, which uses it for the cookie name and the
	 * connector.
	 */
	public void init(Integer port) throws Exception {
		this.port = port;
		initData();
		startServer();
	}

	protected abstract String getApplicationName();

	protected void initData() throws Exception {
		sch = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// For application "shop" on port 8080 the cookie is "ECOSESSIONID_shop_8080", so instances
		// on different ports keep separate sessions.
		sch.getSessionHandler().setSessionCookie("ECOSESSIONID_" + getApplicationName() + "_" + String.valueOf(port));
		sh = new FilterHolder(JavaxWebSocketFilter.class);
		sh.setInitParameter("applicationClassName", getApplicationClassName());
		sh.setInitParameter("filterMappingUrlPattern", "/*");
		// The configuration property value is cast to a String.
		sh.setInitParameter("wicket.configuration", (String) EcoPropertyProvider.getProperty(EcoWebPropertyConstants.DEVELOPEROPTION_WICKET_CONFIGURATION));

		// Registering the filter that will forward HTTP request to Wicket
		sch.addFilter(sh, "/*", EnumSet.allOf(DispatcherType.class));

		// Setting session timeout in seconds
		sch.getSessionHandler().setMaxInactiveInterval((Integer) EcoPropertyProvider.getProperty(EcoWebPropertyConstants.SESSION_TIMEOUT, false, true));

		// Requires the static_webcomponents folder on the classpath; otherwise getResource returns
		// null and this call fails.
		String staticPath = getClass().getClassLoader().getResource("static_webcomponents/").toExternalForm();
		// Registering servlet for static resources
		resourceServlet = new ServletHolder(DefaultServlet.class);
		resourceServlet.setInitParameter("dirAllowed", "true");
		resourceServlet.setInitParameter("resourceBase", staticPath);
		// pathInfoOnly makes the servlet resolve files without the "/static_webcomponents" mapping
		// prefix.
		resourceServlet.setInitParameter("pathInfoOnly", "true");
		sch.addServlet(resourceServlet, "/static_webcomponents/*");

		server = new Server();

		// Subclasses receive this holder through addAdditionalMvcData. This method itself does not
		// add it to sch.
		final ServletHolder mvcServletHolder = new ServletHolder("mvcDispatcher", getDispatcherServlet());
		mvcServletHolder.setInitParameter("contextConfigLocation", "classpath:" + getWebContextFileName());
		addAdditionalMvcData(mvcServletHolder);

		sch.setContextPath("/");
		sch.addEventListener(getContextLoaderListener());
		sch.addEventListener(new FileCleanerCleanup());

		// This context parameter names the classpath file that the context loader listener reads.
		sch.setInitParameter("contextConfigLocation", "classpath:" + getApplicationContextFileName());

		// The hook runs after the defaults are set and before the handler is installed, so
		// subclasses can still change the context.
		addAdditionalContextHandlerData(sch);

		server.setHandler(sch);

		connector = new ServerConnector(server);
		connector.setPort(port);

		connector.setSoLingerTime(-1);
		connector.setIdleTimeout(-1);

		server.addConnector(connector);

		// The WebSocket container is configured on the context before the server starts.
		ServerContainer container = WebSocketServerContainerInitializer.configureContext(sch);
		container.addEndpoint(new WicketServerEndpointConfig());

		container.setAsyncSendTimeout(-1);
		// A default idle timeout of 0 means WebSocket sessions never time out for idleness.
		container.setDefaultMaxSessionIdleTimeout(0);

		// The server already starts inside initData, so init returns with the server running
		// before startServer is called.
		server.start();
	}

	protected void addAdditionalMvcData(ServletHolder mvcServletHolder) {
	}

	protected void addAdditionalContextHandlerData(ServletContextHandler sch) {
	}

	protected abstract String getApplicationContextFileName();

	protected abstract String getWebContextFileName();

	protected abstract String getApplicationClassName();

	protected abstract Servlet getDispatcherServlet();

	protected abstract EventListener getContextLoaderListener();

	protected void startServer() throws Exception {
	}

	public void stop() throws Exception {
		System.gc();
		System.gc();
		// Each null check lets stop be called before init, or after a partial init, without
		// failing.
		if (resourceServlet != null) {
			resourceServlet.stop();
		}

		if (connector != null) {
			connector.stop();
		}

		if (sh != null) {
			sh.stop();
		}

		if (sch != null) {
			sch.stop();
		}

		if (server != null) {
			server.stop();
		}
	}

	public Integer getPort() {
		return port;
	}
}
