package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.model.IModel;

public class EcoMDCNumberField<T> extends EcoMDCTextfield<T> {

    private static final long serialVersionUID = 1L;
    /**
     * The defaults are the int range even though the fields are long, so min and max render as
     * plus or minus 2147483647 unless set.
     */
    private long min = Integer.MIN_VALUE;
    private long max = Integer.MAX_VALUE;


    public EcoMDCNumberField(String id, String label) {
        super(id, label);
    }


    public EcoMDCNumberField(String id, String label, Class<T> type) {
        super(id, label, type);
    }

    /**
     * Constructor
     *
     * @param id    component id
     * @param label label for the textfield
     * @param model model
     */
    public EcoMDCNumberField(String id, String label, IModel<T> model) {
        super(id, label, model);
    }

    /**
     * Constructor
     *
     * @param id    component id
     * @param label Label for the textfield
     * @param model model
     * @param type  type of the model object
     */
    public EcoMDCNumberField(String id, String label, IModel<T> model, Class<T> type) {
        super(id, label, model, type);
    }

    @Override
    protected String[] getInputTypes() {
        String[] types = super.getInputTypes();
        List<String> typeList = new ArrayList<String>();
        // The parent's types may be null, so they are copied into a list and "number" is added
        // last.
        if (types != null) {
            for (String type : types) {
                typeList.add(type);
            }
        }
        typeList.add("number");
        return typeList.toArray(new String[typeList.size()]);
    }

    public void setMin(long min) {
        this.min = min;
    }

    public void setMax(long max) {
        this.max = max;
    }

    @Override
    protected void onComponentTag(ComponentTag tag) {
        // The type is only added when the markup has none. Min and max are always written, before
        // the parent tag handling.
        if (tag.getAttribute("type") == null) {
            // Ensure that the number is used in the textfield
            tag.append("type", "number", "");
        }
        tag.append("min", String.valueOf(min), "");
        tag.append("max", String.valueOf(max), "");
        super.onComponentTag(tag);
    }

}
