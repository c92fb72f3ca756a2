/*
 * Base class for pages that answer with JSON instead of markup. The constructor calls sendResponse
 * and replaces all request handlers with a UTF-8 application/json text response that carries the
 * returned string.
 */
package de.bririrex.ecodms.remote.upload;

import org.apache.wicket.markup.MarkupType;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.handler.TextRequestHandler;
import org.apache.wicket.request.mapper.parameter.PageParameters;

public abstract class EcoDMSJsonResponsePage extends WebPage {

	private static final long serialVersionUID = 1L;
	
	public EcoDMSJsonResponsePage(final PageParameters pp) {
        super(pp);
        // sendResponse runs here, before any subclass constructor body, so subclass fields are not
        // yet initialized.
        getRequestCycle().replaceAllRequestHandlers(new TextRequestHandler("application/json", "UTF-8", sendResponse(pp)));
    }

    @Override
    public MarkupType getMarkupType() {
        return new MarkupType("html", "application/json");
    }
    
    protected abstract String sendResponse(PageParameters pp);

}
