/*
 * Shared helpers for the utility module's pages. They read and write the saved user, the last
 * device and the bath code setting as Gson JSON in preferences, and offer checks for network,
 * location and phone format, money and date formatting, and standard tip dialogs. Readers take the
 * SharedPreferences to use, while writers open "adminInfo" themselves, so callers must pass that
 * same file for a saved value to be found. In the user and device readers, parse failures become
 * an empty user or null instead of exceptions.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.widget.TipsDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.data.response.DeviceInfo;
import app.drawable.StringResIds;
import app.drawable.model.SettingInfo;
import app.model.UserInfo;

/**
 * 工具模块的公共方法: 服务地址, "adminInfo" 中保存的用户和设备, 提示框.
 */
public class AppUtils {
    /** 服务地址, 以 "/" 结尾; 宿主 (或启动命令) 设置, 系统属性 "zqxy.baseUrl" 为初值. */
    public static String baseUrl = System.getProperty("zqxy.baseUrl", "");
    /** 微信开放平台的 AppID; 宿主设置. */
    public static String wxAppId = System.getProperty("zqxy.wxAppId", "");

    private static SharedPreferences preferences;

    public static void setPreferences(SharedPreferences prefs) {
        preferences = prefs;
    }

    /** 保存的用户, 未保存时为空用户 (projectId 0 = 未绑定). */
    public static UserInfo getUserInfo(SharedPreferences prefs) {
        // An absent value and a parse error both give a new empty UserInfo, so callers never get
        // null.
        UserInfo user = null;
        String json = prefs.getString("user_info", null);
        if (!TextUtils.isEmpty(json)) {
            try {
                user = new Gson().fromJson(json, UserInfo.class);
            } catch (Exception e) {
                user = null;
            }
        }
        // normalize runs only on a parsed user, filling the synonym fields before pages read them.
        return user == null ? new UserInfo() : user.normalize();
    }

    public static void saveUserInfo(Context context, UserInfo user) {
        // commit writes synchronously, so a following read of the same file already sees the new
        // user; the user is stored as given, without normalize.
        context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE).edit()
                .putString("user_info", new Gson().toJson(user)).commit();
    }

    /** 用户的键后缀 (用户编号), 如 "user_brathe42". */
    public static String getUserKey(SharedPreferences prefs) {
        // Uses userId only; with no saved user the result is "0".
        return String.valueOf(getUserInfo(prefs).userId);
    }

    /** 最近使用的设备, 没有时为 null. */
    public static DeviceInfo getAdminInfo(SharedPreferences prefs) {
        // The key includes the user number, so userId 42 reads "last_use_device42" and each user
        // keeps a separate last device.
        String json = prefs.getString("last_use_device" + getUserKey(prefs), null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A JSON "null" makes fromJson return null and normalize throw; that and any parse
            // error are caught and give null.
            return new Gson().fromJson(json, DeviceInfo.class).normalize();
        } catch (Exception e) {
            return null;
        }
    }

    public static SettingInfo loadSettingInfo(Context context) {
        String json = context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE).getString("setting_info", null);
        // Returns null when nothing is saved, but a malformed value makes fromJson throw to the
        // caller.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, SettingInfo.class);
    }

    /** 保存洗澡使用码的设置 (CodeSettingSucessActivity 每次回到前台时读取). */
    public static void saveSettingInfo(Context context, String status, String code) {
        context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE).edit()
                .putString("setting_info", new Gson().toJson(new SettingInfo(status, code))).commit();
    }

    /** 使用码查询 ("findIsBathUseCode") 的结果: 有码为开启, 无码为未设置. */
    public static void saveBathUseCode(Context context, String code) {
        // Example: null or "" saves status "0" with code ""; "123" saves status "1" with "123".
        saveSettingInfo(context, TextUtils.isEmpty(code) ? "0" : "1", code == null ? "" : code);
    }

    public static boolean isLoggedIn(SharedPreferences prefs) {
        // Any user_info text counts as logged in, even text that getUserInfo cannot parse.
        return !TextUtils.isEmpty(prefs.getString("user_info", null));
    }

    public static boolean isLoggedIn(Context context) {
        return isLoggedIn(context.getSharedPreferences("adminInfo", Context.MODE_PRIVATE));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both mean unavailable.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider; network-based location does not count.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isValidPhone(String phone) {
        // Accepts exactly eleven digits starting with 1; spaces, a plus sign or a country prefix
        // fail, and null gives false.
        return phone != null && phone.matches("^1\\d{10}$");
    }

    /** 日期 "yyyy-MM-dd HH:mm". */
    public static String formatDate(long time) {
        // Uses the device's default time zone. A new formatter on each call means no
        // SimpleDateFormat is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** 金额以千分之一元计, 如 12500 → "12.50元". */
    public static String formatMoney(int amount, String unit) {
        // Rounds to two decimals: 999 gives "1.00" and -500 gives "-0.50", each followed by unit.
        return String.format(Locale.CHINA, "%.2f", amount / 1000.0) + unit;
    }

    public static String textOrDefault(Object value, String def) {
        // Null, or a value whose text is empty, gives def; otherwise the result is the value's
        // toString.
        return value == null || TextUtils.isEmpty(value.toString()) ? def : value.toString();
    }

    public static void showToast(Context context, int resId, int gravity) {
        showToastText(context, context.getString(resId), gravity);
    }

    public static void showToastText(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // Offsets are zero, so the toast sits exactly at the given gravity.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    private static void showTips(TipsDialog dialog, String message, String positive, View.OnClickListener listener) {
        // A dialog that is already showing is dismissed first, so one TipsDialog can be reused for
        // each tip.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The title always comes from StringResIds.tips; callers supply only the message, the
        // button text and its action.
        dialog.setTitle(dialog.getContext().getString(StringResIds.tips));
        dialog.setMessage(message);
        dialog.setAnimType(AnimType.Fadein);
        // Touches outside cannot close the tip. Only the positive button closes it, and each
        // listener in this class dismisses the dialog itself.
        dialog.setOutsideCancelable(false);
        dialog.setPositiveText(positive);
        dialog.setPositiveListener(listener);
        dialog.show();
    }

    public static void showNetworkTip(final TipsDialog dialog, Activity activity) {
        showTips(dialog, activity.getString(StringResIds.no_network), activity.getString(StringResIds.i_known),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /** 未登录: 确认后关闭页面. */
    public static void showLoginDialog(final TipsDialog dialog, final Activity activity) {
        showTips(dialog, "请先登录", activity.getString(StringResIds.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
            }
        });
    }

    /** 定位未打开: 确认后打开定位设置. */
    public static void showGpsDialog(final TipsDialog dialog, final Activity activity) {
        showTips(dialog, "请打开定位服务", activity.getString(StringResIds.settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the system location settings over the current page, which stays open.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    /** 登录失效 (服务器代码 "7"): 清除保存的用户, 确认后关闭页面. */
    public static void showLoginExpired(final Activity activity, SharedPreferences prefs, final TipsDialog dialog, String message) {
        // Removes the saved user and "is_user" before the tip is shown, and commit applies this
        // synchronously, so isLoggedIn is already false when the user confirms. Only the
        // preferences passed in are cleared.
        prefs.edit().remove("user_info").remove("is_user").commit();
        showTips(dialog, TextUtils.isEmpty(message) ? "登录失效" : message, activity.getString(StringResIds.ok),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
    }
}
