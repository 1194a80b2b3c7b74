package android.support.v7.appcompat;

/**
 * Same packing as layouts, with type 0x05 marking strings. Each id must stay unique within that
 * type.
 */
public final class R$string
{
	public static final int abc_action_bar_home_description = 0x7f050000;
	public static final int abc_action_bar_up_description = 0x7f050001;
	public static final int abc_action_menu_overflow_description = 0x7f050002;
	public static final int abc_action_mode_done = 0x7f050003;
	public static final int abc_activity_chooser_view_see_all = 0x7f050004;
	public static final int abc_activitychooserview_choose_application = 0x7f050005;
	public static final int abc_searchview_description_clear = 0x7f050006;
	public static final int abc_searchview_description_query = 0x7f050007;
	public static final int abc_searchview_description_search = 0x7f050008;
	public static final int abc_searchview_description_submit = 0x7f050009;
	public static final int abc_searchview_description_voice = 0x7f05000a;
	public static final int abc_shareactionprovider_share_with = 0x7f05000b;
	public static final int abc_shareactionprovider_share_with_application = 0x7f05000c;
	/**
	 * The entry index skips from 0x0c to 0x342, so these ids are not contiguous and cannot be
	 * walked as a range.
	 */
	public static final int abc_action_bar_home_description_format = 0x7f050342;
	public static final int abc_action_bar_home_subtitle_description_format = 0x7f050343;
	public static final int abc_search_hint = 0x7f050344;
	public static final int abc_toolbar_collapse_description = 0x7f050345;
	
}
