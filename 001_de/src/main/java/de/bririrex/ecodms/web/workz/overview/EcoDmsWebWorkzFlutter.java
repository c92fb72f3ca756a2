/*
 * Embeds a static HTML app in a frame element, hands it a Base64 PDF and job data once it reports
 * ready, and passes the user's stamp placement and reason to the abstract gotCommit. On DOM ready,
 * renderHead puts a handler object on the frame's window with two functions: ready, tied to
 * readyCallback, and commit, tied to commitCallback. When the app calls ready, the server replies
 * with JavaScript that calls the app's loadPdf and setData. When the app calls commit, seven
 * values are posted back, parsed and given to gotCommit. Both callbacks are created in
 * onInitialize, which Wicket runs before renderHead reads them.
 */
package de.bririrex.ecodms.web.workz.overview;

import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.attributes.AjaxRequestAttributes;
import org.apache.wicket.ajax.attributes.CallbackParameter;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.WebPage;
import org.apache.wicket.request.IRequestParameters;

public abstract class EcoDmsWebWorkzFlutter extends WebPage {
    private static final long serialVersionUID = 1L;
    /**
     * Query string appended to the fixed src path; for example "?locale=en&hasWritePerm=false"
     * yields "../../static/workz/index_workz.html?locale=en&hasWritePerm=false".
     */
    private String uri;
    /**
     * Inserted verbatim between single quotes in the JavaScript sent by the ready response, so it
     * must be a value that fits inside a JS string literal, such as Base64 text.
     */
    private String fileData;

    private WebMarkupContainer container;
    private AbstractDefaultAjaxBehavior readyCallback;
    private AbstractDefaultAjaxBehavior commitCallback;

    /**
     * Passed to setData as a bare number; the overview panel uses 1 for approval and 0 for
     * acknowledgement.
     */
    private int type;
    private String taskname;
    private String docId;
    private String userId;

    public EcoDmsWebWorkzFlutter(String uri, String fileData, int type, String taskname,
            String docId, String userId) {
        this.uri = uri;
        this.fileData = fileData;
        this.type = type;
        this.taskname = taskname;
        this.docId = docId;
        this.userId = userId;
    }

    /**
     * Called from the commit callback's request with the already parsed values; target belongs to
     * that commit request, so components or scripts added to it update the page that holds the
     * frame.
     */
    public abstract void gotCommit(double scale, double rotation, int page,
            double startx, double starty, String stampData, String reason,
            AjaxRequestTarget target);

    @Override
    protected void onInitialize() {
        super.onInitialize();

        container = new WebMarkupContainer("flutter_workz") {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onComponentTag(ComponentTag tag) {
                super.onComponentTag(tag);
                // The element must be a frame, since both the ready response and renderHead reach
                // into its contentWindow.
                tag.put("src", "../../static/workz/index_workz.html" + uri);
            }
        };
        // Required so the markup id used in every generated script matches the id actually
        // rendered.
        container.setOutputMarkupId(true);
        add(container);

        this.container.add(readyCallback = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void respond(AjaxRequestTarget target) {
                // loadPdf is called before setData in one script, so the app receives the document
                // first and then type, task name, document id and user id.
                target.appendJavaScript(
                        "document.getElementById('" + container.getMarkupId()
                                + "').contentWindow.window.loadPdf('"
                                + fileData + "'); document.getElementById('"
                                + container.getMarkupId()
                                + "').contentWindow.window.setData(" + type
                                + ",'" + taskname + "','" + docId + "','"
                                + userId + "');");

            }

        });

        this.container.add(commitCallback = new AbstractDefaultAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void updateAjaxAttributes(AjaxRequestAttributes attributes) {
                // POST puts the seven parameters, including stampData, in the request body rather
                // than the callback URL.
                attributes.setMethod(AjaxRequestAttributes.Method.POST);
                super.updateAjaxAttributes(attributes);
            }

            @Override
            protected void respond(AjaxRequestTarget target) {
                IRequestParameters params = getRequest()
                        .getRequestParameters();

                // Each value is read by the name declared in renderHead; a missing or non-numeric
                // value makes parsing throw here, and gotCommit is then not called.
                String scaleS = params.getParameterValue("scale").toString();
                double scaleF = Double.parseDouble(scaleS);
                String rotationS = params.getParameterValue("rotation")
                        .toString();
                double rotation = Double.parseDouble(rotationS);
                int page = params.getParameterValue("page").toInt();

                String startxS = params.getParameterValue("startx").toString();
                double startx = Double.parseDouble(startxS);
                String startyS = params.getParameterValue("starty").toString();
                double starty = Double.parseDouble(startyS);
                String stampData = params.getParameterValue("stampData")
                        .toString();
                String reason = params.getParameterValue("reason")
                        .toString();

                gotCommit(scaleF, rotation, page, startx, starty, stampData,
                        reason, target);
            }
        });
    }

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);

        // The explicit parameters make the generated function take its arguments in exactly this
        // order, so the app must call commit(scale, rotation, page, startx, starty, stampData,
        // reason).
        String callBackS = String.format("document.getElementById('"
                + container.getMarkupId()
                + "').contentWindow.window.ecoworkzhandler.commit=%s",
                commitCallback.getCallbackFunction(
                        CallbackParameter.explicit("scale"),
                        CallbackParameter.explicit("rotation"),
                        CallbackParameter.explicit("page"),
                        CallbackParameter.explicit("startx"),
                        CallbackParameter.explicit("starty"),
                        CallbackParameter.explicit("stampData"),
                        CallbackParameter.explicit("reason")));

        // The handler object is created first and ready is assigned in the same script; both
        // scripts run on the outer page's DOM ready.
        response.render(OnDomReadyHeaderItem.forScript(String.format(
                "document.getElementById('" + container.getMarkupId()
                        + "').contentWindow.window.ecoworkzhandler = new Object();"
                        + " document.getElementById('" + container.getMarkupId()
                        + "').contentWindow.window.ecoworkzhandler.ready=%s",
                readyCallback.getCallbackFunction())));

        // Rendered after the script that creates ecoworkzhandler, so the object exists when commit
        // is assigned to it.
        response.render(OnDomReadyHeaderItem.forScript(callBackS));

    }

}
