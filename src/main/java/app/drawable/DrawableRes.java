/*
 * Declares 220 named integer constants for drawables, one per field, as a lookup table that other
 * code reads by name. The class is final, has no instances, and holds no mutable state, so its
 * values never change. The values are distinct and rise strictly as the names run in alphabetical
 * order, from 2131230727 to 2131231127. They have gaps between them, so they are fixed identifiers
 * and not a dense index. Because every field is a compile-time constant, callers get the number
 * copied into their own class files when they are compiled.
 */
package app.drawable;

/**
 * Declared final with a private constructor, so it can be neither subclassed nor instantiated and
 * works only as a namespace. Code refers to the constants statically, for example
 * DrawableRes.radio, and no call order or setup is needed before reading them.
 */
public final class DrawableRes {

    /**
     * This private constructor replaces the implicit public one, which stops any code outside the
     * class from creating an instance. Nothing inside the class calls it either, so no instance of
     * the class ever exists.
     */
    private DrawableRes() {
    }

    /**
     * Each field is static final and set from an int literal, so the Java compiler treats it as a
     * constant expression and inlines the number into every class that uses it. If a value here is
     * edited, every caller must be recompiled, or it keeps the old number. That also means these
     * fields can serve as case labels in a switch statement.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;
    public static final int abc_action_bar_item_background_material = 2131230728;
    public static final int abc_btn_borderless_material = 2131230729;
    public static final int abc_btn_check_material = 2131230730;
    /**
     * The value jumps by 2 from abc_btn_check_material (2131230730) to this entry (2131230732),
     * and 2131230731 is not used by any field. Code must never derive one identifier from another
     * by adding an offset, such as treating _015 as _000 plus one.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;
    public static final int abc_btn_colored_material = 2131230734;
    public static final int abc_btn_default_mtrl_shape = 2131230735;
    public static final int abc_btn_radio_material = 2131230736;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;
    /**
     * The _00001 and _00012 entries sit on consecutive values, 2131230740 and 2131230741, but the
     * numbers in their suffixes differ by 11. The digits in a name say nothing about the spacing
     * of the values.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;
    public static final int abc_cab_background_internal_bg = 2131230742;
    public static final int abc_cab_background_top_material = 2131230743;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230744;
    public static final int abc_control_background_material = 2131230745;
    public static final int abc_dialog_material_background = 2131230746;
    public static final int abc_edit_text_material = 2131230747;
    public static final int abc_ic_ab_back_material = 2131230748;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;
    public static final int abc_ic_clear_material = 2131230750;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;
    public static final int abc_ic_go_search_api_material = 2131230752;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;
    public static final int abc_ic_menu_overflow_material = 2131230755;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;
    public static final int abc_ic_search_api_material = 2131230759;
    public static final int abc_ic_star_black_16dp = 2131230760;
    public static final int abc_ic_star_black_36dp = 2131230761;
    public static final int abc_ic_star_black_48dp = 2131230762;
    public static final int abc_ic_star_half_black_16dp = 2131230763;
    public static final int abc_ic_star_half_black_36dp = 2131230764;
    public static final int abc_ic_star_half_black_48dp = 2131230765;
    public static final int abc_ic_voice_search_api_material = 2131230766;
    public static final int abc_item_background_holo_dark = 2131230767;
    public static final int abc_item_background_holo_light = 2131230768;
    public static final int abc_list_divider_material = 2131230769;
    public static final int abc_list_divider_mtrl_alpha = 2131230770;
    public static final int abc_list_focused_holo = 2131230771;
    public static final int abc_list_longpressed_holo = 2131230772;
    public static final int abc_list_pressed_holo_dark = 2131230773;
    public static final int abc_list_pressed_holo_light = 2131230774;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230775;
    public static final int abc_list_selector_background_transition_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230777;
    public static final int abc_list_selector_disabled_holo_light = 2131230778;
    public static final int abc_list_selector_holo_dark = 2131230779;
    public static final int abc_list_selector_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230781;
    public static final int abc_popup_background_mtrl_mult = 2131230782;
    public static final int abc_ratingbar_indicator_material = 2131230783;
    public static final int abc_ratingbar_material = 2131230784;
    public static final int abc_ratingbar_small_material = 2131230785;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230786;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230787;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230788;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230789;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230790;
    public static final int abc_seekbar_thumb_material = 2131230791;
    public static final int abc_seekbar_tick_mark_material = 2131230792;
    public static final int abc_seekbar_track_material = 2131230793;
    public static final int abc_spinner_mtrl_am_alpha = 2131230794;
    public static final int abc_spinner_textfield_background_material = 2131230795;
    public static final int abc_switch_thumb_material = 2131230796;
    public static final int abc_switch_track_mtrl_alpha = 2131230797;
    public static final int abc_tab_indicator_material = 2131230798;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230799;
    public static final int abc_text_cursor_material = 2131230800;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230801;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230802;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230803;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230804;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230805;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230806;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230807;
    public static final int abc_textfield_default_mtrl_alpha = 2131230808;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230809;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230810;
    public static final int abc_textfield_search_material = 2131230811;
    /**
     * This is the last entry of the abc_ group, at 2131230812. The next field, all_bill_selecter,
     * is 2131230821, so the 8 values in between are left unused.
     */
    public static final int abc_vector_test = 2131230812;
    /**
     * The run of values restarts here after a gap of 9 (2131230812 to 2131230821). The ascending
     * order still holds, because the names keep their alphabetical sequence across the gap.
     */
    public static final int all_bill_selecter = 2131230821;
    public static final int anim_bind_loading = 2131230822;
    public static final int animation_air = 2131230823;
    public static final int animation_brathe = 2131230824;
    public static final int animation_dryer = 2131230825;
    public static final int animation_ele = 2131230826;
    public static final int animation_washing = 2131230827;
    public static final int animation_water = 2131230828;
    /**
     * appoint_hint_default takes 2131230831, three above animation_water at 2131230828. A new
     * constant placed here by name must avoid the values already held by its neighbours, and
     * keeping the order ascending would need a value between them.
     */
    public static final int appoint_hint_default = 2131230831;
    public static final int appoint_hint_using = 2131230832;
    public static final int avd_hide_password = 2131230833;
    public static final int avd_show_password = 2131230834;
    public static final int bath_chose_bg = 2131230843;
    public static final int bath_chose_bg_appointment = 2131230844;
    public static final int bath_chose_bg_default = 2131230845;
    public static final int bianjiziliao_btn = 2131230847;
    public static final int bill_backgroud_selecter = 2131230848;
    public static final int bill_text_selecter = 2131230849;
    public static final int blue_red_btn_selecter = 2131230850;
    public static final int bluetooth_connect_selecter = 2131230851;
    /**
     * btn_back_style is five above bluetooth_connect_selecter (2131230851 to 2131230856). Values
     * within one name prefix, such as the btn_ entries on the next lines, are also spread out:
     * 2131230856, 2131230864, 2131230865, 2131230866.
     */
    public static final int btn_back_style = 2131230856;
    public static final int btn_ftwo = 2131230864;
    public static final int btn_gray_bg = 2131230865;
    public static final int btn_main_style = 2131230866;
    public static final int btn_shape_corner_20 = 2131230871;
    public static final int btn_viewpager = 2131230872;
    public static final int card_change_bg = 2131230878;
    public static final int card_loss_bg = 2131230881;
    public static final int card_pakeage_unchoased = 2131230887;
    public static final int card_patch_bg = 2131230888;
    public static final int card_unbind_bg = 2131230889;
    public static final int color_cursor = 2131230898;
    public static final int consume_bill_selecter = 2131230901;
    public static final int create_activity_edit_bg = 2131230903;
    public static final int design_bottom_navigation_item_background = 2131230905;
    public static final int design_fab_background = 2131230906;
    public static final int design_ic_visibility = 2131230907;
    public static final int design_ic_visibility_off = 2131230908;
    public static final int design_password_eye = 2131230909;
    public static final int design_snackbar_background = 2131230910;
    public static final int dialog_btn1_selecter = 2131230911;
    public static final int dialog_btn2_selecter = 2131230912;
    public static final int dialog_btn3_selecter = 2131230913;
    public static final int dialog_btn4_selecter = 2131230914;
    public static final int flash_selecter = 2131230923;
    public static final int fragment_text_sel = 2131230924;
    public static final int guzhang_edit_style = 2131230927;
    public static final int ic_mtrl_chip_checked_black = 2131230930;
    public static final int ic_mtrl_chip_checked_circle = 2131230931;
    public static final int ic_mtrl_chip_close_circle = 2131230932;
    public static final int indicator_bg_bottom = 2131230934;
    public static final int indicator_bg_top = 2131230935;
    public static final int link_btn_selecter = 2131230938;
    /**
     * loading_dialog (2131230945) and loading_dialog_progress_bg (2131230946) differ only by a
     * name suffix and by one in value. Mixing them up compiles without error, because both are
     * plain ints.
     */
    public static final int loading_dialog = 2131230945;
    public static final int loading_dialog_progress_bg = 2131230946;
    public static final int loading_progress_bg = 2131230947;
    public static final int login_btn_select_2 = 2131230951;
    public static final int login_btn_selecter = 2131230952;
    public static final int logout_btn_selecter = 2131230959;
    public static final int message_list_selecter = 2131230981;
    /**
     * One of the larger gaps in the table: message_list_selecter at 2131230981 jumps to 2131230999
     * here, a step of 18.
     */
    public static final int mtrl_tabs_default_indicator = 2131230999;
    public static final int navigation_empty_icon = 2131231000;
    public static final int nifty_dialog_bg = 2131231001;
    public static final int notification_action_background = 2131231002;
    public static final int notification_bg = 2131231003;
    public static final int notification_bg_low = 2131231004;
    public static final int notification_bg_low_normal = 2131231005;
    public static final int notification_bg_low_pressed = 2131231006;
    public static final int notification_bg_normal = 2131231007;
    public static final int notification_bg_normal_pressed = 2131231008;
    public static final int notification_icon_background = 2131231009;
    public static final int notification_template_icon_bg = 2131231010;
    public static final int notification_template_icon_low_bg = 2131231011;
    public static final int notification_tile_bg = 2131231012;
    public static final int notify_panel_notification_icon_bg = 2131231013;
    public static final int on_off_text_sel = 2131231014;
    public static final int one_new_bg = 2131231015;
    public static final int package_item_selecter = 2131231016;
    public static final int pop_bg = 2131231023;
    public static final int progress_bar = 2131231025;
    public static final int progressbar_circle_1 = 2131231026;
    /**
     * radio takes 2131231031, five above progressbar_circle_1 at 2131231026. The three constants
     * that follow also begin with radio, and each is one higher than the last, up to 2131231034.
     */
    public static final int radio = 2131231031;
    public static final int radio_btn_selecter2 = 2131231032;
    public static final int radio_text_selecter = 2131231033;
    public static final int radiobtn_selector = 2131231034;
    public static final int recharge_account_text_sel = 2131231035;
    public static final int recharge_bill_selecter = 2131231036;
    public static final int recharge_btn_selecter = 2131231037;
    public static final int rent_pass = 2131231044;
    public static final int rent_waiting = 2131231045;
    public static final int scan_line = 2131231049;
    public static final int shape_blue = 2131231055;
    public static final int shape_edit_corner_20 = 2131231056;
    public static final int shape_edit_white_bg = 2131231057;
    public static final int shape_gray = 2131231058;
    public static final int shape_search1 = 2131231059;
    public static final int shape_search2 = 2131231060;
    public static final int shape_search3 = 2131231061;
    public static final int shape_tv_line_dash = 2131231062;
    public static final int shape_tv_line_dash_ccc = 2131231063;
    public static final int shape_tv_rectangle_eee = 2131231064;
    public static final int start_brathe_btn_selecter = 2131231069;
    public static final int start_water_btn_selecter = 2131231072;
    /**
     * switch_normal (2131231074), switch_selected (2131231077) and switch_selecter (2131231078)
     * are three separate values. If two constants ever shared a number, a switch using both as
     * case labels would fail to compile with a duplicate label error.
     */
    public static final int switch_normal = 2131231074;
    public static final int switch_selected = 2131231077;
    public static final int switch_selecter = 2131231078;
    /**
     * The three tab_*_btn constants are 2131231081, 2131231084 and 2131231089. The gaps between
     * them show that related names do not get evenly spaced values.
     */
    public static final int tab_home_btn = 2131231081;
    public static final int tab_my_btn = 2131231084;
    public static final int tab_sel = 2131231087;
    public static final int tab_text_selector = 2131231088;
    public static final int tab_wallet_btn = 2131231089;
    public static final int test_water_btn_selecter = 2131231091;
    public static final int text_bg_1 = 2131231092;
    public static final int tooltip_frame_dark = 2131231093;
    public static final int tooltip_frame_light = 2131231094;
    public static final int viewpager_card_bg = 2131231096;
    /**
     * The xcrount_ entries from here to the end of the class take consecutive values, 2131231108
     * through 2131231127. That is 20 constants with no gaps, unlike most of the table.
     */
    public static final int xcrount_basecolor = 2131231108;
    public static final int xcrount_basecolor_10 = 2131231109;
    public static final int xcrount_basecolor_5 = 2131231110;
    public static final int xcrount_basecolor_6 = 2131231111;
    public static final int xcrount_blue = 2131231112;
    public static final int xcrount_blue_5 = 2131231113;
    public static final int xcrount_circle = 2131231114;
    public static final int xcrount_edit_bg_10 = 2131231115;
    public static final int xcrount_edit_bg_5 = 2131231116;
    public static final int xcrount_green_5 = 2131231117;
    public static final int xcrount_lightgray_10 = 2131231118;
    public static final int xcrount_lightgray_5 = 2131231119;
    public static final int xcrount_red_15 = 2131231120;
    public static final int xcrount_red_5 = 2131231121;
    public static final int xcrount_red_6 = 2131231122;
    public static final int xcrount_red_7 = 2131231123;
    public static final int xcrount_white = 2131231124;
    public static final int xcrount_white_10 = 2131231125;
    public static final int xcrount_white_5 = 2131231126;
    /**
     * 2131231127 is the largest value in the class. It is positive and 16252520 below
     * Integer.MAX_VALUE (2147483647), so every constant fits in an int without overflow or sign
     * change.
     */
    public static final int xcrount_yellow_5 = 2131231127;
}
