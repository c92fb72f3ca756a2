/*
 * Number filter offering six comparison operators as check box buttons and one or more number
 * input rows. An "Add OR" link appends an empty row, and clearing a row removes it, so the rows
 * stand for alternative values. Each row is bound to the entry of the inherited value store named
 * by its child id. A clear that empties the store adds a fresh blank row, so at least one input
 * always stays on screen.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCNumberField;

import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSNumberFilter extends EcoDMSFilter {
    private static final long serialVersionUID = 1L;

    public EcoDMSNumberFilter(String id, String label) {
        super(id);
        this.label = label;
    }

    /**
     * The first argument of each button is its display text, where "&ne;" is an HTML entity, and
     * the second is the operator value the filter works with.
     */
    @Override
    protected void onInitialize() {
        // EQUALITY
        addCheckBoxButton("=", "=");

        // INEQUALITY
        addCheckBoxButton("&ne;", "!=");

        // SMALLER AND SMALLER/EQUAL
        addCheckBoxButton("<", "<");

        addCheckBoxButton("<=", "<=");

        // BIGGER AND BIGGER/EQUAL
        addCheckBoxButton(">=", ">=");

        addCheckBoxButton(">", ">");

        add(new EcoMDCAjaxIconLink("addOr", "Add OR", "add") {
            private static final long serialVersionUID = 1L;

            @Override
            public void onClick(final AjaxRequestTarget target) {
                // The new row starts empty, and the whole container is re-rendered because the
                // Ajax target must include the parent before an added child can appear.
                addNewRow("");
                target.add(repContainer);
            }
        });

        super.onInitialize();

    }

    @Override
    public void renderHead(IHeaderResponse response) {
        super.renderHead(response);
    }

    @Override
    public List<String> getSelectedItems() {
        // A number filter has no fixed list of choices, so there is nothing to report here.
        return null;
    }



    @Override
    protected Component getInputField(String childId) {
        // The PropertyModel uses childId as its expression on value, so each field reads and
        // writes its own entry keyed by its child id.
        EcoMDCNumberField<String> numField = new EcoMDCNumberField<String>(childId, label, new PropertyModel<String>(
                value, childId)) {
            private static final long serialVersionUID = 1L;

            @Override
            public void clearClicked(final AjaxRequestTarget target) {
                value.remove(childId);
                repView.remove(this);
                // The filter keeps at least one input row, so removing the last one re-adds a
                // blank row.
                if (value.size() <= 0) {
                    addNewRow("");

                }
                target.add(repContainer);

            }
        };
        numField.setFullWidth(true).setHasClearButton(true).setOutputMarkupId(true);
        numField.setPermantentClear(true);
        return numField;
    }
}
