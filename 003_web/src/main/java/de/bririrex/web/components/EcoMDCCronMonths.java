/*
 * Builds the month field of a cron expression from a panel with four modes held in monthOption: 0
 * for every month ("*"), 1 for a start/step pair, 2 for a comma list of checked months and 3 for a
 * start-end range. The constructor only stores the incoming value. onInitialize builds the radio
 * group, the four selects and twelve checkboxes, and parseValue presets them from that value. Each
 * radio change, select change or checkbox toggle sets monthOption first and then passes
 * getExpression() to expressionChanged, which does nothing here and is the hook a subclass
 * overrides to receive the new text.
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

public class EcoMDCCronMonths extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * Selected mode, 0 to 3; a PropertyModel binds it to the radio group by field name, so
	 * renaming the field breaks that binding.
	 */
	private Integer monthOption;
	/**
	 * Month numbers as strings, "1" to "12", in the order they were checked or parsed;
	 * getExpression joins them in that order.
	 */
	private List<String> checkedMonths = new ArrayList<String>();
	private RadioGroup<Integer> monthsRadio;
	private EcoMDCSelect<EcoMDCSelectItem> selectEveryMonths;
	private EcoMDCSelect<EcoMDCSelectItem> startingAt;
	private EcoMDCSelect<EcoMDCSelectItem> monthsBetweenStart;
	private EcoMDCSelect<EcoMDCSelectItem> monthsBetweenStop;
	/**
	 * Initial month field text, read only by parseValue during onInitialize.
	 */
	private String value;

	public EcoMDCCronMonths(String id, String value) {
		super(id);
		this.value = value;
	}
	
	/**
	 * Called with the rebuilt expression after each user change; it is empty here, so a subclass
	 * overrides it to react.
	 */
	public void expressionChanged(String expr) {
		
	}
	
	private void parseValue() {
		monthOption = 0;
		try {
			if (value.contains("/")) {			
				monthOption = 1;
				String[] data = value.split("/");
				if (data.length == 2) {
					startingAt.setIndex(Integer.parseInt(data[0])-1);
					selectEveryMonths.setIndex(Integer.parseInt(data[1])-1);			
				}
			} else if (value.contains(",")) {
				monthOption = 2;
				String[] data = value.split(",");
				checkedMonths.clear();
				checkedMonths.addAll(Arrays.asList(data));
			} else if (value.contains("-")) {
				monthOption = 3;
				String[] data = value.split("-");
				if (data.length == 2) {
					monthsBetweenStart.setIndex(Integer.parseInt(data[0])-1);
					monthsBetweenStop.setIndex(Integer.parseInt(data[1])-1);
				}
			} else if (StringUtils.isNumeric(value)) {
				monthOption = 2;
				checkedMonths.clear();
				checkedMonths.add(value);
			}
		} catch (Exception ex) {
			// unparsable values keep the defaults
		}
	}
	
	/**
	 * Reads the ids of the selected items, not their labels, so the selects that show month names
	 * still yield numbers: id "month_3" loses its "month_" prefix and gives "3".
	 */
	public String getExpression() {
		StringBuilder sbuilder = new StringBuilder();
		String monthsExpr;
		if (monthOption == 1) {
			monthsExpr = String.format("%1$s/%2$s", 
					startingAt.getSelectedItem().getId().substring("month_".length()), 
					selectEveryMonths.getSelectedItem().getId().substring("month_".length()));
		} else if (monthOption == 2) {
			// Puts commas only between entries, so ["1","5","9"] gives "1,5,9". An empty list
			// gives an empty string; this happens when mode 2 is chosen by radio with nothing
			// checked.
			int i = 0;
			for(String checked : checkedMonths) {
				sbuilder.append(checked);
				i++;
				if (i < checkedMonths.size()) {
					sbuilder.append(",");
				}
			}
			monthsExpr = sbuilder.toString();
		} else if (monthOption == 3) {
			monthsExpr = String.format("%1$s-%2$s", 
					monthsBetweenStart.getSelectedItem().getId().substring("month_".length()), 
					monthsBetweenStop.getSelectedItem().getId().substring("month_".length()));
		} else {
			monthsExpr = "*";
		}
		return monthsExpr;
	}
	
	@Override
	protected void onInitialize() {
		EcoMDCForm<EcoMDCCronSeconds> monthsForm = new EcoMDCForm<>("monthsForm");
		// Reset before parseValue so a value that matches no pattern stays in the every-month
		// mode.
		monthOption = 0;
		monthsRadio = new RadioGroup<Integer>("monthsGroup", new PropertyModel<Integer>(this, "monthOption"));
		monthsRadio.setOutputMarkupId(true);
		monthsRadio.setOutputMarkupPlaceholderTag(true);
		monthsRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				expressionChanged(getExpression());
			}
		});
		// Each radio's model value is the mode number that the group writes into monthOption.
		monthsRadio.add(new EcoMDCRadio("everyMonth", new Model<Integer>(0))
			.setLabel(Model.of(getString("everyMonth"))));
		monthsRadio.add(new EcoMDCRadio("everyMonthRange", new Model<Integer>(1)));
		monthsRadio.add(new EcoMDCRadio("cronMonthSpecific", new Model<Integer>(2))
			.setLabel(Model.of(getString("cronMonthSpecific"))));
		monthsRadio.add(new EcoMDCRadio("everyMonthBetween", new Model<Integer>(3)));
		// Both lists use the ids month_1 to month_12, which getExpression parses; only the labels
		// differ, digits for the step select and localized month names for the other three.
		List<EcoMDCSelectItem> monthsList = new ArrayList<>();
		for(int i = 1; i <= 12; i++) {
			monthsList.add(new EcoMDCSelectItem("month_"+i, String.valueOf(i)));
		}
		List<EcoMDCSelectItem> monthsListNames = new ArrayList<>();
		for(int i = 1; i <= 12; i++) {
			monthsListNames.add(new EcoMDCSelectItem("month_"+i, getString("MONTH_"+i)));
		}
		selectEveryMonths = new EcoMDCSelect<EcoMDCSelectItem>("selectEveryMonth","", monthsList, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                // Setting the mode and rerendering the radio group makes a change in this select
                // also select its radio option.
                monthOption = 1;
            	target.add(monthsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        monthsRadio.add(selectEveryMonths);

        startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtMonths","", monthsListNames, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                monthOption = 1;
            	target.add(monthsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        monthsRadio.add(startingAt);

        monthsBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("monthsBetweenStart","", monthsListNames, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                monthOption = 3;
            	target.add(monthsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        monthsRadio.add(monthsBetweenStart);

        monthsBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("monthsBetweenStop","", monthsListNames, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                monthOption = 3;
            	target.add(monthsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
        };
        monthsRadio.add(monthsBetweenStop);

        // Called here, after the selects it sets and before the checkboxes below, which are
        // prechecked from the checkedMonths it fills.
        parseValue();
        
        RepeatingView monthsRepeater = new RepeatingView("monthsRepeater");
		for(int i = 1; i <= 12; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(monthsRepeater.newChildId(), getString("MONTH_"+i)) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {
					// getData holds the month number set below, so the list stores digits even
					// though the button shows the month name.
					if (checked) {
						checkedMonths.add(getData());
					} else {
						checkedMonths.remove(getData());
					}
					// Unchecking the last month falls back to mode 0, so the expression becomes
					// "*" rather than empty.
					if (checkedMonths.isEmpty()) {
						monthOption = 0;
					} else {
						monthOption = 2;
					}
					target.add(monthsRadio);
					expressionChanged(getExpression());
					super.onToggle(checked, target);
				}
			};
			cb.setData(String.valueOf(i));
			if (checkedMonths.contains(String.valueOf(i)))
				cb.setModelObject(true);
			monthsRepeater.add(cb);
	    }
		monthsRadio.add(monthsRepeater);
		monthsForm.add(monthsRadio);
		add(monthsForm);
		super.onInitialize();
	}
	
}
