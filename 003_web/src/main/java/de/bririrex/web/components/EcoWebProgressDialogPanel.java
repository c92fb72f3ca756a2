/*
 * Shows a progress dialog body with a colour-coded log that keeps growing, an MDC linear progress
 * bar and an optional hint label. An Ajax timer polls the progress controller of the owning
 * EcoWebProgressDialog on each tick. Each tick appends only the log entries added since the last
 * tick, repaints the log container and pushes the progress fraction to the bar through JavaScript.
 * Once the controller reports it is finished, the tick hides the bar, stops the timer and calls
 * the dialog's finished callback. setDialog must be called before the first tick and before
 * resetProgressData, because both read the dialog field.
 */
package de.bririrex.web.components;

import de.bririrex.web.core.EcoWebPanel;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.behavior.Behavior;
import org.apache.wicket.core.request.handler.IPartialPageRequestHandler;
import org.apache.wicket.markup.head.CssReferenceHeaderItem;
import org.apache.wicket.markup.head.IHeaderResponse;
import org.apache.wicket.markup.head.OnDomReadyHeaderItem;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.repeater.RepeatingView;
import org.apache.wicket.model.IModel;
import org.apache.wicket.model.Model;
import org.apache.wicket.util.string.Strings;
import org.apache.wicket.util.time.Duration;

public class EcoWebProgressDialogPanel extends EcoWebPanel
		implements EcoMDCDialogComponentInterface {

	private static final long serialVersionUID = 1L;

	private static final String CSS = "static_webcomponents/css/progressDialog.css";
	private static final String PROP_MIGHTTAKEAWHILE = "mightTakeAWhile";

	private static final String WEB_PANEL_DIALOG = 			"dialogText";
	private static final String WEB_FORM_PROGRESS = 		"progressForm";
	private static final String WEB_CONTAINER_PROGRESSDATA =  "dataContainer";
	private static final String WEB_REPEATINGVIEW_USER_LOG = "userLog";
	private static final String WEB_LABEL_PROGRESS = 		"progressLabel";
	private static final String WEB_PROGRESSBAR_PROGRESS = 	"progressBar";
	private static final String WEB_LABEL_MIGHTTAKEAWHILE = "mightTakeAWhileLabel";
	
	private EcoMDCForm<Void> progressForm;

	private WebMarkupContainer dataContainer;
	private RepeatingView userLog;

	/**
	 * Created only by addTimer, so a panel built with addTimer false must call addTimer before
	 * startTimer.
	 */
	private AbstractAjaxTimerBehavior timer = null;

	private Label mightTakeAWhileLabel;

	private boolean showMightTakeAWhile;

	private boolean addTimer;

	private EcoWebProgressDialog progressDialog;

	/**
	 * Tick period in milliseconds; addTimer unboxes it, so it must be non-null there.
	 */
	private Integer timerInterval;

	/**
	 * The fraction is formatted with %s, so Double.toString writes it with a dot, e.g. 0.45,
	 * whatever the locale.
	 */
	private static final String JS_PROGRESS = "var linearProgress = new mdc.linearProgress.MDCLinearProgress(document.querySelector('#%s')); linearProgress.open(); linearProgress.progress = %s;";
	private static final String JS_TIMER = "var ta=document.getElementById('dataContainer');ta.scrollTop = ta.scrollHeight;";
	private static final String JS_PROGRESSBAR_SHOW = "document.getElementById('progressBar').style.display='block';";
	private static final String JS_PROGRESSLABEL_SHOW = "document.getElementById('progressLabel').style.display='block';";
	private static final String JS_PROGRESSBAR_HIDE = "document.getElementById('progressBar').style.display='none';";
	private static final String JS_PROGRESSLABEL_HIDE = "document.getElementById('progressLabel').style.display='none';";

	/**
	 * Number of controller log entries already rendered as labels; the next tick starts rendering
	 * at this index.
	 */
	private Integer userLogStartIndex = 0;

	/**
	 * Attaches the MDC component on DOM ready to the element whose id equals the progress bar
	 * constant.
	 */
	@Override
	public void renderHead(IHeaderResponse response) {
		super.renderHead(response);
		response.render(CssReferenceHeaderItem
				.forUrl(CSS));
		
		// Attach the MDC linear progress component
		response.render(OnDomReadyHeaderItem.forScript(String.format(
				"mdc.linearProgress.MDCLinearProgress.attachTo(document.querySelector('#%s'));",
				WEB_PROGRESSBAR_PROGRESS)));
	}

	public EcoWebProgressDialogPanel(Integer timerInterval, boolean addTimer, boolean showMightTakeAWhile) {
		super(WEB_PANEL_DIALOG);

		this.timerInterval = timerInterval;
		this.showMightTakeAWhile = showMightTakeAWhile;
		this.addTimer = addTimer;

		initComponents();
	}

	protected void initComponents() {

		progressForm = new EcoMDCForm<Void>(WEB_FORM_PROGRESS);
		add(progressForm);

		mightTakeAWhileLabel = new Label(WEB_LABEL_MIGHTTAKEAWHILE, Model.of(getString(PROP_MIGHTTAKEAWHILE)));
		mightTakeAWhileLabel.setOutputMarkupId(true);
		// The placeholder tag keeps an element in the page while the label is hidden, so an Ajax
		// repaint can show it later.
		mightTakeAWhileLabel.setOutputMarkupPlaceholderTag(true);
		if (!showMightTakeAWhile) {
			mightTakeAWhileLabel.setVisible(false);
		}
		progressForm.add(mightTakeAWhileLabel);
		
		dataContainer = new WebMarkupContainer(WEB_CONTAINER_PROGRESSDATA);
		progressForm.add(dataContainer);
		dataContainer.setOutputMarkupId(true);

		userLog = new RepeatingView(WEB_REPEATINGVIEW_USER_LOG);
		userLog.setOutputMarkupId(true);
		userLog.setOutputMarkupPlaceholderTag(true);
		dataContainer.add(userLog);

		if (addTimer) {
			addTimer();
		}
	}

	public void addTimer() {
		timer = new AbstractAjaxTimerBehavior(Duration.milliseconds(timerInterval)) {

			private static final long serialVersionUID = 1L;

			@Override
			protected void onTimer(AjaxRequestTarget target) {
				// If progress has not started, the tick only stops the timer, and startTimer
				// restarts it.
				if (!progressDialog.isProgressStarted()) {
					timer.stop(target);
				} else {
					refreshUserLogForLocale();

					progressDialog.updateProgressDialogOkButton(target);

					target.add(dataContainer);

					// The controller reports a percentage, and the MDC bar expects a value from 0
					// to 1, so 45 becomes 0.45.
					double progress = progressDialog.getProgressController().getProgress() / 100.0;
					
					target.appendJavaScript(String.format(JS_PROGRESS, WEB_PROGRESSBAR_PROGRESS, progress));
					
					// Scroll down when content is getting longer (log)
					target.appendJavaScript(JS_TIMER);

					if (progressDialog.getProgressController().isFinished()) {
						target.appendJavaScript(JS_PROGRESSBAR_HIDE);
						target.appendJavaScript(JS_PROGRESSLABEL_HIDE);

						stop(target);

						progressDialog.progressFinishedCallback(target);
					} else {
						target.appendJavaScript(JS_PROGRESSBAR_SHOW);
						target.appendJavaScript(JS_PROGRESSLABEL_SHOW);
					}
				}
			}
		};

		add(timer);
	}

	public void startTimer(IPartialPageRequestHandler target) {
		timer.restart(target);
	}

	public void resetProgressData(AjaxRequestTarget target) {
		progressDialog.getProgressController().reset();
		progressDialog.updateProgressDialogOkButton(target);

		// Clear UI
		setUserLogStartIndex(0);
		userLog.removeAll();
		dataContainer.add(userLog);
		target.add(dataContainer);
		target.add(progressDialog.getProgressOkButton());
	}

	private void setUserLogStartIndex(final Integer newIndex) {
		userLogStartIndex = newIndex;
	}

	private Integer getUserLogStartIndex() {
		return userLogStartIndex;
	}

	/**
	 * Turns one raw log entry into coloured HTML. The first character picks the colour. The rest
	 * is a resource key, or a key followed by parameters separated by semicolons. Example:
	 * "eupload.failed;a<b" gives the key upload.failed, the parameter a&lt;b and red text. A plain
	 * key is resolved through the dialog's getString, and a key with parameters through
	 * getStringWithParameters. An empty entry throws at charAt(0).
	 */
	private String getStringWithOptionalParametersAndColors(String entry) {
		String entryForLocale = null;
		String type = String.valueOf(entry.charAt(0));
		entry = entry.substring(1, entry.length());

		if (entry.contains(";")) {
			String[] tmpArr = entry.split(";");
			Object[] params = new Object[tmpArr.length - 1];
			String id = tmpArr[0];

			for (int i = 1; i < tmpArr.length; i++) {
				// Only the parameters are markup-escaped; the localized text and the span go out
				// as raw HTML because the label disables escaping.
				params[i - 1] = Strings.escapeMarkup(tmpArr[i]).toString();
			}

			entryForLocale = getStringWithParameters(id, params);
		} else {
			entryForLocale = progressDialog.getString(entry);
		}

		return new StringBuilder("<span style=\"color:")
				.append(getColorForType(type))
				.append("\">")
				.append(entryForLocale)
				.append("</span><br><br>").toString();
	}

	/**
	 * Maps i to black, e to red and s to green; any other character also gives black.
	 */
	private String getColorForType(String type) {
		String ret = "";

		switch (type) {
		case "i":
			ret = "black";
			break;
		case "e":
			ret = "red";
			break;
		case "s":
			ret = "green";
			break;
		default:
			ret = "black";
			break;
		}

		return ret;
	}

	/**
	 * Adds labels only for entries from the stored index up to the current log size, then moves
	 * the index to that size. For example, with 3 entries shown and 5 in the log, entries 3 and 4
	 * are added and the index becomes 5. Existing labels stay, so older entries are never rendered
	 * again.
	 */
	private void refreshUserLogForLocale() {
		int size = progressDialog.getProgressController().getLog().size();

		for (int i = getUserLogStartIndex(); i < size; i++) {
			userLog.add(new Label(userLog.newChildId(), 
					getStringWithOptionalParametersAndColors(progressDialog.getProgressController().getLog().get(i)))
							.setEscapeModelStrings(false));
		}

		setUserLogStartIndex(size);
	}

	@Override
	public EcoMDCDialog getDialog() {
		return progressDialog;
	}

	@Override
	public void setDialog(EcoMDCDialog dialog) {
		this.progressDialog = (EcoWebProgressDialog) dialog;
	}

	@Override
	public String getUserLocale() {
		return null;
	}
}
