/*
 * A single-switch filter panel: the switch is bound to bValue, and each Ajax change, like
 * setItemId when a saved state is restored, turns it into the string value "2" (checked) or ""
 * (unchecked). getFilterLine turns that value into a condition on the filter field, and
 * getSaveLine turns it into a label, operator and value line joined by the replacement character.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCSwitch;

import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;

public class EcoDMSCheckboxFilter extends Panel implements EcoDMSFilterInterface {

    private String value;

    private String label;

    private String filterId;

    private Boolean bValue = false;

    private String operator = "=";

    private static final long serialVersionUID = 1L;

	/**
	 * Filter backed by a switch: checked stores the value "2", unchecked an
	 * empty string.
	 *
	 * @param id
	 * @param label
	 */
	public EcoDMSCheckboxFilter(String id, String label) {
		super(id);
		this.label = label;
	}

	@Override
	protected void onInitialize() {
		// The switch writes bValue through the PropertyModel, and get("textInput") on the next
		// line finds it by this id, so the two ids must stay the same.
		add(new EcoMDCSwitch("textInput", label, new PropertyModel<Boolean>(this, "bValue")).setOutputMarkupId(true));
		get("textInput").add(new OnChangeAjaxBehavior() {

            private static final long serialVersionUID = 1L;

            @Override
            protected void onUpdate(AjaxRequestTarget target) {
                // By the time onUpdate runs, the behavior has already pushed the new switch state
                // into bValue, so reading it here gives the current state.
                if (bValue) {
                    value = "2";
                } else {
                    value = "";
                }
            }
		});
		super.onInitialize();
	}

	@Override
	public String getItemId() {
		return getValue();
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public List<String> getSelectedItems() {
		return null;
	}

	@Override
	public void setItemId(String id) {
		// Any non-empty id checks the switch, whatever its text; only an empty id leaves it off.
		bValue = id.isEmpty() ? false : true;
		if (bValue) {
			value = "2";
		} else {
			value = "";
		}
	}

	@Override
	public String getFilterLine() {
		StringBuilder buf = new StringBuilder();

		// Anything but "2", including a value that is still null before the first change, gives a
		// negated match of the form <filterId>::varchar != '2', so unchecked finds entries whose
		// field is not "2".
		if (!"2".equals(value)) {
			buf.append(EcoHelper.escapeValue(filterId));
			buf.append("::varchar");
			buf.append(" != '2'");
			return buf.toString();
		}

		// Checked gives <filterId><operator>'2' with no spaces, e.g. field='2' with the default
		// operator.
		buf.append(EcoHelper.escapeValue(filterId));
		buf.append(EcoHelper.escapeValue(operator));
		buf.append("'");
		buf.append(EcoHelper.escapeValue(value));
		buf.append("'");
		return buf.toString();
	}

	@Override
	public void setFilterId(String id) {
		filterId = id;
	}

	@Override
	public void setOperator(String operator) {
		this.operator = operator;
	}

	@Override
	public String getOperator() {
		return operator;
	}

	@Override
	public void addItemId(String id) {

	}

	@Override
	public String getSaveLine() {
		StringBuilder buf = new StringBuilder();

		buf.append(label);
		buf.append(EcoHelper.getReplacementCharacter());
		buf.append(operator);
		buf.append(EcoHelper.getReplacementCharacter());
		buf.append(value);

		return buf.toString();
	}

}
