/*
 * Edits the years field of a cron expression through a radio group with four modes: every year, a
 * start year with a step, a set of checked years, or a range between two years. The integer field
 * yearOption holds the mode and is shared by the radio group, the selects, the checkboxes and
 * getExpression. parseValue reads the constructor value into yearOption, the select indexes and
 * checkedYears, and getExpression turns that state back into a string. Each select change,
 * checkbox toggle or radio change passes the new expression to expressionChanged.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.form.AjaxFormChoiceComponentUpdatingBehavior;
import org.apache.wicket.markup.html.form.RadioGroup;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.PropertyModel;

/**
 * Panel with expression settings for the years field of a cron expression
 */
public class EcoMDCCronYears extends Panel {

  private static final long serialVersionUID = 1L;

  /**
   * Mode code: 0 every year ("*"), 1 start/step, 2 specific years, 3 range. The radio group binds
   * to it through a PropertyModel by field name, so renaming the field breaks that binding.
   */
  private Integer yearOption;
  /**
   * Year strings in the order they were added, joined with commas by getExpression in that same
   * order.
   */
  private List<String> checkedYears = new ArrayList<String>();
  private RadioGroup<Integer> yearsRadio;
  private EcoMDCSelect<EcoMDCSelectItem> selectEveryYears, startingAt, yearsBetweenStart, yearsBetweenStop;
  /**
   * Initial years expression from the constructor; only parseValue reads it.
   */
  private String value;

  public EcoMDCCronYears(String id, String value) {
    super(id);
    this.value = value;
  }

  /**
   * Receives the rebuilt years expression after every user change; the body is empty in this
   * class.
   */
  public void expressionChanged(String expr) {

  }

  /**
   * Linear search for the first item whose value equals the given string, returning its position
   * or -1. Example: with a current year of 2025, yearsList starts at 1925, so "2030" gives index
   * 105.
   */
  private int getIndexFromValue(List<? extends EcoMDCSelectItem> items, String value) {
    int i = -1;
    for (EcoMDCSelectItem item : items) {
      i++;
      if (item.getValue().equals(value)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * The order of the checks matters: "/" wins over ",", which wins over "-". A value such as "*"
   * matches none of them and stays in mode 0. A null value throws inside the try, and the catch
   * leaves mode 0.
   */
  private void parseValue() {
    yearOption = 0;
    try {
      if (value.contains("/")) {
        yearOption = 1;
        String[] data = value.split("/");
        if (data.length == 2) {
          startingAt.setIndex(getIndexFromValue(startingAt.getItems(), data[0]));
          // The step list starts at 1, so the step number minus one is its index. Example:
          // "2020/5" selects index 4. A non-numeric step throws, and yearOption stays 1.
          selectEveryYears.setIndex(Integer.parseInt(data[1]) - 1);
        }
      } else if (value.contains(",")) {
        yearOption = 2;
        String[] data = value.split(",");
        checkedYears.clear();
        // Listed years are copied without checking them against the checkbox span.
        checkedYears.addAll(Arrays.asList(data));
      } else if (value.contains("-")) {
        yearOption = 3;
        String[] data = value.split("-");
        if (data.length == 2) {
          yearsBetweenStart.setIndex(getIndexFromValue(yearsBetweenStart.getItems(), data[0]));
          yearsBetweenStop.setIndex(getIndexFromValue(yearsBetweenStop.getItems(), data[1]));
        }
      } else if (StringUtils.isNumeric(value)) {
        // A single plain number is treated as a one-year specific list.
        yearOption = 2;
        checkedYears.clear();
        checkedYears.add(value);
      }
    } catch (Exception e) {
      // malformed values keep what has been parsed so far
    }
  }

  /**
   * Builds the string from the selects or the list for the current mode. Example: mode 3 with
   * start 2024 and stop 2030 gives "2024-2030". Mode 2 with an empty list gives "".
   */
  public String getExpression() {
    StringBuilder sbuilder = new StringBuilder();
    String yearsExpr;
    if (yearOption == 1) {
      yearsExpr = String.format("%1$s/%2$s", startingAt.getSelectedItem().getValue(), selectEveryYears.getSelectedItem().getValue());
    } else if (yearOption == 2) {
      int i = 0;
      // Puts a comma after every element but the last. Example: ["2025","2027"] gives "2025,2027".
      for (String checked : checkedYears) {
        sbuilder.append(checked);
        i++;
        if (i < checkedYears.size()) {
          sbuilder.append(",");
        }
      }
      yearsExpr = sbuilder.toString();
    } else if (yearOption == 3) {
      yearsExpr = String.format("%1$s-%2$s", yearsBetweenStart.getSelectedItem().getValue(), yearsBetweenStop.getSelectedItem().getValue());
    } else {
      yearsExpr = "*";
    }
    return yearsExpr;
  }

  @Override
  protected void onInitialize() {
    EcoMDCForm<EcoMDCCronSeconds> yearsForm = new EcoMDCForm<EcoMDCCronSeconds>("yearsForm");
    yearOption = 0;
    yearsRadio = new RadioGroup("yearsGroup", new PropertyModel(this, "yearOption"));
    yearsRadio.setOutputMarkupId(true);
    yearsRadio.setOutputMarkupPlaceholderTag(true);
    yearsRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {

      private static final long serialVersionUID = 1L;

      @Override
      protected void onUpdate(AjaxRequestTarget target) {
        expressionChanged(getExpression());
      }

    });
    // The radio model values 0 to 3 are the same codes as yearOption.
    yearsRadio.add(new EcoMDCRadio("everyYear", new Model<Integer>(0)).setLabel(Model.of(getString("everyYear"))));
    yearsRadio.add(new EcoMDCRadio("everyYearRange", new Model<Integer>(1)));

    yearsRadio.add(new EcoMDCRadio("cronYearSpecific", new Model<Integer>(2)).setLabel(Model.of(getString("cronYearSpecific"))));
    yearsRadio.add(new EcoMDCRadio("everyYearBetween", new Model<Integer>(3)));

    List<EcoMDCSelectItem> yearsList = new ArrayList<EcoMDCSelectItem>();
    // 201 selectable years, from current minus 100 to current plus 100. The default index 100 of
    // the selects below is therefore the current year.
    int currentYear = Calendar.getInstance().get(Calendar.YEAR);
    for (int i = currentYear - 100; i <= currentYear + 100; i++) {
      yearsList.add(new EcoMDCSelectItem("year_" + i, String.valueOf(i)));
    }
    List<EcoMDCSelectItem> yearsListNum = new ArrayList<EcoMDCSelectItem>();
    for (int i = 1; i <= 100; i++) {
      yearsListNum.add(new EcoMDCSelectItem("yearall_" + i, String.valueOf(i)));
    }

    selectEveryYears = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryYear", "", yearsListNum, 0) {

      private static final long serialVersionUID = 1L;

      @Override
      public void indexChanged(int newIndex, AjaxRequestTarget target) {
        // Picking a value switches the mode and re-renders the radio group so the matching radio
        // shows as selected. getExpression runs after super.indexChanged.
        yearOption = 1;
        target.add(yearsRadio);
        super.indexChanged(newIndex, target);
        expressionChanged(getExpression());
      }

    };
    yearsRadio.add(selectEveryYears);
    startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtYears", "", yearsList, 100) {

      private static final long serialVersionUID = 1L;

      @Override
      public void indexChanged(int newIndex, AjaxRequestTarget target) {
        yearOption = 1;
        target.add(yearsRadio);
        super.indexChanged(newIndex, target);
        expressionChanged(getExpression());
      }

    };
    yearsRadio.add(startingAt);
    yearsBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("yearsBetweenStart", "", yearsList, 100) {

      private static final long serialVersionUID = 1L;

      @Override
      public void indexChanged(int newIndex, AjaxRequestTarget target) {
        yearOption = 3;
        target.add(yearsRadio);
        super.indexChanged(newIndex, target);
        expressionChanged(getExpression());
      }

    };
    yearsRadio.add(yearsBetweenStart);
    yearsBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("yearsBetweenStop", "", yearsList, 100) {

      private static final long serialVersionUID = 1L;

      @Override
      public void indexChanged(int newIndex, AjaxRequestTarget target) {
        yearOption = 3;
        target.add(yearsRadio);
        super.indexChanged(newIndex, target);
        expressionChanged(getExpression());
      }

    };
    yearsRadio.add(yearsBetweenStop);
    // Must come after the four selects exist, because it sets their indexes. It must also come
    // before the checkbox loop, which reads checkedYears to pre-check boxes.
    parseValue();

    RepeatingView yearsRepeater = new RepeatingView("yearsRepeater");

    // Boxes cover 100 years starting at the current year. Parsed years outside that span stay in
    // checkedYears but have no box.
    for (int i = currentYear; i <= currentYear + 99; i++) {
      EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(yearsRepeater.newChildId(), String.valueOf(i)) {

        private static final long serialVersionUID = 1L;

        @Override
        protected void onToggle(Boolean checked, AjaxRequestTarget target) {
          if (checked) {
            checkedYears.add(getData());
          } else {
            checkedYears.remove(getData());
          }
          // Unchecking the last year falls back to the every-year mode.
          if (checkedYears.isEmpty()) {
            yearOption = 0;
          } else {
            yearOption = 2;
          }
          target.add(yearsRadio);
          expressionChanged(getExpression());

          super.onToggle(checked, target);
        }

      };
      cb.setData(String.valueOf(i));
      if (checkedYears.contains(String.valueOf(i))) {
        cb.setModelObject(true);
      }
      yearsRepeater.add(cb);
    }

    yearsRadio.add(yearsRepeater);
    yearsForm.add(yearsRadio);
    add(yearsForm);
    super.onInitialize();
  }

}
