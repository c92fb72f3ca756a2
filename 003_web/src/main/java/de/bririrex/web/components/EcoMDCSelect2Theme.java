/*
 * Supplies a Select2 theme for Wicket pages that adds one stylesheet and one script, both at fixed
 * relative URLs, to the page head and reports a constant theme name.
 */
package de.bririrex.web.components;

import org.apache.wicket.Component;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.JavaScriptHeaderItem;
import org.wicketstuff.select2.ISelect2Theme;

public class EcoMDCSelect2Theme implements ISelect2Theme {
    private static final long serialVersionUID = 1L;
    private String id;
    
    public EcoMDCSelect2Theme(String id) {
        this.id = id;
    }
    
    @Override
    public void renderHead(Component component, IHeaderResponse response) {
        // Plain URLs are used rather than Wicket resource references, so both files must be served
        // at exactly these paths.
        response.render(CssHeaderItem
                .forUrl("static_webcomponents/css/select2/select2.css"));
        response.render(JavaScriptHeaderItem
                .forUrl("static_webcomponents/js/select2/select2.js"));
    }
    
    @Override
    public String name() {
        // Constant, independent of the id given to the constructor.
        return "eco-mdc";
    }

}
