/*
 * Base Wicket page that builds the document head for every page. Some parts go through the header
 * response as CSS, link and DOM-ready script items. The title, charset and meta tags are written
 * straight into the response stream. Subclasses supply the title, description, icons, stylesheet
 * and extra header items. After the page body is rendered, a span carrying the interface's AJAX
 * request-lock id and class is appended to the output.
 */
package de.bririrex.web.core;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.HeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.MetaDataHeaderItem;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.model.StringResourceModel;
import org.apache.wicket.request.UrlUtils;

public abstract class EcoWebPage extends WebPage implements EcoWebPageInterface {

	private static final long serialVersionUID = 1L;

	public static final String TITLE = "title";
	private static final String VIEWPORT_TAG = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\">";

	private static final String DEFAULT_CHARSET = "utf-8";

	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);

		// Runs the interface's main head rendering before this page's own CSS and tags.
		renderMain(response);

		String mainCss = getCss();
		// A subclass may return null to render no main stylesheet; additional stylesheets still
		// follow.
		if (mainCss != null) {
			response.render(CssReferenceHeaderItem.forUrl(mainCss));
		}

		for (String css : getAdditionalCss()) {
			response.render(CssReferenceHeaderItem.forUrl(css));
		}

		// The shortcut reference is rewritten relative to the servlet context, so it resolves
		// under any context path.
		response.render(MetaDataHeaderItem.forLinkTag(getShortcutItemRelation(), UrlUtils.rewriteToContextRelative(getShortcutItemReference(), getRequestCycle())));

		// These writes go directly into the response at the point where the head is being
		// rendered. The title text is inserted as given.
		getResponse().write("<title>" + getTitle() + "</title>");
		getResponse().write("<meta charset=\"" + getCharset() + "\">");

		// Define that  IE (or IE Mode) should use the last version available on the system for HTML rendering
		getResponse().write("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\">");


		getResponse().write(String.format("<meta name=\"description\" content=\"%s\">", getContentDescription()));

		getResponse().write(getViewportTag());

		getResponse().write(("<meta name=\"mobile-web-app-capable\" content=\"yes\">"));

		getResponse().write("<meta name=\"apple-mobile-web-app-title\" content=\"" + getTitle() + "\">");

		// A single 256x256 icon serves both the 192x192 link and the tile image meta. Both tags
		// are skipped when it is null.
		String touchIcon = getApplicationIcon256x256();
		if (touchIcon != null) {
			getResponse().write(String.format("<link rel=\"icon\" sizes=\"192x192\" href=\"%1$s\">", touchIcon));
			getResponse().write(String.format("<meta name=\"msapplication-TileImage\" content=\"%1$s\">", touchIcon));
		}

		// The same variable is reused for the Apple icon. Its tag is likewise omitted when the
		// value is null.
		touchIcon = getAppleApplicationIcon();
		if (touchIcon != null) {
			getResponse().write(String.format("<link rel=\"apple-touch-icon-precomposed\" href=\"%1$s\">", touchIcon));
		}

		// Custom tags are written verbatim, in list order.
		for (final String headerTag : getCustomHeaderTags()) {
			getResponse().write(headerTag);
		}

		// The session language, for example "de", becomes the script "moment.locale('de');". It is
		// HTML-escaped before it is inserted.
		final String lang = getSession().getLocale().getLanguage();
		response.render(OnDomReadyHeaderItem.forScript(String.format("moment.locale('%s');", StringEscapeUtils.escapeHtml(lang))));
		response.render(OnDomReadyHeaderItem.forScript("mdc.autoInit()"));

		// Null is allowed here and means no extra items; the method is called a second time to
		// iterate.
		if(getCustomHeaderItems() != null) {
			for(final HeaderItem item : getCustomHeaderItems()) {
				response.render(item);
			}
		}
	}

	protected String getViewportTag() {
		return VIEWPORT_TAG;
	}

	protected abstract String getTitle();

	/**
	 * Default is an empty list, so no custom tags are written.
	 */
	protected List<String> getCustomHeaderTags() {
		return new ArrayList<>();
	}

	/**
	 * Resolves a resource string by key against this page and its default model. The placeholder
	 * values are filled into the message's parameters.
	 */
	protected String getStringWithParameters(String key, Object[] placeholder) {
		final StringResourceModel stringResourceModel = new StringResourceModel(key, this, getDefaultModel());
		stringResourceModel.setParameters(placeholder);
		return stringResourceModel.getString();
	}

	protected abstract String getShortcutItemRelation();

	protected abstract String getShortcutItemReference();

	protected abstract String getApplicationIcon256x256();

	protected abstract String getAppleApplicationIcon();

	protected abstract String getContentDescription();

	protected String getCharset() {
		return DEFAULT_CHARSET;
	}

	@Override
	protected void onAfterRender() {
		super.onAfterRender();

		final StringBuilder builder = new StringBuilder();

		// The lock span comes after the rendered page markup, so it is always present once the
		// page is output.
		builder.append(String.format("<span id=\"%s\" class=\"%s\"></span>", WEB_ID_AJAX_REQUEST_LOCK, WEB_CLASS_AJAX_REQUEST_LOCK));

		getResponse().write(builder.toString());
	}

	protected abstract String getCss();

	public List<String> getAdditionalCss() {
		return new ArrayList<>();
	}

	protected abstract List<HeaderItem> getCustomHeaderItems();
}
