/*
 * Shows a cron expression and its next fire times, computed with Quartz starting from the current
 * time. setCron stores the expression and refills a date list that onInitialize hands to a
 * ListView, which renders each time as a date label and a time label in the component's locale. A
 * reset link restores the default expression and repaints the container over Ajax, calling the two
 * empty hook methods around the change; subclasses may override them.
 */
package de.bririrex.web.components;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.list.ListItem;
import org.apache.wicket.markup.html.list.ListView;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.PropertyModel;
import org.quartz.CronExpression;

public class EcoMDCCronPreview extends Panel {
	private static final long serialVersionUID = 1L;
	private String cron;
	/**
	 * The ListView is bound to this list instance, so calculateDateList clears and refills it in
	 * place. Assigning a new list would leave the view showing the old dates.
	 */
	private List<Date> cronDateList = new ArrayList<Date>();
	private String defaultCron;
	
	public EcoMDCCronPreview(String id, String cron, String defaultCron) {
		super(id);
		this.defaultCron = defaultCron;
		setOutputMarkupId(true);
		// Computes the dates at once, so the list is already filled when onInitialize builds the
		// view.
		setCron(cron);
	}

	public void expressionChanged(String expr) {
	}
	public void setCron(String cron) {
		this.cron = cron;
		calculateDateList();
	}
	public void resetRequested(AjaxRequestTarget target) {
	}

	public void calculateDateList() {
		CronExpression cronExpr;
		Date date = null;
		cronDateList.clear();
		// An expression that fails to parse leaves the list empty, so the view shows no dates
		// instead of an error.
		try {
			cronExpr = new CronExpression(cron);
			date = new Date();
			// Each time is strictly after the one before, starting from now, so at most ten are
			// kept. For example, "0 0 12 * * ?" gives the next ten noons.
			for(int i=0; i<10; i++) {
				date = cronExpr.getNextValidTimeAfter(date);
				// A null means no later time exists, so the list ends up with fewer than ten
				// entries.
				if(date == null)
					return;
				cronDateList.add(date);
			}
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void onInitialize() {
		
		WebMarkupContainer cronContainer = new WebMarkupContainer("cronContainer");
		cronContainer.setOutputMarkupId(true);
		
		Label cronLabel = new Label("cron", new PropertyModel<String>(this, "cron"));
		cronLabel.setOutputMarkupId(true);
		cronContainer.add(cronLabel);
		
		ListView<Date> cronDates = new ListView<Date>("cronDates", cronDateList) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void populateItem(ListItem<Date> item) {
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, getLocale());
				DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, getLocale());
				item.add(new Label("date", dateFormat.format(item.getModelObject())));
				item.add(new Label("time", timeFormat.format(item.getModelObject())));
				
			}
		};
		cronDates.setOutputMarkupId(true);
		cronContainer.add(cronDates);
		
		cronContainer.add(new EcoMDCAjaxLink<String>("resetCron") {
			private static final long serialVersionUID = 1L;
			@Override
			public void onClick(AjaxRequestTarget target) {
				// resetRequested runs before the expression is changed and expressionChanged runs
				// after, so the hooks see the old and the new state in turn.
				resetRequested(target);
				setCron(defaultCron);
				expressionChanged(defaultCron);
				// The label's model reads the cron field, so setting it here writes the new
				// cron back. setCron above has already recomputed the dates shown in the
				// container.
				target.add(cronLabel.setDefaultModelObject(cron));
				// Repainting the container redraws the ListView with the dates setCron just
				// recomputed.
				target.add(cronContainer);
				super.onClick(target);
			}
		});
		
		add(cronContainer);
		
		super.onInitialize();
	}
	
	
}
