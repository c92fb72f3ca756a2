/*
 * An abstract filter panel shared by the others: it holds the chosen operator and a map of row
 * values keyed by repeater child id, and subclasses supply the row component through
 * getInputField. addCheckBoxButton builds one toggle per operator bound to operatorButtons, and
 * clicking one sets operator and unchecks the rest. setItemId and addItemId add a row per saved
 * value, and getFilterLine, getSaveLine and getValue read the non-empty rows. Subclasses add their
 * buttons before calling onInitialize or superOnInitialize, which attach the button repeater.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCCheckboxButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.wicket.Component;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.PropertyModel;

public abstract class EcoDMSFilter extends Panel implements EcoDMSFilterInterface {

    private static final long serialVersionUID = 1L;

    /**
     * Maps each operator to its checked flag; each button's PropertyModel reads and writes its own
     * key here.
     */
    protected Map<String, Boolean> operatorButtons = new HashedMap<String, Boolean>();

    private List<EcoMDCCheckboxButton> buttons = new ArrayList<EcoMDCCheckboxButton>();

    private RepeatingView operations;

    protected String operator = "=";

    protected String label;

    /**
     * Row values keyed by repeater child id; rows holding an empty string count as not filled in
     * and are skipped by filter, save and display.
     */
    protected Map<String, String> value = new HashMap<String, String>();

    protected String filterId;

    protected RepeatingView repView;
    
    protected WebMarkupContainer repContainer;

    /**
     * When true, the field and value are cast to varchar and the value is quoted; otherwise the
     * value goes into the condition unquoted.
     */
    protected boolean isString = false;

    public EcoDMSFilter(String id) {

	super(id);
	// The repeaters are built here rather than in onInitialize so that setItemId can add rows
	// before the panel is initialized.
	operations = new RepeatingView("operations");
	repContainer = new WebMarkupContainer("repContainer");
	repContainer.setOutputMarkupId(true);
	repView = new RepeatingView("input");
	repView.setOutputMarkupId(true);
    }

    protected abstract Component getInputField(String childId);
    
    protected void addNewRow(String id) {
	String childId = repView.newChildId();
	// The entry is put before the component is created because getInputField implementations may
	// bind their model to value[childId].
	value.put(childId, id);

	Component comp = getInputField(childId);
	repView.add(comp);
	comp.add(new OnChangeAjaxBehavior() {

	    private static final long serialVersionUID = 1L;

	    @Override
	    protected void onUpdate(AjaxRequestTarget target) {
		// replace only updates an existing key, so a row already removed from the map is not
		// brought back by a late change event.
		EcoDMSFilter.this.value.replace(childId, comp.getDefaultModelObjectAsString());
	    }
	});
    }

    @Override
    public String getValue() {
	String r_value = "";
	int i = 0;

	// Comparison operators prefix the text, e.g. >= followed by the escaped rows joined by " / ".
	if ("<".equals(operator) || "<=".equals(operator) || ">".equals(operator) || ">=".equals(operator)) {
	    r_value = operator + " ";
	}

	for (Entry<String, String> entry : value.entrySet()) {
	    if (entry.getValue() != null && !entry.getValue().isEmpty()) {

		if (i > 0) {
		    r_value += " / ";
		}
		r_value += EcoHelper.escapeValue(entry.getValue());
		i++;
	    }
	}

	if ("ilike".equals(operator) || "not ilike".equals(operator)) {
	    return "*" + r_value + "*";
	}

	return r_value;
    }

    @Override
    public void setItemId(String id) {
	// Restoring a value adds a row instead of replacing one, so several calls build several OR'ed
	// rows.
	addNewRow(id);
    }

    @Override
    public String getFilterLine() {
	int i = 0;
	StringBuilder buf = new StringBuilder();

	// An empty map returns null here, and a map of only blank rows returns null below once i stays
	// 0; both mean no condition.
	if (value == null || value.isEmpty()) {
	    return null;
	}
	buf.append("(");

	for (Entry<String, String> entry : value.entrySet()) {
	    String m_val = EcoHelper.escapeValue(entry.getValue());

	    if (m_val == null || m_val.isEmpty()) {
		continue;
	    }

	    if ("ilike".equals(operator) || "not ilike".equals(operator)) {
		m_val = '%' + m_val + '%';
	    }

	    if (i > 0) {
		// ≠ and not ilike join with "and" so each value is excluded, and the rest with "or"; e.g.
		// = over rows 3 and 4 with isString false gives (<filterId> = 3 or <filterId> = 4).
		buf.append("!=".equals(operator) || "not ilike".equals(operator) ? " and " : " or ");
	    }
	    buf.append(EcoHelper.escapeValue(filterId));
	    if (isString) {
		buf.append("::varchar");
	    }
	    buf.append(" ");
	    buf.append(EcoHelper.escapeValue(operator));
	    if (isString) {
		buf.append(" '");
	    } else {
		buf.append(" ");
	    }
	    buf.append(m_val);
	    if (isString) {
		buf.append("'");
		buf.append("::varchar");
	    }
	    i++;
	}

	if (i == 0) {
	    return null;
	}

	buf.append(")");
	return buf.toString();
    }

    /**
     * Used by subclasses with their own item markup: it attaches only the operator buttons and
     * skips the row container and blank row.
     */
    protected void superOnInitialize() {
	add(operations);
	super.onInitialize();
    }

    @Override
    protected void onInitialize() {
	add(operations);
	// A blank row is added only if setItemId has not already added rows, so restored values are
	// not joined by an empty input.
	if (value.size() == 0) {
	    addNewRow("");
	}
	repContainer.add(repView);
	add(repContainer);
	super.onInitialize();
    }

    /**
     * Only the clicked button stays checked, so the operator toggles act like radio buttons.
     */
    protected void checkOperatorButtons(AjaxRequestTarget target, EcoMDCCheckboxButton activeButton) {

	for (EcoMDCCheckboxButton button : buttons) {
	    if (button.equals(activeButton)) {
		button.check(target);
	    } else {
		button.uncheck(target);
	    }
	}
    }

    protected void addCheckBoxButton(String operatorLabel, String theoperator) {

	// The initial checked state follows the current operator, so a setOperator made before the
	// buttons exist is still reflected.
	if (operator.equals(theoperator)) {
	    operatorButtons.put(theoperator, true);
	} else {
	    operatorButtons.put(theoperator, false);
	}

	WebMarkupContainer operation = new WebMarkupContainer(operations.newChildId());
	EcoMDCCheckboxButton nButton = new EcoMDCCheckboxButton("operation", operatorLabel, new PropertyModel<Boolean>(operatorButtons, theoperator), true);
	nButton.setData(theoperator);
	nButton.add(new OnChangeAjaxBehavior() {

	    private static final long serialVersionUID = 1L;

	    @Override
	    protected void onUpdate(AjaxRequestTarget target) {
		EcoDMSFilter.this.operator = theoperator;
		checkOperatorButtons(target, nButton);
	    }
	});

	buttons.add(nButton);

	operation.add(nButton);

	operations.add(operation);
    }

    @Override
    public void setOperator(String op) {

	operator = op;
	// Updating the flags lets the bound buttons show the new operator on their next render; an
	// operator with no button leaves all of them unchecked.
	for (Entry<String, Boolean> entry : operatorButtons.entrySet()) {
	    if (entry.getKey().equals(op)) {
		entry.setValue(true);
	    } else {
		entry.setValue(false);
	    }
	}
    }

    @Override
    public String getOperator() {

	return operator;
    }

    @Override
    public void setFilterId(String id) {

	filterId = id;
    }

    @Override
    public String getSaveLine() {
	int i = 0;
	StringBuilder sb = new StringBuilder();

	// Each non-empty row gives label R operator R value, with the object replacement character
	// between rows and "or " before the operators of later rows.
	for (Entry<String, String> entry : value.entrySet()) {
	    if (entry.getValue() != null && !entry.getValue().isEmpty()) {

		if (i > 0) {
		    sb.append(EcoHelper.getObjectReplacementCharacter());
		}
		sb.append(label);
		sb.append(EcoHelper.getReplacementCharacter());
		if (i > 0) {
		    sb.append("or ");
		}
		sb.append(operator);
		sb.append(EcoHelper.getReplacementCharacter());
		sb.append(entry.getValue());
		i++;
	    }
	}
	return sb.toString();
    }


    @Override
    public void addItemId(String id) {
	addNewRow(id);
    }

    @Override
    public String getItemId() {
	// Returns the value of whichever entry the HashMap iterates first, which with several rows
	// need not be the first one added and may be an empty string.
	if (value.size() > 0) {
	    return value.entrySet().iterator().next().getValue();
	}

	return null;
    }

}
