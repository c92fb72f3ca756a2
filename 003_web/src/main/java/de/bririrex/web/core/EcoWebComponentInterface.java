/*
 * Holds the shared string constants and default helper methods for the web components: event
 * names, button and property keys, CSS classes, HTML attribute and style names, MIME types and
 * icon names. A component class implements the interface to use the constants by simple name and
 * to inherit the default methods, none of which needs overriding. The date and time pattern
 * getters read EcoPropertyProvider on every call and fall back to the EcoWebPropertyConstants
 * defaults when the lookup throws EcoPropertyException; the date-time getter joins both results
 * with a space. The CSS helpers do not touch server-side components; they append a jQuery
 * statement to the current AjaxRequestTarget, which the browser runs when it handles the Ajax
 * response.
 */
package de.bririrex.web.core;

import de.bririrex.core.property.EcoPropertyProvider;
import de.bririrex.core.property.exception.EcoPropertyException;
import de.bririrex.web.property.EcoWebPropertyConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.wicket.ajax.AjaxRequestTarget;

/**
 * Every field here is implicitly public, static and final, and every method is a default method,
 * so an implementing class has nothing to implement. The repeated modifiers on the fields change
 * nothing.
 */
public interface EcoWebComponentInterface {

	// Eco-Properties

	public static final String SYSTEM_PROPERTY_USER_DIR = "user.dir";
	/**
	 * The PROP_ values are short string keys. Several of them are equal to other constants here:
	 * PROP_OK, PROP_SAVE, PROP_DELETE, PROP_CANCEL, PROP_YES and PROP_NO match the WEB_BUTTON_
	 * values, and PROP_ERROR and PROP_CANCEL match WEB_ICON_ERROR and WEB_ICON_CANCEL. A
	 * comparison by value therefore cannot tell which group a string came from. Because these are
	 * compile-time String constants, javac copies their values into the classes that use them, so
	 * a changed value only takes effect in classes that are recompiled.
	 */
	public static final String PROP_CREATE = "create";
	public static final String PROP_SAVE = "save";
	public static final String PROP_SAVED = "saved";
	public static final String PROP_OK = "ok";
	public static final String PROP_CANCEL = "cancel";
	public static final String PROP_DELETE = "delete";
	public static final String PROP_LOCALE = "locale";
	public static final String PROP_YES = "yes";
	public static final String PROP_NO = "no";
	/**
	 * PROP_CHANGE holds the same text as WEB_BEHAVIOR_ONCHANGE. They are still separate constants,
	 * so one can be changed without the other.
	 */
	public static final String PROP_CHANGE = "change";
	public static final String PROP_ERROR = "error";
	public static final String PROP_SUCCESS = "success";

	// Web-Behavior

	public static final String WEB_BEHAVIOR_ONCHANGE = "change";
	/**
	 * The WEB_BEHAVIOR_ values are bare DOM event names without an "on" prefix. For example,
	 * WEB_BEHAVIOR_ONCHANGE holds "change" even though its name contains ON, and
	 * WEB_BEHAVIOR_CLICK and WEB_BEHAVIOR_BLUR follow the same form.
	 */
	public static final String WEB_BEHAVIOR_ONKEYPRESS = "keypress";
	public static final String WEB_BEHAVIOR_ONKEYUP = "keyup";
	public static final String WEB_BEHAVIOR_ONKEYDOWN = "keydown";
	public static final String WEB_BEHAVIOR_ONSUBMIT = "submit";
	public static final String WEB_BEHAVIOR_CLICK = "click";
	public static final String WEB_BEHAVIOR_BLUR = "blur";

	// Web Button Name

	public static final String WEB_BUTTON_OK = "ok";
	/**
	 * The WEB_BUTTON_ values are plain lower-case words that match the PROP_ keys of the same
	 * meaning. Renaming one group without the other breaks any code that depends on the two being
	 * equal.
	 */
	public static final String WEB_BUTTON_SAVE = "save";
	public static final String WEB_BUTTON_DELETE = "delete";
	public static final String WEB_BUTTON_CANCEL = "cancel";
	public static final String WEB_BUTTON_YES = "yes";
	public static final String WEB_BUTTON_NO = "no";

	// Web Globals

	/**
	 * REQUEST WAITING
	 */
	public static final String WEB_ID_AJAX_REQUEST_LOCK = "ecoWebAjaxRequestLock";
	/**
	 * This is the class counterpart of WEB_ID_AJAX_REQUEST_LOCK. Passing the id with idIsClass
	 * false to addCssClass builds the selector "#ecoWebAjaxRequestLock", which matches one
	 * element. Passing this class name with idIsClass true builds ".eco-web-ajax-request-lock",
	 * which matches every element carrying the class.
	 */
	public static final String WEB_CLASS_AJAX_REQUEST_LOCK = "eco-web-ajax-request-lock";

	// ICON's

	public static final String WEB_LABEL_ICON = "icon";

	/**
	 * WEB_ICON_TABLE further down holds the same string "view_compact". The two constants yield
	 * the same icon, and a value comparison cannot tell them apart.
	 */
	public static final String WEB_ICON_VIEW_COMPACT = "view_compact";

	public static final String WEB_ICON_TEXT_FORMAT = "text_format";
	/**
	 * The WEB_ICON_ constants hold icon name strings and nothing else. Whatever renders them
	 * receives exactly this text, so each value must be spelled as the icon set expects, lower
	 * case with underscores.
	 */
	public static final String WEB_ICON_VIEW_LIST = "view_list";

	// view list

	/**
	 * View list
	 */
	public static final String WEB_ICON_LIST = "list";
	/**
	 * View table
	 */
	public static final String WEB_ICON_TABLE = "view_compact";
	/**
	 * Notifications
	 */
	public static final String WEB_ICON_NOTIFICATIONS_ACTIVE = "notifications_active";
	/**
	 * Icon values are ordinary strings, so two constants may share a value and a constant may hold
	 * a value absent from ICON_LIST. Code that needs a value to be in the list has to check
	 * ICON_LIST itself.
	 */
	public static final String WEB_ICON_ALARM = "alarm";

	public static final String WEB_ICON_FORWARD_5 = "forward_5";
	public static final String WEB_ICON_LOOKS_ONE = "looks_one";

	public static final String WEB_ICON_TEXT_FIELDS = "text_fields";
	public static final String WEB_ICON_TIMER = "timer";

	/**
	 * Auswahl Sprache
	 */
	public static final String WEB_ICON_LANGUAGE = "language";

	public static final String WEB_ICON_INSERT_DRIVE_FILE = "insert_drive_file";
	public static final String WEB_ICON_CHECK_BOX = "check_box";
	public static final String WEB_ICON_EURO_SYMBOL = "euro_symbol";

	public static final String WEB_ICON_PRIORITY_HIGH = "priority_high";
	public static final String WEB_ICON_CLEAR = "clear";

	public static final String WEB_ICON_PERSON_OUTLINE = "person_outline";
	public static final String WEB_ICON_PERSON_PIN = "person_pin";
	/**
	 * The constant name drops the underscores but the value keeps them. Only the value
	 * "airline_seat_flat" is ever emitted.
	 */
	public static final String WEB_ICON_AIRLINESEATFLAT = "airline_seat_flat";
	public static final String WEB_ICON_COLORIZE = "colorize";

	public static final String WEB_ICON_VISIBILITY = "visibility";
	public static final String WEB_ICON_VISIBILITY_OFF = "visibility_off";

	public static final String WEB_ICON_PERSON = "person";
	public static final String WEB_ICON_GROUP = "group";
	public static final String WEB_ICON_PERM_IDENTITY = "perm_identity";
	public static final String WEB_ICON_INPUT = "input";
	public static final String WEB_ICON_BALLOT = "ballot";
	public static final String WEB_ICON_SUPERVISOR_ACCOUNT = "supervisor_account";
	public static final String WEB_ICON_ADD = "add";
	public static final String WEB_ICON_SWAP_VERT = "swap_vert";
	public static final String WEB_ICON_CHECK_CIRCLE = "check_circle";
	public static final String WEB_ICON_CHECK_CIRCLE_OUTLINE = "check_circle_outline";
	public static final String WEB_ICON_HIGHLIGHT_OFF = "highlight_off";

	public static final String WEB_ICON_LOOP = "loop";
	public static final String WEB_ICON_SEARCH = "search";
	public static final String WEB_ICON_CANCEL = "cancel";
	public static final String WEB_ICON_ERROR = "error";
	public static final String WEB_ICON_ARROW_FORWARD = "arrow_forward";
	public static final String WEB_ICON_TRENDING_FLAT = "trending_flat";

	// Icons

	public static final String WEB_ICON_PLAY_ARROW = "play_arrow";
	public static final String WEB_ICON_PAUSE = "pause";

	public static final String WEB_ICON_ALL_INCLUSIVE = "all_inclusive";
	public static final String WEB_ICON_FIBER_NEW = "fiber_new";
	public static final String WEB_ICON_ACCOUNT_BOX = "account_box";
	public static final String WEB_ICON_INFO = "info";

	public static final String WEB_ICON_MENU = "menu";
	/**
	 * The name carries an ACCOUNT_ prefix that the value lacks. What reaches the page is
	 * "power_settings_new".
	 */
	public static final String WEB_ICON_ACCOUNT_POWER_SETTINGS_NEW = "power_settings_new";
	public static final String WEB_ICON_LOCAL_HOSPITAL = "local_hospital";
	public static final String WEB_ICON_ASSIGNMENT = "assignment";
	public static final String WEB_ICON_ASSIGNMENT_LATE = "assignment_late";
	/**
	 * This value is not among the entries added to ICON_LIST; the nearest entry there is
	 * "assignment_ind".
	 */
	public static final String WEB_ICON_ASSIGNMENT_INT = "assignment_int";
	public static final String WEB_ICON_ASSIGNMENT_TURNED_IN = "assignment_turned_in";
	public static final String WEB_ICON_ARCHIVE = "archive";

	public static final String WEB_ICON_FILTER_TILT_SHIFT = "filter_tilt_shift";
	public static final String WEB_ICON_DESCRIPTION = "description";
	public static final String WEB_ICON_POLL = "poll";
	public static final String WEB_ICON_LOCK = "lock";
	public static final String WEB_ICON_HELP_OUTLINE = "help_outline";
	public static final String WEB_ICON_HELP = "help";
	public static final String WEB_ICON_DONE = "done";
	public static final String WEB_ICON_POLYMER = "polymer";

	public static final String WEB_ICON_DONE_ALL = "done_all";

	public static final String WEB_ICON_VERTICAL_ALIGN_BOTTOM = "vertical_align_bottom";
	public static final String WEB_ICON_VERTICAL_ALIGN_TOP = "vertical_align_top";

	public static final String WEB_ICON_DATE_RANGE = "date_range";

	public static final String WEB_ICON_DNS = "dns";
	public static final String WEB_ICON_HOW_TO_REG = "how_to_reg";
	public static final String WEB_ICON_SETTINGS_INPUT_COMPONENT = "settings_input_component";
	public static final String WEB_ICON_SETTINGS = "settings";
	public static final String WEB_ICON_VPN_KEY = "vpn_key";
	public static final String WEB_ICON_BACKUP = "backup";
	/**
	 * The value "settings_backup_restore" is longer than the constant name suggests. Code that
	 * builds or compares icon names from the constant name would miss it.
	 */
	public static final String WEB_ICON_BACKUP_RESTORE = "settings_backup_restore";

	public static final String WEB_ICON_NEW_RELEASES = "new_releases";

	public static final String WEB_ICON_EMAIL = "email";
	public static final String WEB_ICON_MAIL_OUTLINE = "mail_outline";
	public static final String WEB_ICON_KEYBOARD_ARROW_UP = "keyboard_arrow_up";
	public static final String WEB_ICON_KEYBOARD_ARROW_DOWN = "keyboard_arrow_down";
	public static final String WEB_ICON_CALENDAR_TODAY = "calendar_today";

	public static final String WEB_ICON_SAVE = "save";
	public static final String WEB_ICON_EDIT = "edit";

	public static final String WEB_ICON_WATCH_LATER = "watch_later";

	public static final String WEB_ICON_FOLDER = "folder";

	public static final String WEB_ICON_FOLDER_OPEN = "folder_open";

	public static final String WEB_ICON_EXTENSION = "extension";

	public static final String WEB_ICON_DESKTOP_WINDOWS = "desktop_windows";

	// WEB-Element's
	public static final String WEB_SRC = "src";
	/**
	 * WEB_CLASS_ACTIVE is a bare class token. It can be passed as className to addCssClass or
	 * removeCssClass to toggle it on elements at runtime.
	 */
	public static final String WEB_CLASS_ACTIVE = "active";

	/**
	 * These are modifier classes with the mdc- prefix. They must match the class names the
	 * stylesheet defines exactly, including the double hyphen, or the selected and active styling
	 * does not apply.
	 */
	public static final String WEB_CLASS_MDC_TAB_ACTIVE = "mdc-tab--active";
	public static final String WEB_CLASS_MDC_LIST_ITEM_SELECTED = "mdc-list-item--selected";

	/**
	 * The HTML class attribute separates its tokens with whitespace, so joining with this space
	 * turns "mdc-tab" and WEB_CLASS_MDC_TAB_ACTIVE into "mdc-tab mdc-tab--active".
	 */
	public static final String WEB_ATTRIBUTE_SEPARATOR = " ";
	public static final String WEB_ATTRIBUTE_CLASS = "class";
	public static final String WEB_ATTRIBUTE_MAXLENGTH = "maxlength";
	/**
	 * WEB_ATTRIBUTE_MIN, WEB_ATTRIBUTE_MAX and WEB_ATTRIBUTE_STEP are HTML attribute names for
	 * numeric inputs. WEB_STEP_ANY is the step value that lets an input accept any decimal instead
	 * of whole steps.
	 */
	public static final String WEB_ATTRIBUTE_MIN = "min";
	public static final String WEB_ATTRIBUTE_MAX = "max";
	public static final String WEB_ATTRIBUTE_STEP = "step";
	public static final String WEB_ATTRIBUTE_TITLE = "title";
	public static final String WEB_ATTRIBUTE_STYLE = "style";
	/**
	 * Attribute names are kept apart from their values. The caller supplies the value, for example
	 * tabindex "-1" or a title text.
	 */
	public static final String WEB_ATTRIBUTE_TABINDEX = "tabindex";

	/**
	 * The WEB_STYLE_ values are CSS property names only, without colon or value. A caller forms
	 * the declaration, such as "color:red;".
	 */
	public static final String WEB_STYLE_COLOR = "color";
	public static final String WEB_STYLE_MARGIN_LEFT = "margin-left";
	public static final String WEB_STYLE_BACKGROUND_COLOR = "background-color";
	/**
	 * The text goes after a value and before the semicolon, as in "color:red !important;", so that
	 * it overrides rules from the stylesheet. Placed elsewhere it breaks the declaration.
	 */
	public static final String WEB_STYLE_IMPORTANT = "!important";
	public static final String WEB_STYLE_COLUMN_COUNT = "column-count";

	public static final String WEB_STYLE_DISPLAY = "display";
	/**
	 * Unlike WEB_STYLE_DISPLAY, this is a complete declaration with colon and semicolon. It can be
	 * appended directly to an existing style string: "color:red;" plus this gives
	 * "color:red;display:none;".
	 */
	public static final String WEB_STYLE_DISPLAY_NONE = "display:none;";

	/**
	 * Zip uploads can be reported with either of these two MIME type strings. A check that should
	 * accept zip files has to test both.
	 */
	public static final String FILE_TYPE_ZIP = "application/zip";
	public static final String FILE_TYPE_X_ZIP_COMPRESSED = "application/x-zip-compressed";

	/**
	 * In HTML, step="any" removes the step constraint of a number input, so a value such as 0.125
	 * is not rejected as off-step.
	 */
	public static final String WEB_STEP_ANY = "any";

	/**
	 * This holds the same single space that getEcoDateTimePattern places as a literal between the
	 * date and time patterns. Changing this constant alone does not change that method's output.
	 */
	public static final String DATE_TIME_SEPARATOR = " ";

	/**
	 * Web ICON LIST
	 */
	public static final List<String> ICON_LIST = new ArrayList<String>() {

		// ICON_LIST is an anonymous subclass of ArrayList, which is Serializable, so the subclass
		// declares a fixed serialVersionUID. Without it, Java derives one from the class
		// structure.
		private static final long serialVersionUID = 1L;

		{
			// This instance initializer runs once, when ICON_LIST is created during interface
			// initialization, and adds one icon name per line. The field is final, but only the
			// reference is fixed: the list itself is a normal ArrayList, so add, remove or clear
			// on it changes the one shared instance every user reads. Entries are kept in the
			// order they are added here, and this order is also the list's iteration order.
			add("3d_rotation");
			add("ac_unit");
			add("access_alarm");
			add("access_alarms");
			add("access_time");
			add("accessibility");
			add("accessible");
			add("account_balance");
			add("account_balance_wallet");
			add("account_box");
			add("account_circle");
			add("adb");
			add("add");
			add("add_a_photo");
			add("add_alarm");
			add("add_alert");
			add("add_box");
			add("add_circle");
			add("add_circle_outline");
			add("add_location");
			add("add_shopping_cart");
			add("add_to_photos");
			add("add_to_queue");
			add("adjust");
			add("airline_seat_flat");
			add("airline_seat_flat_angled");
			add("airline_seat_individual_suite");
			add("airline_seat_legroom_extra");
			add("airline_seat_legroom_normal");
			add("airline_seat_legroom_reduced");
			add("airline_seat_recline_extra");
			add("airline_seat_recline_normal");
			add("airplanemode_active");
			add("airplanemode_inactive");
			add("airplay");
			add("airport_shuttle");
			add("alarm");
			add("alarm_add");
			add("alarm_off");
			add("alarm_on");
			add("album");
			add("all_inclusive");
			add("all_out");
			add("android");
			add("announcement");
			add("apps");
			add("archive");
			add("arrow_back");
			add("arrow_downward");
			add("arrow_drop_down");
			add("arrow_drop_down_circle");
			add("arrow_drop_up");
			add("arrow_forward");
			add("arrow_upward");
			add("art_track");
			add("aspect_ratio");
			add("assessment");
			add("assignment");
			add("assignment_ind");
			add("assignment_late");
			add("assignment_return");
			add("assignment_returned");
			add("assignment_turned_in");
			add("assistant");
			add("assistant_photo");
			add("attach_file");
			add("attach_money");
			add("attachment");
			add("audiotrack");
			add("autorenew");
			add("av_timer");
			add("backspace");
			add("backup");
			add("battery_alert");
			add("battery_charging_full");
			add("battery_full");
			add("battery_std");
			add("battery_unknown");
			add("beach_access");
			add("beenhere");
			add("block");
			add("bluetooth");
			add("bluetooth_audio");
			add("bluetooth_connected");
			add("bluetooth_disabled");
			add("bluetooth_searching");
			add("blur_circular");
			add("blur_linear");
			add("blur_off");
			add("blur_on");
			add("book");
			add("bookmark");
			add("bookmark_border");
			add("border_all");
			add("border_bottom");
			add("border_clear");
			add("border_color");
			add("border_horizontal");
			add("border_inner");
			add("border_left");
			add("border_outer");
			add("border_right");
			add("border_style");
			add("border_top");
			add("border_vertical");
			add("branding_watermark");
			add("brightness_1");
			add("brightness_2");
			add("brightness_3");
			add("brightness_4");
			add("brightness_5");
			add("brightness_6");
			add("brightness_7");
			add("brightness_auto");
			add("brightness_high");
			add("brightness_low");
			add("brightness_medium");
			add("broken_image");
			add("brush");
			add("bubble_chart");
			add("bug_report");
			add("build");
			add("burst_mode");
			add("business");
			add("business_center");
			add("cached");
			add("cake");
			add("call");
			add("call_end");
			add("call_made");
			add("call_merge");
			add("call_missed");
			add("call_missed_outgoing");
			add("call_received");
			add("call_split");
			add("call_to_action");
			add("camera");
			add("camera_alt");
			add("camera_enhance");
			add("camera_front");
			add("camera_rear");
			add("camera_roll");
			add("cancel");
			add("card_giftcard");
			add("card_membership");
			add("card_travel");
			add("casino");
			add("cast");
			add("cast_connected");
			add("center_focus_strong");
			add("center_focus_weak");
			add("change_history");
			add("chat");
			add("chat_bubble");
			add("chat_bubble_outline");
			add("check");
			add("check_box");
			add("check_box_outline_blank");
			add("check_circle");
			add("chevron_left");
			add("chevron_right");
			add("child_care");
			add("child_friendly");
			add("chrome_reader_mode");
			add("class");
			add("clear");
			add("clear_all");
			add("close");
			add("closed_caption");
			add("cloud");
			add("cloud_circle");
			add("cloud_done");
			add("cloud_download");
			add("cloud_off");
			add("cloud_queue");
			add("cloud_upload");
			add("code");
			add("collections");
			add("collections_bookmark");
			add("color_lens");
			add("colorize");
			add("comment");
			add("compare");
			add("compare_arrows");
			add("computer");
			add("confirmation_number");
			add("contact_mail");
			add("contact_phone");
			add("contacts");
			add("content_copy");
			add("content_cut");
			add("content_paste");
			add("control_point");
			add("control_point_duplicate");
			add("copyright");
			add("create");
			add("create_new_folder");
			add("credit_card");
			add("crop");
			add("crop_16_9");
			add("crop_3_2");
			add("crop_5_4");
			add("crop_7_5");
			add("crop_din");
			add("crop_free");
			add("crop_landscape");
			add("crop_original");
			add("crop_portrait");
			add("crop_rotate");
			add("crop_square");
			add("dashboard");
			add("data_usage");
			add("date_range");
			add("dehaze");
			add("delete");
			add("delete_forever");
			add("delete_sweep");
			add("description");
			add("desktop_mac");
			add("desktop_windows");
			add("details");
			add("developer_board");
			add("developer_mode");
			add("device_hub");
			add("devices");
			add("devices_other");
			add("dialer_sip");
			add("dialpad");
			add("directions");
			add("directions_bike");
			add("directions_boat");
			add("directions_bus");
			add("directions_car");
			add("directions_railway");
			add("directions_run");
			add("directions_subway");
			add("directions_transit");
			add("directions_walk");
			add("disc_full");
			add("dns");
			add("do_not_disturb");
			add("do_not_disturb_alt");
			add("do_not_disturb_off");
			add("do_not_disturb_on");
			add("dock");
			add("domain");
			add("done");
			add("done_all");
			add("donut_large");
			add("donut_small");
			add("drafts");
			add("drag_handle");
			add("drive_eta");
			add("dvr");
			add("edit");
			add("edit_location");
			add("eject");
			add("email");
			add("enhanced_encryption");
			add("equalizer");
			add("error");
			add("error_outline");
			add("euro_symbol");
			add("ev_station");
			add("event");
			add("event_available");
			add("event_busy");
			add("event_note");
			add("event_seat");
			add("exit_to_app");
			add("expand_less");
			add("expand_more");
			add("explicit");
			add("explore");
			add("exposure");
			add("exposure_neg_1");
			add("exposure_neg_2");
			add("exposure_plus_1");
			add("exposure_plus_2");
			add("exposure_zero");
			add("extension");
			add("face");
			add("fast_forward");
			add("fast_rewind");
			add("favorite");
			add("favorite_border");
			add("featured_play_list");
			add("featured_video");
			add("feedback");
			add("fiber_dvr");
			add("fiber_manual_record");
			add("fiber_new");
			add("fiber_pin");
			add("fiber_smart_record");
			add("file_download");
			add("file_upload");
			add("filter");
			add("filter_1");
			add("filter_2");
			add("filter_3");
			add("filter_4");
			add("filter_5");
			add("filter_6");
			add("filter_7");
			add("filter_8");
			add("filter_9");
			add("filter_9_plus");
			add("filter_b_and_w");
			add("filter_center_focus");
			add("filter_drama");
			add("filter_frames");
			add("filter_hdr");
			add("filter_list");
			add("filter_none");
			add("filter_tilt_shift");
			add("filter_vintage");
			add("find_in_page");
			add("find_replace");
			add("fingerprint");
			add("first_page");
			add("fitness_center");
			add("flag");
			add("flare");
			add("flash_auto");
			add("flash_off");
			add("flash_on");
			add("flight");
			add("flight_land");
			add("flight_takeoff");
			add("flip");
			add("flip_to_back");
			add("flip_to_front");
			add("folder");
			add("folder_open");
			add("folder_shared");
			add("folder_special");
			add("font_download");
			add("format_align_center");
			add("format_align_justify");
			add("format_align_left");
			add("format_align_right");
			add("format_bold");
			add("format_clear");
			add("format_color_fill");
			add("format_color_reset");
			add("format_color_text");
			add("format_indent_decrease");
			add("format_indent_increase");
			add("format_italic");
			add("format_line_spacing");
			add("format_list_bulleted");
			add("format_list_numbered");
			add("format_paint");
			add("format_quote");
			add("format_shapes");
			add("format_size");
			add("format_strikethrough");
			add("format_textdirection_l_to_r");
			add("format_textdirection_r_to_l");
			add("format_underlined");
			add("forum");
			add("forward");
			add("forward_10");
			add("forward_30");
			add("forward_5");
			add("free_breakfast");
			add("fullscreen");
			add("fullscreen_exit");
			add("functions");
			add("g_translate");
			add("gamepad");
			add("games");
			add("gavel");
			add("gesture");
			add("get_app");
			add("gif");
			add("golf_course");
			add("gps_fixed");
			add("gps_not_fixed");
			add("gps_off");
			add("grade");
			add("gradient");
			add("grain");
			add("graphic_eq");
			add("grid_off");
			add("grid_on");
			add("group");
			add("group_add");
			add("group_work");
			add("hd");
			add("hdr_off");
			add("hdr_on");
			add("hdr_strong");
			add("hdr_weak");
			add("headset");
			add("headset_mic");
			add("healing");
			add("hearing");
			add("help");
			add("help_outline");
			add("high_quality");
			add("highlight");
			add("highlight_off");
			add("history");
			add("home");
			add("hot_tub");
			add("hotel");
			add("hourglass_empty");
			add("hourglass_full");
			add("http");
			add("https");
			add("image");
			add("image_aspect_ratio");
			add("import_contacts");
			add("import_export");
			add("important_devices");
			add("inbox");
			add("indeterminate_check_box");
			add("info");
			add("info_outline");
			add("input");
			add("insert_chart");
			add("insert_comment");
			add("insert_drive_file");
			add("insert_emoticon");
			add("insert_invitation");
			add("insert_link");
			add("insert_photo");
			add("invert_colors");
			add("invert_colors_off");
			add("iso");
			add("keyboard");
			add("keyboard_arrow_down");
			add("keyboard_arrow_left");
			add("keyboard_arrow_right");
			add("keyboard_arrow_up");
			add("keyboard_backspace");
			add("keyboard_capslock");
			add("keyboard_hide");
			add("keyboard_return");
			add("keyboard_tab");
			add("keyboard_voice");
			add("kitchen");
			add("label");
			add("label_outline");
			add("landscape");
			add("language");
			add("laptop");
			add("laptop_chromebook");
			add("laptop_mac");
			add("laptop_windows");
			add("last_page");
			add("launch");
			add("layers");
			add("layers_clear");
			add("leak_add");
			add("leak_remove");
			add("lens");
			add("library_add");
			add("library_books");
			add("library_music");
			add("lightbulb_outline");
			add("line_style");
			add("line_weight");
			add("linear_scale");
			add("link");
			add("linked_camera");
			// This entry is the string held by WEB_ICON_LIST, so a component showing that constant
			// finds a matching list entry.
			add("list");
			add("live_help");
			add("live_tv");
			add("local_activity");
			add("local_airport");
			add("local_atm");
			add("local_bar");
			add("local_cafe");
			add("local_car_wash");
			add("local_convenience_store");
			add("local_dining");
			add("local_drink");
			add("local_florist");
			add("local_gas_station");
			add("local_grocery_store");
			add("local_hospital");
			add("local_hotel");
			add("local_laundry_service");
			add("local_library");
			add("local_mall");
			add("local_movies");
			add("local_offer");
			add("local_parking");
			add("local_pharmacy");
			add("local_phone");
			add("local_pizza");
			add("local_play");
			add("local_post_office");
			add("local_printshop");
			add("local_see");
			add("local_shipping");
			add("local_taxi");
			add("location_city");
			add("location_disabled");
			add("location_off");
			add("location_on");
			add("location_searching");
			add("lock");
			add("lock_open");
			add("lock_outline");
			add("looks");
			add("looks_3");
			add("looks_4");
			add("looks_5");
			add("looks_6");
			add("looks_one");
			add("looks_two");
			add("loop");
			add("loupe");
			add("low_priority");
			add("loyalty");
			add("mail");
			add("mail_outline");
			add("map");
			add("markunread");
			add("markunread_mailbox");
			add("memory");
			add("menu");
			add("merge_type");
			add("message");
			add("mic");
			add("mic_none");
			add("mic_off");
			add("mms");
			add("mode_comment");
			add("mode_edit");
			add("monetization_on");
			add("money_off");
			add("monochrome_photos");
			add("mood");
			add("mood_bad");
			add("more");
			add("more_horiz");
			add("more_vert");
			add("motorcycle");
			add("mouse");
			add("move_to_inbox");
			add("movie");
			add("movie_creation");
			add("movie_filter");
			add("multiline_chart");
			add("music_note");
			add("music_video");
			add("my_location");
			add("nature");
			add("nature_people");
			add("navigate_before");
			add("navigate_next");
			add("navigation");
			add("near_me");
			add("network_cell");
			add("network_check");
			add("network_locked");
			add("network_wifi");
			add("new_releases");
			add("next_week");
			add("nfc");
			add("no_encryption");
			add("no_sim");
			add("not_interested");
			add("note");
			add("note_add");
			add("notifications");
			add("notifications_active");
			add("notifications_none");
			add("notifications_off");
			add("notifications_paused");
			add("offline_pin");
			add("ondemand_video");
			add("opacity");
			add("open_in_browser");
			add("open_in_new");
			add("open_with");
			add("pages");
			add("pageview");
			add("palette");
			add("pan_tool");
			add("panorama");
			add("panorama_fish_eye");
			add("panorama_horizontal");
			add("panorama_vertical");
			add("panorama_wide_angle");
			add("party_mode");
			add("pause");
			add("pause_circle_filled");
			add("pause_circle_outline");
			add("payment");
			add("people");
			add("people_outline");
			add("perm_camera_mic");
			add("perm_contact_calendar");
			add("perm_data_setting");
			add("perm_device_information");
			add("perm_identity");
			add("perm_media");
			add("perm_phone_msg");
			add("perm_scan_wifi");
			add("person");
			add("person_add");
			add("person_outline");
			add("person_pin");
			add("person_pin_circle");
			add("personal_video");
			add("pets");
			add("phone");
			add("phone_android");
			add("phone_bluetooth_speaker");
			add("phone_forwarded");
			add("phone_in_talk");
			add("phone_iphone");
			add("phone_locked");
			add("phone_missed");
			add("phone_paused");
			add("phonelink");
			add("phonelink_erase");
			add("phonelink_lock");
			add("phonelink_off");
			add("phonelink_ring");
			add("phonelink_setup");
			add("photo");
			add("photo_album");
			add("photo_camera");
			add("photo_filter");
			add("photo_library");
			add("photo_size_select_actual");
			add("photo_size_select_large");
			add("photo_size_select_small");
			add("picture_as_pdf");
			add("picture_in_picture");
			add("picture_in_picture_alt");
			add("pie_chart");
			add("pie_chart_outlined");
			add("pin_drop");
			add("place");
			add("play_arrow");
			add("play_circle_filled");
			add("play_circle_outline");
			add("play_for_work");
			add("playlist_add");
			add("playlist_add_check");
			add("playlist_play");
			add("plus_one");
			add("poll");
			add("polymer");
			add("pool");
			add("portable_wifi_off");
			add("portrait");
			add("power");
			add("power_input");
			add("power_settings_new");
			add("pregnant_woman");
			add("present_to_all");
			add("print");
			add("priority_high");
			add("public");
			add("publish");
			add("query_builder");
			add("question_answer");
			add("queue");
			add("queue_music");
			add("queue_play_next");
			add("radio");
			add("radio_button_checked");
			add("radio_button_unchecked");
			add("rate_review");
			add("receipt");
			add("recent_actors");
			add("record_voice_over");
			add("redeem");
			add("redo");
			add("refresh");
			add("remove");
			add("remove_circle");
			add("remove_circle_outline");
			add("remove_from_queue");
			add("remove_red_eye");
			add("remove_shopping_cart");
			add("reorder");
			add("repeat");
			add("repeat_one");
			add("replay");
			add("replay_10");
			add("replay_30");
			add("replay_5");
			add("reply");
			add("reply_all");
			add("report");
			add("report_problem");
			add("restaurant");
			add("restaurant_menu");
			add("restore");
			add("restore_page");
			add("ring_volume");
			add("room");
			add("room_service");
			add("rotate_90_degrees_ccw");
			add("rotate_left");
			add("rotate_right");
			add("rounded_corner");
			add("router");
			add("rowing");
			add("rss_feed");
			add("rv_hookup");
			add("satellite");
			add("save");
			add("scanner");
			add("schedule");
			add("school");
			add("screen_lock_landscape");
			add("screen_lock_portrait");
			add("screen_lock_rotation");
			add("screen_rotation");
			add("screen_share");
			add("sd_card");
			add("sd_storage");
			add("search");
			add("security");
			add("select_all");
			add("send");
			add("sentiment_dissatisfied");
			add("sentiment_neutral");
			add("sentiment_satisfied");
			add("sentiment_very_dissatisfied");
			add("sentiment_very_satisfied");
			add("settings");
			add("settings_applications");
			add("settings_backup_restore");
			add("settings_bluetooth");
			add("settings_brightness");
			add("settings_cell");
			add("settings_ethernet");
			add("settings_input_antenna");
			add("settings_input_component");
			add("settings_input_composite");
			add("settings_input_hdmi");
			add("settings_input_svideo");
			add("settings_overscan");
			add("settings_phone");
			add("settings_power");
			add("settings_remote");
			add("settings_system_daydream");
			add("settings_voice");
			add("share");
			add("shop");
			add("shop_two");
			add("shopping_basket");
			add("shopping_cart");
			add("short_text");
			add("show_chart");
			add("shuffle");
			add("signal_cellular_4_bar");
			add("signal_cellular_connected_no_internet_4_bar");
			add("signal_cellular_no_sim");
			add("signal_cellular_null");
			add("signal_cellular_off");
			add("signal_wifi_4_bar");
			add("signal_wifi_4_bar_lock");
			add("signal_wifi_off");
			add("sim_card");
			add("sim_card_alert");
			add("skip_next");
			add("skip_previous");
			add("slideshow");
			add("slow_motion_video");
			add("smartphone");
			add("smoke_free");
			add("smoking_rooms");
			add("sms");
			add("sms_failed");
			add("snooze");
			add("sort");
			add("sort_by_alpha");
			add("spa");
			add("space_bar");
			add("speaker");
			add("speaker_group");
			add("speaker_notes");
			add("speaker_notes_off");
			add("speaker_phone");
			add("spellcheck");
			add("star");
			add("star_border");
			add("star_half");
			add("stars");
			add("stay_current_landscape");
			add("stay_current_portrait");
			add("stay_primary_landscape");
			add("stay_primary_portrait");
			add("stop");
			add("stop_screen_share");
			add("storage");
			add("store");
			add("store_mall_directory");
			add("straighten");
			add("streetview");
			add("strikethrough_s");
			add("style");
			add("subdirectory_arrow_left");
			add("subdirectory_arrow_right");
			add("subject");
			add("subscriptions");
			add("subtitles");
			add("subway");
			add("supervisor_account");
			add("surround_sound");
			add("swap_calls");
			add("swap_horiz");
			add("swap_vert");
			add("swap_vertical_circle");
			add("switch_camera");
			add("switch_video");
			add("sync");
			add("sync_disabled");
			add("sync_problem");
			add("system_update");
			add("system_update_alt");
			add("tab");
			add("tab_unselected");
			add("tablet");
			add("tablet_android");
			add("tablet_mac");
			add("tag_faces");
			add("tap_and_play");
			add("terrain");
			add("text_fields");
			add("text_format");
			add("textsms");
			add("texture");
			add("theaters");
			add("thumb_down");
			add("thumb_up");
			add("thumbs_up_down");
			add("time_to_leave");
			add("timelapse");
			add("timeline");
			add("timer");
			add("timer_10");
			add("timer_3");
			add("timer_off");
			add("title");
			add("toc");
			add("today");
			add("toll");
			add("tonality");
			add("touch_app");
			add("toys");
			add("track_changes");
			add("traffic");
			add("train");
			add("tram");
			add("transfer_within_a_station");
			add("transform");
			add("translate");
			add("trending_down");
			add("trending_flat");
			add("trending_up");
			add("tune");
			add("turned_in");
			add("turned_in_not");
			add("tv");
			add("unarchive");
			add("undo");
			add("unfold_less");
			add("unfold_more");
			add("update");
			add("usb");
			add("verified_user");
			add("vertical_align_bottom");
			add("vertical_align_center");
			add("vertical_align_top");
			add("vibration");
			add("video_call");
			add("video_label");
			add("video_library");
			add("videocam");
			add("videocam_off");
			add("videogame_asset");
			add("view_agenda");
			add("view_array");
			add("view_carousel");
			add("view_column");
			add("view_comfy");
			// One entry covers both WEB_ICON_VIEW_COMPACT and WEB_ICON_TABLE, because the two
			// constants hold this same string.
			add("view_compact");
			add("view_day");
			add("view_headline");
			add("view_list");
			add("view_module");
			add("view_quilt");
			add("view_stream");
			add("view_week");
			add("vignette");
			add("visibility");
			add("visibility_off");
			add("voice_chat");
			add("voicemail");
			add("volume_down");
			add("volume_mute");
			add("volume_off");
			add("volume_up");
			add("vpn_key");
			add("vpn_lock");
			add("wallpaper");
			add("warning");
			add("watch");
			add("watch_later");
			add("wb_auto");
			add("wb_cloudy");
			add("wb_incandescent");
			add("wb_iridescent");
			add("wb_sunny");
			add("wc");
			add("web");
			add("web_asset");
			add("weekend");
			add("whatshot");
			add("widgets");
			add("wifi");
			add("wifi_lock");
			add("wifi_tethering");
			add("work");
			add("wrap_text");
			add("youtube_searched_for");
			add("zoom_in");
			add("zoom_out");
			// After this last add the list holds 932 entries, one for each line of the
			// initializer. Nothing else in this interface adds entries, so the size only changes
			// if code elsewhere modifies the list at runtime.
			add("zoom_out_map");
		}
	};

	/**
	 * The date pattern is looked up again on every call, with no caching, so a changed property
	 * value shows up on the next call. The method gives the configured pattern under
	 * EcoWebPropertyConstants.DATE_FORMAT, or DATE_FORMAT_DEFAULTVALUE when the lookup fails.
	 */
	default String getEcoDatePattern() {
		String pattern = null;
		try {
			// getProperty returns an Object, which is cast to String here. A non-String value
			// raises ClassCastException, which the catch below does not handle. If getProperty
			// returns null without throwing, that null is returned unchanged.
			pattern = (String) EcoPropertyProvider.getProperty(EcoWebPropertyConstants.DATE_FORMAT);
		} catch (EcoPropertyException e) {
			// Only EcoPropertyException leads to the default, for example when the property is not
			// configured.
			pattern = EcoWebPropertyConstants.DATE_FORMAT_DEFAULTVALUE;
		}
		return pattern;
	}

	/**
	 * This mirrors getEcoDatePattern but uses TIME_FORMAT and TIME_FORMAT_DEFAULTVALUE, with the
	 * same fallback rule and the same behavior for non-String and null values.
	 */
	default String getEcoTimePattern() {
		String pattern = null;
		try {
			pattern = (String) EcoPropertyProvider.getProperty(EcoWebPropertyConstants.TIME_FORMAT);
		} catch (EcoPropertyException e) {
			pattern = EcoWebPropertyConstants.TIME_FORMAT_DEFAULTVALUE;
		}
		return pattern;
	}

	/**
	 * The result is built from the two single getters, so it costs two property lookups per call.
	 * Overriding getEcoDatePattern or getEcoTimePattern in an implementing class also changes what
	 * this method returns.
	 */
	default String getEcoDateTimePattern() {
		String datePattern = getEcoDatePattern();
		String timePattern = getEcoTimePattern();
		// For a date pattern "dd.MM.yyyy" and a time pattern "HH:mm" this gives "dd.MM.yyyy
		// HH:mm". The space is a literal rather than DATE_TIME_SEPARATOR. If either getter returns
		// null, string concatenation inserts the text "null", for example "null HH:mm".
		return datePattern + " " + timePattern;
	}

	/**
	 * adds css class at runtime by target
	 * 
	 * @param id
	 * @param className
	 * @param idIsClass
	 * @param target
	 */
	default void addCssClass(String id, String className, boolean idIsClass, AjaxRequestTarget target) {
		// idIsClass chooses the selector prefix: "." matches every element with that class, and
		// "#" matches the element with that id. The id has to be the markup id the browser sees,
		// not a Wicket component id.
		String identifier = idIsClass ? "." : "#";
		// For id "ecoWebAjaxRequestLock", className "active" and idIsClass false, the appended
		// script is $('#ecoWebAjaxRequestLock').addClass('active'). The arguments are placed
		// verbatim between single quotes, so they must be plain id and class text. The call only
		// has an effect if jQuery is available as $ on the page. Because the change lives only in
		// the browser DOM, re-rendering the component from the server drops the class again.
		target.appendJavaScript("$('" + identifier + id + "').addClass('" + className + "')");
	}

	/**
	 * removes css class at runtime by target
	 * 
	 * @param id
	 * @param className
	 * @param idIsClass
	 * @param target
	 */
	default void removeCssClass(String id, String className, boolean idIsClass, AjaxRequestTarget target) {
		// The selector is built exactly as in addCssClass, so the same id or class argument
		// addresses the same elements in both methods. Removing a class that an element does not
		// have leaves the element unchanged.
		String identifier = idIsClass ? "." : "#";
		// The script has the same form as in addCssClass with removeClass instead. For
		// ".eco-web-ajax-request-lock" and "active" it removes "active" from every matching
		// element in one statement.
		target.appendJavaScript("$('" + identifier + id + "').removeClass('" + className + "')");
	}

	/**
	 * The default returns null. Callers get null unless an implementing class overrides this
	 * method, so they must handle a missing id.
	 */
	default String getOuterDivId() {
		return null;
	}

}
