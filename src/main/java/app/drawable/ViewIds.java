/*
 * Holds a flat table of named int constants that other code reads as fixed identifiers; the class
 * has no behaviour, no mutable state and no methods that must be called in any order. Every
 * constant carries the same upper sixteen bits, 0x7f09, and differs only in the low sixteen bits,
 * which run from 0x0005 for the first entry to 0x04cf for the last. The constants are declared in
 * ascending value order, each strictly greater than the one before, so no two share a value. The
 * same order is also the ASCII byte order of their names. Because each is a compile-time constant,
 * a caller's compiled code holds the number itself rather than a reference back to this class.
 */
package app.drawable;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated from outside, and its members are reached only statically, as in
 * ViewIds.action_bar. Names sort by raw ASCII code: uppercase letters first, then digits and the
 * underscore in their byte positions, then lowercase letters. That ordering matches the ascending
 * order of the values, with FixedBehind at 0x7f090005 first and zhifubao_radio at 0x7f0904cf last.
 */
public final class ViewIds {

    /**
     * Each field is a static final int initialised with a literal, which Java treats as a constant
     * expression. The compiler copies the number into every class that reads it, so changing a
     * value here has no effect on already compiled callers until they are rebuilt. The constants
     * can also serve as case labels in a switch, and since no two values are equal, such a switch
     * never hits a duplicate-label error. In decimal, 0x7f090005 is 2131296256 + 5 = 2131296261,
     * the form Integer.toString would print.
     */
    public static final int FixedBehind = 0x7f090005;
    /**
     * FixedFront is exactly one above FixedBehind, 0x7f090006 against 0x7f090005, because 'F' of
     * Front sorts after 'B' of Behind. The top byte of every value here is 0x7f, below 0x80, so
     * all constants are positive ints and no sign handling is needed when they are printed or
     * compared.
     */
    public static final int FixedFront = 0x7f090006;

    /**
     * MatchLayout jumps to 0x7f090008, and no constant in this class takes 0x7f090007. Adjacent
     * names therefore do not always mean adjacent values, so code must not assume the next
     * constant equals the previous one plus one.
     */
    public static final int MatchLayout = 0x7f090008;

    /**
     * Scale at 0x7f09000b and Translate at 0x7f09000e close the group of names that start with an
     * uppercase letter. That group precedes every lowercase name because uppercase ASCII codes are
     * lower. The first lowercase name, account_balance_txt, then jumps to 0x7f090033.
     */
    public static final int Scale = 0x7f09000b;
    public static final int Translate = 0x7f09000e;
    /**
     * Some literals use uppercase hex digits, as 0x7F090033 does here. Java reads hex digits
     * without regard to case, so this value equals 0x7f090033 and sits in the same ascending
     * sequence as its lowercase-written neighbours.
     */
    public static final int account_balance_txt = 0x7F090033;
    public static final int account_count_txt = 0x7F090034;
    public static final int account_edit = 0x7f090038;
    public static final int account_give_txt = 0x7f090039;
    /**
     * From action_bar at 0x7f09003a through activity_pick_picture_grid_item_image at 0x7f09004d
     * the values are contiguous, twenty in a row (0x4d - 0x3a + 1 = 20). The run carries on to add
     * at 0x7f09004e.
     */
    public static final int action_bar = 0x7f09003a;
    public static final int action_bar_activity_content = 0x7f09003b;
    public static final int action_bar_container = 0x7f09003c;
    public static final int action_bar_root = 0x7f09003d;
    public static final int action_bar_spinner = 0x7f09003e;
    public static final int action_bar_subtitle = 0x7f09003f;
    public static final int action_bar_title = 0x7f090040;
    public static final int action_container = 0x7f090041;
    public static final int action_context_bar = 0x7f090042;
    public static final int action_divider = 0x7f090043;
    public static final int action_image = 0x7f090044;
    public static final int action_menu_divider = 0x7f090045;
    public static final int action_menu_presenter = 0x7f090046;
    public static final int action_mode_bar = 0x7f090047;
    public static final int action_mode_bar_stub = 0x7f090048;
    public static final int action_mode_close_button = 0x7f090049;
    public static final int action_text = 0x7f09004a;
    public static final int actions = 0x7f09004b;
    public static final int activity_chooser_view_content = 0x7f09004c;
    public static final int activity_pick_picture_grid_item_image = 0x7f09004d;

    /**
     * In decimal, add is 2131296256 + 0x4e = 2131296256 + 78 = 2131296334. The next constant,
     * admin_bill, skips to 0x7f090052, so the values 0x4f through 0x51 belong to no name here.
     */
    public static final int add = 0x7F09004E;
    public static final int admin_bill = 0x7F090052;
    /**
     * The admin_ names take 0x52 through 0x57. The four admin_quzhi_ entries run 0x54 to 0x57 in
     * the order account, address, img, layout, because each suffix sorts by its first differing
     * letter.
     */
    public static final int admin_decive_layout = 0x7f090053;
    public static final int admin_quzhi_account_txt = 0x7f090054;
    public static final int admin_quzhi_address_txt = 0x7f090055;
    public static final int admin_quzhi_img = 0x7f090056;
    public static final int admin_quzhi_layout = 0x7f090057;

    /**
     * Between admin_quzhi_layout at 0x57 and aiqingmaimai at 0x66, no constant in this class takes
     * a value; that is a gap of fourteen (0x58 through 0x65).
     */
    public static final int aiqingmaimai = 0x7f090066;
    public static final int air_card_buy = 0x7f090067;
    /**
     * air_card_layout_1 and air_card_layout_2 are consecutive, 0x68 and 0x69. They come after
     * air_card_buy at 0x67 because "buy" sorts before "layout".
     */
    public static final int air_card_layout_1 = 0x7f090068;
    public static final int air_card_layout_2 = 0x7f090069;
    public static final int air_card_time = 0x7f09006a;
    public static final int alertTitle = 0x7f09006b;
    public static final int all = 0x7f09006c;
    public static final int always = 0x7f09006d;
    public static final int appoint_btn = 0x7f090072;
    public static final int async = 0x7f090073;
    public static final int auto = 0x7f090074;
    public static final int back_img = 0x7f090075;

    /**
     * The bath_ names form one unbroken run from 0x7f090081 to 0x7f090099, twenty-five values
     * (0x99 - 0x81 + 1). Within it the bind, chose, order and unbind sub-groups follow the letter
     * order b, c, o, u.
     */
    public static final int bath_bind_query_layout = 0x7f090081;
    public static final int bath_bind_scan_icon = 0x7f090082;
    public static final int bath_bind_search_icon = 0x7f090083;
    public static final int bath_chose_device_type_name = 0x7f090084;
    public static final int bath_chose_query = 0x7f090085;
    /**
     * bath_chose_query2 and bath_chose_query3 sit at 0x86 and 0x87, directly after
     * bath_chose_query at 0x85. A name always sorts before any longer name that begins with it.
     */
    public static final int bath_chose_query2 = 0x7f090086;
    public static final int bath_chose_query3 = 0x7f090087;
    public static final int bath_chose_query_layout = 0x7f090088;
    public static final int bath_chose_scan = 0x7f090089;
    public static final int bath_chose_scan2 = 0x7f09008a;
    public static final int bath_chose_search = 0x7f09008b;
    public static final int bath_chose_search_layout = 0x7f09008c;
    public static final int bath_order_back_layout = 0x7f09008d;
    public static final int bath_order_close_btn = 0x7f09008e;
    public static final int bath_order_content_tv = 0x7f09008f;
    /**
     * bath_order_dev_status_1 and bath_order_dev_status_2 are 0x90 and 0x91. In that pair the
     * value rises with the numeric suffix only because both suffixes are single digits.
     */
    public static final int bath_order_dev_status_1 = 0x7f090090;
    public static final int bath_order_dev_status_2 = 0x7f090091;
    public static final int bath_order_gv = 0x7f090092;
    public static final int bath_order_info_code_notice_tv = 0x7f090093;
    public static final int bath_order_pop_list = 0x7f090094;
    public static final int bath_order_query_tv = 0x7f090095;
    public static final int bath_unbind_scan = 0x7f090096;
    public static final int bath_unbind_scan_icon = 0x7f090097;
    public static final int bath_unbind_search = 0x7f090098;
    public static final int bath_unbind_search_icon = 0x7f090099;
    public static final int beginning = 0x7f09009a;

    public static final int bill_icon = 0x7f09009c;
    public static final int bind_btn = 0x7f09009d;
    public static final int blocking = 0x7f09009e;
    public static final int bluetooth_device_register_layout = 0x7f09009f;
    public static final int bluetooth_icon = 0x7f0900a0;
    public static final int bluetooth_scan_register_layout = 0x7f0900a1;
    public static final int bluetooth_school_txt = 0x7f0900a2;
    public static final int bluetooth_serach_register_layout = 0x7f0900a3;

    public static final int bottom = 0x7f0900a5;
    /**
     * button1 through button4 are 0xae to 0xb1, so buttonN equals 0x7f0900ad + N. For N = 3 that
     * gives 0x7f0900b0, which matches button3. buttonPanel follows at 0xb2 because the digits sort
     * below 'P'.
     */
    public static final int button1 = 0x7f0900ae;
    public static final int button2 = 0x7f0900af;
    public static final int button3 = 0x7f0900b0;
    public static final int button4 = 0x7f0900b1;
    public static final int buttonPanel = 0x7f0900b2;

    public static final int cancel_txt = 0x7f0900b5;
    public static final int capture_preview = 0x7f0900b6;
    /**
     * cardView at 0xb7 comes before card_address at 0xb8 because 'V' (0x56) sorts below '_'
     * (0x5f). A new name added here keeps the ascending-value rule only if it is placed by the
     * same byte order.
     */
    public static final int cardView = 0x7f0900b7;
    public static final int card_address = 0x7f0900b8;
    public static final int card_bind_btn = 0x7f0900bd;
    public static final int card_binding_loading_iv = 0x7f0900be;
    public static final int card_buy_btn = 0x7f0900bf;
    public static final int card_change_tv = 0x7f0900c0;
    public static final int card_count_time = 0x7f0900c1;
    /**
     * card_gridview jumps from card_count_time at 0xc1 to 0xcc, and cardView's neighbour
     * card_address at 0xb8 likewise jumps to card_bind_btn at 0xbd. Inside the card_ names the
     * values are ascending but not contiguous.
     */
    public static final int card_gridview = 0x7f0900cc;
    public static final int card_iv = 0x7f0900cd;
    public static final int card_login_pass_et = 0x7f0900ce;

    public static final int card_monney = 0x7f0900cf;
    public static final int card_pack_decive_type = 0x7f0900d0;
    public static final int card_package_deafult = 0x7f0900d1;
    public static final int card_package_decive_type_layout = 0x7f0900d2;
    public static final int card_package_layout = 0x7f0900d7;
    /**
     * card_result_error_1 and _2 take 0xdb and 0xdc, and card_result_ok_1 and _2 take 0xdd and
     * 0xde. "error" sorts before "ok", so both error constants are lower than both ok constants.
     */
    public static final int card_result_error_1 = 0x7f0900db;
    public static final int card_result_error_2 = 0x7f0900dc;
    public static final int card_result_ok_1 = 0x7f0900dd;
    public static final int card_result_ok_2 = 0x7f0900de;
    public static final int card_result_ok_title = 0x7f0900df;
    public static final int card_show_bg = 0x7f0900e0;
    public static final int card_type = 0x7f0900e1;
    public static final int card_unbind = 0x7f0900e2;
    public static final int card_unbind_tv = 0x7f0900e3;
    public static final int card_use_buy = 0x7f0900e4;
    public static final int card_use_count = 0x7f0900e5;
    public static final int card_use_info = 0x7f0900e6;
    public static final int card_use_permonney = 0x7f0900e7;
    public static final int card_use_rechange = 0x7f0900e8;
    /**
     * cardpackage_btn at 0xe9 comes after every card_ name, such as card_use_rechange at 0xe8,
     * because '_' sorts below 'p'. The cardpackage_ trio then runs 0xe9 to 0xeb.
     */
    public static final int cardpackage_btn = 0x7f0900e9;
    public static final int cardpackage_content = 0x7f0900ea;
    public static final int cardpackage_title = 0x7f0900eb;
    public static final int cash_account_txt = 0x7f0900ec;
    /**
     * center, center_horizontal and center_vertical are 0xed, 0xee and 0xef. The bare name is
     * lowest because it is a prefix of the other two.
     */
    public static final int center = 0x7f0900ed;
    public static final int center_horizontal = 0x7f0900ee;
    public static final int center_vertical = 0x7f0900ef;
    public static final int check_code_edit = 0x7f0900f5;
    public static final int checkbox = 0x7f0900f6;
    public static final int child_grid = 0x7f0900f8;

    /**
     * chose_query_name at 0x108 follows child_grid at 0xf8 because "chi" sorts below "cho". The
     * three chose_ names, query, scan and search, run 0x108 to 0x10a, and chose_scan_name is
     * written with uppercase hex as 0x7F090109.
     */
    public static final int chose_query_name = 0x7f090108;
    public static final int chose_scan_name = 0x7F090109;
    public static final int chose_search_name = 0x7f09010a;
    public static final int chronometer = 0x7f09010b;
    public static final int circle_layout = 0x7f09010c;
    public static final int click_empty_view = 0x7f09010e;

    public static final int clip_horizontal = 0x7f09010f;
    public static final int clip_vertical = 0x7f090110;
    public static final int close_txt = 0x7f090111;
    /**
     * The code_modify_ names run 0x112 to 0x115. code_modify_new_again_et is below
     * code_modify_new_et because 'a' sorts before 'e'.
     */
    public static final int code_modify_new_again_et = 0x7f090112;
    public static final int code_modify_new_et = 0x7f090113;
    public static final int code_modify_old_et = 0x7f090114;
    public static final int code_modify_submit_btn = 0x7f090115;
    /**
     * code_setting_ (0x116 to 0x120, eleven values) and code_settting_ (0x121 to 0x12c, twelve
     * values) differ by a single letter. They name separate constants with distinct values, so a
     * reference spelled one way never reaches the other. 'i' sorts below 't', which places every
     * code_setting_ name first.
     */
    public static final int code_setting_code_again_et = 0x7f090116;
    public static final int code_setting_code_et = 0x7f090117;
    public static final int code_setting_content_tv = 0x7f090118;
    public static final int code_setting_submit_btn = 0x7f090119;
    public static final int code_setting_sucess_code_layout = 0x7f09011a;
    public static final int code_setting_sucess_forget_tv = 0x7f09011b;
    public static final int code_setting_sucess_modify_tv = 0x7f09011c;
    public static final int code_setting_sucess_split_view = 0x7f09011d;
    public static final int code_setting_sucess_tg_btn = 0x7f09011e;
    public static final int code_setting_sucess_tg_layout = 0x7f09011f;
    public static final int code_setting_sucess_update_layout = 0x7f090120;
    public static final int code_settting_sucess_add1_tv = 0x7f090121;
    public static final int code_settting_sucess_add2_tv = 0x7f090122;
    public static final int code_settting_sucess_asterisk_tv = 0x7f090123;
    /**
     * code_settting_sucess_code1_tv through code3_tv are 0x124, 0x125 and 0x126, so codeN equals
     * 0x7f090123 + N. For N = 2 that is 0x125.
     */
    public static final int code_settting_sucess_code1_tv = 0x7f090124;
    public static final int code_settting_sucess_code2_tv = 0x7f090125;
    public static final int code_settting_sucess_code3_tv = 0x7f090126;
    public static final int code_settting_sucess_content_v = 0x7f090127;
    public static final int code_settting_sucess_notice_tv = 0x7f090128;
    public static final int code_settting_sucess_safety_tv = 0x7f090129;
    public static final int code_settting_sucess_split1_v = 0x7f09012a;
    public static final int code_settting_sucess_split2_v = 0x7f09012b;
    public static final int code_settting_sucess_usage_tv = 0x7f09012c;
    public static final int collapseActionView = 0x7f09012d;
    /**
     * consume_amount_txt at 0x133 and consume_count_txt at 0x137 are four apart, and consume_hint
     * jumps further to 0x140. The consume_ names are ordered but spaced unevenly.
     */
    public static final int consume_amount_txt = 0x7f090133;
    public static final int consume_count_txt = 0x7f090137;
    public static final int consume_hint = 0x7f090140;
    public static final int consume_last_time = 0x7f090141;
    public static final int consume_model = 0x7f090142;
    public static final int consume_model_layout = 0x7f090143;
    public static final int consume_name = 0x7f090144;
    public static final int container = 0x7f090145;
    public static final int content = 0x7f090146;
    public static final int contentPanel = 0x7f090147;
    public static final int content_layout = 0x7f090148;
    public static final int coordinator = 0x7f090149;
    public static final int copyright_layout = 0x7f09014a;
    public static final int current_package_layout = 0x7f090151;
    public static final int custom = 0x7f090152;
    public static final int customPanel = 0x7f090153;

    /**
     * The values skip from customPanel at 0x153 to deal_time_txt at 0x156. The decode_ names that
     * follow run 0x158 to 0x15c, with decode itself lowest as the shared prefix.
     */
    public static final int deal_time_txt = 0x7f090156;
    public static final int dealmark_txt = 0x7f090157;
    public static final int decode = 0x7f090158;
    public static final int decode_failed = 0x7f090159;
    public static final int decode_show_deal = 0x7f09015a;
    public static final int decode_show_txt = 0x7f09015b;

    public static final int decode_succeeded = 0x7f09015c;
    public static final int decor_content_parent = 0x7f09015d;
    public static final int default_activity_button = 0x7f09015e;
    /**
     * The deposit_ names run 0x15f to 0x165. deposit_btn is lowest because "btn" sorts before
     * "count", "device", "layout", "pull" and "root".
     */
    public static final int deposit_btn = 0x7f09015f;
    public static final int deposit_count = 0x7f090160;
    public static final int deposit_device_type = 0x7f090161;
    public static final int deposit_layout = 0x7f090162;
    public static final int deposit_pull_btn = 0x7f090163;
    public static final int deposit_pull_cancle = 0x7f090164;
    public static final int deposit_root_layout = 0x7f090165;
    public static final int design_bottom_sheet = 0x7f090166;
    public static final int design_menu_item_action_area = 0x7f090167;
    public static final int design_menu_item_action_area_stub = 0x7f090168;
    public static final int design_menu_item_text = 0x7f090169;
    public static final int design_navigation_view = 0x7f09016a;
    /**
     * The device_ names run without a gap from device_category_layout at 0x16b to device_txt at
     * 0x17a, sixteen values (0x17a - 0x16b + 1). The blank line inside the run does not mark a
     * break in the values.
     */
    public static final int device_category_layout = 0x7f09016b;
    public static final int device_category_txt = 0x7f09016c;
    public static final int device_connect_state_txt = 0x7f09016d;
    public static final int device_count_txt = 0x7f09016e;
    public static final int device_exception_layout = 0x7f09016f;
    public static final int device_layout = 0x7f090170;
    public static final int device_listview = 0x7f090171;
    public static final int device_model = 0x7f090172;
    public static final int device_model_txt = 0x7f090173;
    public static final int device_name = 0x7f090174;

    public static final int device_name_txt = 0x7f090175;
    public static final int device_register_btn = 0x7f090176;
    public static final int device_register_layout = 0x7f090177;
    public static final int device_setting_number = 0x7f090178;
    public static final int device_state_img = 0x7f090179;
    public static final int device_txt = 0x7f09017a;
    /**
     * diffuseView at 0x17c comes after device_txt at 0x17a because 'e' sorts below 'i'.
     * disableHome at 0x17d and disclaimer_layout at 0x17f follow because 'a' sorts below 'c'.
     */
    public static final int diffuseView = 0x7f09017c;
    public static final int disableHome = 0x7f09017d;
    public static final int disclaimer_layout = 0x7f09017f;
    public static final int edit_query = 0x7f090187;
    public static final int ele_model_btn = 0x7f090188;
    public static final int ele_model_chose = 0x7f090189;
    public static final int empty_view = 0x7f09018a;
    public static final int end = 0x7f09018b;
    public static final int enterAlways = 0x7f09018c;
    public static final int enterAlwaysCollapsed = 0x7f09018d;
    /**
     * The exception_ names run 0x18f to 0x196. exitUntilCollapsed at 0x197 follows because 'c' of
     * exception sorts below 'i' of exit.
     */
    public static final int exception_count_txt = 0x7f09018f;
    public static final int exception_detail_listview = 0x7f090190;
    public static final int exception_device_address_txt = 0x7f090191;
    public static final int exception_device_img = 0x7f090192;
    public static final int exception_listview = 0x7f090193;
    public static final int exception_project_name_txt = 0x7f090194;
    public static final int exception_reason_txt = 0x7f090195;
    public static final int exception_time_txt = 0x7f090196;
    public static final int exitUntilCollapsed = 0x7f090197;
    public static final int expand_activities_button = 0x7f090198;
    public static final int expanded_menu = 0x7f090199;
    public static final int feedback_edit = 0x7f09019f;
    /**
     * fill, fill_horizontal, fill_vertical and filled take 0x1a0 to 0x1a3. filled is last because
     * '_' (0x5f) sorts below 'e' (0x65).
     */
    public static final int fill = 0x7f0901a0;
    public static final int fill_horizontal = 0x7f0901a1;
    public static final int fill_vertical = 0x7f0901a2;
    public static final int filled = 0x7f0901a3;
    /**
     * financial_management_layout at 0x1a4 and finanic_listview at 0x1a5 share their first six
     * letters and are separate constants. They split at 'c' against 'i'.
     */
    public static final int financial_management_layout = 0x7f0901a4;
    public static final int finanic_listview = 0x7f0901a5;
    public static final int finish_time_txt = 0x7f0901b6;
    public static final int fixed = 0x7f0901b8;
    public static final int flash_img = 0x7f0901b9;
    public static final int forever = 0x7f0901bc;
    public static final int fragment = 0x7f0901bd;
    public static final int fresh_img = 0x7f0901be;
    public static final int ghost_view = 0x7f0901bf;
    public static final int give_account_txt = 0x7f0901c1;
    public static final int gridview = 0x7f0901c2;
    public static final int group_divider = 0x7f0901c3;
    public static final int gv_model = 0x7f0901c5;
    public static final int home = 0x7f0901c7;
    public static final int homeAsUp = 0x7f0901c8;
    public static final int html_text = 0x7f0901c9;
    public static final int icon = 0x7f0901ca;
    public static final int icon_cancel = 0x7f0901cb;
    public static final int icon_group = 0x7f0901cc;
    /**
     * id_tv_loadingmsg at 0x1cd and ifRoom at 0x1ce follow icon_group at 0x1cc because "ic" < "id"
     * < "if" by byte value.
     */
    public static final int id_tv_loadingmsg = 0x7f0901cd;
    public static final int ifRoom = 0x7f0901ce;
    public static final int image = 0x7f0901cf;
    /**
     * imageView2 at 0x1d0 and imageview at 0x1d1 differ in letter case as well as the digit. Java
     * identifiers are case-sensitive, so a wrong case still compiles if it matches one of them and
     * silently yields the other value.
     */
    public static final int imageView2 = 0x7f0901d0;
    public static final int imageview = 0x7f0901d1;
    public static final int info = 0x7f0901d2;
    public static final int italic = 0x7f0901d9;
    public static final int item_appoint_icon = 0x7f0901da;
    public static final int item_appoint_name = 0x7f0901db;
    public static final int item_appointment_layout = 0x7f0901dc;
    public static final int item_bill_bath_order_hint = 0x7f0901dd;
    public static final int item_bill_bg = 0x7f0901de;
    public static final int item_bill_cash = 0x7f0901df;
    public static final int item_bill_consume_scene = 0x7f0901e0;
    public static final int item_bill_device_address = 0x7f0901e1;
    public static final int item_bill_fj_address = 0x7f0901e2;
    public static final int item_bill_layout_1 = 0x7f0901e3;
    public static final int item_bill_layout_2 = 0x7f0901e4;
    public static final int item_bill_money = 0x7f0901e5;
    public static final int item_bill_order = 0x7f0901e6;
    public static final int item_bill_time = 0x7f0901e7;
    public static final int item_bill_time_layout = 0x7f0901e8;
    public static final int item_bill_withhold = 0x7f0901e9;
    public static final int item_bill_withhold_status = 0x7f0901ea;
    public static final int item_card_bg = 0x7f0901eb;
    /**
     * item_card_count_1 to _4 are 0x1ec to 0x1ef, and item_card_monney_1 to _4 are 0x1f0 to 0x1f3.
     * Each monney_N is count_N + 4; for N = 3, 0x1ee + 4 = 0x1f2, which matches
     * item_card_monney_3.
     */
    public static final int item_card_count_1 = 0x7f0901ec;
    public static final int item_card_count_2 = 0x7f0901ed;
    public static final int item_card_count_3 = 0x7f0901ee;
    public static final int item_card_count_4 = 0x7f0901ef;
    public static final int item_card_monney_1 = 0x7f0901f0;
    public static final int item_card_monney_2 = 0x7f0901f1;
    public static final int item_card_monney_3 = 0x7f0901f2;
    public static final int item_card_monney_4 = 0x7f0901f3;
    public static final int item_card_text1 = 0x7f0901f4;
    public static final int item_card_text2 = 0x7f0901f5;
    /**
     * item_code_iv1 through item_code_iv4 are 0x1f6 to 0x1f9, so item_code_ivN equals 0x7f0901f5 +
     * N. For N = 4 that is 0x1f9.
     */
    public static final int item_code_iv1 = 0x7f0901f6;
    public static final int item_code_iv2 = 0x7f0901f7;
    public static final int item_code_iv3 = 0x7f0901f8;
    public static final int item_code_iv4 = 0x7f0901f9;
    public static final int item_edittext = 0x7f0901fa;
    public static final int item_ele_layout = 0x7f0901fb;
    public static final int item_ele_rate = 0x7f0901fc;
    public static final int item_ele_rate_hint = 0x7f0901fd;
    public static final int item_touch_helper_previous_elevation = 0x7f0901fe;
    public static final int jinru_btn = 0x7f0901ff;
    public static final int jinru_layout = 0x7f090200;
    public static final int labeled = 0x7f090201;
    public static final int largeLabel = 0x7f090202;
    public static final int layout_binded = 0x7f090203;
    /**
     * The layout_pay_ suffixes sort as text, not as numbers: _1 is 0x204, _11 is 0x205, _12 is
     * 0x206, _2 is 0x207, _26 is 0x208, _3 is 0x209 and _4 is 0x20a. So layout_pay_2 is three
     * above layout_pay_1, not one.
     */
    public static final int layout_pay_1 = 0x7f090204;
    public static final int layout_pay_11 = 0x7f090205;
    public static final int layout_pay_12 = 0x7f090206;
    public static final int layout_pay_2 = 0x7f090207;
    public static final int layout_pay_26 = 0x7f090208;
    public static final int layout_pay_3 = 0x7f090209;
    public static final int layout_pay_4 = 0x7f09020a;
    public static final int layout_pay_cancel = 0x7f09020b;
    public static final int layout_root = 0x7f09020c;
    public static final int layout_unbind = 0x7f09020d;
    public static final int left = 0x7f09020e;
    /**
     * line1 to line6 are 0x20f to 0x214, so lineN equals 0x7f09020e + N. For N = 6 that is 0x214.
     * The base 0x20e is the value of left itself.
     */
    public static final int line1 = 0x7f09020f;
    public static final int line2 = 0x7f090210;
    public static final int line3 = 0x7f090211;
    public static final int line4 = 0x7f090212;
    public static final int line5 = 0x7f090213;
    public static final int line6 = 0x7f090214;
    /**
     * linerLayoutID at 0x215 comes before linerLayout_hint at 0x216 because 'I' sorts below '_'.
     * Both follow line6 because '6' sorts below 'r'.
     */
    public static final int linerLayoutID = 0x7f090215;
    public static final int linerLayout_hint = 0x7f090216;
    public static final int link_btn = 0x7f090217;
    public static final int listMode = 0x7f090218;
    public static final int list_item = 0x7f09021c;
    /**
     * loginOut_btn at 0x21d precedes login_admin at 0x21f because 'O' sorts below '_'. logout_btn
     * at 0x232 comes after every login_ name because 'i' sorts below 'o'.
     */
    public static final int loginOut_btn = 0x7f09021d;
    public static final int login_admin = 0x7f09021f;
    public static final int login_btn = 0x7f090222;
    public static final int login_stu = 0x7f09022b;
    public static final int login_type_admin_line = 0x7f09022c;
    public static final int login_type_admin_txt = 0x7f09022d;
    public static final int login_type_chose = 0x7f09022e;
    public static final int login_type_stu_line = 0x7f09022f;
    public static final int login_type_stu_txt = 0x7f090230;
    public static final int logout_btn = 0x7f090232;
    public static final int look_device_txt = 0x7f090233;
    public static final int lv_bill = 0x7f090234;
    public static final int mac_txt = 0x7f090235;
    public static final int main = 0x7f090236;
    public static final int mainlayout = 0x7f090248;
    public static final int man_Button = 0x7f09024f;
    public static final int masked = 0x7f090251;
    public static final int menu_title = 0x7f090252;
    public static final int message = 0x7f090253;
    public static final int message_content = 0x7f090254;
    public static final int message_content_txt = 0x7f090255;
    /**
     * message_icon jumps from message_content_txt at 0x255 to 0x25f, and message_type_1 at 0x263
     * is followed by middle at 0x264. The message_ values are ascending but not contiguous.
     */
    public static final int message_icon = 0x7f09025f;
    public static final int message_list = 0x7f090260;
    public static final int message_refreshLayout = 0x7f090261;
    public static final int message_title = 0x7f090262;
    public static final int message_type_1 = 0x7f090263;

    public static final int middle = 0x7f090264;
    public static final int mini = 0x7f09026e;
    public static final int model_count = 0x7f09026f;
    public static final int model_icon = 0x7f090270;
    public static final int model_monney = 0x7f090271;
    public static final int model_monney_hint = 0x7f090272;
    public static final int model_monney_no = 0x7f090273;
    public static final int model_name = 0x7f090274;
    public static final int model_ps = 0x7f090275;
    /**
     * money_txt at 0x27a and monney_bill at 0x27b are spelled differently and are separate
     * constants. "mone" sorts below "monn", so the single-n name is lower.
     */
    public static final int money_txt = 0x7f09027a;
    public static final int monney_bill = 0x7f09027b;
    public static final int monney_remain = 0x7f09027c;
    /**
     * mtrl_child_content_container and mtrl_internal_children_alpha_tag are 0x28c and 0x28d. They
     * precede multiply at 0x298 because 't' sorts below 'u'.
     */
    public static final int mtrl_child_content_container = 0x7f09028c;
    public static final int mtrl_internal_children_alpha_tag = 0x7f09028d;
    public static final int multiply = 0x7f090298;
    /**
     * The my_ names run unbroken from my_about_layout at 0x299 to my_zu_image at 0x2b5,
     * twenty-nine values (0x2b5 - 0x299 + 1).
     */
    public static final int my_about_layout = 0x7f090299;
    public static final int my_account_txt = 0x7f09029a;
    public static final int my_app_name_txt = 0x7f09029b;
    public static final int my_bill_image = 0x7f09029c;
    public static final int my_bill_layout = 0x7f09029d;
    public static final int my_card_bind = 0x7f09029e;
    public static final int my_code_setting_layout = 0x7f09029f;
    public static final int my_idcard_txt = 0x7f0902a0;
    public static final int my_info_idcard = 0x7f0902a1;
    public static final int my_mac_txt = 0x7f0902a2;
    public static final int my_monney = 0x7f0902a3;
    public static final int my_name_txt = 0x7f0902a4;
    public static final int my_operation_layout = 0x7f0902a5;
    public static final int my_project_layout = 0x7f0902a6;
    public static final int my_project_num_txt = 0x7f0902a7;
    public static final int my_question = 0x7f0902a8;
    /**
     * my_quzhi_account_txt through my_quzhi_layout at 0x2a9 to 0x2ac use the same four suffixes,
     * in the same order, as admin_quzhi_ at 0x54 to 0x57. The two sets are 0x255 apart at each
     * position.
     */
    public static final int my_quzhi_account_txt = 0x7f0902a9;
    public static final int my_quzhi_address_txt = 0x7f0902aa;
    public static final int my_quzhi_img = 0x7f0902ab;
    public static final int my_quzhi_layout = 0x7f0902ac;
    public static final int my_rent_layout = 0x7f0902ad;
    public static final int my_repair_layout = 0x7f0902ae;
    public static final int my_room_number_txt = 0x7f0902af;
    public static final int my_school_txt = 0x7f0902b0;
    public static final int my_suggestion_layout = 0x7f0902b1;
    public static final int my_type_txt = 0x7f0902b2;
    public static final int my_version_layout = 0x7f0902b3;
    public static final int my_version_txt = 0x7f0902b4;
    public static final int my_zu_image = 0x7f0902b5;
    public static final int name_txt = 0x7f0902b6;
    public static final int navigation_header_container = 0x7f0902b7;
    public static final int never = 0x7f0902b8;
    public static final int none = 0x7f0902ba;
    public static final int normal = 0x7f0902bb;
    public static final int notification_background = 0x7f0902bc;
    public static final int notification_main_column = 0x7f0902bd;
    public static final int notification_main_column_container = 0x7f0902be;
    public static final int ok_btn = 0x7f0902c0;
    public static final int one_chuifengji = 0x7f0902c2;
    public static final int one_news_content = 0x7f0902c3;
    public static final int one_news_content3 = 0x7f0902c4;
    public static final int one_news_icon = 0x7f0902c5;
    public static final int one_news_image = 0x7f0902c6;
    /**
     * one_news_layout1 to 3 are 0x2c7 to 0x2c9 and one_news_title, title2, title3 are 0x2cc to
     * 0x2ce. The unsuffixed one_news_title sorts first as a prefix of the other two.
     */
    public static final int one_news_layout1 = 0x7f0902c7;
    public static final int one_news_layout2 = 0x7f0902c8;
    public static final int one_news_layout3 = 0x7f0902c9;
    public static final int one_news_time = 0x7f0902ca;
    public static final int one_news_time3 = 0x7f0902cb;
    public static final int one_news_title = 0x7f0902cc;
    public static final int one_news_title2 = 0x7f0902cd;
    public static final int one_news_title3 = 0x7f0902ce;
    public static final int one_other = 0x7f0902cf;
    public static final int one_rechage_layout = 0x7f0902d0;
    public static final int one_xiyi = 0x7f0902d1;
    public static final int one_xizao = 0x7f0902d2;
    public static final int one_yinshui = 0x7f0902d3;
    public static final int one_zaotang = 0x7f0902d4;
    public static final int order_btn = 0x7f0902dc;
    /**
     * order_code_N and order_code_N_line interleave. order_code_N equals 0x7f0902dd + 2(N - 1),
     * and its _line partner is one more. For N = 5: 0x2dd + 8 = 0x2e5 is order_code_5, and 0x2e6
     * is order_code_5_line. For N = 8 the same formula gives 0x2eb and 0x2ec.
     */
    public static final int order_code_1 = 0x7f0902dd;
    public static final int order_code_1_line = 0x7f0902de;
    public static final int order_code_2 = 0x7f0902df;
    public static final int order_code_2_line = 0x7f0902e0;
    public static final int order_code_3 = 0x7f0902e1;
    public static final int order_code_3_line = 0x7f0902e2;
    public static final int order_code_4 = 0x7f0902e3;
    public static final int order_code_4_line = 0x7f0902e4;
    public static final int order_code_5 = 0x7f0902e5;
    public static final int order_code_5_line = 0x7f0902e6;
    public static final int order_code_6 = 0x7f0902e7;
    public static final int order_code_6_line = 0x7f0902e8;
    public static final int order_code_7 = 0x7f0902e9;
    public static final int order_code_7_line = 0x7f0902ea;
    public static final int order_code_8 = 0x7f0902eb;
    public static final int order_code_8_line = 0x7f0902ec;
    /**
     * order_dev_info at 0x2ed is lowest of its group as the shared prefix. It is followed by
     * _address, _number and _status at 0x2ee to 0x2f0.
     */
    public static final int order_dev_info = 0x7f0902ed;
    public static final int order_dev_info_address = 0x7f0902ee;
    public static final int order_dev_info_number = 0x7f0902ef;
    public static final int order_dev_info_status = 0x7f0902f0;
    public static final int order_hint = 0x7f0902f1;
    public static final int order_time = 0x7f0902f2;
    public static final int order_time2 = 0x7f0902f3;
    /**
     * order_txt_1 to order_txt_4 are 0x2f4 to 0x2f7, so order_txt_N equals 0x7f0902f3 + N. For N =
     * 2 that is 0x2f5.
     */
    public static final int order_txt_1 = 0x7f0902f4;
    public static final int order_txt_2 = 0x7f0902f5;
    public static final int order_txt_3 = 0x7f0902f6;
    public static final int order_txt_4 = 0x7f0902f7;
    public static final int outline = 0x7f0902f9;
    public static final int package_count_txt = 0x7f0902fa;
    public static final int package_grid = 0x7f0902fb;
    public static final int package_item_tips = 0x7f0902fc;
    public static final int pager = 0x7f0902fd;
    public static final int parallax = 0x7f0902fe;

    /**
     * parentPanel at 0x2ff precedes parent_matrix at 0x300 because 'P' sorts below '_'. The step
     * from 0x2ff to 0x300 carries into the next hex digit with no gap.
     */
    public static final int parentPanel = 0x7f0902ff;
    public static final int parent_matrix = 0x7f090300;
    /**
     * pay_chose_icon_1 to _4 are 0x307 to 0x30a, so pay_chose_icon_N equals 0x7f090306 + N. For N
     * = 4 that is 0x30a.
     */
    public static final int pay_chose_icon_1 = 0x7f090307;
    public static final int pay_chose_icon_2 = 0x7f090308;
    public static final int pay_chose_icon_3 = 0x7f090309;
    public static final int pay_chose_icon_4 = 0x7f09030a;
    public static final int pay_radio_group = 0x7f09030b;
    public static final int pick_picture_total_listView = 0x7f090322;
    public static final int pick_picture_total_list_item_group_count = 0x7f090323;
    public static final int pick_picture_total_list_item_group_image = 0x7f090324;
    public static final int pick_picture_total_list_item_group_title = 0x7f090325;
    public static final int pin = 0x7f090329;
    public static final int pop_layout = 0x7f09032a;
    public static final int pop_list = 0x7f09032b;
    public static final int pop_list_item_name = 0x7f09032c;
    public static final int progress_circular = 0x7f09032f;
    public static final int progress_horizontal = 0x7f090330;
    public static final int progressbar = 0x7f090331;
    public static final int progressbar_layout = 0x7f090332;
    public static final int project_address = 0x7f090333;
    public static final int project_name = 0x7f090334;
    public static final int project_name_layout = 0x7f090335;
    public static final int project_name_txt = 0x7f090336;
    public static final int pull_despoit_monney_count = 0x7f090340;
    public static final int pull_refreshLayout = 0x7f090341;
    public static final int push_message_list = 0x7f090342;
    public static final int push_msg_time = 0x7f090343;

    /**
     * query_address1_name to query_address3_name are 0x344 to 0x346, so query_addressN_name equals
     * 0x7f090343 + N.
     */
    public static final int query_address1_name = 0x7f090344;
    public static final int query_address2_name = 0x7f090345;
    public static final int query_address3_name = 0x7f090346;
    public static final int quit = 0x7f090347;
    public static final int radio = 0x7f090348;
    public static final int realtabcontent = 0x7f090349;
    public static final int recharge_btn = 0x7f09034b;
    public static final int recharge_count_txt = 0x7f090352;
    public static final int refreshLayout = 0x7f09036d;
    /**
     * rent1_submitBtn at 0x36e and the rent2_ names at 0x36f to 0x376 come before rent3_ at 0x377
     * to 0x379, rent4_submitBtn at 0x37a and rent_icon at 0x37b. Digits sort below '_'.
     */
    public static final int rent1_submitBtn = 0x7f09036e;
    public static final int rent2_account = 0x7f09036f;
    public static final int rent2_chose_device = 0x7f090370;
    public static final int rent2_device = 0x7f090371;
    public static final int rent2_edittext = 0x7f090372;
    public static final int rent2_name = 0x7f090373;
    public static final int rent2_room = 0x7f090374;
    public static final int rent2_school = 0x7f090375;
    public static final int rent2_submitBtn = 0x7f090376;
    public static final int rent3_monney = 0x7f090377;
    public static final int rent3_name = 0x7f090378;
    public static final int rent3_submitBtn = 0x7f090379;
    public static final int rent4_submitBtn = 0x7f09037a;
    public static final int rent_icon = 0x7f09037b;
    public static final int rent_progress = 0x7f09037c;
    public static final int rent_progress_layout = 0x7f09037d;
    public static final int rent_recording_content = 0x7f09037e;
    public static final int rent_recording_edittext = 0x7f09037f;
    public static final int rent_recording_stuta = 0x7f090380;
    public static final int rent_recording_time = 0x7f090381;
    public static final int rent_recording_title = 0x7f090382;
    public static final int rent_recroding_btn = 0x7f090383;
    public static final int rent_recroding_list = 0x7f090384;
    public static final int rent_return_btn = 0x7f090385;
    /**
     * rentlayout_1 to rentlayout_4 are 0x386 to 0x389. They follow every rent_ name, such as
     * rent_return_btn at 0x385, because '_' sorts below 'l'.
     */
    public static final int rentlayout_1 = 0x7f090386;
    public static final int rentlayout_2 = 0x7f090387;
    public static final int rentlayout_3 = 0x7f090388;
    public static final int rentlayout_4 = 0x7f090389;
    public static final int repair_chose1 = 0x7f09038a;
    public static final int repair_chose1_img = 0x7f09038b;
    public static final int repair_chose2 = 0x7f09038c;
    public static final int repair_chose2_img = 0x7f09038d;
    public static final int repair_device_chose = 0x7f09038e;
    public static final int repair_edit = 0x7f09038f;
    /**
     * repair_reason1 to repair_reason3 are 0x390 to 0x392. repair_reason_radiagroup follows at
     * 0x393 because the digits sort below '_'.
     */
    public static final int repair_reason1 = 0x7f090390;
    public static final int repair_reason2 = 0x7f090391;
    public static final int repair_reason3 = 0x7f090392;
    public static final int repair_reason_radiagroup = 0x7f090393;
    public static final int repair_style_chose = 0x7f090394;
    public static final int restart_preview = 0x7f0903a0;
    public static final int return_amount_txt = 0x7f0903a2;
    public static final int return_card_error = 0x7f0903a3;
    public static final int return_card_ok = 0x7f0903a4;
    public static final int return_scan_result = 0x7f0903a5;
    public static final int return_txt_acount = 0x7f0903a6;
    public static final int return_txt_monney = 0x7f0903a7;

    public static final int right = 0x7f0903a8;
    public static final int right_icon = 0x7f0903a9;
    public static final int right_side = 0x7f0903aa;

    public static final int room_layout = 0x7f0903ab;
    public static final int room_number_edit = 0x7f0903ac;
    public static final int save_btn = 0x7f0903b2;
    public static final int save_non_transition_alpha = 0x7f0903b3;
    public static final int save_userinfo_layout = 0x7f0903b5;
    public static final int scan_device_qrcode = 0x7f0903b7;
    public static final int scan_device_register_layout = 0x7f0903b8;
    public static final int scanner_view = 0x7f0903bf;
    public static final int screen = 0x7f0903c0;
    /**
     * scroll at 0x3c1 is followed by scrollIndicatorDown, scrollIndicatorUp, scrollView,
     * scrollView_model, scrollable and scrollview at 0x3c2 to 0x3c7. scrollView and scrollview
     * differ only by case and are four apart.
     */
    public static final int scroll = 0x7f0903c1;
    public static final int scrollIndicatorDown = 0x7f0903c2;
    public static final int scrollIndicatorUp = 0x7f0903c3;
    public static final int scrollView = 0x7f0903c4;
    public static final int scrollView_model = 0x7f0903c5;
    public static final int scrollable = 0x7f0903c6;
    public static final int scrollview = 0x7f0903c7;
    public static final int scv_edittext = 0x7f0903c8;
    public static final int search_badge = 0x7f0903c9;
    public static final int search_bar = 0x7f0903ca;
    public static final int search_button = 0x7f0903cb;
    public static final int search_close_btn = 0x7f0903cc;
    public static final int search_edit_frame = 0x7f0903cd;
    public static final int search_go_btn = 0x7f0903d1;
    public static final int search_mag_icon = 0x7f0903d2;
    public static final int search_plate = 0x7f0903d3;
    public static final int search_src_text = 0x7f0903d5;
    public static final int search_state_txt = 0x7f0903d6;
    public static final int search_voice_btn = 0x7f0903d7;
    public static final int searching_device_number_txt = 0x7f0903d8;
    public static final int security_code_layout = 0x7f0903d9;
    public static final int securitycode_img = 0x7f0903da;
    public static final int select_area_layout = 0x7f0903db;
    /**
     * The select_ names alternate area, building, floor and room, each _layout directly below its
     * _txt, from 0x3db to 0x3e4. Examples are select_area_layout at 0x3db with select_area_txt at
     * 0x3dc, and select_floor_layout at 0x3e0 with select_floor_txt at 0x3e1.
     */
    public static final int select_area_txt = 0x7f0903dc;
    public static final int select_building_layout = 0x7f0903dd;
    public static final int select_building_txt = 0x7f0903de;
    public static final int select_dialog_listview = 0x7f0903df;
    public static final int select_floor_layout = 0x7f0903e0;
    public static final int select_floor_txt = 0x7f0903e1;
    public static final int select_project_pop_list = 0x7f0903e2;
    public static final int select_room_layout = 0x7f0903e3;
    public static final int select_room_txt = 0x7f0903e4;
    /**
     * selected at 0x3e5 comes after select_room_txt at 0x3e4 because '_' sorts below 'e'.
     */
    public static final int selected = 0x7f0903e5;
    public static final int send_phone_identifying_code_btn = 0x7f0903e6;
    public static final int setting_number_bath_layout = 0x7f0903e9;
    public static final int setting_number_bath_tv = 0x7f0903ea;
    public static final int setting_number_exit_set_btn = 0x7f0903eb;
    public static final int setting_number_project_layout = 0x7f0903ec;
    public static final int setting_number_project_tv = 0x7f0903ed;
    public static final int setting_number_set_btn = 0x7f0903ee;
    public static final int setting_number_subd_layout = 0x7f0903ef;
    public static final int sex_radiogroup = 0x7f0903f0;

    public static final int shortcut = 0x7f0903ff;
    public static final int showCustom = 0x7f090400;
    public static final int showHome = 0x7f090401;
    public static final int showTitle = 0x7f090402;
    public static final int smallLabel = 0x7f09040f;
    public static final int snackbar_action = 0x7f090410;
    public static final int snackbar_text = 0x7f090411;
    public static final int snap = 0x7f090412;
    public static final int spacer = 0x7f090414;

    public static final int spiner_image = 0x7f090415;
    public static final int spiner_layout = 0x7f090416;
    public static final int spiner_listview = 0x7f090417;
    public static final int spiner_title_txt = 0x7f090418;
    public static final int spiner_txt = 0x7f090419;
    /**
     * spinnerImageView at 0x41a is separate from the spiner_ names at 0x415 to 0x419. "spine"
     * sorts below "spinn", so every spiner_ constant is lower.
     */
    public static final int spinnerImageView = 0x7f09041a;
    public static final int splash_root = 0x7f09041b;
    public static final int split_action_bar = 0x7f09041c;
    public static final int src_atop = 0x7f09041d;
    public static final int src_in = 0x7f09041e;
    public static final int src_over = 0x7f09041f;
    public static final int start = 0x7f090420;
    public static final int statusbarutil_fake_status_bar_view = 0x7f090421;

    public static final int statusbarutil_translucent_view = 0x7f090422;
    public static final int stretch = 0x7f090423;
    public static final int submenuarrow = 0x7f090424;
    public static final int submit_area = 0x7f090425;
    public static final int sure_txt = 0x7f090436;
    public static final int switchLayoutID = 0x7f090437;
    public static final int tabMode = 0x7f090438;

    public static final int tab_layout = 0x7f090439;
    public static final int tag_transition_group = 0x7f09043f;
    public static final int tag_unhandled_key_event_manager = 0x7f090440;
    public static final int tag_unhandled_key_listeners = 0x7f090441;
    /**
     * text is 0x446 and text2 is 0x447. textView2 to textView9 are 0x44c to 0x453, so textViewN
     * equals 0x7f09044a + N for N from 2 to 9; for N = 9 that gives 0x453.
     */
    public static final int text = 0x7f090446;
    public static final int text2 = 0x7f090447;
    public static final int textSpacerNoButtons = 0x7f090449;

    public static final int textSpacerNoTitle = 0x7f09044a;
    public static final int textView2 = 0x7f09044c;
    public static final int textView3 = 0x7f09044d;
    public static final int textView4 = 0x7f09044e;
    public static final int textView5 = 0x7f09044f;
    public static final int textView6 = 0x7f090450;
    public static final int textView7 = 0x7f090451;
    public static final int textView8 = 0x7f090452;
    public static final int textView9 = 0x7f090453;

    public static final int textinput_counter = 0x7f090456;
    public static final int textinput_error = 0x7f090457;
    public static final int textinput_helper_text = 0x7f090458;
    /**
     * textview at 0x45c differs from the textView names only by case. It follows
     * textinput_helper_text at 0x458 because 'i' sorts below 'v'.
     */
    public static final int textview = 0x7f09045c;

    public static final int time = 0x7f09045d;
    public static final int title = 0x7f09045e;
    public static final int titleDivider = 0x7f09045f;
    public static final int titleDividerNoCustom = 0x7f090460;
    public static final int title_layout = 0x7f090464;
    public static final int title_template = 0x7f090466;
    public static final int title_txt = 0x7f090468;
    public static final int toast_text = 0x7f090469;
    public static final int toggleButton = 0x7f09046a;
    public static final int toolbar = 0x7f09046b;
    public static final int top = 0x7f09046c;
    public static final int topPanel = 0x7f09046d;
    /**
     * top at 0x46c is followed by topPanel at 0x46d, then top_back_op, top_btn_back and
     * top_menu_rightIcon at 0x46e to 0x470. 'P' sorts below '_'.
     */
    public static final int top_back_op = 0x7f09046e;
    public static final int top_btn_back = 0x7f09046f;
    public static final int top_menu_rightIcon = 0x7f090470;
    public static final int touch_outside = 0x7f090471;
    public static final int transition_current_scene = 0x7f090479;
    public static final int transition_layout_save = 0x7f09047a;
    public static final int transition_position = 0x7f09047b;
    public static final int transition_scene_layoutid_cache = 0x7f09047c;
    public static final int transition_transform = 0x7f09047d;
    public static final int unbind_scan = 0x7f09047e;
    public static final int unbind_search = 0x7f09047f;
    public static final int uniform = 0x7f090481;
    public static final int unlabeled = 0x7f090482;
    public static final int up = 0x7f090486;
    public static final int useLogo = 0x7f090487;
    public static final int user_decive_layout = 0x7f090488;
    public static final int user_layout = 0x7f090489;
    public static final int user_phone_num_edit = 0x7f09048a;
    public static final int user_scan_list_layout = 0x7f09048b;
    /**
     * viewPager at 0x48c, view_c at 0x48d and view_offset_helper at 0x48e come before the
     * viewpager_txt_ names, because 'P' sorts below '_' and '_' below 'p'. The value 0x48f belongs
     * to no name here.
     */
    public static final int viewPager = 0x7f09048c;
    public static final int view_c = 0x7f09048d;
    public static final int view_offset_helper = 0x7f09048e;
    /**
     * The viewpager_txt_ suffixes sort as text: _1 is 0x490, _11 is 0x491, _2 is 0x492, _22 is
     * 0x493, _3 is 0x494 and _33 is 0x495. Each doubled suffix sits directly above its single one.
     */
    public static final int viewpager_txt_1 = 0x7f090490;
    public static final int viewpager_txt_11 = 0x7f090491;
    public static final int viewpager_txt_2 = 0x7f090492;
    public static final int viewpager_txt_22 = 0x7f090493;
    public static final int viewpager_txt_3 = 0x7f090494;
    public static final int viewpager_txt_33 = 0x7f090495;
    public static final int visible = 0x7f09049c;
    public static final int washing_bind_search = 0x7f0904a9;
    public static final int washing_chose_query = 0x7f0904aa;
    public static final int washing_chose_scan = 0x7f0904ab;
    public static final int washing_chose_search = 0x7f0904ac;
    public static final int washing_decive_adresss = 0x7f0904ad;
    public static final int washing_model_chose = 0x7f0904ae;
    public static final int washing_order_item = 0x7f0904af;

    public static final int washing_order_item2 = 0x7f0904b0;
    public static final int washing_query_listview = 0x7f0904b1;
    public static final int washing_state_icon = 0x7f0904b2;
    public static final int washing_state_txt = 0x7f0904b3;
    public static final int washing_time = 0x7f0904b4;
    public static final int washing_top_line = 0x7f0904b5;
    public static final int washing_yuyue_address = 0x7f0904b6;
    public static final int washing_yuyue_address2 = 0x7f0904b7;
    public static final int washing_yuyue_btn = 0x7f0904b8;

    public static final int water_btn = 0x7f0904b9;
    /**
     * webView at 0x4bb and webview at 0x4bd differ only by letter case but are separate constants
     * two apart. webview_html at 0x4be sorts after webview as a longer name with that prefix.
     */
    public static final int webView = 0x7f0904bb;
    public static final int webview = 0x7f0904bd;
    public static final int webview_html = 0x7f0904be;
    public static final int weixin_radio = 0x7f0904bf;
    public static final int withText = 0x7f0904c0;
    public static final int withhold_amount_txt = 0x7f0904c1;
    public static final int woman_Button = 0x7f0904c3;
    public static final int wrap_content = 0x7f0904c4;
    /**
     * xiyi_package_1 to xiyi_package_4 are 0x4c5 to 0x4c8, so xiyi_package_N equals 0x7f0904c4 +
     * N. For N = 1 that is 0x4c5.
     */
    public static final int xiyi_package_1 = 0x7f0904c5;
    public static final int xiyi_package_2 = 0x7f0904c6;
    public static final int xiyi_package_3 = 0x7f0904c7;
    public static final int xiyi_package_4 = 0x7f0904c8;
    public static final int xizao_finish = 0x7f0904c9;
    /**
     * yuan2_txt at 0x4ca comes before yuan_txt at 0x4cb because '2' (0x32) sorts below '_' (0x5f).
     */
    public static final int yuan2_txt = 0x7f0904ca;
    public static final int yuan_txt = 0x7f0904cb;
    public static final int yue_txt = 0x7f0904cc;
    public static final int yukou_txt = 0x7f0904cd;

    /**
     * zhifubao_radio holds the largest value, 0x7f0904cf, which is 2131296256 + 1231 = 2131297487
     * in decimal. Every constant therefore lies between 2131296261 and 2131297487, a span of 1226.
     */
    public static final int zhifubao_radio = 0x7f0904cf;

    /**
     * The private no-argument constructor replaces the default public one, so code outside this
     * class cannot write new ViewIds(). Together with the final modifier, the static constants are
     * the class's whole usable surface.
     */
    private ViewIds() {}
}
