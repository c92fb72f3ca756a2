/*
 * Supplies the ecoDMS parts of the inherited Jetty and Spring setup: the application and context
 * file names, the Wicket application class, a Spring DispatcherServlet and a
 * ContextLoaderListener. initData adds a Jetty DefaultServlet for static files. It also stores a
 * new UUID under the ecoWORKZAPIUUID attribute, which EcoDMSWicketApplication reads later.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.web.core.EcoWebWicketController;

import java.util.EventListener;
import java.util.UUID;

import javax.servlet.Servlet;

import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.servlet.DispatcherServlet;

public class EcoDMSWicketController extends EcoWebWicketController {

	private ServletHolder staticServlet;
	DispatcherServlet servlet = null;
	EventListener contextLoaderListener = null;

	@Override
	protected void initData() throws Exception {
		super.initData();
		// serve static web content from the working directory
		final String staticPath = System.getProperty("user.dir") + "/WebContent/static";
		staticServlet = new ServletHolder(DefaultServlet.class);
		// dirAllowed lets a request for a folder list its contents; pathInfoOnly drops the /static
		// prefix, so /static/css/a.css maps to resourceBase/css/a.css.
		staticServlet.setInitParameter("dirAllowed", "true");
		staticServlet.setInitParameter("resourceBase", staticPath);
		staticServlet.setInitParameter("pathInfoOnly", "true");
		sch.addServlet(staticServlet, "/static/*");
		// a new id on every start, read by EcoDMSWicketApplication.getEcoWORKZAPIUUID()
		sch.setAttribute("ecoWORKZAPIUUID", UUID.randomUUID().toString());
	}

	@Override
	protected String getApplicationName() {
		return EcoDMSWicketApplication.APPLICATION_NAME;
	}

	@Override
	protected String getApplicationContextFileName() {
		return "applicationContext.xml";
	}

	@Override
	protected String getWebContextFileName() {
		return "webContext.xml";
	}

	@Override
	protected String getApplicationClassName() {
		return EcoDMSWicketApplication.class.getName();
	}

	@Override
	protected Servlet getDispatcherServlet() {
		// Created once and reused, so repeated calls return the same servlet.
		if (servlet == null) {
			servlet = new DispatcherServlet();
		}
		return servlet;
	}

	@Override
	protected EventListener getContextLoaderListener() {
		if (contextLoaderListener == null) {
			// An empty anonymous subclass of Spring's listener, created on the first call and
			// reused after that, like the servlet.
			contextLoaderListener = new ContextLoaderListener() {
			};
		}
		return contextLoaderListener;
	}

}
