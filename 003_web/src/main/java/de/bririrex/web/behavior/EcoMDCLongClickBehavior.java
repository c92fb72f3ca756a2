/*
 * Tells a short click from a long press using server round-trips. The tag sends each mouse and
 * touch event as an Ajax call carrying an `action` parameter. A press restarts a 0.4-second timer
 * behavior, and any other action stops it. If the timer fires while the press is still active,
 * `onLongPress` runs and the following release does not call `onClick`. A mouse "up" before that
 * calls `onClick`, while "leave" and "touchend" only cancel. `respond` and the timer callback
 * share the `longPress` and `longPressFired` flags.
 */
package de.bririrex.web.behavior;

import org.apache.wicket.Component;
import org.apache.wicket.ajax.AbstractAjaxTimerBehavior;
import org.apache.wicket.ajax.AbstractDefaultAjaxBehavior;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.markup.ComponentTag;
import org.apache.wicket.request.cycle.RequestCycle;
import org.apache.wicket.util.time.Duration;

public abstract class EcoMDCLongClickBehavior extends AbstractDefaultAjaxBehavior{
	private static final long serialVersionUID = 629023435806077785L;
	
	/**
	 * Created lazily in `onConfigure` and added to the component once.
	 */
	private AbstractAjaxTimerBehavior timer;
	private boolean longPress = false;
	private boolean longPressFired = false;
	
	public EcoMDCLongClickBehavior() {
		timer = null;
	}
	
	public boolean canCallListener(Component component) {
        return true;
    }
	
	
	@Override
	protected void onComponentTag(ComponentTag tag) {
		// `&action=` is appended directly because a Wicket behavior callback URL already carries a
		// query string. Mouse handlers return false to suppress the default action, but touch
		// handlers do not.
		String mousedownEvent = "Wicket.Ajax.get({'u':'" + getCallbackUrl() + "&action=down'}); return false;";
		tag.put("onmousedown", mousedownEvent);
		String mouseupEvent = "Wicket.Ajax.get({'u':'" + getCallbackUrl() + "&action=up'}); return false;";
		tag.put("onmouseup", mouseupEvent);
		String mousemoveEvent = "Wicket.Ajax.get({'u':'" + getCallbackUrl() + "&action=leave'}); return false;";
		tag.put("onmouseleave", mousemoveEvent);
		
		String touchstartEvent = "Wicket.Ajax.get({'u':'" + getCallbackUrl() + "&action=touchstart'});";
		tag.put("ontouchstart", touchstartEvent);
		String touchendEvent = "Wicket.Ajax.get({'u':'" + getCallbackUrl() + "&action=touchend'});";
		tag.put("ontouchend", touchendEvent);
		
		getComponent().setOutputMarkupId(true);
		super.onComponentTag(tag);
	}
	
	public abstract void onLongPress(AjaxRequestTarget target);
	public abstract void onClick(AjaxRequestTarget target);

	@Override
    public void onConfigure(Component component) {
		if (timer == null) {
			// The timer stops itself when it fires, so it fires at most once per press.
			timer = new AbstractAjaxTimerBehavior(Duration.seconds(0.4)) {
				private static final long serialVersionUID = 1L;
				@Override
				protected void onTimer(AjaxRequestTarget target) {
					this.stop(target);
					if (longPress) {
						longPressFired = true;
						onLongPress(target);
					}
					longPress = false;
				}
			};
			
			component.add(timer);
		}
		
		super.onConfigure(component);
    }
	
	@Override
	protected void respond(AjaxRequestTarget target) {
		String action = RequestCycle.get().getRequest().getRequestParameters().getParameterValue("action").toString();
		// Trace: down at 0 s and up at 0.2 s stops the timer with `longPressFired` still false, so
		// `onClick` runs. Down at 0 s fires the timer at 0.4 s, calling `onLongPress` and setting
		// `longPressFired`. The up at 0.6 s then skips `onClick`, and both flags reset.
		if (action.equals("down") || action.equals("touchstart")) {
			if (timer != null) {
				timer.restart(target);
			}
			longPress = true;
			longPressFired = false;
		} else {
			if (timer != null) {
				timer.stop(target);
			}
			if (!longPressFired && action.equals("up")) {
				onClick(target);
			}
			longPress = false;
			longPressFired = false;
		}
	}
	
	@Override
    public void onException(Component component, RuntimeException exception) {
		super.onException(component, exception);
	}

}
