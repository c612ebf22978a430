/*
 * Holds int identifiers for image resources as compile-time constants, one field per image name.
 * Nothing here computes anything: a caller reads a field and passes the number on wherever an
 * image id is expected. Because every field is a static final int set from a literal, the compiler
 * copies its value into each class that reads it, so a changed number only takes effect once those
 * readers are recompiled as well. Most values climb by one in the order the names sort as text,
 * starting at 2131558400, and every value in the class differs from all the others.
 */
package app.drawable;

/** Image resource */
public final class ImageRes {
    /**
     * Private and empty so no instance can be made; together with the final class modifier it
     * leaves the static fields as the only way to use this type.
     */
    private ImageRes() {}

    /**
     * First value of the decimal run; add_imagepicker follows at 2131558401, and so on down the
     * file. A new field needs a number not already held by any other field here.
     */
    public static final int account_permonney = 2131558400;
    public static final int add_imagepicker = 2131558401;//加号
    /**
     * Numbered families below ten members take consecutive values, so air_1 + 3 equals air_4
     * (2131558402 + 3 = 2131558405); the same holds for air_anm_1 to air_anm_4 and air_card_1 to
     * air_card_4.
     */
    public static final int air_1 = 2131558402;
    public static final int air_2 = 2131558403;
    public static final int air_3 = 2131558404;
    public static final int air_4 = 2131558405;
    public static final int air_anm_1 = 2131558406;
    public static final int air_anm_2 = 2131558407;
    public static final int air_anm_3 = 2131558408;
    public static final int air_anm_4 = 2131558409;
    public static final int air_card_1 = 2131558410;
    public static final int air_card_2 = 2131558411;
    public static final int air_card_3 = 2131558412;
    public static final int air_card_4 = 2131558413;
    
    public static final int air_hint_cancel = 2131558414;
    public static final int air_search = 2131558415;
    public static final int air_unconnected = 2131558416;
    /**
     * Normal and select variants sit next to each other, so all_bill_select is all_bill_normal + 1
     * (2131558417 + 1 = 2131558418).
     */
    public static final int all_bill_normal = 2131558417;
    public static final int all_bill_select = 2131558418;
    public static final int already_order_devcie = 2131558419;
    /**
     * anmin_project is 2131558420 and the next field is 2131558422; no field in this class holds
     * 2131558421, so arithmetic stepping across this pair skips a number.
     */
    public static final int anmin_project = 2131558420;
    public static final int appoint_washing_deafult = 2131558422;
    public static final int appoint_washing_using = 2131558423;
    public static final int appoint_water_deafult = 2131558424;
    public static final int appoint_water_using = 2131558425;
    public static final int back = 2131558426;
    public static final int bath_order_back = 2131558427;
    public static final int bath_order_hint_bg = 2131558428;
    public static final int bath_order_status_bg = 2131558429;
    public static final int bath_order_time_icon = 2131558430;
    public static final int bath_order_water_icon = 2131558431;
    public static final int bath_scan = 2131558432;
    public static final int bath_search = 2131558433;
    /**
     * The pressed variant is the base value plus one: 2131558434 + 1 = 2131558435.
     */
    public static final int bg_verify = 2131558434;
    public static final int bg_verify_press = 2131558435;
    public static final int bill_consume = 2131558436;//消费账单
    public static final int bill_mc = 2131558437;
    public static final int bill_recharge = 2131558438;//充值账单
    public static final int bind_bg = 2131558439;
    public static final int bind_device = 2131558440;
    /**
     * Frame numbers sort as text, not as numbers: bind_loading_1 is 2131558441 but bind_loading_10
     * comes next at 2131558442 and bind_loading_2 only at 2131558443, so bind_loading_1 + 1 gives
     * the tenth frame, not the second. Frames played in sequence need to be picked by name rather
     * than by offset.
     */
    public static final int bind_loading_1 = 2131558441;
    public static final int bind_loading_10 = 2131558442;
    public static final int bind_loading_2 = 2131558443;
    public static final int bind_loading_3 = 2131558444;
    public static final int bind_loading_4 = 2131558445;
    public static final int bind_loading_5 = 2131558446;
    public static final int bind_loading_6 = 2131558447;
    public static final int bind_loading_7 = 2131558448;
    public static final int bind_loading_8 = 2131558449;
    public static final int bind_loading_9 = 2131558450;
    public static final int bluetooth_bind = 2131558451;
    public static final int bluetooth_device_register = 2131558452;
    public static final int bluetooth_disconnect = 2131558453;
    public static final int bluetooth_icon = 2131558454;
    /**
     * bratheing1 to bratheing4 form a four-member run, so bratheing1 + 3 equals bratheing4
     * (2131558455 + 3 = 2131558458).
     */
    public static final int bratheing1 = 2131558455;
    public static final int bratheing2 = 2131558456;
    public static final int bratheing3 = 2131558457;
    public static final int bratheing4 = 2131558458;
    public static final int btn_wheelview_ok_normal = 2131558459;
    public static final int buka_gaoliang = 2131558460;
    public static final int buka_hui = 2131558461;
    public static final int caiwu = 2131558462;
    public static final int card_bg = 2131558463; 
    public static final int card_bg_none = 2131558464;
    public static final int card_deafule_2 = 2131558465;
    public static final int card_deafult = 2131558466;
    public static final int card_deafult_1 = 2131558467;
    public static final int card_deafult_5 = 2131558468;
    public static final int card_decive_deafult1 = 2131558469;
    public static final int card_gaolliang = 2131558470;
    public static final int card_hui = 2131558471;
    public static final int card_new_bg = 2131558472;
    public static final int card_package_chosed = 2131558473;
    public static final int card_washing_deafult1 = 2131558474;
    public static final int chenjing_bg = 2131558475;
    public static final int chongdian = 2131558476;
    public static final int chose_scan_drink = 2131558477;
    public static final int chose_search_drink = 2131558478;
    public static final int chuifengji = 2131558479;
    public static final int code_setting_bg = 2131558480; 
    /**
     * Off and on states differ by one: code_setting_tg_off is 2131558481 and code_setting_tg_on is
     * 2131558482.
     */
    public static final int code_setting_tg_off = 2131558481;
    public static final int code_setting_tg_on = 2131558482;
    public static final int connect_logo = 2131558483;
    /**
     * consume_bill_select is consume_bill_normal + 1, matching the all_bill and recharge_bill
     * pairs.
     */
    public static final int consume_bill_normal = 2131558484;
    public static final int consume_bill_select = 2131558485;
    public static final int create_activity_edit_bg = 2131558486;
    public static final int deafult_home_bg = 2131558487; 
    public static final int deafult_home_rechange = 2131558488;
    public static final int deafult_home_scan = 2131558489;
    public static final int decive_error = 2131558490;
    public static final int delete = 2131558491;
    public static final int device_register = 2131558492;
    public static final int device_setting = 2131558493;
    public static final int dryer_connected = 2131558494;
    public static final int dryer_unconnected = 2131558495;
    /**
     * Same text ordering as the bind_loading frames: ele_1 is 2131558496, ele_10 to ele_13 take
     * 2131558497 to 2131558500, and ele_2 follows only at 2131558501, so in value order the series
     * runs 1, 10, 11, 12, 13, 2, 3 and on to 9.
     */
    public static final int ele_1 = 2131558496;
    public static final int ele_10 = 2131558497;
    public static final int ele_11 = 2131558498;
    public static final int ele_12 = 2131558499;
    public static final int ele_13 = 2131558500;
    public static final int ele_2 = 2131558501;
    public static final int ele_3 = 2131558502;
    public static final int ele_4 = 2131558503;
    public static final int ele_5 = 2131558504;
    public static final int ele_6 = 2131558505;
    public static final int ele_7 = 2131558506;
    public static final int ele_8 = 2131558507;
    public static final int ele_9 = 2131558508;
    public static final int finish = 2131558509;
    public static final int flash_off = 2131558510;
    public static final int flash_on = 2131558511;
    public static final int forget_code_off =  0x7f0c0070;
    public static final int forget_code_on = 0x7f0c0071;
    /**
     * The decimal run resumes here at 2131558514; 2131558512 and 2131558513, the numbers that
     * would follow flash_on at 2131558511, are held by no field in this class.
     */
    public static final int fresh = 2131558514;
    public static final int genggai_hui = 2131558515;
    public static final int genggai_liang = 2131558516;
    public static final int go_home = 2131558517;
    public static final int guashi_gaoliang = 2131558518;
    public static final int guashi_hui = 2131558519;
    public static final int i_arrow_list_pre = 2131558520;
    public static final int i_is_upgrading_icon = 2131558521;
    public static final int ic_arrow_hover = 2131558522;
    public static final int ic_function_item_fahuoguangli = 2131558523;
    /**
     * The round variant follows the plain one by one: 2131558524 and 2131558525.
     */
    public static final int ic_launcher = 2131558524;
    public static final int ic_launcher_round = 2131558525;
    public static final int ic_pictures_failure = 2131558526;
    public static final int icon_defult = 2131558527; 
    public static final int jiebang_hui = 2131558528;
    public static final int jiebang_liang = 2131558529;
    public static final int jpush_notification_icon = 2131558530; 
    public static final int juhe = 2131558531;
    public static final int kl_guide = 2131558532;
    public static final int kl_huanyi = 2131558533;
    public static final int kl_logo = 2131558534;
    public static final int loading_bg = 2131558535;
    /**
     * This family starts at 0, yet loading_dialog_10 and loading_dialog_11 sort right after
     * loading_dialog_1, so loading_dialog_2 is 2131558540, which equals loading_dialog_0 + 4
     * rather than loading_dialog_0 + 2.
     */
    public static final int loading_dialog_0 = 2131558536;
    public static final int loading_dialog_1 = 2131558537;
    public static final int loading_dialog_10 = 2131558538;
    public static final int loading_dialog_11 = 2131558539;
    public static final int loading_dialog_2 = 2131558540;
    public static final int loading_dialog_3 = 2131558541;
    public static final int loading_dialog_4 = 2131558542;
    public static final int loading_dialog_5 = 2131558543;
    public static final int loading_dialog_6 = 2131558544;
    public static final int loading_dialog_7 = 2131558545;
    public static final int loading_dialog_8 = 2131558546;
    public static final int loading_dialog_9 = 2131558547;
    public static final int loading_large = 2131558548;
    public static final int logo = 2131558549;
    public static final int message_point = 2131558550; 
    /**
     * Four consecutive values from 2131558551 to 2131558554, in the text order big, clear, quick,
     * standard.
     */
    public static final int model_big = 2131558551;
    public static final int model_clear = 2131558552;
    public static final int model_quick = 2131558553;
    public static final int model_standard = 2131558554;
    /**
     * modify_code_on is modify_code_off + 1 (2131558555 + 1 = 2131558556), the same off-then-on
     * pattern as the code setting pair.
     */
    public static final int modify_code_off = 2131558555;
    public static final int modify_code_on = 2131558556;
    public static final int msg_big_deafult = 2131558557;
    public static final int msg_deafult = 2131558558; 
    public static final int my_about = 2131558559;
    public static final int my_account = 2131558560;
    public static final int my_admin = 2131558561; 
    public static final int my_bill = 2131558562; 
    public static final int my_icon = 2131558563;
    public static final int my_idcard = 2131558564; 
    public static final int my_item_add = 2131558565; 
    public static final int my_item_minus = 2131558566; 
    public static final int my_item_next = 2131558567;
    public static final int my_name = 2131558568;
    public static final int my_operation = 2131558569;
    public static final int my_permonney = 2131558570;
    public static final int my_quzhi = 2131558571;
    public static final int my_rent = 2131558572;
    public static final int my_repair = 2131558573;
    public static final int my_room_number = 2131558574;
    public static final int my_school = 2131558575;
    public static final int my_sex = 2131558576;
    public static final int my_suggestion = 2131558577; 
    public static final int my_timecount = 2131558578;
    public static final int my_version = 2131558579;
    public static final int my_wallet = 2131558580; 
    public static final int new_message = 2131558581;
    public static final int one_bg = 2131558582; 
    public static final int one_new = 2131558583; 
    public static final int one_new_uijian = 2131558584;
    public static final int one_others = 2131558585;
    public static final int one_rechage = 2131558586;
    public static final int order_code_bg = 2131558587;
    public static final int other_connected = 2131558588;
    public static final int pass_set_txt = 2131558589;
    public static final int pay_chose = 2131558590;
    /**
     * pop_title_2 to pop_title_5 run from 2131558591 to 2131558594, and pop_title_image_1 sorts
     * after them at 2131558595; no field named pop_title_1 appears in this class.
     */
    public static final int pop_title_2 = 2131558591;
    public static final int pop_title_3 = 2131558592;
    public static final int pop_title_4 = 2131558593;
    public static final int pop_title_5 = 2131558594;
    public static final int pop_title_image_1 = 2131558595;
    public static final int pull_down = 2131558596;
    public static final int pull_up = 2131558597;
    public static final int radiobutton_select = 2131558598; 
    public static final int radiobuttonnormal = 2131558599; 
    public static final int rechage = 2131558600; 
    public static final int recharge = 2131558601;
    /**
     * recharge_bill_select is recharge_bill_normal + 1 (2131558602 + 1 = 2131558603).
     */
    public static final int recharge_bill_normal = 2131558602;
    public static final int recharge_bill_select = 2131558603;
    public static final int reng_pass = 2131558604;
    public static final int rent_cancle = 2131558605;
    /**
     * Four steps with single-digit suffixes, so rent_progress_1 + (n - 1) gives step n for n from
     * 1 to 4; for example step 3 is 2131558606 + 2 = 2131558608.
     */
    public static final int rent_progress_1 = 2131558606;
    public static final int rent_progress_2 = 2131558607;
    public static final int rent_progress_3 = 2131558608;
    public static final int rent_progress_4 = 2131558609;
    public static final int rent_recording = 2131558610;
    public static final int rent_shenhe = 2131558611;
    public static final int rent_waiting = 2131558612;
    public static final int return_error = 2131558613;
    public static final int return_ok = 2131558614;
    public static final int saoyisao = 2131558615;
    public static final int scan = 2131558616;
    public static final int scan_device = 2131558617;
    public static final int search_bg = 2131558618;
    public static final int setting_number_bath_select = 2131558619;
    public static final int splash = 2131558620;
    public static final int start_brathe_noconnect = 2131558621;
    public static final int start_brathe_normal = 2131558622;
    public static final int start_brathe_select = 2131558623;
    public static final int start_water_noconnect = 2131558624;
    public static final int start_water_normal = 2131558625;
    public static final int start_water_select = 2131558626;
    /**
     * switch1 to switch3 are consecutive, 2131558627 to 2131558629.
     */
    public static final int switch1 = 2131558627;
    public static final int switch2 = 2131558628;
    public static final int switch3 = 2131558629;
    /**
     * In each tab pair the selected value is the normal value plus one, but tab_sel sits between
     * the my and wallet pairs, so tab_wallet_normal is tab_my_selected + 2, not + 1.
     */
    public static final int tab_home_normal = 2131558630;
    public static final int tab_home_selected = 2131558631;
    public static final int tab_my_normal = 2131558632;
    public static final int tab_my_selected = 2131558633;
    public static final int tab_sel = 2131558634;
    public static final int tab_wallet_normal = 2131558635;
    public static final int tab_wallet_selected = 2131558636;
    public static final int taskdetail_menubar_ico_report_hover = 2131558637;
    public static final int un_set_code = 2131558638;
    public static final int usage_code = 2131558639;
    public static final int warnning_bg = 2131558640;
    /**
     * Text ordering again: washing1 is 2131558641, washing10 to washing14 take 2131558642 to
     * 2131558646, and washing2 comes only at 2131558647, which is washing1 + 6.
     */
    public static final int washing1 = 2131558641;
    public static final int washing10 = 2131558642;
    public static final int washing11 = 2131558643;
    public static final int washing12 = 2131558644;
    public static final int washing13 = 2131558645;
    public static final int washing14 = 2131558646;
    public static final int washing2 = 2131558647;
    public static final int washing3 = 2131558648;
    public static final int washing4 = 2131558649;
    public static final int washing5 = 2131558650;
    public static final int washing6 = 2131558651;
    public static final int washing7 = 2131558652;
    public static final int washing8 = 2131558653;
    public static final int washing9 = 2131558654;
    public static final int washing_decive_doing = 2131558655; //状态图标（运行中）
    public static final int washing_decive_null = 2131558656;  //状态图标（空闲中）
    public static final int washing_decive_yuyue = 2131558657; //状态图标（已预约）
    public static final int washing_order_bg = 2131558658;
    public static final int washing_query = 2131558659;
    public static final int washing_sacn = 2131558660;
    public static final int washing_search = 2131558661;
    public static final int washing_unconnect = 2131558662;
    /**
     * Declared out of value order: water_jingfen_ing is 2131558664 yet appears above water_jingfen
     * at 2131558663, because values follow the sorted names while the lines here do not.
     */
    public static final int water_jingfen_ing = 2131558664;
    public static final int water_jingfen = 2131558663;
    /**
     * watering1 to watering4 are consecutive, 2131558665 to 2131558668, so watering1 + 3 equals
     * watering4.
     */
    public static final int watering1 = 2131558665;
    public static final int watering2 = 2131558666;
    public static final int watering3 = 2131558667;
    public static final int watering4 = 2131558668;
    public static final int wb_wlog_blow_bg_night = 2131558669;
    public static final int weixin = 2131558670;
    public static final int wx_scan_line = 2131558671;
    public static final int xiyi = 2131558672;
    public static final int xizao = 2131558673;
    public static final int xuexiao = 2131558674;
    public static final int yichang = 2131558675;
    public static final int yinshui = 2131558676; //饮水机
    public static final int yukou = 2131558677;
    public static final int zaotang = 2131558678;
    public static final int zfb_grid_scan_line = 2131558679;
    /**
     * The highest value in the class; 2131558681 is the next number past the end of the decimal
     * run.
     */
    public static final int zhifubao = 2131558680; 
}
