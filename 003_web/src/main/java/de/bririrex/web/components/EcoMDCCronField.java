/*
 * Edits a space-separated cron expression, kept as one string per field: six fields, or seven when
 * a year field is used. The constructor sets every field to a wildcard pattern and then splits the
 * model's current value into the fields. In onInitialize each tab is given one or two field values
 * and writes edits back through a callback. Each callback rebuilds the whole expression with
 * getCron and stores it as the model object. The preview tab can replace all fields at once or
 * reset them. useYear is set only in the constructor, and parsing, formatting and the tab list all
 * branch on it.
 */
package de.bririrex.web.components;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.extensions.markup.html.tabs.AbstractTab;
import org.apache.wicket.markup.head.CssHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;

public class EcoMDCCronField extends Panel {

    private static final long serialVersionUID = 1L;

    /**
     * Each string holds one cron field, in expression order. They change only through initTimer,
     * setCronData or the tab callbacks.
     */
    private String seconds;
    private String minutes;
    private String hours;
    private String dayOfMonth;
    private String month;
    private String dayOfWeek;
    private String year;
    /**
     * Expression handed to the preview tab. When none is given, it matches the wildcard fields
     * that initTimer sets: seven fields with a year, six without.
     */
    private String defaultCron;
    /**
     * Chooses between seven-field and six-field handling when parsing, formatting and building
     * tabs.
     */
    private boolean useYear;

    /**
     * Constructor
     * 
     * @param id
     * @param model
     */
    public EcoMDCCronField(String id, IModel<String> model) {
        // Delegates with useYear true and no default, so the default becomes the seven-field
        // wildcard expression.
        this(id, model, true, null);
    }

    /**
     * Constructor
     * 
     * @param id
     * @param model
     * @param defaultCron
     */
    public EcoMDCCronField(String id, IModel<String> model, String defaultCron) {
        this(id, model, true, defaultCron);
    }

    /**
     * Constructor
     * 
     * @param id
     * @param model
     * @param useYear
     */
    public EcoMDCCronField(String id, IModel<String> model, boolean useYear) {
        // No default is given, so the constructor picks the wildcard expression whose field count
        // matches useYear.
        this(id, model, useYear, null);
    }

    /**
     * Constructor
     * 
     * @param id
     * @param model
     * @param useYear
     * @param defaultCron
     */
    public EcoMDCCronField(String id, IModel<String> model, boolean useYear, String defaultCron) {
        super(id, model);

        this.useYear = useYear;

        if (defaultCron == null) {
            if (useYear) {
                this.defaultCron = "* * * ? * * *";
            } else {
                this.defaultCron = "* * * ? * *";
            }
        } else {
            this.defaultCron = defaultCron;
        }

        // Fields are reset before parsing, so a model value with the wrong number of fields leaves
        // the wildcard pattern in place instead of nulls.
        initTimer();

        // A null or empty model value skips parsing, and the fields keep the values set by
        // initTimer.
        if (model != null && model.getObject() != null && !model.getObject().isEmpty()) {
            setCronData(model.getObject());
        }

    }

    /**
     * initTimer
     */
    public void initTimer() {
        seconds = "*";
        minutes = "*";
        hours = "*";
        dayOfMonth = "?";
        month = "*";
        dayOfWeek = "*";
        // Without a year, year stays null; getCron then uses the six-field format, so the null
        // never reaches the output.
        if (useYear) {
            year = "*";
        }
    }

    /**
     * setCronData
     * 
     * @param cronStr
     */
    private void setCronData(String cronStr) {
        // The string is split on single spaces, so a double space yields an empty token and
        // changes the count. With useYear, "0 0 12 ? * MON *" gives 7 tokens, and year becomes
        // "*". Any other count is ignored, and the fields keep their previous values.
        String[] data = cronStr.split(" ");
        if (useYear) {
            if (data.length == 7) {
                this.seconds = data[0];
                this.minutes = data[1];
                this.hours = data[2];
                this.dayOfMonth = data[3];
                this.month = data[4];
                this.dayOfWeek = data[5];
                this.year = data[6];
            }
        } else {
            if (data.length == 6) {
                this.seconds = data[0];
                this.minutes = data[1];
                this.hours = data[2];
                this.dayOfMonth = data[3];
                this.month = data[4];
                this.dayOfWeek = data[5];
            }
        }
    }

    /**
     * renderHead
     */
    @Override
    public void renderHead(IHeaderResponse response) {
        // The tab panel stylesheet is rendered before the header items added by the parent class.
        response.render(CssHeaderItem.forUrl("static_webcomponents/css/tabpanel/style.css"));
        super.renderHead(response);
    }

    /**
     * updateModel
     */
    private void updateModel() {
        // Every edit stores the fully rebuilt expression in the default model, which is the model
        // passed to the constructor.
        setDefaultModelObject(getCron());
    }

    /**
     * getCron
     * 
     * @return cron String
     */
    public String getCron() {
        // The seven-field string is built first. Without a year it is replaced by the six-field
        // form, so a null year is never printed. For example, fields "0", "30", "8", "?", "*" and
        // "MON-FRI" without a year give "0 30 8 ? * MON-FRI".
        String cron = String.format("%1$s %2$s %3$s %4$s %5$s %6$s %7$s", this.seconds, this.minutes, this.hours,
                this.dayOfMonth, this.month, this.dayOfWeek, this.year);
        if (!useYear) {
            cron = String.format("%1$s %2$s %3$s %4$s %5$s %6$s", this.seconds, this.minutes, this.hours, this.dayOfMonth,
                    this.month, this.dayOfWeek);
        }
        return cron;
    }

    /**
     * onInitialize
     */
    @Override
    protected void onInitialize() {

        // Each getPanel call builds its panel from the field values current at that call, so a tab
        // can show changes made in other tabs, such as the preview.
        List<AbstractTab> tabs = new ArrayList<AbstractTab>();
        // Tab titles are looked up as localized resource strings through getString.
        tabs.add(new AbstractTab(new Model<String>(getString("seconds"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getPanel(String panelId) {
                return new EcoMDCCronSeconds(panelId, seconds) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void expressionChanged(String expr) {
                        seconds = expr;
                        updateModel();
                    }
                };
            }
        });
        tabs.add(new AbstractTab(new Model<String>(getString("minutes"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getPanel(String panelId) {
                return new EcoMDCCronMinutes(panelId, minutes) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void expressionChanged(String expr) {
                        minutes = expr;
                        updateModel();
                    }
                };
            }
        });
        tabs.add(new AbstractTab(new Model<String>(getString("hours"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getPanel(String panelId) {
                return new EcoMDCCronHours(panelId, hours) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void expressionChanged(String expr) {
                        hours = expr;
                        updateModel();
                    }
                };
            }
        });
        tabs.add(new AbstractTab(new Model<String>(getString("days"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getPanel(String panelId) {
                // Day of week and day of month are edited in one tab and come back in one
                // callback, so both change in a single model update.
                return new EcoMDCCronDays(panelId, dayOfWeek, dayOfMonth) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void expressionChanged(String ndayOfWeek, String ndayOfMonth) {
                        dayOfWeek = ndayOfWeek;
                        dayOfMonth = ndayOfMonth;
                        updateModel();
                    }
                };
            }
        });
        tabs.add(new AbstractTab(new Model<String>(getString("months"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public Panel getPanel(String panelId) {
                return new EcoMDCCronMonths(panelId, month) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void expressionChanged(String expr) {
                        month = expr;
                        updateModel();
                    }
                };
            }
        });
        // The years tab is added only when useYear is set, which keeps the tab list consistent
        // with the field count of getCron.
        if (useYear) {
            tabs.add(new AbstractTab(new Model<String>(getString("years"))) {

                private static final long serialVersionUID = 1L;

                @Override
                public Panel getPanel(String panelId) {
                    return new EcoMDCCronYears(panelId, year) {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void expressionChanged(String expr) {
                            year = expr;
                            updateModel();
                        }
                    };
                }
            });
        }
        tabs.add(new AbstractTab(new Model<String>(getString("preview"))) {

            private static final long serialVersionUID = 1L;

            @Override
            public WebMarkupContainer getPanel(String panelId) {
                // The preview receives the current expression and the default. An expression
                // entered there goes through setCronData, so a wrong field count leaves the fields
                // unchanged, yet the model is still rewritten from them.
                return new EcoMDCCronPreview(panelId, getCron(), defaultCron) {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void resetRequested(AjaxRequestTarget target) {
                        // The fields go back to the initTimer wildcards before the inherited reset
                        // handling runs.
                        initTimer();
                        super.resetRequested(target);
                    }

                    @Override
                    public void expressionChanged(String expr) {
                        setCronData(expr);
                        updateModel();
                    }
                };
            }
        });

        EcoMDCTabPanel panel = new EcoMDCTabPanel("tabs", tabs);
        // A disabled field opens on the preview tab instead of the seconds tab.
        if (!isEnabled()) {
            // the preview tab is always the last one
            panel.setSelectedTab(tabs.size() - 1);
        }
        add(panel);

        super.onInitialize();
    }

}
