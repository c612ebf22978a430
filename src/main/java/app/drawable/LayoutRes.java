/*
 * Copies layout resource ids from the generated R into constants, so other code can reach them
 * through this class. The Android build assigns each value, so the ids can differ between builds;
 * use them only at run time and do not store them.
 */
package app.drawable;

/** The utility module's layouts, as the generated R gives them. */
public final class LayoutRes {
    /**
     * Private constructor, because the class only holds constants.
     */
    private LayoutRes() {}

    /**
     * Each field name repeats its resource name exactly, odd spellings such as sucess and brathe
     * included, because it must match the R field it reads. Renaming a layout file therefore
     * requires renaming its field here.
     */
    public static final int activity_air_using = R.layout.activity_air_using;
    public static final int activity_bath_chose = R.layout.activity_bath_chose;
    public static final int activity_capture = R.layout.activity_capture;
    public static final int activity_card_bind_loading = R.layout.activity_card_bind_loading;
    public static final int activity_card_bind_pass = R.layout.activity_card_bind_pass;
    public static final int activity_card_bind_sucess = R.layout.activity_card_bind_sucess;
    public static final int activity_code_modify = R.layout.activity_code_modify;
    public static final int activity_code_setting = R.layout.activity_code_setting;
    public static final int activity_code_setting_sucess = R.layout.activity_code_setting_sucess;
    public static final int activity_deposit_recording = R.layout.activity_deposit_recording;
    public static final int activity_drink_chose = R.layout.activity_drink_chose;
    public static final int activity_dryer = R.layout.activity_dryer;
    public static final int activity_ele_consume = R.layout.activity_ele_consume;
    public static final int activity_ele_using = R.layout.activity_ele_using;
    public static final int activity_electricity = R.layout.activity_electricity;
    public static final int activity_electricity_model = R.layout.activity_electricity_model;
    public static final int activity_h5 = R.layout.activity_h5;
    public static final int activity_my_bill_info = R.layout.activity_my_bill_info;
    public static final int activity_mywallet = R.layout.activity_mywallet;
    public static final int activity_other = R.layout.activity_other;
    public static final int activity_search_device = R.layout.activity_search_device;
    /**
     * Every field is a static final int read once when the class loads; adding a layout here needs
     * only a new line in the same form.
     */
    public static final int fragment_bill = R.layout.fragment_bill;
    public static final int fragment_one = R.layout.fragment_one;
    public static final int fragment_register = R.layout.fragment_register;
    /**
     * The rest follow the same rule: the name is the layout file's name without extension.
     */
    public static final int item_appointment_layout = R.layout.item_appointment_layout;
    public static final int item_bill = R.layout.item_bill;
    public static final int item_ele_model = R.layout.item_ele_model;
    public static final int item_pay_chose = R.layout.item_pay_chose;
    public static final int item_washing_model = R.layout.item_washing_model;
    public static final int main_tab_layout = R.layout.main_tab_layout;
    public static final int package_item = R.layout.package_item;
    public static final int pop_listview_item = R.layout.pop_listview_item;
    public static final int recharge_account_layout = R.layout.recharge_account_layout;
    public static final int scan_admin_device_item = R.layout.scan_admin_device_item;
    public static final int scan_brathe_device_item = R.layout.scan_brathe_device_item;
    public static final int scan_water_device_item = R.layout.scan_water_device_item;
    public static final int spiner_item = R.layout.spiner_item;
    public static final int tab_item_view = R.layout.tab_item_view;
}
