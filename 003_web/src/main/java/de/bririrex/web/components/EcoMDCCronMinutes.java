/*
 * Provides an editor for the minute field of a cron expression, offering four modes picked by
 * radio buttons and rebuilding the field text from the current choice. The initial text is kept by
 * the constructor and only read during onInitialize. That method first creates the four selects,
 * then calls parseValue to fill minuteOption, the select indices or checkedMinutes, and then
 * builds 60 minute checkboxes, ticking those already listed. Every select, radio and checkbox
 * handler updates minuteOption, refreshes the radio group via Ajax and hands getExpression's
 * result to expressionChanged.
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

public class EcoMDCCronMinutes extends Panel {

	private static final long serialVersionUID = 1L;

	/**
	 * Selected mode: 0 every minute, 1 start/step, 2 specific minutes, 3 range. The radio group
	 * reads and writes it by the property name "minuteOption", so the name must stay in step with
	 * the PropertyModel.
	 */
	private Integer minuteOption;

	/**
	 * Chosen minutes as strings in the order they were ticked; getExpression does not sort them,
	 * so ticking 45 then 15 yields "45,15".
	 */
	private List<String> checkedMinutes = new ArrayList<>();

	private RadioGroup<Integer> minutesRadio;

	private EcoMDCSelect<EcoMDCSelectItem> selectEveryMinutes;

	private EcoMDCSelect<EcoMDCSelectItem> startingAt;

	private EcoMDCSelect<EcoMDCSelectItem> minutesBetweenStart;

	private EcoMDCSelect<EcoMDCSelectItem> minutesBetweenStop;

	/**
	 * Starting minute field text; it must be non-null because parseValue calls contains on it.
	 */
	private String value;

	public EcoMDCCronMinutes(String id, String value) {
		super(id);
		this.value = value;
	}

	/**
	 * Hook that gets the rebuilt expression after each user change; it is empty here and does
	 * something only if overridden.
	 */
	public void expressionChanged(String expr) {

	}

	/**
	 * Relies on the selects already being created, since it sets their indices. Checks run in the
	 * order "/", ",", "-", plain number; any other text, such as "*", leaves mode 0. Example:
	 * "10/15" sets startingAt to index 10 (value "10" in the 0–59 list) and selectEveryMinutes to
	 * index 14 (value "15" in the 1–60 list).
	 */
	private void parseValue() {

		minuteOption = 0;

		if (value.contains("/")) {
			minuteOption = 1;
			String[] data = value.split("/");
			if (data.length == 2) {
				startingAt.setIndex("*".equals(data[0]) ? 0 : Integer.parseInt(data[0]));
				selectEveryMinutes.setIndex(Integer.parseInt(data[1]) - 1);
			}
		} else if (value.contains(",")) {
			minuteOption = 2;
			String[] data = value.split(",");
			checkedMinutes.clear();
			checkedMinutes.addAll(Arrays.asList(data));
		} else if (value.contains("-")) {
			minuteOption = 3;
			String[] data = value.split("-");
			if (data.length == 2) {
				// Indices in the 0–59 list equal their values, so "5-30" selects indices 5 and 30.
				minutesBetweenStart.setIndex(Integer.parseInt(data[0]));
				minutesBetweenStop.setIndex(Integer.parseInt(data[1]));
			}
		} else if (StringUtils.isNumeric(value)) {
			// One bare number such as "7" becomes a single-entry list of specific minutes.
			minuteOption = 2;
			checkedMinutes.clear();
			checkedMinutes.add(value);
		}

	}

	/**
	 * Turns minuteOption and the controls into the minute field; values outside 1 to 3 give "*".
	 */
	public String getExpression() {

		String minutesExpr;

		StringBuilder sbuilder = new StringBuilder();

		if (minuteOption == 1) {
			minutesExpr = String.format("%1$s/%2$s", startingAt.getSelectedItem().getValue(),
					selectEveryMinutes.getSelectedItem().getValue());
		} else if (minuteOption == 2) {

			int i = 0;

			for (String checked : checkedMinutes) {
				sbuilder.append(checked);
				i++;
				// The counter puts commas only between entries, so ["0","30"] becomes "0,30".
				if (i < checkedMinutes.size()) {
					sbuilder.append(",");
				}
			}

			minutesExpr = sbuilder.toString();
		} else if (minuteOption == 3) {
			minutesExpr = String.format("%1$s-%2$s", minutesBetweenStart.getSelectedItem().getValue(),
					minutesBetweenStop.getSelectedItem().getValue());
		} else {
			minutesExpr = "*";
		}

		return minutesExpr;
	}

	@Override
	protected void onInitialize() {
		EcoMDCForm<EcoMDCCronSeconds> minutesForm = new EcoMDCForm<>("minutesForm");

		minuteOption = 0;

		minutesRadio = new RadioGroup<Integer>("minutesGroup", new PropertyModel<Integer>(this, "minuteOption"));
		minutesRadio.setOutputMarkupId(true);
		// Needed so the handlers can repaint the radio group with target.add.
		minutesRadio.setOutputMarkupPlaceholderTag(true);

		// Runs on a radio click; the model already holds the chosen minuteOption by the time
		// onUpdate is called.
		minutesRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {

				expressionChanged(getExpression());
			}

		});
		minutesRadio.add(
				new EcoMDCRadio("everyMinute", Model.of(0)).setLabel(Model.of(getString("everyMinute"))));

		minutesRadio.add(
				new EcoMDCRadio("everyMinuteRange", Model.of(1)));

		minutesRadio.add(new EcoMDCRadio("cronMinuteSpecific", Model.of(2))
				.setLabel(Model.of(getString("cronMinuteSpecific"))));

		minutesRadio.add(
				new EcoMDCRadio("everyMinuteBetween", Model.of(3)));

		List<EcoMDCSelectItem> minutesList = new ArrayList<>();
		// Step values 1 to 60 sit at indices 0 to 59, one below the step.
		for (int i = 1; i <= 60; i++)
			minutesList.add(new EcoMDCSelectItem("minute_" + i, String.valueOf(i)));

		List<EcoMDCSelectItem> minutesListNull = new ArrayList<>();
		for (int i = 0; i <= 59; i++)
			minutesListNull.add(new EcoMDCSelectItem("minuteNull_" + i, String.valueOf(i)));

		selectEveryMinutes = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryMinute", "", minutesList, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				// A new step selects mode 1 and repaints the radios so the start/step radio
				// appears chosen before the expression is sent.
				minuteOption = 1;
				target.add(minutesRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		minutesRadio.add(selectEveryMinutes);

		startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtMinutes", "", minutesListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				minuteOption = 1;
				target.add(minutesRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		minutesRadio.add(startingAt);

		minutesBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("minutesBetweenStart", "", minutesListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				// Editing either range end selects mode 3 and repaints the radios in the same way.
				minuteOption = 3;
				target.add(minutesRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		minutesRadio.add(minutesBetweenStart);

		minutesBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("minutesBetweenStop", "", minutesListNull, 0) {

			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				minuteOption = 3;
				target.add(minutesRadio);
				super.indexChanged(newIndex, target);
				expressionChanged(getExpression());
			}

		};

		minutesRadio.add(minutesBetweenStop);

		// Must come after the selects are built and before the checkboxes, which consult
		// checkedMinutes for their initial state.
		parseValue();

		RepeatingView minutesRepeater = new RepeatingView("minutesRepeater");

		for (int i = 0; i < 60; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(minutesRepeater.newChildId(), String.valueOf(i)) {

				private static final long serialVersionUID = 1L;

				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {

					// Unticking removes one equal entry; an empty list switches back to mode 0 so
					// the field becomes "*" instead of empty text.
					if (checked)
						checkedMinutes.add(getCheckBoxButtonLabel());
					else
						checkedMinutes.remove(getCheckBoxButtonLabel());

					if (checkedMinutes.isEmpty())
						minuteOption = 0;
					else
						minuteOption = 2;

					target.add(minutesRadio);
					expressionChanged(getExpression());
					super.onToggle(checked, target);
				}

			};

			// Marks the minutes that were present in the initial value.
			if (checkedMinutes.contains(String.valueOf(i)))
				cb.setModelObject(true);

			minutesRepeater.add(cb);
		}

		minutesRadio.add(minutesRepeater);

		minutesForm.add(minutesRadio);

		add(minutesForm);

		super.onInitialize();
	}
}
