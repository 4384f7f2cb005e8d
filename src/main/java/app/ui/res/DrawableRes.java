/*
 * Holds a flat table of named int constants, one per drawable entry, which other code reads as
 * opaque identifiers. The class has no methods and no mutable state, so nothing here runs and no
 * call order applies. Each field is a compile-time constant, so javac copies its value into every
 * class that reads it, and an edited value takes effect in those classes only after they are
 * recompiled. The values are distinct and rise down the file in the same order as the names sort,
 * but they are not contiguous.
 */
package app.ui.res;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one, but an instance would carry no state of its own, since every member is
 * static.
 */
public final class DrawableRes
{
    /**
     * Every value here is a positive int below Integer.MAX_VALUE (2147483647), so it fits the int
     * type without wrapping. This first entry, 2131230726, is also the smallest value in the
     * class.
     */
    public final static int abc_ab_share_pack_mtrl_alpha = 2131230726;
    public final static int abc_action_bar_item_background_material = 2131230727;
    public final static int abc_btn_borderless_material = 2131230728;
    public final static int abc_btn_check_material = 2131230729;
    /**
     * The numeric suffix in a name is not an offset: _000 maps to 2131230730 and _015 to
     * 2131230731, one apart rather than fifteen. Code that picks one of these entries must name
     * the field; adding the suffix to a base value does not work.
     */
    public final static int abc_btn_check_to_on_mtrl_000 = 2131230730;
    public final static int abc_btn_check_to_on_mtrl_015 = 2131230731;
    public final static int abc_btn_colored_material = 2131230732;
    public final static int abc_btn_default_mtrl_shape = 2131230733;
    public final static int abc_btn_radio_material = 2131230734;
    public final static int abc_btn_radio_to_on_mtrl_000 = 2131230735;
    public final static int abc_btn_radio_to_on_mtrl_015 = 2131230736;
    /**
     * The same holds here: _00001 is 2131230737 and _00012 is 2131230738, adjacent values despite
     * suffixes eleven apart.
     */
    public final static int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
    public final static int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
    public final static int abc_cab_background_internal_bg = 2131230739;
    public final static int abc_cab_background_top_material = 2131230740;
    public final static int abc_cab_background_top_mtrl_alpha = 2131230741;
    public final static int abc_control_background_material = 2131230742;
    public final static int abc_dialog_material_background = 2131230743;
    public final static int abc_edit_text_material = 2131230744;
    public final static int abc_ic_ab_back_material = 2131230745;
    public final static int abc_ic_arrow_drop_right_black_24dp = 2131230746;
    public final static int abc_ic_clear_material = 2131230747;
    public final static int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
    public final static int abc_ic_go_search_api_material = 2131230749;
    public final static int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
    public final static int abc_ic_menu_cut_mtrl_alpha = 2131230751;
    public final static int abc_ic_menu_overflow_material = 2131230752;
    public final static int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
    public final static int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
    public final static int abc_ic_menu_share_mtrl_alpha = 2131230755;
    public final static int abc_ic_search_api_material = 2131230756;
    /**
     * The _16dp, _36dp and _48dp entries take 2131230757 to 2131230759. The size in the name plays
     * no part in the value, which only tracks where the name sorts.
     */
    public final static int abc_ic_star_black_16dp = 2131230757;
    public final static int abc_ic_star_black_36dp = 2131230758;
    public final static int abc_ic_star_black_48dp = 2131230759;
    public final static int abc_ic_star_half_black_16dp = 2131230760;
    public final static int abc_ic_star_half_black_36dp = 2131230761;
    public final static int abc_ic_star_half_black_48dp = 2131230762;
    public final static int abc_ic_voice_search_api_material = 2131230763;
    public final static int abc_item_background_holo_dark = 2131230764;
    public final static int abc_item_background_holo_light = 2131230765;
    /**
     * The value after abc_item_background_holo_light (2131230765) is 2131230767, not 2131230766.
     * The count of fields therefore cannot be found by subtracting the first value from the last:
     * 2131231227 minus 2131230726 plus one gives 502, while the class declares 294 fields.
     */
    public final static int abc_list_divider_mtrl_alpha = 2131230767;
    public final static int abc_list_focused_holo = 2131230768;
    public final static int abc_list_longpressed_holo = 2131230769;
    public final static int abc_list_pressed_holo_dark = 2131230770;
    public final static int abc_list_pressed_holo_light = 2131230771;
    public final static int abc_list_selector_background_transition_holo_dark = 2131230772;
    public final static int abc_list_selector_background_transition_holo_light = 2131230773;
    public final static int abc_list_selector_disabled_holo_dark = 2131230774;
    public final static int abc_list_selector_disabled_holo_light = 2131230775;
    public final static int abc_list_selector_holo_dark = 2131230776;
    public final static int abc_list_selector_holo_light = 2131230777;
    public final static int abc_menu_hardkey_panel_mtrl_mult = 2131230778;
    public final static int abc_popup_background_mtrl_mult = 2131230779;
    public final static int abc_ratingbar_indicator_material = 2131230780;
    public final static int abc_ratingbar_material = 2131230781;
    public final static int abc_ratingbar_small_material = 2131230782;
    public final static int abc_scrubber_control_off_mtrl_alpha = 2131230783;
    /**
     * The _000 and _005 entries sit at 2131230784 and 2131230785, one apart, so this suffix is not
     * an offset either.
     */
    public final static int abc_scrubber_control_to_pressed_mtrl_000 = 2131230784;
    public final static int abc_scrubber_control_to_pressed_mtrl_005 = 2131230785;
    public final static int abc_scrubber_primary_mtrl_alpha = 2131230786;
    public final static int abc_scrubber_track_mtrl_alpha = 2131230787;
    public final static int abc_seekbar_thumb_material = 2131230788;
    public final static int abc_seekbar_tick_mark_material = 2131230789;
    public final static int abc_seekbar_track_material = 2131230790;
    public final static int abc_spinner_mtrl_am_alpha = 2131230791;
    public final static int abc_spinner_textfield_background_material = 2131230792;
    public final static int abc_switch_thumb_material = 2131230793;
    public final static int abc_switch_track_mtrl_alpha = 2131230794;
    public final static int abc_tab_indicator_material = 2131230795;
    public final static int abc_tab_indicator_mtrl_alpha = 2131230796;
    /**
     * abc_text_cursor_material and the abc_text_select_* entries sort before abc_textfield_*
     * because '_' (0x5F) comes before 'f' (0x66) in character order. The values follow that order.
     */
    public final static int abc_text_cursor_material = 2131230797;
    public final static int abc_text_select_handle_left_mtrl_dark = 2131230798;
    public final static int abc_text_select_handle_left_mtrl_light = 2131230799;
    public final static int abc_text_select_handle_middle_mtrl_dark = 2131230800;
    public final static int abc_text_select_handle_middle_mtrl_light = 2131230801;
    public final static int abc_text_select_handle_right_mtrl_dark = 2131230802;
    public final static int abc_text_select_handle_right_mtrl_light = 2131230803;
    public final static int abc_textfield_activated_mtrl_alpha = 2131230804;
    public final static int abc_textfield_default_mtrl_alpha = 2131230805;
    public final static int abc_textfield_search_activated_mtrl_alpha = 2131230806;
    public final static int abc_textfield_search_default_mtrl_alpha = 2131230807;
    public final static int abc_textfield_search_material = 2131230808;
    /**
     * Values jump from 2131230809 here to 2131230915 on the next line, a gap of 106. Fields on
     * either side of a prefix change are not adjacent numbers.
     */
    public final static int abc_vector_test = 2131230809;
    public final static int ic_audiotrack_dark = 2131230915;
    public final static int ic_audiotrack_light = 2131230916;
    public final static int ic_dialog_close_dark = 2131230919;
    public final static int ic_dialog_close_light = 2131230920;
    /**
     * The sixteen collapse entries, _00 to _15, run without a gap from 2131230922 to 2131230937.
     * Inside this block the value does equal 2131230922 plus the suffix; for _07 that is
     * 2131230929. This holds only as these lines are declared, not by any rule the class enforces.
     */
    public final static int ic_group_collapse_00 = 2131230922;
    public final static int ic_group_collapse_01 = 2131230923;
    public final static int ic_group_collapse_02 = 2131230924;
    public final static int ic_group_collapse_03 = 2131230925;
    public final static int ic_group_collapse_04 = 2131230926;
    public final static int ic_group_collapse_05 = 2131230927;
    public final static int ic_group_collapse_06 = 2131230928;
    public final static int ic_group_collapse_07 = 2131230929;
    public final static int ic_group_collapse_08 = 2131230930;
    public final static int ic_group_collapse_09 = 2131230931;
    public final static int ic_group_collapse_10 = 2131230932;
    public final static int ic_group_collapse_11 = 2131230933;
    public final static int ic_group_collapse_12 = 2131230934;
    public final static int ic_group_collapse_13 = 2131230935;
    public final static int ic_group_collapse_14 = 2131230936;
    public final static int ic_group_collapse_15 = 2131230937;
    /**
     * The expand entries carry on directly from ic_group_collapse_15. _00 is 2131230938, which is
     * the collapse_15 value plus one, and _15 is 2131230953.
     */
    public final static int ic_group_expand_00 = 2131230938;
    public final static int ic_group_expand_01 = 2131230939;
    public final static int ic_group_expand_02 = 2131230940;
    public final static int ic_group_expand_03 = 2131230941;
    public final static int ic_group_expand_04 = 2131230942;
    public final static int ic_group_expand_05 = 2131230943;
    public final static int ic_group_expand_06 = 2131230944;
    public final static int ic_group_expand_07 = 2131230945;
    public final static int ic_group_expand_08 = 2131230946;
    public final static int ic_group_expand_09 = 2131230947;
    public final static int ic_group_expand_10 = 2131230948;
    public final static int ic_group_expand_11 = 2131230949;
    public final static int ic_group_expand_12 = 2131230950;
    public final static int ic_group_expand_13 = 2131230951;
    public final static int ic_group_expand_14 = 2131230952;
    public final static int ic_group_expand_15 = 2131230953;
    /**
     * Each dark entry sits one below its light partner (2131230955 and 2131230956 for pause),
     * because "dark" sorts before "light". The next pair below shows that this adjacency is not
     * guaranteed.
     */
    public final static int ic_media_pause_dark = 2131230955;
    public final static int ic_media_pause_light = 2131230956;
    public final static int ic_media_play_dark = 2131230957;
    public final static int ic_media_play_light = 2131230958;
    public final static int ic_media_stop_dark = 2131230959;
    public final static int ic_media_stop_light = 2131230960;
    /**
     * Dark and light frames interleave. The _NN_dark value is 2131230962 plus twice NN, and the
     * light value is one more; for example, _10_dark is 2131230982 and _10_light is 2131230983.
     * The 31 frames take 62 values, ending at 2131231023.
     */
    public final static int ic_mr_button_connected_00_dark = 2131230962;
    public final static int ic_mr_button_connected_00_light = 2131230963;
    public final static int ic_mr_button_connected_01_dark = 2131230964;
    public final static int ic_mr_button_connected_01_light = 2131230965;
    public final static int ic_mr_button_connected_02_dark = 2131230966;
    public final static int ic_mr_button_connected_02_light = 2131230967;
    public final static int ic_mr_button_connected_03_dark = 2131230968;
    public final static int ic_mr_button_connected_03_light = 2131230969;
    public final static int ic_mr_button_connected_04_dark = 2131230970;
    public final static int ic_mr_button_connected_04_light = 2131230971;
    public final static int ic_mr_button_connected_05_dark = 2131230972;
    public final static int ic_mr_button_connected_05_light = 2131230973;
    public final static int ic_mr_button_connected_06_dark = 2131230974;
    public final static int ic_mr_button_connected_06_light = 2131230975;
    public final static int ic_mr_button_connected_07_dark = 2131230976;
    public final static int ic_mr_button_connected_07_light = 2131230977;
    public final static int ic_mr_button_connected_08_dark = 2131230978;
    public final static int ic_mr_button_connected_08_light = 2131230979;
    public final static int ic_mr_button_connected_09_dark = 2131230980;
    public final static int ic_mr_button_connected_09_light = 2131230981;
    public final static int ic_mr_button_connected_10_dark = 2131230982;
    public final static int ic_mr_button_connected_10_light = 2131230983;
    public final static int ic_mr_button_connected_11_dark = 2131230984;
    public final static int ic_mr_button_connected_11_light = 2131230985;
    public final static int ic_mr_button_connected_12_dark = 2131230986;
    public final static int ic_mr_button_connected_12_light = 2131230987;
    public final static int ic_mr_button_connected_13_dark = 2131230988;
    public final static int ic_mr_button_connected_13_light = 2131230989;
    public final static int ic_mr_button_connected_14_dark = 2131230990;
    public final static int ic_mr_button_connected_14_light = 2131230991;
    public final static int ic_mr_button_connected_15_dark = 2131230992;
    public final static int ic_mr_button_connected_15_light = 2131230993;
    public final static int ic_mr_button_connected_16_dark = 2131230994;
    public final static int ic_mr_button_connected_16_light = 2131230995;
    public final static int ic_mr_button_connected_17_dark = 2131230996;
    public final static int ic_mr_button_connected_17_light = 2131230997;
    public final static int ic_mr_button_connected_18_dark = 2131230998;
    public final static int ic_mr_button_connected_18_light = 2131230999;
    public final static int ic_mr_button_connected_19_dark = 2131231000;
    public final static int ic_mr_button_connected_19_light = 2131231001;
    public final static int ic_mr_button_connected_20_dark = 2131231002;
    public final static int ic_mr_button_connected_20_light = 2131231003;
    public final static int ic_mr_button_connected_21_dark = 2131231004;
    public final static int ic_mr_button_connected_21_light = 2131231005;
    public final static int ic_mr_button_connected_22_dark = 2131231006;
    public final static int ic_mr_button_connected_22_light = 2131231007;
    public final static int ic_mr_button_connected_23_dark = 2131231008;
    public final static int ic_mr_button_connected_23_light = 2131231009;
    public final static int ic_mr_button_connected_24_dark = 2131231010;
    public final static int ic_mr_button_connected_24_light = 2131231011;
    public final static int ic_mr_button_connected_25_dark = 2131231012;
    public final static int ic_mr_button_connected_25_light = 2131231013;
    public final static int ic_mr_button_connected_26_dark = 2131231014;
    public final static int ic_mr_button_connected_26_light = 2131231015;
    public final static int ic_mr_button_connected_27_dark = 2131231016;
    public final static int ic_mr_button_connected_27_light = 2131231017;
    public final static int ic_mr_button_connected_28_dark = 2131231018;
    public final static int ic_mr_button_connected_28_light = 2131231019;
    public final static int ic_mr_button_connected_29_dark = 2131231020;
    public final static int ic_mr_button_connected_29_light = 2131231021;
    public final static int ic_mr_button_connected_30_dark = 2131231022;
    public final static int ic_mr_button_connected_30_light = 2131231023;
    /**
     * The connecting frames start right after connected_30_light and follow the same pattern from
     * a new base: _NN_dark is 2131231024 plus twice NN. _30_light therefore lands on 2131231085.
     */
    public final static int ic_mr_button_connecting_00_dark = 2131231024;
    public final static int ic_mr_button_connecting_00_light = 2131231025;
    public final static int ic_mr_button_connecting_01_dark = 2131231026;
    public final static int ic_mr_button_connecting_01_light = 2131231027;
    public final static int ic_mr_button_connecting_02_dark = 2131231028;
    public final static int ic_mr_button_connecting_02_light = 2131231029;
    public final static int ic_mr_button_connecting_03_dark = 2131231030;
    public final static int ic_mr_button_connecting_03_light = 2131231031;
    public final static int ic_mr_button_connecting_04_dark = 2131231032;
    public final static int ic_mr_button_connecting_04_light = 2131231033;
    public final static int ic_mr_button_connecting_05_dark = 2131231034;
    public final static int ic_mr_button_connecting_05_light = 2131231035;
    public final static int ic_mr_button_connecting_06_dark = 2131231036;
    public final static int ic_mr_button_connecting_06_light = 2131231037;
    public final static int ic_mr_button_connecting_07_dark = 2131231038;
    public final static int ic_mr_button_connecting_07_light = 2131231039;
    public final static int ic_mr_button_connecting_08_dark = 2131231040;
    public final static int ic_mr_button_connecting_08_light = 2131231041;
    public final static int ic_mr_button_connecting_09_dark = 2131231042;
    public final static int ic_mr_button_connecting_09_light = 2131231043;
    public final static int ic_mr_button_connecting_10_dark = 2131231044;
    public final static int ic_mr_button_connecting_10_light = 2131231045;
    public final static int ic_mr_button_connecting_11_dark = 2131231046;
    public final static int ic_mr_button_connecting_11_light = 2131231047;
    public final static int ic_mr_button_connecting_12_dark = 2131231048;
    public final static int ic_mr_button_connecting_12_light = 2131231049;
    public final static int ic_mr_button_connecting_13_dark = 2131231050;
    public final static int ic_mr_button_connecting_13_light = 2131231051;
    public final static int ic_mr_button_connecting_14_dark = 2131231052;
    public final static int ic_mr_button_connecting_14_light = 2131231053;
    public final static int ic_mr_button_connecting_15_dark = 2131231054;
    public final static int ic_mr_button_connecting_15_light = 2131231055;
    public final static int ic_mr_button_connecting_16_dark = 2131231056;
    public final static int ic_mr_button_connecting_16_light = 2131231057;
    public final static int ic_mr_button_connecting_17_dark = 2131231058;
    public final static int ic_mr_button_connecting_17_light = 2131231059;
    public final static int ic_mr_button_connecting_18_dark = 2131231060;
    public final static int ic_mr_button_connecting_18_light = 2131231061;
    public final static int ic_mr_button_connecting_19_dark = 2131231062;
    public final static int ic_mr_button_connecting_19_light = 2131231063;
    public final static int ic_mr_button_connecting_20_dark = 2131231064;
    public final static int ic_mr_button_connecting_20_light = 2131231065;
    public final static int ic_mr_button_connecting_21_dark = 2131231066;
    public final static int ic_mr_button_connecting_21_light = 2131231067;
    public final static int ic_mr_button_connecting_22_dark = 2131231068;
    public final static int ic_mr_button_connecting_22_light = 2131231069;
    public final static int ic_mr_button_connecting_23_dark = 2131231070;
    public final static int ic_mr_button_connecting_23_light = 2131231071;
    public final static int ic_mr_button_connecting_24_dark = 2131231072;
    public final static int ic_mr_button_connecting_24_light = 2131231073;
    public final static int ic_mr_button_connecting_25_dark = 2131231074;
    public final static int ic_mr_button_connecting_25_light = 2131231075;
    public final static int ic_mr_button_connecting_26_dark = 2131231076;
    public final static int ic_mr_button_connecting_26_light = 2131231077;
    public final static int ic_mr_button_connecting_27_dark = 2131231078;
    public final static int ic_mr_button_connecting_27_light = 2131231079;
    public final static int ic_mr_button_connecting_28_dark = 2131231080;
    public final static int ic_mr_button_connecting_28_light = 2131231081;
    public final static int ic_mr_button_connecting_29_dark = 2131231082;
    public final static int ic_mr_button_connecting_29_light = 2131231083;
    public final static int ic_mr_button_connecting_30_dark = 2131231084;
    public final static int ic_mr_button_connecting_30_light = 2131231085;
    /**
     * "disabled" sorts before "disconnected" because 'a' comes before 'c' at the fourth letter, so
     * disabled takes 2131231086 and 2131231087.
     */
    public final static int ic_mr_button_disabled_dark = 2131231086;
    public final static int ic_mr_button_disabled_light = 2131231087;
    public final static int ic_mr_button_disconnected_dark = 2131231088;
    public final static int ic_mr_button_disconnected_light = 2131231089;
    /**
     * ic_mr_button_grey has no dark or light partner and holds 2131231090 alone. The next value,
     * 2131231108, skips the seventeen numbers in between.
     */
    public final static int ic_mr_button_grey = 2131231090;
    /**
     * The speaker dark and light entries are not adjacent: speaker_dark is 2131231108 and
     * speaker_light is 2131231111, because both speaker_group names sort between them. Code must
     * not assume a light value is its dark value plus one.
     */
    public final static int ic_vol_type_speaker_dark = 2131231108;
    public final static int ic_vol_type_speaker_group_dark = 2131231109;
    public final static int ic_vol_type_speaker_group_light = 2131231110;
    public final static int ic_vol_type_speaker_light = 2131231111;
    public final static int ic_vol_type_tv_dark = 2131231112;
    public final static int ic_vol_type_tv_light = 2131231113;
    /**
     * The mr_* names echo several ic_* names, but their values form a separate run from 2131231123
     * to 2131231142 with no arithmetic link to the ic_* block.
     */
    public final static int mr_button_connected_dark = 2131231123;
    public final static int mr_button_connected_light = 2131231124;
    public final static int mr_button_connecting_dark = 2131231125;
    public final static int mr_button_connecting_light = 2131231126;
    public final static int mr_button_dark = 2131231127;
    public final static int mr_button_light = 2131231128;
    public final static int mr_dialog_close_dark = 2131231129;
    public final static int mr_dialog_close_light = 2131231130;
    public final static int mr_dialog_material_background_dark = 2131231131;
    public final static int mr_dialog_material_background_light = 2131231132;
    /**
     * Each of these two entries has a single value, 2131231133 and 2131231134, unlike the
     * sixteen-entry ic_group_collapse_* and ic_group_expand_* blocks.
     */
    public final static int mr_group_collapse = 2131231133;
    public final static int mr_group_expand = 2131231134;
    /**
     * mr_media_pause_dark (2131231135) and ic_media_pause_dark (2131230955) differ by 180. No mr_*
     * value can be derived from its ic_* counterpart; each field must be read by name.
     */
    public final static int mr_media_pause_dark = 2131231135;
    public final static int mr_media_pause_light = 2131231136;
    public final static int mr_media_play_dark = 2131231137;
    public final static int mr_media_play_light = 2131231138;
    public final static int mr_media_stop_dark = 2131231139;
    public final static int mr_media_stop_light = 2131231140;
    public final static int mr_vol_type_audiotrack_dark = 2131231141;
    public final static int mr_vol_type_audiotrack_light = 2131231142;
    /**
     * These twelve notification entries are contiguous, running from 2131231151 through
     * 2131231162.
     */
    public final static int notification_action_background = 2131231151;
    public final static int notification_bg = 2131231152;
    public final static int notification_bg_low = 2131231153;
    public final static int notification_bg_low_normal = 2131231154;
    public final static int notification_bg_low_pressed = 2131231155;
    public final static int notification_bg_normal = 2131231156;
    public final static int notification_bg_normal_pressed = 2131231157;
    public final static int notification_icon_background = 2131231158;
    public final static int notification_template_icon_bg = 2131231159;
    public final static int notification_template_icon_low_bg = 2131231160;
    public final static int notification_tile_bg = 2131231161;
    /**
     * notify_panel_notification_icon_bg sorts after every notification_* name because 'y' comes
     * after 'i' at the sixth letter, which is why it holds the largest value in this run.
     */
    public final static int notify_panel_notification_icon_bg = 2131231162;
    /**
     * The tooltip pair is last and largest: 2131231226 and 2131231227 follow a jump of 64 from
     * 2131231162. No value in the class is above 2131231227.
     */
    public final static int tooltip_frame_dark = 2131231226;
    public final static int tooltip_frame_light = 2131231227;
}
