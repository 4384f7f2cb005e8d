/*
 * Gives named int constants for string entries, which other code reads as opaque identifiers; the
 * int is only a key, and no text is held in this class. As compile-time constants, the values are
 * copied into each class that reads them, so those classes must be recompiled to see a changed
 * value. As in DrawableRes, the values ascend in name order with gaps.
 */
package app.ui.res;

/**
 * All values lie between 2131689474 and 2131689745, above DrawableRes's largest value of
 * 2131231227, so no constant here equals one there.
 */
public final class StringRes
{
    /**
     * The first twenty fields, through abc_font_family_title_material, run without a gap from
     * 2131689474 to 2131689493. The next field, abc_search_hint, jumps to 2131689504.
     */
    public final static int abc_action_bar_home_description = 2131689474;
    public final static int abc_action_bar_up_description = 2131689475;
    public final static int abc_action_menu_overflow_description = 2131689476;
    public final static int abc_action_mode_done = 2131689477;
    /**
     * abc_activity_chooser_view_see_all comes before abc_activitychooserview_choose_application
     * because '_' sorts below 'c', and the values follow that order.
     */
    public final static int abc_activity_chooser_view_see_all = 2131689478;
    public final static int abc_activitychooserview_choose_application = 2131689479;
    public final static int abc_capital_off = 2131689480;
    public final static int abc_capital_on = 2131689481;
    public final static int abc_font_family_body_1_material = 2131689482;
    public final static int abc_font_family_body_2_material = 2131689483;
    public final static int abc_font_family_button_material = 2131689484;
    public final static int abc_font_family_caption_material = 2131689485;
    public final static int abc_font_family_display_1_material = 2131689486;
    public final static int abc_font_family_display_2_material = 2131689487;
    public final static int abc_font_family_display_3_material = 2131689488;
    public final static int abc_font_family_display_4_material = 2131689489;
    public final static int abc_font_family_headline_material = 2131689490;
    public final static int abc_font_family_menu_material = 2131689491;
    public final static int abc_font_family_subhead_material = 2131689492;
    public final static int abc_font_family_title_material = 2131689493;
    public final static int abc_search_hint = 2131689504;
    public final static int abc_searchview_description_clear = 2131689505;
    public final static int abc_searchview_description_query = 2131689506;
    public final static int abc_searchview_description_search = 2131689507;
    public final static int abc_searchview_description_submit = 2131689508;
    public final static int abc_searchview_description_voice = 2131689509;
    public final static int abc_shareactionprovider_share_with = 2131689510;
    public final static int abc_shareactionprovider_share_with_application = 2131689511;
    public final static int abc_toolbar_collapse_description = 2131689512;
    /**
     * The twenty-one mr_* entries run without a gap from 2131689652 to 2131689672.
     */
    public final static int mr_button_content_description = 2131689652;
    public final static int mr_cast_button_connected = 2131689653;
    public final static int mr_cast_button_connecting = 2131689654;
    public final static int mr_cast_button_disconnected = 2131689655;
    public final static int mr_chooser_searching = 2131689656;
    public final static int mr_chooser_title = 2131689657;
    public final static int mr_controller_album_art = 2131689658;
    public final static int mr_controller_casting_screen = 2131689659;
    public final static int mr_controller_close_description = 2131689660;
    public final static int mr_controller_collapse_group = 2131689661;
    public final static int mr_controller_disconnect = 2131689662;
    public final static int mr_controller_expand_group = 2131689663;
    public final static int mr_controller_no_info_available = 2131689664;
    public final static int mr_controller_no_media_selected = 2131689665;
    public final static int mr_controller_pause = 2131689666;
    public final static int mr_controller_play = 2131689667;
    public final static int mr_controller_stop = 2131689668;
    public final static int mr_controller_stop_casting = 2131689669;
    public final static int mr_controller_volume_slider = 2131689670;
    public final static int mr_system_route_name = 2131689671;
    public final static int mr_user_route_category_name = 2131689672;
    /**
     * The last two values, 2131689725 and 2131689745, stand alone, so neither is its neighbour
     * plus one.
     */
    public final static int search_menu_title = 2131689725;
    public final static int status_bar_notification_info_overflow = 2131689745;
}
