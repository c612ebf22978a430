/*
 * Holds a table of named int constants in a class that cannot be instantiated from outside. Nearly
 * every value is a fixed literal, and the names run in ASCII order with values rising alongside
 * them, so a new entry's position and value can be checked against its neighbours. One entry,
 * statusbarutil_fake_status_bar_view, takes its value from R.id rather than a literal, so it alone
 * follows whatever that field holds.
 */
package app.res.id;

import com.lanmenix.smartandroid_standard.R;

/**
 * Declared final with only a private constructor, so it cannot be subclassed and carries only
 * static values; nothing in it holds mutable state.
 */
public final class Ids {
    /**
     * The empty private constructor stops other classes from creating instances, and the class
     * body never calls it.
     */
    private Ids() {
    }

    /**
     * Each literal is a compile-time constant, so Java copies its value into every class that
     * reads it; after a literal is changed, those readers must be recompiled or they keep the old
     * number. All literals lie between 2131296314 and 2131297476, below the int maximum of
     * 2147483647, so none overflows.
     */
    public static final int action_bar = 2131296314;
    public static final int action_bar_activity_content = 2131296315;
    public static final int action_bar_container = 2131296316;
    public static final int action_bar_root = 2131296317;
    public static final int action_bar_spinner = 2131296318;
    public static final int action_bar_subtitle = 2131296319;
    public static final int action_bar_title = 2131296320;
    public static final int action_container = 2131296321;
    public static final int action_context_bar = 2131296322;
    public static final int action_divider = 2131296323;
    public static final int action_image = 2131296324;
    public static final int action_menu_divider = 2131296325;
    public static final int action_menu_presenter = 2131296326;
    public static final int action_mode_bar = 2131296327;
    public static final int action_mode_bar_stub = 2131296328;
    public static final int action_mode_close_button = 2131296329;
    public static final int action_text = 2131296330;
    public static final int actions = 2131296331;
    public static final int activity_chooser_view_content = 2131296332;
    /**
     * Values are not contiguous: activity_chooser_view_content is 2131296332 and add is
     * 2131296334, so 2131296333 matches no name here, and adding one to an id does not yield the
     * next entry.
     */
    public static final int add = 2131296334;
    public static final int alertTitle = 2131296363;
    public static final int all = 2131296364;
    public static final int always = 2131296365;
    public static final int auto = 2131296372;
    public static final int beginning = 2131296410;
    public static final int bottom = 2131296421;
    public static final int buttonPanel = 2131296434;
    public static final int center = 2131296493;
    public static final int center_horizontal = 2131296494;
    public static final int center_vertical = 2131296495;
    public static final int checkbox = 2131296502;
    public static final int chronometer = 2131296523;
    public static final int clip_horizontal = 2131296527;
    public static final int clip_vertical = 2131296528;
    public static final int collapseActionView = 2131296557;
    public static final int contentPanel = 2131296583;
    public static final int custom = 2131296594;
    public static final int customPanel = 2131296595;
    public static final int decor_content_parent = 2131296605;
    public static final int default_activity_button = 2131296606;
    public static final int design_bottom_sheet = 2131296614;
    public static final int design_menu_item_action_area = 2131296615;
    public static final int design_menu_item_action_area_stub = 2131296616;
    public static final int design_menu_item_text = 2131296617;
    public static final int design_navigation_view = 2131296618;
    public static final int disableHome = 2131296637;
    public static final int edit_query = 2131296647;
    public static final int end = 2131296651;
    public static final int enterAlways = 2131296652;
    public static final int enterAlwaysCollapsed = 2131296653;
    public static final int exitUntilCollapsed = 2131296663;
    public static final int expand_activities_button = 2131296664;
    public static final int expanded_menu = 2131296665;
    public static final int fill = 2131296672;
    public static final int fill_horizontal = 2131296673;
    public static final int fill_vertical = 2131296674;
    public static final int fixed = 2131296696;
    public static final int home = 2131296711;
    public static final int homeAsUp = 2131296712;
    public static final int icon = 2131296714;
    public static final int icon_group = 2131296716;
    public static final int ifRoom = 2131296718;
    public static final int image = 2131296719;
    public static final int info = 2131296722;
    public static final int item_touch_helper_previous_elevation = 2131296766;
    public static final int largeLabel = 2131296770;
    public static final int left = 2131296782;
    public static final int line1 = 2131296783;
    public static final int line3 = 2131296785;
    /**
     * Ordering is by character code, not dictionary order: capital M (77) sorts before underscore
     * (95), so listMode comes before list_item, and its value 2131296792 is lower than 2131296796.
     */
    public static final int listMode = 2131296792;
    public static final int list_item = 2131296796;
    public static final int masked = 2131296849;
    public static final int middle = 2131296868;
    public static final int mini = 2131296878;
    public static final int multiply = 2131296920;
    public static final int navigation_header_container = 2131296951;
    public static final int never = 2131296952;
    public static final int none = 2131296954;
    public static final int normal = 2131296955;
    public static final int notification_background = 2131296956;
    public static final int notification_main_column = 2131296957;
    public static final int notification_main_column_container = 2131296958;
    /**
     * The gap widens here: notification_main_column_container is 2131296958 and parallax is
     * 2131297022, 64 apart. The names still follow ASCII order, so a new name goes where its
     * spelling sorts, with a value that lies between its neighbours.
     */
    public static final int parallax = 2131297022;
    public static final int parentPanel = 2131297023;
    public static final int pin = 2131297065;
    public static final int progress_circular = 2131297071;
    public static final int progress_horizontal = 2131297072;
    public static final int radio = 2131297096;
    public static final int right = 2131297192;
    public static final int right_icon = 2131297193;
    public static final int right_side = 2131297194;
    public static final int screen = 2131297216;
    public static final int scroll = 2131297217;
    public static final int scrollIndicatorDown = 2131297218;
    public static final int scrollIndicatorUp = 2131297219;
    public static final int scrollView = 2131297220;
    public static final int scrollable = 2131297222;
    public static final int search_badge = 2131297225;
    public static final int search_bar = 2131297226;
    public static final int search_button = 2131297227;
    public static final int search_close_btn = 2131297228;
    public static final int search_edit_frame = 2131297229;
    public static final int search_go_btn = 2131297233;
    public static final int search_mag_icon = 2131297234;
    public static final int search_plate = 2131297235;
    public static final int search_src_text = 2131297237;
    public static final int search_voice_btn = 2131297239;
    public static final int select_dialog_listview = 2131297247;
    public static final int shortcut = 2131297279;
    public static final int showCustom = 2131297280;
    public static final int showHome = 2131297281;
    public static final int showTitle = 2131297282;
    public static final int smallLabel = 2131297295;
    public static final int snackbar_action = 2131297296;
    public static final int snackbar_text = 2131297297;
    public static final int snap = 2131297298;
    public static final int spacer = 2131297300;
    public static final int split_action_bar = 2131297308;
    public static final int src_atop = 2131297309;
    public static final int src_in = 2131297310;
    public static final int src_over = 2131297311;
    public static final int start = 2131297312;
    /**
     * This is the only entry not written as a literal. Its value is whatever
     * R.id.statusbarutil_fake_status_bar_view holds, so it cannot be checked against its
     * neighbours by reading this file. Whether Java copies it into callers, as it does the
     * literals, depends on whether that field is itself a constant.
     */
    public static final int statusbarutil_fake_status_bar_view = R.id.statusbarutil_fake_status_bar_view;
    /**
     * Literals resume here: 2131297314 follows start at 2131297312, and every entry after this one
     * keeps the ascending order.
     */
    public static final int statusbarutil_translucent_view = 2131297314;
    public static final int submenuarrow = 2131297316;
    public static final int submit_area = 2131297317;
    public static final int tabMode = 2131297336;
    public static final int text = 2131297350;
    public static final int text2 = 2131297351;
    public static final int textSpacerNoButtons = 2131297353;
    public static final int textSpacerNoTitle = 2131297354;
    public static final int textinput_counter = 2131297366;
    public static final int textinput_error = 2131297367;
    public static final int time = 2131297373;
    public static final int title = 2131297374;
    public static final int titleDividerNoCustom = 2131297376;
    public static final int title_template = 2131297382;
    public static final int top = 2131297388;
    public static final int topPanel = 2131297389;
    public static final int touch_outside = 2131297393;
    public static final int transition_current_scene = 2131297401;
    public static final int transition_scene_layoutid_cache = 2131297404;
    public static final int up = 2131297414;
    public static final int useLogo = 2131297415;
    public static final int view_offset_helper = 2131297422;
    public static final int visible = 2131297436;
    public static final int withText = 2131297472;
    /**
     * This is the last and highest entry. No two literals in the table share a value, so each one
     * can serve as a distinct case label in a switch.
     */
    public static final int wrap_content = 2131297476;
}
