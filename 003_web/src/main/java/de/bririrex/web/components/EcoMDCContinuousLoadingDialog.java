/*
 * Shows a dialog that holds only an animated four-dot loading indicator and no title text. The
 * constructor passes an empty title to EcoMDCDialog and then replaces the dialog's text component
 * with a label of raw spinner markup. renderHead adds the loading stylesheet after the parent's
 * header items, and onComponentTag marks the tag for spinner-only styling.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.basic.Label;

public class EcoMDCContinuousLoadingDialog extends EcoMDCDialog {

    private static final long serialVersionUID = 1L;

    private static final String CSS = "static_webcomponents/css/loadingDialog.css";

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
        response.render(CssReferenceHeaderItem.forUrl(CSS));
    }

    public EcoMDCContinuousLoadingDialog(String id) {
        // The cast selects the parent constructor overload whose third parameter is a String;
        // initComponents then sets the dialog's text component.
        super(id, "", (String) null);
        initComponents();
    }

    private void initComponents() {
        setTextComponent(getLoadingComponent("dialogText"));
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        tag.append("class", "mdc-spinner-dialog-spinner-only", " ");
    }

    private Component getLoadingComponent(String markupId) {

        // Escaping is turned off so the divs render as markup rather than as visible text.
        return new Label(markupId, "<div class=\"mdc-loading-dialog-panel-spinner\">" 
                + "<div class=\"mdc-loading-container\">" 
                + "<div class=\"mdc-loading-dot mdc-loading-dot-1\"></div>" 
                + "<div class=\"mdc-loading-dot mdc-loading-dot-2\"></div>"
                + "<div class=\"mdc-loading-dot mdc-loading-dot-3\"></div>"
                + "<div class=\"mdc-loading-dot mdc-loading-dot-4\"></div>" 
                + "</div>"
                + "</div>").setEscapeModelStrings(false);
    }

}
