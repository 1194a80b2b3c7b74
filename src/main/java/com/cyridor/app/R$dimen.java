/*
 * Holds integer identifiers for named dimension values, one public static final int per name,
 * read-only and with no methods beyond a constructor. Every value keeps the upper 16 bits at
 * 0x7f06. Under the Android resource-ID layout 0xPPTTEEEE, that puts the package byte at 0x7f and
 * the type byte at 0x06, so only the low 16-bit entry index differs between fields. The values
 * here span entry indexes 0x0000 through 0x005e. They are compile-time constants, so any class
 * that reads them gets the number inlined into its own bytecode. Editing a value here therefore
 * does not reach callers until they are recompiled too.
 */
package com.cyridor.app;

/**
 * Being final prevents subclassing, and because every member is static, nothing here depends on an
 * instance.
 */
public final class R$dimen {
    /**
     * Fields are grouped by name prefix, not by value. For example, this group sits at entries
     * 0x43 to 0x45, while the next group begins at 0x0d. Sorting or moving lines changes no value,
     * and code must not assume the order of the file matches numeric order.
     */
    public static final int cardview_compat_inset_shadow = 0x7f060043;
    public static final int cardview_default_elevation = 0x7f060044;
    public static final int cardview_default_radius = 0x7f060045;

    /**
     * Entries in this group are scattered across 0x00 to 0x40, interleaved with the dialog_fixed_*
     * and abc_config_* names further down. A new name cannot be given the next free entry by
     * looking only at neighbouring lines; the whole file has to be checked for the largest index
     * in use.
     */
    public static final int abc_action_bar_content_inset_material = 0x7f06000d;
    public static final int abc_action_bar_navigation_padding_start_material = 0x7f06000e;
    public static final int abc_action_bar_default_padding_material = 0x7f060003;
    public static final int abc_action_bar_icon_vertical_padding_material = 0x7f060011;
    public static final int abc_action_bar_default_height_material = 0x7f060002;
    public static final int abc_action_bar_overflow_padding_end_material = 0x7f06000f;
    public static final int abc_action_bar_overflow_padding_start_material = 0x7f060012;
    public static final int abc_action_bar_stacked_max_height = 0x7f060013;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f060014;
    public static final int abc_action_bar_subtitle_bottom_margin_material = 0x7f060015;
    public static final int abc_action_bar_subtitle_top_margin_material = 0x7f060016;
    public static final int abc_action_button_min_height_material = 0x7f060017;
    public static final int abc_action_button_min_width_material = 0x7f060018;
    public static final int abc_action_button_min_width_overflow_material = 0x7f060019;
    public static final int abc_alert_dialog_button_bar_height = 0x7f060000;
    public static final int abc_button_inset_horizontal_material = 0x7f06001a;
    public static final int abc_button_inset_vertical_material = 0x7f06001b;
    public static final int abc_button_padding_horizontal_material = 0x7f06001c;
    public static final int abc_button_padding_vertical_material = 0x7f06001d;
    public static final int abc_control_corner_material = 0x7f06001e;
    public static final int abc_control_inset_material = 0x7f06001f;
    public static final int abc_control_padding_material = 0x7f060020;
    public static final int abc_dialog_list_padding_vertical_material = 0x7f060021;
    public static final int abc_dialog_min_width_major = 0x7f060022;
    public static final int abc_dialog_min_width_minor = 0x7f060023;
    public static final int abc_dialog_padding_material = 0x7f060024;
    public static final int abc_dialog_padding_top_material = 0x7f060025;
    public static final int abc_disabled_alpha_material_dark = 0x7f060026;
    public static final int abc_disabled_alpha_material_light = 0x7f060027;
    public static final int abc_dropdownitem_icon_width = 0x7f060028;
    public static final int abc_dropdownitem_text_padding_left = 0x7f060029;
    public static final int abc_dropdownitem_text_padding_right = 0x7f06002a;
    public static final int abc_edit_text_inset_bottom_material = 0x7f06002b;
    public static final int abc_edit_text_inset_horizontal_material = 0x7f06002c;
    public static final int abc_edit_text_inset_top_material = 0x7f06002d;
    public static final int abc_floating_window_z = 0x7f06002e;
    public static final int abc_list_item_padding_horizontal_material = 0x7f06002f;
    public static final int abc_panel_menu_list_width = 0x7f060030;
    public static final int abc_search_view_preferred_width = 0x7f060031;
    public static final int abc_switch_padding = 0x7f060010;
    public static final int abc_text_size_body_1_material = 0x7f060032;
    public static final int abc_text_size_body_2_material = 0x7f060033;
    public static final int abc_text_size_button_material = 0x7f060034;
    public static final int abc_text_size_caption_material = 0x7f060035;
    public static final int abc_text_size_display_1_material = 0x7f060036;
    public static final int abc_text_size_display_2_material = 0x7f060037;
    public static final int abc_text_size_display_3_material = 0x7f060038;
    public static final int abc_text_size_display_4_material = 0x7f060039;
    public static final int abc_text_size_headline_material = 0x7f06003a;
    public static final int abc_text_size_large_material = 0x7f06003b;
    public static final int abc_text_size_medium_material = 0x7f06003c;
    public static final int abc_text_size_menu_material = 0x7f06003d;
    public static final int abc_text_size_small_material = 0x7f06003e;
    public static final int abc_text_size_subhead_material = 0x7f06003f;
    public static final int abc_text_size_title_material = 0x7f060040;
    public static final int abc_search_view_text_min_width = 0x7f060008;
    public static final int dialog_fixed_width_major = 0x7f06000b;
    public static final int dialog_fixed_width_minor = 0x7f06000c;
    public static final int dialog_fixed_height_major = 0x7f060009;
    public static final int dialog_fixed_height_minor = 0x7f06000a;
    public static final int abc_config_prefDialogWidth = 0x7f060007;
    public static final int abc_text_size_subtitle_material_toolbar = 0x7f060005;
    public static final int abc_action_bar_progress_bar_size = 0x7f060004;
    public static final int abc_text_size_title_material_toolbar = 0x7f060006;

    /**
     * The profile-picture sizes occupy consecutive entries 0x4d to 0x51. The picker divider width,
     * though listed with them, uses entry 0x01.
     */
    public static final int com_facebook_profilepictureview_preset_size_large = 0x7f06004d;
    public static final int com_facebook_profilepictureview_preset_size_normal = 0x7f06004e;
    public static final int com_facebook_profilepictureview_preset_size_small = 0x7f06004f;
    public static final int com_facebook_usersettingsfragment_profile_picture_height = 0x7f060050;
    public static final int com_facebook_usersettingsfragment_profile_picture_width = 0x7f060051;
    public static final int com_facebook_picker_divider_width = 0x7f060001;

    /**
     * These login-view entries run 0x46 to 0x4c. That range continues the cardview block at 0x43
     * to 0x45 and ends just before the profile-picture block at 0x4d.
     */
    public static final int com_facebook_loginview_compound_drawable_padding = 0x7f060046;
    public static final int com_facebook_loginview_padding_bottom = 0x7f060047;
    public static final int com_facebook_loginview_padding_left = 0x7f060048;
    public static final int com_facebook_loginview_padding_right = 0x7f060049;
    public static final int com_facebook_loginview_padding_top = 0x7f06004a;
    public static final int com_facebook_loginview_text_size = 0x7f06004b;
    public static final int com_facebook_picker_place_image_size = 0x7f06004c;

    /**
     * The light variant is listed first but has the higher entry, 0x53 against 0x52 for the dark
     * one. This is another place where file order and value order disagree.
     */
    public static final int disabled_alpha_material_light = 0x7f060053;
    public static final int disabled_alpha_material_dark = 0x7f060052;
    /**
     * This value is written in decimal rather than hex, but it is the same kind of identifier.
     * 0x7f060000 is 2130706432, and adding entry 0x54 (84) gives 2131099732. So this field takes
     * index 0x54, the slot between 0x53 above and 0x55 below, and it must be compared as an int,
     * not as text.
     */
    public static final int item_touch_helper_max_drag_scroll_per_frame = 2131099732;
    /**
     * The place-autocomplete names take the consecutive entries 0x55 through 0x5e. The last of
     * them is the highest index in the class.
     */
    public static final int place_autocomplete_button_padding = 0x7f060055;
    public static final int place_autocomplete_powered_by_google_height = 0x7f060056;
    public static final int place_autocomplete_powered_by_google_start = 0x7f060057;
    public static final int place_autocomplete_prediction_height = 0x7f060058;
    public static final int place_autocomplete_prediction_horizontal_margin = 0x7f060059;
    public static final int place_autocomplete_prediction_primary_text = 0x7f06005a;
    public static final int place_autocomplete_prediction_secondary_text = 0x7f06005b;
    public static final int place_autocomplete_progress_horizontal_margin = 0x7f06005c;
    public static final int place_autocomplete_progress_size = 0x7f06005d;
    public static final int place_autocomplete_separator_start = 0x7f06005e;

    /**
     * The two activity margins sit at 0x41 and 0x42, directly after the last abc_text_size entry
     * at 0x40.
     */
    public static final int activity_horizontal_margin = 0x7f060041;
    public static final int activity_vertical_margin = 0x7f060042;

    /**
     * The constructor is public and empty. An instance carries no state, and reading a constant
     * through it gives the same value as reading it through the class name.
     */
    public R$dimen() {
    }
}
