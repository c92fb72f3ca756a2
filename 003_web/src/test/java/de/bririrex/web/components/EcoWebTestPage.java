/*
 * Test page that gets its markup as a string and wraps it in html and body, so each test lays out
 * the components it adds without a markup file. newTester builds the WicketTester shared by the
 * component tests, with the application's string resources and the German locale.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebWicketApplication;

import java.util.Locale;

import org.apache.wicket.Component;
import org.apache.wicket.MarkupContainer;
import org.apache.wicket.markup.IMarkupCacheKeyProvider;
import org.apache.wicket.markup.IMarkupResourceStreamProvider;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.resource.loader.ClassStringResourceLoader;
import org.apache.wicket.util.resource.IResourceStream;
import org.apache.wicket.util.resource.StringResourceStream;
import org.apache.wicket.util.tester.WicketTester;

/**
 * Page holding the components under test inside the markup the test gives.
 */
public class EcoWebTestPage extends WebPage implements IMarkupResourceStreamProvider, IMarkupCacheKeyProvider {
	private static final long serialVersionUID = 1L;
	private final String markup;

	public EcoWebTestPage(String markup, Component... components) {
		this.markup = markup;
		// Components are added to the page itself, so their wicket:ids must sit at the top level
		// of the given markup.
		add(components);
	}

	/**
	 * Tester whose application finds the strings of EcoWebWicketApplication, as the application does.
	 */
	public static WicketTester newTester() {
		WicketTester tester = new WicketTester();
		tester.getApplication().getResourceSettings().getStringResourceLoaders().add(new ClassStringResourceLoader(EcoWebWicketApplication.class));
		// The German locale lets assertions on German texts such as Abbrechen pass.
		tester.getSession().setLocale(Locale.GERMAN);
		return tester;
	}

	@Override
	public IResourceStream getMarkupResourceStream(MarkupContainer container, Class<?> containerClass) {
		return new StringResourceStream("<html><body>" + markup + "</body></html>");
	}

	@Override
	public String getCacheKey(MarkupContainer container, Class<?> containerClass) {
		// Null turns off markup caching, which is needed because each instance brings its own
		// markup; a shared key would make later pages reuse the first page's markup.
		return null;
	}
}
