/*
 * Renders a form panel of six fixed color swatches that the user can toggle, and stores the
 * selection in a String model as semicolon-separated hex codes without a leading hash, for example
 * "0000ff;ff0000;". In onInitialize, fillColorMap parses the model into an ordered selection map
 * and builds a ListView of swatch labels. When the panel is editable, each swatch click flips its
 * map entry, rewrites the model through updateModelData and re-renders that swatch. The inner
 * Transformer wraps the panel's markup in an outlined label with a floating title and an optional
 * clear icon, whose Ajax callback exists only after onInitialize has run.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebComponentInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxEventBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.IAjaxRegionMarkupIdProvider;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.FormComponentPanel;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.transformer.AbstractTransformerBehavior;
import org.apache.wicket.model.IModel;

public class EcoMDCColorChoice extends FormComponentPanel<String> implements EcoWebComponentInterface {

    private static final long serialVersionUID = 1L;
    
    private String label;
    /**
     * Maps each swatch hex code to its selected flag; a LinkedHashMap keeps insertion order, so
     * the swatches render and the model string is rebuilt in the same fixed order.
     */
    private Map<String, Boolean> selectedColors;
    private boolean clearButton;
    /**
     * Created only when clearButton is set; the Transformer reads its callback script during
     * render, which comes after onInitialize has added it.
     */
    private AbstractDefaultAjaxBehavior clearCallListener;
    private boolean editable;
    
    /**
     * Writes markup around the panel's own output: the opening outline label goes before it and
     * the closing tag after it, so the panel appears inside an outlined text-field frame.
     */
    private class Transformer extends AbstractTransformerBehavior implements IAjaxRegionMarkupIdProvider {
        private static final long serialVersionUID = 1L;

        @Override
        public void beforeRender(final Component component) {

            getResponse().write(String.format("<label id=\"%s\" class=\"eco-mdc-colorchoice mdc-text-field mdc-text-field--outlined mdc-text-field--fullwidth\">",
                    getOuterDivId()));
            getResponse().write("<span class=\"mdc-notched-outline mdc-notched-outline--notched\">");
            getResponse().write("<span class=\"mdc-notched-outline__leading\"></span>");
            getResponse().write("<span class=\"mdc-notched-outline__notch\">");
            getResponse().write(String.format("<span class=\"mdc-floating-label mdc-floating-label--float-above\" id=\"colorlabel-%1$s\">%2$s</span>", 
                    getMarkupId(), label));
            getResponse().write("</span>");
            getResponse().write("<span class=\"mdc-notched-outline__trailing\"></span>");
            getResponse().write("</span>");
            getResponse().write(String.format("<div aria-labelledby=\"colorlabel-%s\"></div>",
                    getMarkupId()));
            super.beforeRender(component);

            // The icon's onclick runs the clear listener's Ajax callback, which calls clearClicked
            // on the server.
            if (clearButton)
            {
                getResponse().write(String.format(
                                "<i style=\"position: absolute; right: 12px; bottom: 12px;\" id=\"clear_%1$s\" style=\"display:none;\" class=\"material-icons mdc-text-field__icon noselect\" tabindex=\"0\" onclick='%2$s'>clear</i>", 
                        getOuterDivId(), clearCallListener.getCallbackScript()));
            }


        }

        @Override
        public void afterRender(Component component) {
            getResponse().write("</label>");
            super.afterRender(component);
        }

        @Override
        public CharSequence transform(Component component, CharSequence output) throws Exception {
            // Output passes through unchanged; this behavior adds markup only through beforeRender
            // and afterRender.
            return output;
        }

        /**
         * Ajax updates of the panel replace the outer label element rather than only the inner
         * tag, so the frame and title are redrawn with it.
         */
        @Override
        public String getAjaxRegionMarkupId(Component component) {
            return getOuterDivId();
        }
    }

    public EcoMDCColorChoice(String id, String name, IModel<String> model)
    {
        this(id, name, model, false, false);
    }

    public EcoMDCColorChoice(String id, String name, IModel<String> model, boolean clearButton, boolean editable) {
        super(id, model);
        label = name;
        // The Transformer is attached here, before onInitialize, so it is in place for the first
        // render.
        add(new Transformer());
        this.clearButton = clearButton;
        this.editable = editable;
    }

    @Override
    protected void onInitialize() {
        fillColorMap();
        if (clearButton)
        {
            addClearCallListerner();
        }
        super.onInitialize();
    }

    public void clearClicked(AjaxRequestTarget target) {
        
    }

    private void addClearCallListerner() {
        clearCallListener = new AbstractDefaultAjaxBehavior() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void respond(AjaxRequestTarget target) {
                clearClicked(target);
            }
        };
        add(clearCallListener);
    }

    private void fillColorMap() {
        selectedColors = new LinkedHashMap<String, Boolean>();
        
        selectedColors.put("0000ff", false);
        selectedColors.put("008000", false);
        selectedColors.put("00ffff", false);
        selectedColors.put("800080", false);
        selectedColors.put("ff0000", false);
        selectedColors.put("ffff00", false);
        
        // A null model is set to an empty string, so the split below sees no selection instead of
        // failing.
        if (getModel().getObject() == null)
        {
            getModel().setObject("");
        }
        
        // Codes are matched exactly, and replace changes only existing keys, so a code outside the
        // six, or one written with a hash or in uppercase, is ignored; for example "FF0000;abc;"
        // selects nothing.
        for (String color : getModel().getObject().split(";"))
        {
            // An empty model string splits into one empty piece, which this check skips.
            if (color.isEmpty() == false)
            {
                selectedColors.replace(color, true);
            }
        }
        
        // The list copies the keys once, so its items are the six codes in map order; each swatch
        // looks up its selection state in selectedColors at every render.
        ListView<String> listView = new ListView<String>("colorlist", new ArrayList<String>(selectedColors.keySet())) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void populateItem(ListItem<String> item) {
                
                Label label = new Label("colorentry") {

                    private static final long serialVersionUID = 1L;

                    @Override
                    protected void onComponentTag(ComponentTag tag) {
                        
                        tag.append("style", String.format("background-color: #%s", item.getModelObject()), ";");
                        
                        // Both sizes take the same 28px of horizontal space before the border (14
                        // + 14 for a selected swatch, 6 + 19 + 3 for an unselected one), so
                        // toggling grows or shrinks the dot without shifting its neighbours.
                        if (selectedColors.get(item.getModelObject()))
                        {
                            tag.append("style", "width: 14px", ";");
                            tag.append("style", "height: 14px", ";");
                            tag.append("style", "margin-left: 14px", ";");
                        }
                        else
                        {
                            tag.append("style", "width: 6px", ";");
                            tag.append("style", "height: 6px", ";");
                            tag.append("style", "margin-left: 19px", ";");
                            tag.append("style", "margin-right: 3px", ";");
                        }
                        tag.append("style", "border: 1px solid gray;", ";");
                        
                        super.onComponentTag(tag);
                    }

                };
                
                if (editable)
                {
                    //make click handler if editable
                    label.add(new AjaxEventBehavior("click") {
                        
                        private static final long serialVersionUID = 1L;
    
                        @Override
                        protected void onEvent(AjaxRequestTarget target) {
                            
                            // Flips the flag, then rebuilds the model from the whole map and
                            // repaints only this swatch.
                            selectedColors.replace(item.getModelObject(), !selectedColors.get(item.getModelObject()));
                            
                            updateModelData();
                            
                            target.add(label);
                        }
                    });
                }
                
                item.add(label);
            }
        };

        listView.setOutputMarkupId(true);

        add(listView);
    }
    
    /**
     * Rebuilds the model string from the map in insertion order, with each selected code followed
     * by a semicolon; with nothing selected the model becomes an empty string. Selecting ff0000
     * and then 0000ff gives "0000ff;ff0000;", not the click order.
     */
    private void updateModelData()
    {
        StringBuilder sb = new StringBuilder();
        for (String color : selectedColors.keySet())
        {
            if (selectedColors.get(color))
            {
                sb.append(color).append(";");
            }
        }

        setModelObject(sb.toString());
    }

    /**
     * No input carries the panel's value; the swatch clicks keep the model current, so a form
     * submit keeps the model's selection.
     */
    @Override
    public void convertInput() {
        setConvertedInput(getModelObject());
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        // The panel's own tag is given display:none; the visible frame is the markup the
        // Transformer writes around it.
        tag.append("style", "display:none", "");
        super.onComponentTag(tag);
    }

    /**
     * Id of the outer label element written by the Transformer; it is also returned as the Ajax
     * region id and used in the clear icon's id.
     */
    public String getOuterDivId() {
        return "mdc_color_choice__" + getMarkupId();
    }

}
