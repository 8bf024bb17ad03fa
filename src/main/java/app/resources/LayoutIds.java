/*
 * Assigns one fixed int to each name as a public static final constant, with no methods and no
 * state. Values rise in the alphabetical order of the names, from 2131427328 to 2131427476. This
 * range lies wholly above the 2131165190 to 2131165437 range in DrawableIds, so no value here
 * equals one there. As compile-time constants, the values are copied into compiled callers, which
 * must be rebuilt after any change.
 */
package app.resources;

public final class LayoutIds {
	/**
	 * The first 28 fields run consecutively, from 2131427328 through 2131427355.
	 */
	public static final int abc_action_bar_title_item = 2131427328;
	public static final int abc_action_bar_up_container = 2131427329;
	public static final int abc_action_menu_item_layout = 2131427330;
	public static final int abc_action_menu_layout = 2131427331;
	public static final int abc_action_mode_bar = 2131427332;
	public static final int abc_action_mode_close_item_material = 
		2131427333;
	public static final int abc_activity_chooser_view = 2131427334;
	public static final int abc_activity_chooser_view_list_item = 
		2131427335;
	public static final int abc_alert_dialog_button_bar_material = 
		2131427336;
	public static final int abc_alert_dialog_material = 2131427337;
	public static final int abc_alert_dialog_title_material = 2131427338;
	public static final int abc_cascading_menu_item_layout = 2131427339;
	public static final int abc_dialog_title_material = 2131427340;
	public static final int abc_expanded_menu_layout = 2131427341;
	public static final int abc_list_menu_item_checkbox = 2131427342;
	public static final int abc_list_menu_item_icon = 2131427343;
	public static final int abc_list_menu_item_layout = 2131427344;
	public static final int abc_list_menu_item_radio = 2131427345;
	public static final int abc_popup_menu_header_item_layout = 
		2131427346;
	public static final int abc_popup_menu_item_layout = 2131427347;
	public static final int abc_screen_content_include = 2131427348;
	public static final int abc_screen_simple = 2131427349;
	public static final int abc_screen_simple_overlay_action_mode = 
		2131427350;
	public static final int abc_screen_toolbar = 2131427351;
	public static final int abc_search_dropdown_item_icons_2line = 
		2131427352;
	public static final int abc_search_view = 2131427353;
	public static final int abc_select_dialog_material = 2131427354;
	public static final int abc_tooltip = 2131427355;
	/**
	 * Gaps of 15, 70, 6, 3 and 16 unassigned values separate the fields from here to the end, so
	 * no value can be computed from a neighbour's value.
	 */
	public static final int custom_dialog = 2131427371;
	public static final int notification_action = 2131427442;
	public static final int notification_action_tombstone = 2131427443;
	public static final int notification_template_custom_big = 2131427450;
	public static final int notification_template_icon_group = 
		2131427451;
	public static final int notification_template_part_chronometer = 
		2131427455;
	public static final int notification_template_part_time = 2131427456;
	/**
	 * The last four fields are consecutive again, 2131427473 through 2131427476, the highest value
	 * in the class.
	 */
	public static final int select_dialog_item_material = 2131427473;
	public static final int select_dialog_multichoice_material = 
		2131427474;
	public static final int select_dialog_singlechoice_material = 
		2131427475;
	public static final int support_simple_spinner_dropdown_item = 
		2131427476;
}
