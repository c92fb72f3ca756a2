/*
 * Provides a Wicket filter panel for a date field in which each repeater row holds one of three
 * inputs: a single date picker; a relative-period choice made of a period, a minus or plus sign
 * and a count; or, when the operator is "<-->", a start and end date pair. Saved text enters
 * through addNewRow, which splits it on the byte order mark, builds one row per piece with
 * getInputField and fills that row with parseInputDate; the inherited value map keys each piece by
 * its row's child id. The lastOperator field decides which container of a row is shown and which
 * branch getValue, getFilterLine and getSaveLine take. checkOperatorButtons rebuilds the rows when
 * the operator switches into or out of "<-->". Ajax handlers on each row call resetFilter to
 * refresh the relative-period text and the computed date or range shown beside it.
 */
package de.bririrex.ecodms.web.filter;

import de.bririrex.ecodms.ecodmsjavaclient.ecohelper.EcoHelper;
import de.bririrex.web.components.EcoMDCAjaxIconLink;
import de.bririrex.web.components.EcoMDCCheckboxButton;
import de.bririrex.web.components.EcoMDCDateTimePicker;
import de.bririrex.web.components.EcoMDCNumberField;
import de.bririrex.web.components.EcoMDCSelect;
import de.bririrex.web.components.EcoMDCSelectItem;
import de.bririrex.web.components.EcoMDCTextfield;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.OnChangeAjaxBehavior;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;
import org.joda.time.DateTime;

public class EcoDMSDateFilter extends EcoDMSFilter {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to the construction time; the three-argument constructor replaces it with the
	 * caller's object itself, not a copy. getInputField hands this same object to every new row's
	 * DateData, and parseInputDate writes into it.
	 */
	private Date myDate = new Date();
	private String label;
	/**
	 * Read only in getInputField, so a change through doDateOnly reaches rows created afterwards,
	 * not rows already built.
	 */
	private boolean dateOnly = true;
	/**
	 * The value "<-->" means period mode: new rows show their "period" container instead of
	 * "date", and the three output methods read the start and end pickers. The code only tests
	 * equality with "<-->", so every other operator is handled alike here.
	 */
	private String lastOperator;

	/**
	 * Per-row model holder; getInputField binds its fields by name through PropertyModel ("date",
	 * "datePicker1", "datePicker2", "dateString", "periodValue"), so renaming a field breaks the
	 * binding at runtime rather than at compile time.
	 */
	public class DateData implements Serializable {
		private static final long serialVersionUID = 1L;
		Date date;
		Date datePicker1;
		Date datePicker2;
		String dateString;
		String periodValue;
	};

	/**
	 * The label is stored before doInit because getInputField later passes it to every picker and
	 * text field it builds.
	 */
	public EcoDMSDateFilter(String id, String label, Date date) {
		super(id);
		this.myDate = date;
		this.label = label;
		doInit();
	}

	public EcoDMSDateFilter(String id, String label) {
		super(id);
		this.label = label;
		doInit();
	}

	/**
	 * Starts in "=" mode, so rows built before any operator is set show the single-date container.
	 * The "addOr" link appends one blank row and repaints the whole repeater container.
	 */
	private void doInit() {
		this.lastOperator = "=";

		add(new EcoMDCAjaxIconLink("addOr", "Add OR", "add") {

			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				addNewRow("");
				target.add(repContainer);
			}
		});
	}

	/**
	 * Keeps lastOperator in step with an operator set from outside, so rows built afterwards show
	 * the container that matches it.
	 */
	@Override
	public void setOperator(String op) {
		lastOperator = op;
		super.setOperator(op);
	}

	/**
	 * Registers seven operator buttons; the first argument is the shown label and the second the
	 * data that checkOperatorButtons reads back with getData and compares with "<-->".
	 */
	@Override
	protected void onInitialize() {
		addCheckBoxButton("=", "=");
		addCheckBoxButton("&ne;", "!=");
		addCheckBoxButton("<", "<");
		addCheckBoxButton("<=", "<=");
		addCheckBoxButton(">=", ">=");
		addCheckBoxButton(">", ">");
		addCheckBoxButton("<-->", "<-->");
		super.onInitialize();
	}

	@Override
	protected void addNewRow(String id) {

		// several values are joined by the byte order mark
		String[] values = id.split(EcoHelper.getByteOrderMark());

		// Each piece becomes one row, e.g. two period strings joined by the mark give two rows; an
		// empty id yields one empty piece, so addNewRow("") adds exactly one blank row that is not
		// parsed.
		for (String val : values) {

			String childId = repView.newChildId();
			// The raw piece is kept under the new child id; the other methods iterate this map and
			// look each row up in repView by its key, so map and repeater must stay in step.
			value.put(childId, val);
			
			// The test is on the whole input, not the piece, so one "<-->" anywhere puts every row
			// into period mode; it must run before getInputField, which reads lastOperator to set
			// container visibility.
			if (id.contains("<-->")) 
				this.lastOperator = "<-->";
			
			Component comp = getInputField(childId);
			// The row is added before parsing because parseInputDate finds it again through
			// repView.get(childId).
			repView.add(comp);
			if (!val.isEmpty())
				parseInputDate(childId,val);
		}
	}

	/**
	 * Builds the stored token "[id sign count]" from the selected period's id, e.g. id "HEUTE",
	 * sign "-" and count "3" give "[HEUTE-3]"; parseInputDate reads this form back by item id.
	 * Returns "" only when no period item is selected; the sign select is expected to have a
	 * selection.
	 */
	private String getExtFilter(EcoMDCSelect<EcoMDCSelectItem> select, EcoMDCSelect<EcoMDCSelectItem> selectOp, EcoMDCNumberField<String> selectVal) {
		if (select.getSelectedItem() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			sb.append(select.getSelectedItem().getId());
			sb.append(selectOp.getSelectedItem().getValue());
			sb.append(getPeriodNumber(selectVal));
			sb.append("]");
			return sb.toString();
		} else
			return "";
	}

	/**
	 * Normalises the count field: null gives "", surrounding blanks are trimmed, and text not made
	 * only of digits becomes "0", e.g. " 5 " gives "5" and "-2" gives "0". An empty field stays ""
	 * because \\d* also matches the empty string, and getTotalDate treats that as nothing to
	 * compute.
	 */
	private static String getPeriodNumber(EcoMDCNumberField<String> selectVal) {
		String val = selectVal.getDefaultModelObjectAsString();
		if (val == null)
			return "";
		val = val.trim();
		return val.matches("\\d*") ? val : "0";
	}

	/**
	 * Builds the display form from the period's shown text rather than its id and leaves out sign
	 * and count when the count text is exactly "0", e.g. "[X]" for count "0" but "[X+2]" for "+"
	 * and "2", where X is the shown text. It reads the raw field text, so "00" still shows.
	 */
	private String getExtFilterNice(EcoMDCSelect<EcoMDCSelectItem> select, EcoMDCSelect<EcoMDCSelectItem> selectOp, EcoMDCNumberField<String> selectVal) {

		StringBuilder sb = new StringBuilder();
		sb.append("[");
		sb.append(select.getSelectedItem().getValue());
		if (selectVal.getDefaultModelObjectAsString().compareTo("0") != 0) {
			sb.append(selectOp.getSelectedItem().getValue());
			sb.append(selectVal.getDefaultModelObjectAsString());
		}
		sb.append("]");
		return sb.toString();

	}

	/**
	 * Turns a relative-period row into the text shown beside it. The day, MONAT and JAHR choices
	 * give a single date; week, month, quarter and year choices give "[ start <--> end ]". Dates
	 * use the MEDIUM format of the default locale. Index 0, unknown indexes and an empty value
	 * field give "". Otherwise the value field must hold an integer string here, since
	 * Integer.valueOf and parseInt throw NumberFormatException otherwise.
	 */
	private String getTotalDate(EcoMDCSelect<EcoMDCSelectItem> select, EcoMDCSelect<EcoMDCSelectItem> selectOp, EcoMDCNumberField<String> selectVal) {
		if (getPeriodNumber(selectVal).isEmpty())
			return "";
		// Moved only by the single-date choices, which fall through to the final format; every
		// range choice returns from its own branch after first setting c to the current time.
		DateTime date = new DateTime();
		Calendar c = new Calendar.Builder().build();
		// MEDIUM style of the default locale, so the text beside a row depends on the server
		// locale; stored tokens and filter lines do not use this format.
		SimpleDateFormat df = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
		// Signed offset used by the range branches: with the "-" sign (index 0) it is "-" plus the
		// count, e.g. "-3"; with "+" it is the count, or "" when the count is "0". "-0" parses to
		// 0, so a zero count leaves the base range in both cases.
		String nummer;
		if (selectOp.getSelectedIndex() == 0)
			nummer = "-" + selectVal.getDefaultModelObjectAsString();
		else {
			if (selectVal.getDefaultModelObjectAsString().compareTo("0") != 0)
				nummer = selectVal.getDefaultModelObjectAsString();
			else
				nummer = "";
		}

		// indexes match the period list built in getInputField

		if (select.getSelectedIndex() == 1) {
			// One day back from today, then shifted by the count in the chosen direction, e.g. "-"
			// with 2 gives three days ago and "+" with 2 gives the day after today.
			if (selectOp.getSelectedIndex() == 0)
				date = date.minusDays(1).minusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
			else
				date = date.minusDays(1).plusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));

		} else if (select.getSelectedIndex() == 2) {
			// Today shifted by the count in the chosen direction.
			if (selectOp.getSelectedIndex() == 0)
				date = date.minusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
			else
				date = date.plusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
		} else if (select.getSelectedIndex() == 3) {
			// One day after today, shifted by the count.
			if (selectOp.getSelectedIndex() == 0)
				date = date.plusDays(1).minusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
			else
				date = date.plusDays(1).plusDays(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
		} else if (select.getSelectedIndex() == 4) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the week
			int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
			c.add(Calendar.DATE, -i - 7);
			if (!nummer.isEmpty())
				c.add(Calendar.WEEK_OF_YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the week
			c.add(Calendar.WEEK_OF_YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";
		} else if (select.getSelectedIndex() == 5) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the week
			int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
			// Same as the previous branch without the extra week back, so the base range is the
			// current week.
			c.add(Calendar.DATE, -i);
			if (!nummer.isEmpty())
				c.add(Calendar.WEEK_OF_YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the week
			c.add(Calendar.WEEK_OF_YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";
		} else if (select.getSelectedIndex() == 6) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the week
			int i = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
			c.add(Calendar.DATE, -i);
			// One week forward from this week's start before the offset, so the base range is next
			// week.
			c.add(Calendar.WEEK_OF_YEAR, 1);
			if (!nummer.isEmpty())
				c.add(Calendar.WEEK_OF_YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the week
			c.add(Calendar.WEEK_OF_YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 7) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the month
			c.set(Calendar.DAY_OF_MONTH, 1);
			// Day 1 is set before the month is moved, so the start stays on a first of month and
			// short months cannot clamp it; the end is one month later minus a day, the last day
			// of that month.
			c.add(Calendar.MONTH, -1);
			if (!nummer.isEmpty())
				c.add(Calendar.MONTH, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the month
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 8) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the month
			c.set(Calendar.DAY_OF_MONTH, 1);
			// No base shift, so the range is the current month plus the offset.
			if (!nummer.isEmpty())
				c.add(Calendar.MONTH, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the month
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 9) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the month
			c.set(Calendar.DAY_OF_MONTH, 1);
			// One month forward, so the base range is next month.
			c.add(Calendar.MONTH, 1);
			if (!nummer.isEmpty())
				c.add(Calendar.MONTH, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the month
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 10) {
			c.setTime(new Date());
			Date startDate;

			// Quarter 1 to 4 from the zero-based month by integer division, e.g. May: 12 - 5 = 7,
			// 7 / 3 = 2, 4 - 2 = 2; December gives 4 and March gives 1.
			int quartal = 4 - (12 - (c.get(Calendar.MONTH) + 1)) / 3;
			// previous quartal
			quartal = quartal - 1;

			if (!nummer.isEmpty())
				quartal += Integer.parseInt(nummer);

			// Resets to the first of January of the current year and adds (quartal - 1) * 3
			// months; Calendar.add rolls into other years, so quarter 0 gives -3 months, the first
			// of October of the previous year, and quarter 5 gives the first of January of the
			// next year.
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			c.add(Calendar.MONTH, (quartal - 1) * 3);

			startDate = c.getTime();

			c.add(Calendar.MONTH, 3);
			// The end is three months after the start minus one day, the quarter's last day.
			c.add(Calendar.DATE, -1);

			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 11) {
			c.setTime(new Date());
			Date startDate;

			int quartal = 4 - (12 - (c.get(Calendar.MONTH) + 1)) / 3;

			if (!nummer.isEmpty())
				quartal += Integer.parseInt(nummer);

			// getting start of the quartal
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			c.add(Calendar.MONTH, (quartal - 1) * 3);
			startDate = c.getTime();

			c.add(Calendar.MONTH, 3);
			c.add(Calendar.DATE, -1);

			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 12) {
			c.setTime(new Date());
			Date startDate;

			int quartal = 4 - (12 - (c.get(Calendar.MONTH) + 1)) / 3;

			// Next quarter; from the fourth quarter this gives 5, which the month arithmetic
			// carries into the next year.
			quartal = quartal + 1;
			if (!nummer.isEmpty())
				quartal += Integer.parseInt(nummer);

			// getting start of the quartal
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			c.add(Calendar.MONTH, (quartal - 1) * 3);
			startDate = c.getTime();

			c.add(Calendar.MONTH, 3);
			c.add(Calendar.DATE, -1);

			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 13) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the year
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			// First of January, then back one year, so the base range is the whole previous year.
			c.add(Calendar.YEAR, -1);
			if (!nummer.isEmpty())
				c.add(Calendar.YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the year
			c.add(Calendar.YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 14) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the year
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			// No base shift, so the range is the current year plus the offset in years.
			if (!nummer.isEmpty())
				c.add(Calendar.YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the year
			c.add(Calendar.YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 15) {
			c.setTime(new Date());
			Date startDate;

			// getting start of the year
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.set(Calendar.MONTH, 0);
			// One year forward, so the base range is next year.
			c.add(Calendar.YEAR, 1);
			if (!nummer.isEmpty())
				c.add(Calendar.YEAR, Integer.parseInt(nummer));
			startDate = c.getTime();
			// last day of the year
			c.add(Calendar.YEAR, 1);
			c.add(Calendar.DATE, -1);
			Date endDate = c.getTime();

			return "[ " + df.format(startDate) + " <--> " + df.format(endDate) + " ]";

		} else if (select.getSelectedIndex() == 16) {
			// Whole months from now in the chosen direction.
			if (selectOp.getSelectedIndex() == 0)
				date = date.minusMonths(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
			else
				date = date.plusMonths(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));

		} else if (select.getSelectedIndex() == 17) {
			// Whole years from now in the chosen direction.
			if (selectOp.getSelectedIndex() == 0)
				date = date.minusYears(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));
			else
				date = date.plusYears(Integer.valueOf(selectVal.getDefaultModelObjectAsString()));

		} else
			return "";

		// Only the single-date choices reach this line.
		return df.format(date.toDate());
	}

	@Override
	protected void checkOperatorButtons(AjaxRequestTarget target, EcoMDCCheckboxButton activeButton) {

		String curOperator = activeButton.getData();

		// Only a switch into or out of "<-->" rebuilds the rows; a switch between two other
		// operators keeps them and goes straight to the superclass.
		if ((curOperator.compareTo("<-->") == 0) && (lastOperator.compareTo("<-->") != 0)) {

			// show the period pickers for "<-->", the date fields for the
			// other operators

			for (Map.Entry<String, String> entry : this.value.entrySet()) {
				// Every row is removed, so values already entered are dropped when the mode
				// changes; one blank row then replaces them.
				repView.remove(repView.get(entry.getKey()));
			}
			value.clear();

			if (value.size() <= 0) {
				// addNewRow builds the row while lastOperator still holds the old mode, so the new
				// row's visibility is flipped by hand below; lastOperator is updated only
				// afterwards.
				addNewRow("");
			}
			// After clear and one addNewRow the map holds exactly this one entry.
			Component comp2 = repView.get(value.entrySet().iterator().next().getKey());
			Component comp = comp2.get("period");
			Component comp1 = comp2.get("date");
			comp.setVisibilityAllowed(true);
			comp1.setVisibilityAllowed(false);
			target.add(repContainer);
			lastOperator = curOperator;
		} else if ((lastOperator.compareTo("<-->") == 0) && (curOperator.compareTo("<-->") != 0)) {

			// Mirror of the branch above for leaving period mode: the date container is shown and
			// the period container hidden.
			for (Map.Entry<String, String> entry : this.value.entrySet()) {
				repView.remove(repView.get(entry.getKey()));
			}
			value.clear();

			if (value.size() <= 0) {
				addNewRow("");
			}
			Component comp2 = repView.get(value.entrySet().iterator().next().getKey());
			Component comp = comp2.get("period");
			Component comp1 = comp2.get("date");
			comp.setVisibilityAllowed(false);
			comp1.setVisibilityAllowed(true);
			target.add(repContainer);

			lastOperator = curOperator;
		}

		// The superclass runs after any local rebuild.
		super.checkOperatorButtons(target, activeButton);
	}

	/**
	 * Refreshes one row after its period, sign or count changes: period index 0 shows the date
	 * picker and clears both texts, and any other index shows the text field filled by
	 * getExtFilterNice and the label filled by getTotalDate. All three components are repainted;
	 * their placeholder tags let Ajax replace them even while hidden.
	 */
	private void resetFilter(AjaxRequestTarget target, String childId) {
		int newIndex;
		Component comp2 = repView.get(childId);
		Component comp = comp2.get("date");
		EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) comp.get("eco-period-param");
		EcoMDCSelect<EcoMDCSelectItem> selectOp = (EcoMDCSelect<EcoMDCSelectItem>) comp.get("eco-period-op");
		EcoMDCNumberField<String> selectVal = (EcoMDCNumberField<String>) comp.get("eco-period-value");
		EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) comp.get("datePicker");
		EcoMDCTextfield<String> picker2 = (EcoMDCTextfield<String>) comp.get("datePicker2");
		Label total = (Label) comp.get("eco-period-total");

		newIndex = select.getSelectedIndex();

		picker2.setVisibilityAllowed((newIndex != 0));
		picker.setVisibilityAllowed((newIndex == 0));

		if (newIndex != 0) {
			picker2.setDefaultModelObject(getExtFilterNice(select, selectOp, selectVal));
			total.setDefaultModelObject(getTotalDate(select, selectOp, selectVal));
		} else {
			total.setDefaultModelObject("");
			picker2.setDefaultModelObject("");
			picker2.setReadOnly(true);
		}

		target.add(total);
		target.add(picker);
		target.add(picker2);

	}

	/**
	 * Affects only rows built after the call, since getInputField reads the flag.
	 */
	public void doDateOnly(boolean dateOnly) {
		this.dateOnly = dateOnly;
	}

	@Override
	public String getItemId() {
		return null;
	}

	/**
	 * Builds the text shown for the filter, with rows separated by " / ". Period rows give "[ a
	 * <--> b ]" from the pickers' model strings, relative rows the text field's display form, date
	 * rows the picker value. Only "<", "<=", ">" and ">=" are put in front, e.g. ">= [X+2]"; "="
	 * and "!=" show just the value.
	 */
	@Override
	public String getValue() {
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Map.Entry<String, String> entry : this.value.entrySet()) {
			Component comp2 = repView.get(entry.getKey());

			if (lastOperator.compareTo("<-->") == 0) {

				WebMarkupContainer comp = (WebMarkupContainer) comp2.get("period");
				EcoMDCDateTimePicker picker1 = (EcoMDCDateTimePicker) comp.get("periodDatePicker1");
				EcoMDCDateTimePicker picker2 = (EcoMDCDateTimePicker) comp.get("periodDatePicker2");

				if (i > 0)
					sb.append(" / ");
				sb.append("[ ");
				sb.append(picker1.getDefaultModelObjectAsString());
				sb.append(" <--> ");
				sb.append(picker2.getDefaultModelObjectAsString());
				sb.append(" ]");

			} else {

				WebMarkupContainer comp = (WebMarkupContainer) comp2.get("date");
				EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) comp.get("eco-period-param");
				EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) comp.get("datePicker");
				EcoMDCTextfield<String> picker2 = (EcoMDCTextfield<String>) comp.get("datePicker2");
				// A period index above 0 marks a relative row; index 0 means a concrete date.
				if (select != null && select.getSelectedIndex() > 0) {
					if (i > 0)
						sb.append(" / ");
					String val = picker2.getDefaultModelObjectAsString();
					if ("<".equals(operator) || "<=".equals(operator) || ">".equals(operator) || ">=".equals(operator))
						sb.append(operator + " " + val);
					else
						sb.append(val);
				} else {
					if (picker != null) {
						if (i > 0)
							sb.append(" / ");
						if ("<".equals(operator) || "<=".equals(operator) || ">".equals(operator) || ">=".equals(operator))
							sb.append(operator + " " + picker.getValue());
						else
							sb.append(picker.getValue());
					}
				}
			}
			i++;
		}
		return sb.toString();
	}

	/**
	 * Fills an already added row from one stored piece in one of three forms: "[ yyyy-MM-dd <-->
	 * yyyy-MM-dd ]" sets the period pickers, a plain "yyyy-MM-dd" sets the date picker, and
	 * "[id-n]", "[id+n]" or "[id]" sets the relative controls. Unparseable dates are ignored and
	 * the pickers keep what they had.
	 */
	private void parseInputDate(String childId, String id) {
		Component comp2 = repView.get(childId);
		SimpleDateFormat df2 =  new SimpleDateFormat("yyyy-MM-dd");
		
		// Brackets are removed and the rest is split on "<-->"; each side is trimmed before
		// parsing.
		if (id.contains("<-->")) {
			id = id.replace("[", "");
			id = id.replace("]", "");
			String[] dateRange = id.split("<-->");

			WebMarkupContainer comp = (WebMarkupContainer) comp2.get("period");
			EcoMDCDateTimePicker picker1 = (EcoMDCDateTimePicker) comp.get("periodDatePicker1");
			EcoMDCDateTimePicker picker2 = (EcoMDCDateTimePicker) comp.get("periodDatePicker2");
			
			try {
				picker1.setDefaultModelObject(df2.parse(dateRange[0].trim()));
				picker2.setDefaultModelObject(df2.parse(dateRange[1].trim()));
			} catch (ParseException e) {
				;
			}
			
		} else {
			WebMarkupContainer comp = (WebMarkupContainer) comp2.get("date");
			EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) comp.get("eco-period-param");
			EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) comp.get("datePicker");
			EcoMDCTextfield<String> picker2 = (EcoMDCTextfield<String>) comp.get("datePicker2");
			EcoMDCSelect<EcoMDCSelectItem> selectOp = (EcoMDCSelect<EcoMDCSelectItem>) comp.get("eco-period-op");
			EcoMDCNumberField<String> selectVal = (EcoMDCNumberField<String>) comp.get("eco-period-value");
			Label total = (Label) comp.get("eco-period-total");
			
			// Any text not starting with "[" is taken as a plain date.
			if (!id.startsWith("[")) {

				picker.setVisibilityAllowed(true);
				picker2.setVisibilityAllowed(false);

				try {
					// Changes myDate in place, so the change reaches every row's DateData field
					// that still refers to it; this row's picker gets its own copy. An unparseable
					// date is ignored and the picker keeps its value.
					myDate.setTime((df2.parse(id)).getTime());
					picker.setModelObject(new Date(myDate.getTime()));
				} catch (ParseException e) {
					;
				}
				
			} else {

				// Relative form, e.g. "[HEUTE-3]" becomes "HEUTE-3" and splits on "-" into "HEUTE"
				// and "3" with sign index 0; "+" is split through an escaped pattern because split
				// takes a regular expression.
				id = id.replace("[", "");
				id = id.replace("]", "");

				String[] filterData = new String[]{};

				// "-" is tested before "+". Text with neither sign keeps the sign select unchanged
				// and is used whole as the period id. A missing count, as in "[HEUTE-]", splits to
				// one element because split drops trailing empty strings, so the count field keeps
				// its value.
				if (id.contains("-")) {
					filterData = id.split("-");
					selectOp.setIndex(0);
				} else if (id.contains("+")) {
					selectOp.setIndex(1);
					filterData = id.split("\\+");
				}
				if (filterData.length == 0) {
					filterData = new String[1];
					filterData[0] = id;
				}

				int i = 0;
				// Selects the period whose id equals the first part; with no match the select
				// keeps its index.
				for (EcoMDCSelectItem item : select.getItems()) {
					if (item.getId().equals(filterData[0])) {
						select.setIndex(i);
						break;
					}
					i++;
				}
				if (filterData.length == 2)
					selectVal.setDefaultModelObject(filterData[1]);

				picker.setVisibilityAllowed(false);
				picker2.setVisibilityAllowed(true);
				picker2.setDefaultModelObject(getExtFilterNice(select, selectOp, selectVal));
			}
			
			// For a plain date the period select is still at index 0 from getInputField, so
			// getTotalDate returns "" and the label is cleared.
			total.setDefaultModelObject(getTotalDate(select, selectOp, selectVal));	
		}

	}

	@Override
	public void setFilterId(String id) {
		// Stores the identifier that getFilterLine writes into each condition.
		this.filterId = id;
	}

	/**
	 * getValue as written never returns null, so the list holds one string, empty when there are
	 * no rows.
	 */
	@Override
	public List<String> getSelectedItems() {
		List<String> values = new ArrayList<String>();
		if (getValue() != null) {
			values.add(getValue());
		}
		return values;
	}

	@Override
	public String getFilterLine() {
		StringBuilder buf = new StringBuilder();
		int i = 0;
		buf.append("(");
		// Rows are joined with " or " (" and " for "!=") inside one outer pair of parentheses, so no
		// rows give "()".
		for (Map.Entry<String, String> entry : this.value.entrySet()) {
			Component comp2 = repView.get(entry.getKey());

			// Period rows give "(id >= 'a' and id <= 'b')", inclusive at both ends, from the
			// pickers' model strings.
			if (lastOperator.compareTo("<-->") == 0) {

				WebMarkupContainer period = (WebMarkupContainer) comp2.get("period");
				EcoMDCDateTimePicker picker1 = (EcoMDCDateTimePicker) period.get("periodDatePicker1");
				EcoMDCDateTimePicker picker2 = (EcoMDCDateTimePicker) period.get("periodDatePicker2");

				if (i > 0)
					buf.append(" or ");

				buf.append("(");
				buf.append(filterId);
				buf.append(" >= '");
				buf.append(picker1.getDefaultModelObjectAsString());
				buf.append("' and ");
				buf.append(filterId);
				buf.append(" <= '");
				buf.append(picker2.getDefaultModelObjectAsString());
				buf.append("')");

			} else {

				WebMarkupContainer date = (WebMarkupContainer) comp2.get("date");
				EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) date.get("eco-period-param");
				EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) date.get("datePicker");
				EcoMDCSelect<EcoMDCSelectItem> selectOp = (EcoMDCSelect<EcoMDCSelectItem>) date.get("eco-period-op");
				EcoMDCNumberField<String> selectVal = (EcoMDCNumberField<String>) date.get("eco-period-value");
				// Relative rows compare the field cast with PostgreSQL's :: syntax to varchar
				// against the stored token, e.g. filterId "d" and operator "=" give "(d::varchar =
				// [HEUTE-3])".
				if (select != null && select.getSelectedIndex() > 0) {

					if (i > 0)
						buf.append("!=".equals(operator) ? " and " : " or ");
					buf.append("(");
					buf.append(filterId);
					buf.append("::varchar ");
					buf.append(operator);
					buf.append(" ");
					buf.append(getExtFilter(select, selectOp, selectVal));
					buf.append(")");
				} else {

					// Date rows quote the picker date as yyyy-MM-dd; a row whose picker has no
					// date adds nothing, and any exception makes the whole line null.
					Date value = picker.getDate();
					SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
					try {
						if (value != null) {
							if (i > 0)
								buf.append("!=".equals(operator) ? " and " : " or ");
							buf.append("(");
							buf.append(filterId);
							buf.append(" ");
							buf.append(operator);
							buf.append("  '");
							buf.append(df2.format(value));
							buf.append("'");
							buf.append(")");
						}
					} catch (Exception exc) {
						return null;
					}
				}
			}
			i++;
		}
		buf.append(")");
		return buf.toString();
	}

	/**
	 * Builds one row: a "date" container with the picker, the relative-period controls, the total
	 * label and a remove link, and a "period" container with start and end pickers and its own
	 * remove link. The component ids are the ones resetFilter, parseInputDate and the output
	 * methods look up, and which container shows is taken from lastOperator at build time.
	 */
	@Override
	protected Component getInputField(String childId) {
		DateData data = new DateData();

		WebMarkupContainer row = new WebMarkupContainer(childId);
		WebMarkupContainer period = new WebMarkupContainer("period");
		WebMarkupContainer date = new WebMarkupContainer("date");

		// All three dates start as the same shared myDate object, not copies.
		data.date = myDate;
		data.datePicker1 = myDate;
		data.datePicker2 = myDate;
		data.dateString = "";
		data.periodValue = "0";

		Label total = new Label("eco-period-total", Model.of(""));
		// Placeholder tags keep a markup element for hidden components, so later Ajax repaints can
		// show them again.
		total.setOutputMarkupPlaceholderTag(true);
		total.setOutputMarkupId(true);

		EcoMDCDateTimePicker picker = new EcoMDCDateTimePicker("datePicker", label, new PropertyModel(data, "date"));
		picker.setDateOnly(dateOnly);
		picker.setOutputMarkupId(true);
		picker.setOutputMarkupPlaceholderTag(true);
		picker.setVisibilityAllowed(true);

		EcoMDCTextfield<String> picker2 = new EcoMDCTextfield<String>("datePicker2", label, new PropertyModel(data, "dateString"));
		picker2.setOutputMarkupId(true);
		picker2.setOutputMarkupPlaceholderTag(true);
		picker2.setVisibilityAllowed(false);

		// Select operator
		List<EcoMDCSelectItem> listData2 = new ArrayList<EcoMDCSelectItem>();
		// Index 0 is "-" and index 1 is "+"; getTotalDate and parseInputDate depend on this order.
		listData2.add(new EcoMDCSelectItem("-", "-"));
		listData2.add(new EcoMDCSelectItem("+", "+"));

		EcoMDCSelect<EcoMDCSelectItem> selectOp = new EcoMDCSelect<EcoMDCSelectItem>("eco-period-op", "Operator", listData2, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				resetFilter(target, childId);
				super.indexChanged(newIndex, target);
			}

		};
		selectOp.setShowHelpText(false);

		// choose a value
		EcoMDCNumberField<String> selectVal = new EcoMDCNumberField<String>("eco-period-value", "Wert", new PropertyModel(data, "periodValue"));
		// The count is held at zero or more because the direction comes from the sign select;
		// getPeriodNumber still turns other text into "0". Each change recomputes the row through
		// resetFilter.
		selectVal.setMin(0L);
		selectVal.add(new OnChangeAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				resetFilter(target, childId);
			}
		});

		// getTotalDate branches on the index in this list, while parseInputDate and getExtFilter
		// use the ids, so adding or moving an entry needs the index branches updated too. Index 0
		// "---" stands for a concrete date.
		List<EcoMDCSelectItem> listData = new ArrayList<EcoMDCSelectItem>();
		listData.add(new EcoMDCSelectItem("---", "---"));
		listData.add(new EcoMDCSelectItem("GESTERN", getString("GESTERN")));
		listData.add(new EcoMDCSelectItem("HEUTE", getString("HEUTE")));
		listData.add(new EcoMDCSelectItem("MORGEN", getString("MORGEN")));
		listData.add(new EcoMDCSelectItem("LETZTEWOCHE", getString("LETZTEWOCHE")));
		listData.add(new EcoMDCSelectItem("DIESEWOCHE", getString("DIESEWOCHE")));
		listData.add(new EcoMDCSelectItem("NAECHSTEWOCHE", getString("NAECHSTEWOCHE")));
		listData.add(new EcoMDCSelectItem("LETZTENMONAT", getString("LETZTENMONAT")));
		listData.add(new EcoMDCSelectItem("DIESENMONAT", getString("DIESENMONAT")));
		listData.add(new EcoMDCSelectItem("NAECHSTENMONAT", getString("NAECHSTENMONAT")));
		listData.add(new EcoMDCSelectItem("LETZTESQUARTAL", getString("LETZTESQUARTAL")));
		listData.add(new EcoMDCSelectItem("DIESESQUARTAL", getString("DIESESQUARTAL")));
		listData.add(new EcoMDCSelectItem("NAECHSTESQUARTAL", getString("NAECHSTESQUARTAL")));
		listData.add(new EcoMDCSelectItem("LETZTESJAHR", getString("LETZTESJAHR")));
		listData.add(new EcoMDCSelectItem("DIESESJAHR", getString("DIESESJAHR")));
		listData.add(new EcoMDCSelectItem("NAECHSTESJAHR", getString("NAECHSTESJAHR")));
		listData.add(new EcoMDCSelectItem("MONAT", getString("MONAT")));
		listData.add(new EcoMDCSelectItem("JAHR", getString("JAHR")));

		EcoMDCSelect<EcoMDCSelectItem> select = new EcoMDCSelect<EcoMDCSelectItem>("eco-period-param", getString("Period"), listData, 0) {
			private static final long serialVersionUID = 1L;

			@Override
			public void indexChanged(int newIndex, AjaxRequestTarget target) {
				resetFilter(target, childId);
				super.indexChanged(newIndex, target);
			}
		};
		date.add(total);
		date.add(picker);
		date.add(picker2);
		date.add(select);
		date.add(selectOp);
		date.add(selectVal);

		date.setVisibilityAllowed((lastOperator.compareTo("<-->") != 0));

		// Items for date interval
		EcoMDCDateTimePicker periodDatePicker1 = new EcoMDCDateTimePicker("periodDatePicker1", label, new PropertyModel(data, "datePicker1"));
		periodDatePicker1.setDateOnly(dateOnly);
		periodDatePicker1.setOutputMarkupId(true);
		periodDatePicker1.setOutputMarkupPlaceholderTag(true);
		periodDatePicker1.setVisibilityAllowed(true);

		EcoMDCDateTimePicker periodDatePicker2 = new EcoMDCDateTimePicker("periodDatePicker2", label, new PropertyModel(data, "datePicker2"));
		periodDatePicker2.setDateOnly(dateOnly);
		periodDatePicker2.setOutputMarkupId(true);
		periodDatePicker2.setOutputMarkupPlaceholderTag(true);
		periodDatePicker2.setVisibilityAllowed(true);
		// The end picker may not go before the start; the handler below refreshes this limit
		// whenever the start changes.
		periodDatePicker2.setMinDate(data.datePicker1);

		periodDatePicker1.add(new OnChangeAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {

				// Liegt die Endzeit vor der Startzeit, wird die Endzeit auf
				// die Startzeit gesetzt.
				if (data.datePicker1.after(data.datePicker2))
					data.datePicker2 = data.datePicker1;
				// After any move of the end date, the limit is renewed and the end picker
				// repainted.
				periodDatePicker2.setMinDate(data.datePicker1);
				target.add(periodDatePicker2);
			}
		});

		period.add(periodDatePicker1);
		period.add(periodDatePicker2);

		period.setOutputMarkupId(true);
		period.setOutputMarkupPlaceholderTag(true);
		period.setVisibilityAllowed((lastOperator.compareTo("<-->") == 0));

		row.setOutputMarkupId(true);
		row.setOutputMarkupPlaceholderTag(true);

		date.setOutputMarkupId(true);
		date.setOutputMarkupPlaceholderTag(true);

		row.add(period);
		row.add(date);

		// Takes the row out of the repeater and the map; if that empties the map one blank row is
		// added, so removing the last row leaves a blank one.
		EcoMDCAjaxIconLink iconLink = new EcoMDCAjaxIconLink("removeLine", getString("Remove Line"), "remove") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				repView.remove(row);
				value.remove(childId);
				if (value.size() <= 0) {
					addNewRow("");
				}
				target.add(repContainer);
			}
		};

		date.add(new AbstractDefaultAjaxBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void respond(AjaxRequestTarget target) {
				System.out.println("?");

			}
		});

		date.add(iconLink);

		// Same removal for the period container, which shows instead of the date container in
		// period mode.
		EcoMDCAjaxIconLink iconLinkPeriod = new EcoMDCAjaxIconLink("periodRemoveLine", getString("Remove Line"), "remove") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				repView.remove(row);
				value.remove(childId);
				if (value.size() <= 0) {
					addNewRow("");
				}
				target.add(repContainer);
			}
		};

		period.add(iconLinkPeriod);

		return row;
	}

	/**
	 * Serialises the rows for storage: rows are separated by the object replacement character,
	 * fields within a row by the replacement character, and rows after the first put "or " before
	 * the operator. Period rows hold label, operator, display text and stored token, both "[
	 * yyyy-MM-dd <--> yyyy-MM-dd ]", which parseInputDate reads back.
	 */
	@Override
	public String getSaveLine() {
		StringBuilder buf = new StringBuilder();
		SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
		int i = 0;
		for (Map.Entry<String, String> entry : this.value.entrySet()) {
			Component comp2 = repView.get(entry.getKey());

			if (lastOperator.compareTo("<-->") == 0) {

				WebMarkupContainer period = (WebMarkupContainer) comp2.get("period");
				EcoMDCDateTimePicker picker1 = (EcoMDCDateTimePicker) period.get("periodDatePicker1");
				EcoMDCDateTimePicker picker2 = (EcoMDCDateTimePicker) period.get("periodDatePicker2");

				if (i > 0)
					buf.append(EcoHelper.getObjectReplacementCharacter());
				buf.append(label);
				buf.append(EcoHelper.getReplacementCharacter());
				if (i > 0)
					buf.append("or ");
				buf.append(operator);
				buf.append(EcoHelper.getReplacementCharacter());
				buf.append("[ ");
				buf.append(df2.format(picker1.getDate()));
				buf.append(" <--> ");
				buf.append(df2.format(picker2.getDate()));
				buf.append(" ]");
				buf.append(EcoHelper.getReplacementCharacter());
				buf.append("[ ");
				buf.append(df2.format(picker1.getDate()));
				buf.append(" <--> ");
				buf.append(df2.format(picker2.getDate()));
				buf.append(" ]");

				i++;

			} else {

				WebMarkupContainer date = (WebMarkupContainer) comp2.get("date");
				EcoMDCSelect<EcoMDCSelectItem> select = (EcoMDCSelect<EcoMDCSelectItem>) date.get("eco-period-param");
				EcoMDCDateTimePicker picker = (EcoMDCDateTimePicker) date.get("datePicker");
				EcoMDCSelect<EcoMDCSelectItem> selectOp = (EcoMDCSelect<EcoMDCSelectItem>) date.get("eco-period-op");
				EcoMDCNumberField<String> selectVal = (EcoMDCNumberField<String>) date.get("eco-period-value");
				// Relative rows store the period's shown text and then the token from
				// getExtFilter, e.g. label, "=", the shown text and "[HEUTE-3]".
				if (select != null && select.getSelectedIndex() > 0) {

					if (i > 0)
						buf.append(EcoHelper.getObjectReplacementCharacter());
					buf.append(label);
					buf.append(EcoHelper.getReplacementCharacter());
					if (i > 0)
						buf.append("or ");
					buf.append(operator);
					buf.append(EcoHelper.getReplacementCharacter());
					buf.append(select.getSelectedItem().getValue());
					buf.append(EcoHelper.getReplacementCharacter());
					buf.append(getExtFilter(select, selectOp, selectVal));
					// Every row is appended in turn.
					i++;

				} else {

					// Date rows hold only three fields, the last being the date as yyyy-MM-dd.
					// Here i counts written rows, so a later row without a date is skipped with no
					// separator.
					Date value = picker.getDate();
					try {
						if (value != null) {
							if (i > 0)
								buf.append(EcoHelper.getObjectReplacementCharacter());
							buf.append(label);
							buf.append(EcoHelper.getReplacementCharacter());
							if (i > 0)
								buf.append("or ");
							buf.append(operator);
							buf.append(EcoHelper.getReplacementCharacter());
							buf.append(df2.format(value));
							i++;
						} else if (i == 0) {
							// A first row without a date makes the whole result null.
							return null;
						}
					} catch (Exception e) {
						return null;
					}
				}
			}

		}

		return buf.toString();
	}

}
