/*
 * Lets a user edit the hour field of a cron expression through four radio-selected modes and turns
 * that choice back into text. The constructor only stores the initial field text. onInitialize
 * first builds the four selects, then calls parseValue to set hourOption and the selects or
 * checked list from that text, and only then builds the 24 hour checkboxes so that hours already
 * in checkedHours start ticked. Each control's Ajax handler updates hourOption, re-renders the
 * radio group and passes getExpression's result to expressionChanged, and getExpression reads
 * hourOption and checkedHours to build the field.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormChoiceComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.RadioGroup;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

public class EcoMDCCronHours extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Mode shown by the radio group: 0 every hour, 1 start/step, 2 listed hours, 3 range. A
	 * PropertyModel binds it by the name "hourOption", so renaming the field breaks the binding.
	 */
	private Integer hourOption;

	/**
	 * Ticked hours as strings, kept in click order; getExpression joins them in this order, so
	 * ticking 9 then 3 gives "9,3".
	 */
	private List<String> checkedHours = new ArrayList<>();

	private RadioGroup<Integer> hoursRadio;

	private EcoMDCSelect<EcoMDCSelectItem> selectEveryHours;

	private EcoMDCSelect<EcoMDCSelectItem> startingAt;

	private EcoMDCSelect<EcoMDCSelectItem> hoursBetweenStart;

	private EcoMDCSelect<EcoMDCSelectItem> hoursBetweenStop;

	/**
	 * Initial hour field text; parseValue calls contains on it, so it must not be null.
	 */
	private String value;

	public EcoMDCCronHours(String id, String value) {
		super(id);
		this.value = value;
	}

	/**
	 * Receives the new expression after each change; the body is empty, so nothing is reported
	 * unless a subclass overrides it.
	 */
	public void expressionChanged(String expr) {

	}

	/**
	 * Must run after the four selects exist, because it sets their indices. It tests "/" first,
	 * then ",", then "-", then a plain number, and anything else such as "*" keeps mode 0.
	 * Example: "3/4" picks startingAt index 3 (value "3" in the 0–23 list) and selectEveryHours
	 * index 3 (value "4" in the 1–24 list).
	 */
	private void parseValue() {

		hourOption = 0;

		if (value.contains("/")) {
			hourOption = 1;
			String[] data = value.split("/");
			if (data.length == 2) {
				startingAt.setIndex("*".equals(data[0]) ? 0 : Integer.parseInt(data[0]));
				selectEveryHours.setIndex(Integer.parseInt(data[1]) - 1);
			}
		} else if (value.contains(",")) {
			hourOption = 2;
			String[] data = value.split(",");
			checkedHours.clear();
			checkedHours.addAll(Arrays.asList(data));
		} else if (value.contains("-")) {
			hourOption = 3;
			String[] data = value.split("-");
			if (data.length == 2) {
				// In the 0–23 list the index equals the value, so "8-17" selects indices 8 and 17
				// directly.
				hoursBetweenStart.setIndex(Integer.parseInt(data[0]));
				hoursBetweenStop.setIndex(Integer.parseInt(data[1]));
			}
		} else if (StringUtils.isNumeric(value)) {
			// A single number such as "5" is treated as a one-item list of specific hours.
			hourOption = 2;
			checkedHours.clear();
			checkedHours.add(value);
		}

	}

	/**
	 * Builds the hour field from hourOption; any value other than 1, 2 or 3 yields "*".
	 */
	public String getExpression() {

		String hoursExpr;

		StringBuilder sbuilder = new StringBuilder();

		if (hourOption == 1) {
			hoursExpr = String.format("%1$s/%2$s", startingAt.getSelectedItem().getValue(),
					selectEveryHours.getSelectedItem().getValue());
		} else if (hourOption == 2) {
			int i = 0;

			for (String checked : checkedHours) {
				sbuilder.append(checked);
				i++;
				// Adds a comma between items only, so ["1","5"] gives "1,5" with no trailing
				// comma.
				if (i < checkedHours.size()) {
					sbuilder.append(",");
				}
			}

			hoursExpr = sbuilder.toString();
		} else if (hourOption == 3) {
			hoursExpr = String.format("%1$s-%2$s", hoursBetweenStart.getSelectedItem().getValue(),
					hoursBetweenStop.getSelectedItem().getValue());
		} else {
			hoursExpr = "*";
		}

		return hoursExpr;
	}

	@Override
	protected void onInitialize() {
		EcoMDCForm<EcoMDCCronSeconds> hoursForm = new EcoMDCForm<>("hoursForm");

		hourOption = 0;

		hoursRadio = new RadioGroup<Integer>("hoursGroup", new PropertyModel<Integer>(this, "hourOption"));
		// The markup id and placeholder tag let the Ajax handlers below re-render the radio group
		// through target.add.
		hoursRadio.setOutputMarkupId(true);
		hoursRadio.setOutputMarkupPlaceholderTag(true);

		// Fires when a radio is picked; Wicket has already written the new hourOption into the
		// model when onUpdate runs.
		hoursRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {

				expressionChanged(getExpression());
			}

		});
		hoursRadio.add(
				new EcoMDCRadio("everyHour", Model.of(0)).setLabel(Model.of(getString("everyHour"))));

		hoursRadio.add(
				new EcoMDCRadio("everyHourRange", Model.of(1)));

		hoursRadio
				.add(new EcoMDCRadio("cronHourSpecific", Model.of(2)).setLabel(Model.of(getString("cronHourSpecific"))));

		hoursRadio.add(
				new EcoMDCRadio("everyHourBetween", Model.of(3)));

		List<EcoMDCSelectItem> hoursList = new ArrayList<>();
		// Step choices run from 1 to 24, so a step's index is the step minus one.
		for (int i = 1; i <= 24; i++)
			hoursList.add(new EcoMDCSelectItem("hour_" + i, String.valueOf(i)));

		List<EcoMDCSelectItem> hoursListNull = new ArrayList<>();
		for (int i = 0; i <= 23; i++)
			hoursListNull.add(new EcoMDCSelectItem("hourNull_" + i, String.valueOf(i)));

		selectEveryHours = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryHour", "", hoursList, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				// Changing the step forces mode 1 and re-renders the radios so the matching radio
				// is shown as selected before the new expression is reported.
				hourOption = 1;
				target.add(hoursRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		hoursRadio.add(selectEveryHours);

		startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtHours", "", hoursListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				hourOption = 1;
				target.add(hoursRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		hoursRadio.add(startingAt);

		hoursBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("hoursBetweenStart", "", hoursListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				// Either range end forces mode 3 in the same way.
				hourOption = 3;
				target.add(hoursRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		hoursRadio.add(hoursBetweenStart);

		hoursBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("hoursBetweenStop", "", hoursListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				hourOption = 3;
				target.add(hoursRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		hoursRadio.add(hoursBetweenStop);

		// Placed after the selects are created and before the checkboxes, which read checkedHours
		// to set their initial state.
		parseValue();

		RepeatingView hoursRepeater = new RepeatingView("hoursRepeater");

		for (int i = 0; i < 24; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(hoursRepeater.newChildId(), String.valueOf(i)) {

				private static final long serialVersionUID = 1L;

				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {

					// Unticking removes one matching entry; once the list is empty the mode falls
					// back to 0, so getExpression returns "*" rather than an empty string.
					if (checked)
						checkedHours.add(getCheckBoxButtonLabel());
					else
						checkedHours.remove(getCheckBoxButtonLabel());

					if (checkedHours.isEmpty())
						hourOption = 0;
					else
						hourOption = 2;

					target.add(hoursRadio);
					expressionChanged(getExpression());
					super.onToggle(checked, target);
				}

			};

			// Pre-ticks the hours that parseValue took from the initial value.
			if (checkedHours.contains(String.valueOf(i)))
				cb.setModelObject(true);

			hoursRepeater.add(cb);
		}

		hoursRadio.add(hoursRepeater);

		hoursForm.add(hoursRadio);

		add(hoursForm);

		super.onInitialize();
	}
}
