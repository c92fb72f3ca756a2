/*
 * Configures the Wicket application. It uses the login page for sign-in, home, expired and denied
 * pages, sets the ecoDMS session class, mounts a page at /ecodms and mounts a JSON upload resource
 * at /rest. It also owns a commons-pool2 pool of ecoDMS clients, sized from properties injected by
 * Spring. Pages take a client with borrowDMSClient and give it back with returnEcoDMSClient, and
 * onDestroy clears and closes the pool. The application controller is looked up in the shared
 * Spring context from EcoDMSContextProvider.
 */
package de.bririrex.ecodms.web.core;

import com.google.gson.GsonBuilder;

import de.agilecoders.wicket.jquery.WicketJquerySelectors;
import de.bririrex.ecodms.client.EcoDMSWicketClient;
import de.bririrex.ecodms.rest.EcoDMSUploadRestService;
import de.bririrex.ecodms.web.login.EcoDMSWebLogin;
import de.bririrex.ecodms.web.main.EcoDMSWebMain;
import de.bririrex.web.core.EcoWebApplicationController;
import de.bririrex.web.core.EcoWebWicketApplication;

import java.nio.charset.StandardCharsets;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.wicket.Page;
import org.apache.wicket.authroles.authentication.AbstractAuthenticatedWebSession;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.protocol.http.WebApplication;
import org.apache.wicket.request.resource.IResource;
import org.apache.wicket.request.resource.ResourceReference;
import org.apache.wicket.spring.injection.annot.SpringBean;
import org.apache.wicket.spring.injection.annot.SpringComponentInjector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wicketstuff.rest.contenthandling.json.objserialdeserial.GsonObjectSerialDeserial;
import org.wicketstuff.rest.contenthandling.webserialdeserial.TextualWebSerialDeserial;

public class EcoDMSWicketApplication extends EcoWebWicketApplication {

	public static final String APPLICATION_NAME = "ecoDMSWeb";

	private static final Logger LOGGER = LoggerFactory.getLogger(EcoDMSWicketApplication.class);

	public static EcoDMSWicketApplication get() {
		return (EcoDMSWicketApplication) EcoWebWicketApplication.get();
	}

	@Override
	protected String getApplicationName() {
		return APPLICATION_NAME;
	}

	@Override
	protected Class<? extends WebPage> getSignInPageClass() {
		return EcoDMSWebLogin.class;
	}

	public Class<? extends Page> getHomePage() {
		return EcoDMSWebLogin.class;
	}

	@Override
	protected Class<? extends AbstractAuthenticatedWebSession> getWebSessionClass() {
		return EcoDMSWebSession.class;
	}

	/**
	 * Built with the default pool limits; init replaces the maximum size and wait time once the
	 * properties have been injected.
	 */
	private final GenericObjectPool<EcoDMSWicketClient> ecoDMSConnectionPool = new GenericObjectPool<EcoDMSWicketClient>(
			new EcoDMSClientFactory());

	/**
	 * Null until init runs the SpringComponentInjector, because Spring does not create the
	 * application object.
	 */
	@SpringBean(name = "wicketApplicationProperties")
	private EcoDMSWicketProperties wicketApplicationProperties;

	@Override
	protected void init() {
		super.init();
		WicketJquerySelectors.install(this);
		// Injection must happen before the next two lines, which read wicketApplicationProperties.
		new SpringComponentInjector(WebApplication.get()).inject(this);
		// Example: with maxWorkers 10, at most ten clients exist at once, and an eleventh borrower
		// waits up to getMaxTimeWait milliseconds.
		ecoDMSConnectionPool.setMaxTotal(wicketApplicationProperties.getMaxWorkers());
		ecoDMSConnectionPool.setMaxWaitMillis(wicketApplicationProperties.getMaxTimeWait());
		getApplicationSettings().setPageExpiredErrorPage(EcoDMSWebLogin.class);
		getApplicationSettings().setAccessDeniedPage(EcoDMSWebLogin.class);
		
		mountPage("/ecodms", EcoDMSWebMain.class);

		// Every request under /rest goes to one EcoDMSUploadRestService instance, which is built
		// once with this anonymous reference.
		mountResource("/rest", new ResourceReference("restReference") {

			private static final long serialVersionUID = 1L;

			private EcoDMSUploadRestService resource = new EcoDMSUploadRestService(
					new TextualWebSerialDeserial(StandardCharsets.UTF_8.displayName(), "application/json",
							new GsonObjectSerialDeserial(new GsonBuilder().setDateFormat("yyyy-MM-dd").create())));

			@Override
			public IResource getResource() {
				return resource;
			}
		});
	}

	public String getEcoWORKZAPIUUID() {
		// Set on every start by EcoDMSWicketController.initData.
		return this.getServletContext().getAttribute("ecoWORKZAPIUUID").toString();
	}

	public EcoDMSWicketClient borrowDMSClient() {
		// Returns null, after logging, when the pool throws, for example when it stays exhausted
		// past the wait time or has been closed; callers must check for null.
		EcoDMSWicketClient client = null;
		try {
			client = ecoDMSConnectionPool.borrowObject();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return client;
	}

	/**
	 * A borrowed client that is never returned keeps counting toward the pool's maximum.
	 */
	public synchronized void returnEcoDMSClient(EcoDMSWicketClient client) {
		ecoDMSConnectionPool.returnObject(client);
	}

	@Override
	protected void onDestroy() {
		try {
			// clear destroys idle clients through EcoDMSClientFactory.destroyObject, which
			// disconnects each one; close then stops any further borrowing.
			ecoDMSConnectionPool.clear();
			ecoDMSConnectionPool.close();
		} catch (Exception e) {
			LOGGER.warn(e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	protected EcoWebApplicationController getApplicationController() {
		// Resolved from the shared context on every call, so EcoDMSContextProvider must already
		// hold the context.
		return EcoDMSContextProvider.getApplicationContext().getBean("applicationController",
				EcoWebApplicationController.class);
	}

}
