/*
 * Gives each test a fresh WicketTester around a new EcoDMSWicketApplication, backed by a Spring
 * web context that is loaded from applicationContext.xml and registered on the mock servlet
 * context before the tester starts. The store directory property is set once per class, so all
 * tests of a class share one store, while application and context are rebuilt before and closed
 * after every test. Subclasses use tester directly and signIn to reach the main page.
 */
package de.bririrex.ecodms.web.core;

import de.bririrex.ecodms.web.login.EcoDMSWebLogin;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.protocol.http.mock.MockServletContext;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * Runs EcoDMSWicketApplication in WicketTester with the real applicationContext.xml and the
 * stand-in archive of stubs/, on a fresh store for each test class.
 */
public abstract class EcoDMSWicketTestBase {

	protected WicketTester tester;
	private GenericWebApplicationContext context;

	@BeforeClass
	public static void newStore() throws Exception {
		Files.createDirectories(Paths.get("target"));
		// A new temp directory under target becomes the store before any application of the class
		// starts.
		System.setProperty("ecodms.stub.store", Files.createTempDirectory(Paths.get("target"), "ecodms-store").toString());
	}

	@Before
	public void startApplication() {
		EcoDMSWicketApplication application = new EcoDMSWicketApplication();
		MockServletContext servletContext = new MockServletContext(application, null);
		context = new GenericWebApplicationContext(servletContext);
		// Definitions must be loaded and the context refreshed before it is registered as the root
		// context, so the application finds a ready context when the tester starts it.
		new XmlBeanDefinitionReader(context).loadBeanDefinitions("classpath:applicationContext.xml");
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		// A new random ecoWORKZAPIUUID attribute is set for every start.
		servletContext.setAttribute("ecoWORKZAPIUUID", UUID.randomUUID().toString());
		tester = new WicketTester(application, servletContext);
	}

	@After
	public void stopApplication() {
		tester.destroy();
		context.close();
	}

	/**
	 * Signs in through the login page as a user does: user name, password and the login button;
	 * on success the page's callback leads on to the main page.
	 */
	protected void signIn(String user, String password) {
		tester.startPage(EcoDMSWebLogin.class);
		FormTester form = tester.newFormTester("loginform");
		form.setValue("eco-user", user);
		form.setValue("eco-password", password);
		tester.executeAjaxEvent("loginform:eco-submit", "click");
		// The follow-up callback runs only after a successful login, so a failed sign-in stays on
		// the login page; the page's first AJAX behaviour is taken as that callback.
		if (EcoDMSWebSession.get().isSignedIn()) {
			tester.executeBehavior(tester.getLastRenderedPage().getBehaviors(AbstractDefaultAjaxBehavior.class).get(0));
		}
	}
}
