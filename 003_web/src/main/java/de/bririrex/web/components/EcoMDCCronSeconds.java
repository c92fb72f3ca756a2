/*
 * Builds the seconds field of a cron expression with four modes held in secondOption: 0 for "*", 1
 * for start/step, 2 for a comma list of checked seconds and 3 for a start-end range. onInitialize
 * creates the radio group, four selects and sixty checkboxes, and calls parseValue between the
 * selects and the checkboxes to preset them from the value passed to the constructor. Each user
 * change sets secondOption first, then sends getExpression() to the empty expressionChanged hook.
 * Positions run from 0 to 59, and the expression is built from item values rather than ids.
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

public class EcoMDCCronSeconds extends Panel {

	private static final long serialVersionUID = 1L;
	/**
	 * Mode 0 to 3; a PropertyModel binds it to the radio group by field name.
	 */
	private Integer secondOption;
	/**
	 * Seconds as digit strings "0" to "59", kept in the order they were checked or parsed.
	 */
	private List<String> checkedSeconds = new ArrayList<String>();
	private RadioGroup<Integer> secondsRadio;	
	private EcoMDCSelect<EcoMDCSelectItem> selectEverySeconds;
	private EcoMDCSelect<EcoMDCSelectItem> startingAt;
	private EcoMDCSelect<EcoMDCSelectItem> secondBetweenStart;
	private EcoMDCSelect<EcoMDCSelectItem> secondBetweenStop;
	private String value;

	public EcoMDCCronSeconds(String id, String value) {
		super(id);
		this.value = value;
	}
	
	/**
	 * Called with the rebuilt expression after each user change; it is empty here, so a subclass
	 * overrides it to react.
	 */
	public void expressionChanged(String expr) {
		
	}
	
	/**
	 * There is no catch here. A null value, or a non-numeric part other than a starting "*",
	 * throws out of onInitialize.
	 * Checks run in the order "/", then ",", then "-".
	 */
	private void parseValue() {
		secondOption = 0;
		if (value.contains("/")) {			
			secondOption = 1;
			String[] data = value.split("/");
			if (data.length == 2) {
				startingAt.setIndex("*".equals(data[0]) ? 0 : Integer.parseInt(data[0]));
				// The step list starts at 1, so a step of 15 is index 14.
				selectEverySeconds.setIndex(Integer.parseInt(data[1])-1);			
			}
		} else if (value.contains(",")) {
			secondOption = 2;
			String[] data = value.split(",");
			checkedSeconds.clear();
			checkedSeconds.addAll(Arrays.asList(data));
		} else if (value.contains("-")) {
			secondOption = 3;
			String[] data = value.split("-");
			if (data.length == 2) {
				// The range selects also list 0 to 59, so "10-20" sets indexes 10 and 20 directly.
				secondBetweenStart.setIndex(Integer.parseInt(data[0]));
				secondBetweenStop.setIndex(Integer.parseInt(data[1]));
			}
		} else if (StringUtils.isNumeric(value)) {
			secondOption = 2;
			checkedSeconds.clear();
			checkedSeconds.add(value);
		}
	}
	
	public String getExpression() {
		StringBuilder sbuilder = new StringBuilder();
		String secondsExpr;
		// Uses the selected items' values, which are the plain numbers in both lists, so no prefix
		// has to be stripped.
		if (secondOption == 1) {
			secondsExpr = String.format("%1$s/%2$s", 
					startingAt.getSelectedItem().getValue(), 
					selectEverySeconds.getSelectedItem().getValue());
		} else if (secondOption == 2) {
			// Puts commas only between entries. An empty list yields an empty string; this happens
			// when mode 2 is picked by radio with nothing checked.
			int i = 0;
			for(String checked : checkedSeconds) {
				sbuilder.append(checked);
				i++;
				if (i < checkedSeconds.size()) {
					sbuilder.append(",");
				}
			}
			secondsExpr = sbuilder.toString();
		} else if (secondOption == 3) {
			secondsExpr = String.format("%1$s-%2$s", 
					secondBetweenStart.getSelectedItem().getValue(), 
					secondBetweenStop.getSelectedItem().getValue());
		} else {
			secondsExpr = "*";
		}
		return secondsExpr;
	}
	
	@Override
	protected void onInitialize() {
		EcoMDCForm<EcoMDCCronSeconds> secondsForm = new EcoMDCForm<>("secondsForm");
		// Reset before parseValue so a value that matches no pattern stays in the every-second
		// mode.
		secondOption = 0;
		secondsRadio = new RadioGroup<Integer>("secondsGroup", new PropertyModel<Integer>(this, "secondOption"));
		secondsRadio.setOutputMarkupId(true);
		secondsRadio.setOutputMarkupPlaceholderTag(true);
		secondsRadio.add(new AjaxFormChoiceComponentUpdatingBehavior() {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onUpdate(AjaxRequestTarget target) {
				expressionChanged(getExpression());
			}
		});
		secondsRadio.add(new EcoMDCRadio("everySecond", new Model<Integer>(0))
				.setLabel(Model.of(getString("everySecond"))));
		secondsRadio.add(new EcoMDCRadio("everySecondRange", new Model<Integer>(1)));
		secondsRadio.add(new EcoMDCRadio("cronSecondSpecific", new Model<Integer>(2))
				.setLabel(Model.of(getString("cronSecondSpecific"))));
		secondsRadio.add(new EcoMDCRadio("everySecondBetween", new Model<Integer>(3)));
		// secondsList (1 to 60) feeds the step select; secondsListNull (0 to 59) feeds the start
		// and range selects.
		List<EcoMDCSelectItem> secondsList = new ArrayList<>();
		for(int i = 1; i <= 60; i++) {
			secondsList.add(new EcoMDCSelectItem("second_"+i, String.valueOf(i)));
		}
		List<EcoMDCSelectItem> secondsListNull = new ArrayList<>();
		for(int i = 0; i <= 59; i++) {
			secondsListNull.add(new EcoMDCSelectItem("secondNull_"+i, String.valueOf(i)));
		}
		selectEverySeconds = new EcoMDCSelect<EcoMDCSelectItem>("selectEverySeconds","", secondsList, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                // A change in a select switches to the mode that select belongs to and rerenders
                // the radio group to show it.
                secondOption = 1;
            	target.add(secondsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        secondsRadio.add(selectEverySeconds);

        startingAt = new EcoMDCSelect<EcoMDCSelectItem>("startingAtSeconds","", secondsListNull, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                secondOption = 1;
            	target.add(secondsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        secondsRadio.add(startingAt);

        secondBetweenStart = new EcoMDCSelect<EcoMDCSelectItem>("secondBetweenStart","", secondsListNull, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                secondOption = 3;
            	target.add(secondsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
            
        };
        secondsRadio.add(secondBetweenStart);

        secondBetweenStop = new EcoMDCSelect<EcoMDCSelectItem>("secondBetweenStop","", secondsListNull, 0) {
        	private static final long serialVersionUID = 1L;
        	@Override
            public void indexChanged(int newIndex, AjaxRequestTarget target) {
                secondOption = 3;
            	target.add(secondsRadio);
            	super.indexChanged(newIndex, target);
            	expressionChanged(getExpression());
            }
        };
        secondsRadio.add(secondBetweenStop);

        // Must come after the selects it sets and before the checkboxes it prechecks.
        parseValue();
        
        RepeatingView secondsRepeater = new RepeatingView("secondsRepeater");
		for(int i = 0; i < 60; i++) {
			EcoMDCCheckboxButton cb = new EcoMDCCheckboxButton(secondsRepeater.newChildId(), String.valueOf(i)) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onToggle(Boolean checked, AjaxRequestTarget target) {
					if (checked) {
						// The button label is the second as text, the same form parseValue stores,
						// so add and remove match entries that came from the parsed value.
						checkedSeconds.add(getCheckBoxButtonLabel());
					} else {
						checkedSeconds.remove(getCheckBoxButtonLabel());
					}
					// Clearing the last checkbox returns to mode 0, so the expression is "*" and
					// not empty.
					if (checkedSeconds.isEmpty()) {
						secondOption = 0;
					} else {
						secondOption = 2;
					}
					target.add(secondsRadio);
					expressionChanged(getExpression());
					super.onToggle(checked, target);
				}
			};
			if (checkedSeconds.contains(String.valueOf(i)))
				cb.setModelObject(true);
			secondsRepeater.add(cb);
	    }
		secondsRadio.add(secondsRepeater);
		secondsForm.add(secondsRadio);
		add(secondsForm);
		super.onInitialize();
	}
	
}
