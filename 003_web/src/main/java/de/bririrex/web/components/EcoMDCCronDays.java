/*
 * Edits the day-of-week and day-of-month fields of a cron-style expression through one radio group
 * of seven modes, held in dayOption as 0 to 6. The constructor stores the two starting field
 * strings. onInitialize builds the selects and checkbox rows, then parseValueWeek and
 * parseValueMonth map those strings onto a mode and onto select indexes or checked lists. Every
 * user change (a radio click, a select change or a checkbox toggle) sets dayOption and rebuilds
 * both fields through getExpressionDayOfWeek and getExpressionDayOfMonth. The result passes
 * through expressionChangedInternal to the overridable expressionChanged hook.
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

public class EcoMDCCronDays extends Panel {
	private static final long serialVersionUID = 1L;

	/**
	 * Selected mode, bound to the radio group through a PropertyModel: 0 every day, 1 weekday
	 * step, 2 chosen weekdays, 3 weekday range, 4 month-day step, 5 chosen month days, 6 offset
	 * from the last day. Values below 4 drive the day-of-week field and the rest drive
	 * day-of-month.
	 */
	private Integer dayOption;

	/**
	 * Checked weekday numbers as strings "1" to "7", kept in parse or toggle order and joined with
	 * commas for mode 2; checkeddaysMonth does the same with "1" to "31" for mode 5.
	 */
	private List<String> checkeddays = new ArrayList<>();
	private List<String> checkeddaysMonth = new ArrayList<>();

	private RadioGroup<Integer> daysRadio;

	private EcoMDCSelect<EcoMDCSelectItem> selectEveryDays; // all Days

	private EcoMDCSelect<EcoMDCSelectItem> selectEveryDaysMonth; // all Days
																	// Month

	private EcoMDCSelect<EcoMDCSelectItem> startingAtTheOnMonth;

	private EcoMDCSelect<EcoMDCSelectItem> startingAt; // days

	private EcoMDCSelect<EcoMDCSelectItem> daysBetweenStart;

	private EcoMDCSelect<EcoMDCSelectItem> daysBetweenStop;

	private EcoMDCSelect<EcoMDCSelectItem> lastDayOfMonthMinus;

	private String dayOfWeek;
	/**
	 * Starting field strings, read once by the parse methods in onInitialize; later changes are
	 * reported through expressionChanged, not written back here.
	 */
	private String dayOfMonth;

	public EcoMDCCronDays(String id, String dayOfWeek, String dayOfMonth) {
		super(id);
		this.dayOfWeek = dayOfWeek;
		this.dayOfMonth = dayOfMonth;
	}

	/**
	 * function to be called inside the component
	 */
	public void expressionChangedInternal(String dayOfWeek, String dayOfMonth) {
		// Sets to "?" whichever field the current mode does not own. Example: mode 0 gets "?" from
		// both getters, both stay "?", and the last check turns day-of-week into "*", reporting
		// ("*", "?"). Mode 2 with days 2 and 4 checked reports ("2,4", "?").
		if (dayOption < 4) {
			dayOfMonth = "?";
		} else {
			dayOfWeek = "?";
		}
		// A null or empty value from a getter becomes "?".
		if (StringUtils.isEmpty(dayOfWeek)) {
			dayOfWeek = "?";
		}
		if (StringUtils.isEmpty(dayOfMonth)) {
			dayOfMonth = "?";
		}
		// Both fields are never reported as "?" together, so day-of-week falls back to "*".
		if (dayOfMonth.equals("?") && dayOfWeek.equals("?")) {
			dayOfWeek = "*";
		}
		expressionChanged(dayOfWeek, dayOfMonth);
	}

	/** override this method to get notified about changes
	 */
	public void expressionChanged(String dayOfWeek, String dayOfMonth) {
	}

	private void parseValueMonth() {
		// Separators are checked in a fixed order, so a value with both "/" and "," is read as a
		// step. Any parse failure, including a null field, is swallowed and leaves whatever mode
		// and indexes were already set.
		try {
			if (dayOfMonth.contains("/")) { // every X days starting at X
				dayOption = 4;
				String[] data = dayOfMonth.split("/");
				if (data.length == 2) {
					// The month step selects list 1 to 31, so the index is the number minus 1:
					// "3/5" selects index 2 ("3") and index 4 ("5").
					startingAtTheOnMonth.setIndex(Integer.parseInt(data[0]) - 1);
					selectEveryDaysMonth.setIndex(Integer.parseInt(data[1]) - 1);
				}
			} else if (dayOfMonth.contains(",")) { // specific days ex. 2,3,4
				dayOption = 5;
				String[] data = dayOfMonth.split(",");
				checkeddaysMonth.clear();
				checkeddaysMonth.addAll(Arrays.asList(data));

			} else if (dayOfMonth.contains("L")) { // last day of Month
													// minus
				dayOption = 6;
				// The offset list starts at 0, so the number after "-" is the index unchanged:
				// "L-3" selects index 3. A bare "L" splits into one part, throws, and leaves mode
				// 6 with index 0.
				String[] data = dayOfMonth.split("-");
				lastDayOfMonthMinus.setIndex(Integer.parseInt(data[1]));
			} else if (StringUtils.isNumeric(dayOfMonth)) { // SpecificMonth
				// A single plain number becomes a one-entry list in mode 5; "?" and "*" match no
				// branch and leave the mode unchanged.
				dayOption = 5;
				checkeddaysMonth.clear();
				checkeddaysMonth.add(dayOfMonth);

			}
		} catch (Exception e) {
		}
	}

	private void parseValueWeek() {
		// Works like parseValueMonth for the weekday field with modes 1 to 3; it runs first in
		// onInitialize, so a month value that matches a branch overrides the mode set here.
		try {
			if (dayOfWeek.contains("/")) { // every X days starting at X
				dayOption = 1;
				String[] data = dayOfWeek.split("/");
				if (data.length == 2) {
					// Weekday lists hold 1 to 7 at indexes 0 to 6: "2/3" selects index 1 and index
					// 2.
					startingAt.setIndex(Integer.parseInt(data[0]) - 1);
					selectEveryDays.setIndex(Integer.parseInt(data[1]) - 1);
				}
			} else if (dayOfWeek.contains(",")) { // specific days ex. 2,3,4
				dayOption = 2;
				String[] data = dayOfWeek.split(",");
				checkeddays.clear();
				checkeddays.addAll(Arrays.asList(data));

			} else if (dayOfWeek.contains("-")) { // every day between x and y
				dayOption = 3;
				String[] data = dayOfWeek.split("-");
				if (data.length == 2) {
					// "2-6" selects index 1 as start and index 5 as stop.
					daysBetweenStart.setIndex(Integer.parseInt(data[0]) - 1);
					daysBetweenStop.setIndex(Integer.parseInt(data[1]) - 1);
				}
			} else if (StringUtils.isNumeric(dayOfWeek)) { // SpecificDay
				// Week
				dayOption = 2;
				checkeddays.clear();
				checkeddays.add(dayOfWeek);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * returns Expression for D(ay)OM(onth)
	 */
	public String getExpressionDayOfMonth() {
		StringBuilder sbuilder = new StringBuilder();
		String expr;
		// Mode 4 uses the item values, which are the numbers "1" to "31".
		if (dayOption == 4) {
			expr = String.format("%1$s/%2$s", startingAtTheOnMonth.getSelectedItem().getValue(),
					selectEveryDaysMonth.getSelectedItem().getValue());
		} else if (dayOption == 5) {
			// Joins the checked days with commas and no trailing separator: ["1", "15"] gives
			// "1,15".
			int i = 0;
			for (String checked : checkeddaysMonth) {
				sbuilder.append(checked);
				i++;
				if (i < checkeddaysMonth.size()) {
					sbuilder.append(",");
				}

			}
			expr = sbuilder.toString();
		} else if (dayOption == 6) {
			// The offset list starts at 0, so its index equals the shown number: index 3 yields
			// "L-3".
			expr = "L-" + lastDayOfMonthMinus.getSelectedIndex();
		} else {
			// Week modes 0 to 3 leave this field as "?".
			expr = "?";
		}
		return expr;
	}

	/**
	 * returns Expression for D(ay)O(f)W(eek)
	 */
	public String getExpressionDayOfWeek() {
		StringBuilder sbuilder = new StringBuilder();
		String expr;
		if (dayOption == 1) {
			// Takes the number from the item id instead of the value, since the start list shows
			// localized day names: id "day_3" gives "3", so start day 3 every 2 days gives "3/2".
			expr = String.format("%1$s/%2$s", startingAt.getSelectedItem().getId().substring("day_".length()),
					selectEveryDays.getSelectedItem().getId().substring("day_".length()));
		} else if (dayOption == 2) {
			int i = 0;
			for (String checked : checkeddays) {
				sbuilder.append(checked);
				i++;
				if (i < checkeddays.size()) {
					sbuilder.append(",");
				}

			}
			expr = sbuilder.toString();
		} else if (dayOption == 3) {
			// Range form, read from ids the same way: start day_2 and stop day_6 give "2-6".
			expr = String.format("%1$s-%2$s",
					daysBetweenStart.getSelectedItem().getId().substring("day_".length()),
					daysBetweenStop.getSelectedItem().getId().substring("day_".length()));
		} else {
			// Mode 0 and month modes 4 to 6 give "?".
			expr = "?";
		}
		return expr;
	}

	@Override
	protected void onInitialize() {
		EcoMDCForm<EcoMDCCronSeconds> daysForm = new EcoMDCForm<>("daysForm");

		// Starts at 0 so the radio group has a value even when neither parse method matches.
		dayOption = 0;
		// The PropertyModel writes a clicked radio's number into dayOption before onUpdate
		// rebuilds and reports both fields.
		daysRadio = new RadioGroup<Integer>("daysGroup", new PropertyModel<Integer>(this, "dayOption"));
		daysRadio.setOutputMarkupId(true);
		daysRadio.setOutputMarkupPlaceholderTag(true);
		daysRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());
			}
		});
		daysRadio.add(
				new EcoMDCRadio("everyDay", new Model<Integer>(0)).setLabel(Model.of(getString("everyDay"))));
		daysRadio.add(new EcoMDCRadio("everyDayRange", new Model<Integer>(1)));
		daysRadio.add(new EcoMDCRadio("cronDaySpecific", new Model<Integer>(2))
				.setLabel(Model.of(getString("cronDaySpecific"))));
		daysRadio.add(new EcoMDCRadio("everyDayBetween", new Model<Integer>(3)));
		daysRadio.add(new EcoMDCRadio("everyDayRangeMonth", new Model<Integer>(4)));
		daysRadio.add(new EcoMDCRadio("cronDaySpecificMonth", new Model<Integer>(5))
				.setLabel(Model.of(getString("cronDaySpecificMonth"))));
		daysRadio.add(new EcoMDCRadio("lastDayOfMonth", new Model<Integer>(6)));

		// Each id carries the weekday number after "day_", which getExpressionDayOfWeek reads
		// back; this list shows plain numbers for the step size.
		List<EcoMDCSelectItem> daysList = new ArrayList<>();
		for (int i = 1; i <= 7; i++) {
			daysList.add(new EcoMDCSelectItem("day_" + i, String.valueOf(i)));
		}
		// Same ids with localized labels, used by the start and range selects.
		List<EcoMDCSelectItem> daysListNames = new ArrayList<>();
		for (int i = 1; i <= 7; i++) {
			daysListNames.add(new EcoMDCSelectItem("day_" + i, getString("DAY_" + i)));
		}

		List<EcoMDCSelectItem> daysListNum = new ArrayList<>();
		for (int i = 1; i <= 31; i++) {
			daysListNum.add(new EcoMDCSelectItem("daynum_" + i, String.valueOf(i)));
		}
		// Offsets 0 to 31 for the last-day mode, so index equals value.
		List<EcoMDCSelectItem> daysListNum2 = new ArrayList<>();// from 0
		for (int i = 0; i <= 31; i++) {
			daysListNum2.add(new EcoMDCSelectItem("daynum_" + i, String.valueOf(i)));
		}

		selectEveryDaysMonth = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryDayMonth", "", daysListNum, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				// Picking a value switches to this select's mode and re-renders daysRadio so the
				// matching radio shows as selected. Both fields are rebuilt after the superclass
				// handling; the selects below follow the same pattern with their own modes.
				dayOption = 4;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(selectEveryDaysMonth);

		startingAtTheOnMonth = new EcoMDCSelect<EcoMDCSelectItem>("startingAtTheOnMonth", "", daysListNum, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 4;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(startingAtTheOnMonth);

		selectEveryDays = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryDay", "", daysList, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 1;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(selectEveryDays);

		startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtDays", "", daysListNames, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 1;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(startingAt);

		daysBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("daysBetweenStart", "", daysListNames, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 3;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(daysBetweenStart);

		daysBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("daysBetweenStop", "", daysListNames, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 3;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(daysBetweenStop);

		lastDayOfMonthMinus = new EcoMDCSelect<EcoMDCSelectItem>("lastDayOfMonthMinus", "", daysListNum2, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				dayOption = 6;
				target.add(daysRadio);
				super.indexChanged(newIndex, target);
				expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

			}

		};
		daysRadio.add(lastDayOfMonthMinus);

		// Parsing must come after the selects exist, because it sets their indexes, and before the
		// checkbox loops, which read the checked lists to pre-check boxes.
		parseValueWeek();
		parseValueMonth();

		RepeatingView daysRepeater = new RepeatingView("daysRepeater");

		for (int i = 1; i <= 7; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(daysRepeater.newChildId(), getString("DAY_" + i)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {
					// Moves the day number in or out of checkeddays; removing the last one falls
					// back to mode 0, otherwise mode 2 is selected.
					if (checked) {
						checkeddays.add(getData());
					} else {
						checkeddays.remove(getData());
					}
					if (checkeddays.isEmpty()) {
						dayOption = 0;
					} else {
						dayOption = 2;
					}
					target.add(daysRadio);
					expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

					super.onToggle(checked, target);
				}
			};
			cb.setData(String.valueOf(i));
			// additional data can be
			// assigned to the checkbox
			if (checkeddays.contains(String.valueOf(i))) {
				// Pre-checks boxes whose numbers came from the parsed weekday value, e.g. "2,4"
				// checks boxes 2 and 4.
				cb.setModelObject(true);
			}
			daysRepeater.add(cb);
		}
		daysRadio.add(daysRepeater);

		RepeatingView daysRepeaterMonth = new RepeatingView("daysRepeaterMonth");

		for (int i = 1; i <= 31; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(daysRepeater.newChildId(), String.valueOf(i)) {
				private static final long serialVersionUID = 1L;

				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {
					// Same toggle rule for month days: mode 0 when none remain, otherwise mode 5.
					if (checked) {
						checkeddaysMonth.add(getData());
					} else {
						checkeddaysMonth.remove(getData());
					}
					if (checkeddaysMonth.isEmpty()) {
						dayOption = 0;
					} else {
						dayOption = 5;
					}
					target.add(daysRadio);
					expressionChangedInternal(getExpressionDayOfWeek(), getExpressionDayOfMonth());

					super.onToggle(checked, target);
				}
			};
			cb.setData(String.valueOf(i));
			// additional data can be
			// assigned to the checkbox
			if (checkeddaysMonth.contains(String.valueOf(i))) {
				cb.setModelObject(true);
			}
			daysRepeaterMonth.add(cb);
		}
		daysRadio.add(daysRepeaterMonth);
		// Every radio, select and checkbox row sits inside daysRadio, the component each handler
		// re-renders.
		daysForm.add(daysRadio);
		add(daysForm);

		super.onInitialize();
	}

}
