/*
 * Holds named integer constants that the class comment describes as string ids, one public static
 * final int per name, with nothing else but a private constructor. Because each initializer is an
 * int literal, each field is a compile-time constant: the Java compiler copies the number into any
 * class that reads it, so changing a value here does not reach already compiled callers until they
 * are rebuilt. The values rise with the character order of the field names, as in tips at
 * 2131755640 followed by tips_bluetooth_bind at 2131755641, though the declaration order departs
 * from that in a few places.
 */
package app.drawable;

/**
 * 字符串id集合类
 *
 */
public final class StringResIds {

	/**
	 * The private constructor, together with the final modifier on the class, blocks both
	 * instantiation from outside and subclassing, so the constants are reached only statically, as
	 * in StringResIds.login.
	 */
	private StringResIds() {
		// Explicitly calls the Object constructor; the compiler would insert the same call if this
		// line were absent, so it changes nothing.
		super();
	}

	/**
	 * The lowest value in the list. It comes first because its name starts with an uppercase
	 * letter, and in character order 'I' (code 73) sorts before any lowercase letter, such as the
	 * 'a' (code 97) that begins the abc_ names below.
	 */
	public static final int	IDcard	=	2131755008;

	/**
	 * The abc_ entries take consecutive values from 2131755009 through 2131755035 with no gaps, so
	 * within this run each value is the previous one plus one.
	 */
	public static final int	abc_action_bar_home_description	=	2131755009;

	public static final int	abc_action_bar_up_description	=	2131755010;

	public static final int	abc_action_menu_overflow_description	=	2131755011;

	public static final int	abc_action_mode_done	=	2131755012;

	public static final int	abc_activity_chooser_view_see_all	=	2131755013;

	public static final int	abc_activitychooserview_choose_application	=	2131755014;

	public static final int	abc_capital_off	=	2131755015;

	public static final int	abc_capital_on	=	2131755016;

	public static final int	abc_menu_alt_shortcut_label	=	2131755017;

	public static final int	abc_menu_ctrl_shortcut_label	=	2131755018;

	public static final int	abc_menu_delete_shortcut_label	=	2131755019;

	public static final int	abc_menu_enter_shortcut_label	=	2131755020;

	public static final int	abc_menu_function_shortcut_label	=	2131755021;

	public static final int	abc_menu_meta_shortcut_label	=	2131755022;

	public static final int	abc_menu_shift_shortcut_label	=	2131755023;

	public static final int	abc_menu_space_shortcut_label	=	2131755024;

	public static final int	abc_menu_sym_shortcut_label	=	2131755025;

	public static final int	abc_prepend_shortcut_label	=	2131755026;

	public static final int	abc_search_hint	=	2131755027;

	public static final int	abc_searchview_description_clear	=	2131755028;

	public static final int	abc_searchview_description_query	=	2131755029;

	public static final int	abc_searchview_description_search	=	2131755030;

	public static final int	abc_searchview_description_submit	=	2131755031;

	public static final int	abc_searchview_description_voice	=	2131755032;

	public static final int	abc_shareactionprovider_share_with	=	2131755033;

	/**
	 * The declaration wraps onto the next line only for length; 2131755034 is still a single int
	 * literal and sits one above abc_shareactionprovider_share_with at 2131755033.
	 */
	public static final int	abc_shareactionprovider_share_with_application	=
		2131755034;

	public static final int	abc_toolbar_collapse_description	=	2131755035;

	public static final int	about	=	2131755036;

	public static final int	account_balance	=	2131755037;

	/**
	 * Values are not contiguous here: account_balance holds 2131755037 and this holds 2131755039,
	 * so 2131755038 belongs to no field in this class, and code must not compute one constant from
	 * its neighbour by adding one.
	 */
	public static final int	account_give	=	2131755039;

	public static final int	account_give_tips	=	2131755040;

	public static final int	account_num	=	2131755043;

	public static final int	add	=	2131755044;

	public static final int	admin_center	=	2131755045;

	/**
	 * A wider gap: admin_center is 2131755045 and all_bill is 2131755054, leaving the eight
	 * numbers 2131755046 through 2131755053 without a field.
	 */
	public static final int	all_bill	=	2131755054;

	public static final int	app_name	=	2131755056;

	public static final int	appbar_scrolling_view_behavior	=	2131755057;

	public static final int	asterisk	=	2131755063;

	public static final int	back	=	2131755068;

	public static final int	bath_order_info_notice	=	2131755079;

	public static final int	bind	=	2131755081;

	public static final int	bind_fail	=	2131755082;

	public static final int	bind_tips	=	2131755083;

	public static final int	bind_tips2	=	2131755084;

	public static final int	binding	=	2131755085;

	public static final int	bluetooth_bind	=	2131755090;

	public static final int	bluetooth_callback_fail	=	2131755091;

	public static final int	bluetooth_callback_success	=	2131755092;

	public static final int	bluetooth_search	=	2131755096;

	public static final int	bluetooth_search1	=	2131755097;

	public static final int	bluetooth_state_disconnect	=	2131755098;

	public static final int	bottom_sheet_behavior	=	2131755099;

	public static final int	breakdown_description_colon	=	2131755100;

	public static final int	breakdown_phenomenon	=	2131755101;

	public static final int	caiji_tips	=	2131755102;

	/**
	 * cancel at 2131755106 follows caiji_tips at 2131755102, skipping three values, 2131755103 to
	 * 2131755105.
	 */
	public static final int	cancel	=	2131755106;

	public static final int	card_bind	=	2131755108;

	public static final int	card_deposit_pull1	=	2131755109;

	public static final int	card_deposit_pull2	=	2131755110;

	public static final int	card_despoit_txt1	=	2131755111;

	public static final int	card_despoit_txt2	=	2131755112;

	public static final int	card_hint1	=	2131755113;

	public static final int	card_hint2	=	2131755114;

	public static final int	card_hint3	=	2131755115;

	public static final int	card_hint4	=	2131755116;

	public static final int	case_balance	=	2131755123;

	public static final int	change_bind_card	=	2131755125;

	public static final int	character_counter_content_description	=	2131755128;

	/**
	 * character_counter_pattern is 2131755130 while character_counter_content_description above is
	 * 2131755128, so even names that share a long prefix are not always adjacent numbers.
	 */
	public static final int	character_counter_pattern	=	2131755130;

	public static final int	charge	=	2131755131;

	public static final int	check_code_sended	=	2131755132;

	/**
	 * check_code_sended (2131755132) precedes checkcode_error (2131755135) because the underscore,
	 * code 95, sorts before 'c', code 99, at the first character where the two names differ.
	 */
	public static final int	checkcode_error	=	2131755135;

	public static final int	close	=	2131755146;

	public static final int	code_setting	=	2131755151;

	public static final int	commint	=	2131755152;

	public static final int	confirmation_code	=	2131755158;

	public static final int	confirmation_new_code	=	2131755159;

	public static final int	connect_fail	=	2131755160;

	public static final int	connect_fail2	=	2131755161;

	public static final int	connected_device	=	2131755162;

	public static final int	connecting_device	=	2131755163;

	public static final int	consume_amount	=	2131755164;

	public static final int	consume_bill	=	2131755165;

	public static final int	consume_detail	=	2131755167;

	public static final int	consume_menu	=	2131755169;

	public static final int	consume_num	=	2131755171;

	public static final int	copyright	=	2131755177;

	public static final int	device	=	2131755195;

	public static final int	device_category	=	2131755196;

	public static final int	device_exception	=	2131755197;

	public static final int	device_list	=	2131755198;

	public static final int	device_name	=	2131755199;

	public static final int	device_name1	=	2131755200;

	public static final int	device_regeister_fail	=	2131755201;

	public static final int	device_regeister_fail2	=	2131755202;

	public static final int	device_regeister_success	=	2131755203;

	public static final int	device_regeister_success2	=	2131755204;

	public static final int	device_register	=	2131755205;

	public static final int	disclaimer	=	2131755208;

	public static final int	enter_your_login_password	=	2131755219;

	public static final int	error_device_prj	=	2131755221;

	public static final int	error_device_prj2	=	2131755222;

	public static final int	error_device_type1	=	2131755223;

	public static final int	error_device_type2	=	2131755224;

	public static final int	error_device_type3	=	2131755225;

	public static final int	error_downrate1	=	2131755226;

	public static final int	error_downrate2	=	2131755227;

	public static final int	error_downrate3	=	2131755228;

	public static final int	error_qr	=	2131755230;

	public static final int	exception_detail	=	2131755233;

	public static final int	fab_transformation_scrim_behavior	=	2131755237;

	public static final int	fab_transformation_sheet_behavior	=	2131755238;

	public static final int	financial_management	=	2131755241;

	public static final int	finish_time	=	2131755247;

	public static final int	forget_usage_code	=	2131755249;

	public static final int	get_data_fail	=	2131755255;

	public static final int	get_data_fail2	=	2131755256;

	public static final int	has_link_device	=	2131755262;

	public static final int	hide_bottom_view_on_scroll_behavior	=	2131755263;

	public static final int	hint_IDcard	=	2131755264;

	public static final int	hint_check_code	=	2131755265;

	public static final int	hint_login	=	2131755266;

	public static final int	hint_name	=	2131755267;

	public static final int	hint_sex	=	2131755268;

	public static final int	i_known	=	2131755270;

	public static final int	input_tips1	=	2131755286;

	public static final int	insert_recharge_account	=	2131755288;

	public static final int	insert_recharge_tip	=	2131755289;

	public static final int	insert_recharge_tip2	=	2131755290;

	public static final int	interrupt_tips	=	2131755291;

	public static final int	interrupt_tips2	=	2131755292;

	public static final int	interrupt_tips3	=	2131755293;

	public static final int	kaishui	=	2131755297;

	public static final int	lijitiyan	=	2131755299;

	public static final int	link	=	2131755300;

	public static final int	loading	=	2131755301;

	public static final int	login	=	2131755304;

	public static final int	login_shixiao	=	2131755307;

	public static final int	logout	=	2131755309;

	public static final int	look_device	=	2131755310;

	public static final int	mac	=	2131755312;

	public static final int	message_center	=	2131755316;

	public static final int	modify_and_save	=	2131755318;

	public static final int	modify_usage_code	=	2131755323;

	public static final int	modify_usage_code_tips	=	2131755324;

	public static final int	modify_usage_code_tips2	=	2131755325;

	public static final int	mtrl_chip_close_icon_content_description	=	2131755329;

	/**
	 * my at 2131755363 follows mtrl_chip_close_icon_content_description at 2131755329, a jump of
	 * 34 that leaves the 33 values 2131755330 through 2131755362 without a field here.
	 */
	public static final int	my	=	2131755363;

	public static final int	my_about	=	2131755364;

	public static final int	my_account	=	2131755365;

	public static final int	my_admin	=	2131755366;

	public static final int	my_bill	=	2131755368;

	public static final int	my_center	=	2131755369;

	public static final int	my_info	=	2131755370;

	public static final int	my_operation	=	2131755371;

	public static final int	my_project	=	2131755372;

	public static final int	my_question	=	2131755373;

	public static final int	my_quzhi	=	2131755374;

	public static final int	my_repair	=	2131755375;

	public static final int	my_room_number	=	2131755376;

	public static final int	my_school	=	2131755377;

	public static final int	my_suggestion	=	2131755378;

	public static final int	my_version	=	2131755379;

	public static final int	my_wallet	=	2131755380;

	public static final int	name	=	2131755381;

	public static final int	new_device	=	2131755382;

	public static final int	new_usage_code	=	2131755384;

	public static final int	no_bind	=	2131755386;

	public static final int	no_bind_accout	=	2131755387;

	public static final int	no_connect	=	2131755388;

	/**
	 * The no_connect_tips entries are numbered by the text of their names, not by the numeral:
	 * tips1 is 2131755389, tips10 to tips13 take 2131755390 to 2131755393, and tips2 only comes at
	 * 2131755394, so deriving the id for tipsN as 2131755388 plus N fails for N above 1.
	 */
	public static final int	no_connect_tips1	=	2131755389;

	public static final int	no_connect_tips10	=	2131755390;

	public static final int	no_connect_tips11	=	2131755391;

	public static final int	no_connect_tips12	=	2131755392;

	public static final int	no_connect_tips13	=	2131755393;

	/**
	 * Continues the text ordering above: "tips10" sorts before "tips2" because '1' (code 49)
	 * precedes '2' (code 50), so tips2 through tips9 fill 2131755394 to 2131755401 after all the
	 * two-digit suffixes.
	 */
	public static final int	no_connect_tips2	=	2131755394;

	public static final int	no_connect_tips3	=	2131755395;

	public static final int	no_connect_tips4	=	2131755396;

	public static final int	no_connect_tips5	=	2131755397;

	public static final int	no_connect_tips6	=	2131755398;

	public static final int	no_connect_tips7	=	2131755399;

	public static final int	no_connect_tips8	=	2131755400;

	public static final int	no_connect_tips9	=	2131755401;

	public static final int	no_content_bluetooth	=	2131755402;

	public static final int	no_content_bluetooth2	=	2131755403;

	public static final int	no_content_bluetooth3	=	2131755404;

	public static final int	no_data	=	2131755405;

	public static final int	no_interrupt_tips	=	2131755409;

	public static final int	no_interrupt_tips_wishing	=	2131755410;

	public static final int	no_network	=	2131755411;

	public static final int	no_room	=	2131755414;

	public static final int	no_search_device	=	2131755415;

	public static final int	no_select_package	=	2131755416;

	public static final int	no_shuibiao	=	2131755417;

	public static final int	no_shuibiao1	=	2131755418;

	public static final int	ok	=	2131755422;

	public static final int	old_usage_code	=	2131755423;

	public static final int	one_rechage	=	2131755424;

	/**
	 * operation_1 to operation_6 are consecutive, 2131755432 to 2131755437, so here the numeral
	 * does line up with the value: operation_n equals 2131755431 plus n for n from 1 to 6, for
	 * example n = 3 gives 2131755434.
	 */
	public static final int	operation_1	=	2131755432;

	public static final int	operation_2	=	2131755433;

	public static final int	operation_3	=	2131755434;

	public static final int	operation_4	=	2131755435;

	public static final int	operation_5	=	2131755436;

	public static final int	operation_6	=	2131755437;

	public static final int	other	=	2131755440;

	public static final int	other_finish	=	2131755441;

	public static final int	other_finish1	=	2131755442;

	public static final int	other_is_useing_device	=	2131755443;

	public static final int	password_toggle_content_description	=	2131755446;

	public static final int	patch_card	=	2131755447;

	public static final int	path_password_eye	=	2131755448;

	public static final int	path_password_eye_mask_strike_through	=	2131755449;

	public static final int	path_password_eye_mask_visible	=	2131755450;

	public static final int	path_password_strike_through	=	2131755451;

	public static final int	pay_now	=	2131755455;

	public static final int	pay_weixin	=	2131755459;

	public static final int	pay_zhifubao	=	2131755460;

	public static final int	phone_tips1	=	2131755466;

	public static final int	phone_tips2	=	2131755467;

	public static final int	phonenum_not_irregular	=	2131755468;

	public static final int	phonenum_null	=	2131755469;

	public static final int	please_choose	=	2131755474;

	public static final int	please_enter_the_login_password	=	2131755476;

	public static final int	please_retry	=	2131755485;

	public static final int	please_set_usage_code	=	2131755486;

	public static final int	project_category1	=	2131755488;

	public static final int	project_category2	=	2131755489;

	public static final int	project_category3	=	2131755490;

	public static final int	project_name	=	2131755491;

	/**
	 * The three pull_to_refresh labels occupy 2131755492 to 2131755494 in the order pull,
	 * refreshing, release, since 'p' precedes 'r' and "ref" precedes "rel".
	 */
	public static final int	pull_to_refresh_pull_label	=	2131755492;

	public static final int	pull_to_refresh_refreshing_label	=	2131755493;

	public static final int	pull_to_refresh_release_label	=	2131755494;

	public static final int	recharge_bill	=	2131755501;

	public static final int	recharge_count	=	2131755503;

	public static final int	recharge_num	=	2131755506;

	public static final int	recharge_tips	=	2131755509;

	public static final int	recharge_way	=	2131755511;

	public static final int	region	=	2131755512;

	public static final int	register	=	2131755513;

	public static final int	register_device_name_same	=	2131755514;

	public static final int	rent4_hint1	=	2131755515;

	public static final int	rent4_hint2	=	2131755516;

	public static final int	rent_return_hint1	=	2131755517;

	public static final int	repair_empty	=	2131755518;

	public static final int	repair_hint	=	2131755519;

	public static final int	repair_reason1	=	2131755520;

	public static final int	repair_reason2	=	2131755521;

	public static final int	repair_reason3	=	2131755522;

	public static final int	repair_reason_empty	=	2131755523;

	public static final int	repair_room_empty	=	2131755524;

	public static final int	repair_seccess	=	2131755525;

	public static final int	repair_tips	=	2131755526;

	public static final int	replace_device	=	2131755527;

	public static final int	replace_water	=	2131755528;

	public static final int	report_loss	=	2131755531;

	public static final int	retry	=	2131755540;

	public static final int	return_amount	=	2131755541;

	public static final int	return_card_hint1	=	2131755542;

	public static final int	return_card_hint2	=	2131755543;

	public static final int	return_card_result_error_hint1	=	2131755544;

	public static final int	return_card_result_error_hint2	=	2131755545;

	public static final int	return_card_result_ok_hint1	=	2131755546;

	public static final int	return_card_result_ok_hint2	=	2131755547;

	public static final int	room	=	2131755548;

	public static final int	room_number	=	2131755549;

	public static final int	safety_code	=	2131755551;

	public static final int	save	=	2131755552;

	public static final int	save_idcard	=	2131755553;

	public static final int	scan_device_qrcode	=	2131755555;

	public static final int	scan_qrcode	=	2131755557;

	public static final int	search	=	2131755560;

	public static final int	search_device	=	2131755561;

	public static final int	search_menu_title	=	2131755562;

	public static final int	search_number_device	=	2131755563;

	public static final int	search_number_device2	=	2131755564;

	public static final int	search_number_device3	=	2131755565;

	public static final int	search_number_device4	=	2131755566;

	/**
	 * The suffix jumps from 4 to 9 while the value rises by only one, from 2131755566 to
	 * 2131755567; a digit in a name here says nothing about the number it holds.
	 */
	public static final int	search_number_device9	=	2131755567;

	public static final int	searching	=	2131755568;

	public static final int	select_area	=	2131755572;

	public static final int	select_area2	=	2131755573;

	public static final int	select_area_first	=	2131755574;

	public static final int	select_building	=	2131755575;

	public static final int	select_building2	=	2131755576;

	public static final int	select_category_first	=	2131755577;

	public static final int	select_device_category	=	2131755578;

	public static final int	select_device_title	=	2131755579;

	public static final int	select_fj_first	=	2131755580;

	public static final int	select_floor	=	2131755581;

	public static final int	select_floor2	=	2131755582;

	public static final int	select_lc_first	=	2131755584;

	public static final int	select_ld_first	=	2131755585;

	public static final int	select_project_first	=	2131755586;

	public static final int	select_project_name	=	2131755587;

	public static final int	select_right_device_type_first	=	2131755588;

	public static final int	select_room	=	2131755589;

	public static final int	select_room2	=	2131755590;

	public static final int	send_phone_identifying_code	=	2131755591;

	public static final int	server_error	=	2131755592;

	public static final int	service_call	=	2131755593;

	public static final int	set_up_5_digit_new_usage_code	=	2131755598;

	/**
	 * The _again variant sits directly after its shorter name, 2131755598 then 2131755599, because
	 * a name that is a prefix of another sorts first, the same rule that places no_connect_tips1
	 * ahead of no_connect_tips10.
	 */
	public static final int	set_up_5_digit_new_usage_code_again	=	2131755599;

	public static final int	set_up_5_digit_old_usage_code	=	2131755600;

	public static final int	set_up_5_digit_usage_code	=	2131755601;

	public static final int	set_up_5_digit_usage_code_again	=	2131755602;

	public static final int	set_usage_code	=	2131755603;

	public static final int	set_usage_code_tips	=	2131755604;

	public static final int	settings	=	2131755605;

	public static final int	sex	=	2131755606;

	public static final int	shuibiao	=	2131755607;

	public static final int	shuibiao_num	=	2131755608;

	public static final int	start_brathe	=	2131755612;

	public static final int	start_searching	=	2131755613;

	public static final int	start_water	=	2131755614;

	/**
	 * Wrapped for length like the earlier abc_ entry; 2131755615 lies between start_water at
	 * 2131755614 and stop_brathe at 2131755616.
	 */
	public static final int	status_bar_notification_info_overflow	=
		2131755615;

	public static final int	stop_brathe	=	2131755616;

	public static final int	stop_searching	=	2131755617;

	public static final int	stop_tips	=	2131755618;

	public static final int	stop_water	=	2131755619;

	public static final int	suggestion_hint	=	2131755621;

	public static final int	suggestion_seccess	=	2131755622;

	public static final int	suggestion_tips	=	2131755623;

	public static final int	sure	=	2131755624;

	public static final int	sure_device_register	=	2131755625;

	public static final int	tab_admin	=	2131755629;

	public static final int	tab_bill	=	2131755630;

	public static final int	tab_my	=	2131755631;

	public static final int	tab_usewater	=	2131755632;

	public static final int	test_water	=	2131755636;

	public static final int	tips	=	2131755640;

	/**
	 * Declared before tips_bluetooth_bind yet holds the larger value, 2131755642 against
	 * 2131755641; "bind" sorts before "disconnect", and the values follow that order rather than
	 * the order of the lines, so source order cannot be taken as value order.
	 */
	public static final int	tips_bluetooth_disconnect	=	2131755642;

	public static final int	tips_bluetooth_bind	=	2131755641;

	/**
	 * tips_colon at 2131755643 resumes the rising sequence directly after the swapped pair above.
	 */
	public static final int	tips_colon	=	2131755643;

	public static final int	unanble_connect_device	=	2131755653;

	public static final int	unbind_card	=	2131755654;

	public static final int	update	=	2131755660;

	public static final int	usage_code	=	2131755662;

	public static final int	usage_code_tips	=	2131755663;

	public static final int	user_peopleid_error	=	2131755667;

	public static final int	version_number_is_wrong	=	2131755675;

	public static final int	washing_model	=	2131755681;

	public static final int	water_finish	=	2131755683;

	public static final int	water_start	=	2131755684;

	public static final int	water_stop	=	2131755685;

	public static final int	water_test	=	2131755686;

	public static final int	what_is_yukou	=	2131755687;

	public static final int	withhold_amount	=	2131755691;

	public static final int	withhold_consume_amount	=	2131755692;

	public static final int	xiafa_fail	=	2131755693;

	public static final int	xiafa_success	=	2131755694;

	public static final int	xiyi_model_hint1	=	2131755695;

	public static final int	xiyi_model_hint2	=	2131755696;

	public static final int	xiyi_model_hint3	=	2131755697;

	public static final int	xiyi_model_hint4	=	2131755698;

	public static final int	xizao	=	2131755699;

	public static final int	xizao_end	=	2131755700;

	public static final int	xizao_finish	=	2131755701;

	public static final int	xizao_start	=	2131755702;

	public static final int	yanzhengma_error	=	2131755703;

	public static final int	yongshui_detail	=	2131755704;

	public static final int	yongshui_detail2	=	2131755705;

	public static final int	yongshui_finish	=	2131755706;

	/**
	 * yue holds 2131755711 but is declared before yuan (2131755709) and yuan1 (2131755710); by
	 * characters "yua" sorts before "yue", which matches the values, not the declaration order.
	 */
	public static final int	yue	=	2131755711;

	public static final int	yuan	=	2131755709;

	public static final int	yuan1	=	2131755710;

	/**
	 * yuebuzu_tip2 at 2131755712 comes before yuebuzu_tips at 2131755713 because '2' (code 50)
	 * sorts before 's' (code 115), the only character where the two names differ.
	 */
	public static final int	yuebuzu_tip2	=	2131755712;

	public static final int	yuebuzu_tips	=	2131755713;

	public static final int	yukou	=	2131755714;

	public static final int	yukou_tip	=	2131755715;

	public static final int	yukou_tip1	=	2131755716;

	public static final int	yukou_tip2	=	2131755717;

	public static final int	yukou_tip3	=	2131755718;

	public static final int	yukou_tip4	=	2131755719;

	public static final int	zhifubao_pay_failed	=	2131755720;

	public static final int	zhifubao_pay_process	=	2131755721;

	/**
	 * The highest value here, 2131755722; all constants in the class lie between 2131755008 and
	 * this number, well inside int range, and as constant expressions they can serve directly as
	 * case labels in a switch.
	 */
	public static final int	zhifubao_pay_seccess	=	2131755722;

}
