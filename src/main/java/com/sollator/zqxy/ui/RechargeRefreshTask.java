/*
 * Applies a reloaded account on the UI thread. It parses the reply, saves the new user to the
 * activity's preferences, replaces the activity's accountInfo, redraws the balances and posts a
 * sticky "monney_is_change" event. Code "7" shows the login-expired dialog with the server's
 * message.
 */
package com.sollator.zqxy.ui;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.data.response.PayOrderParams;
import app.util.AppUtils;
import app.model.UserInfo;
import app.util.LoadingHelper;

import org.greenrobot.eventbus.EventBus;

class RechargeRefreshTask implements Runnable {

    final RechargeCallback callback;
    final String responseBody;

    RechargeRefreshTask(RechargeCallback callback, String responseBody) {
        this.callback = callback;
        this.responseBody = responseBody;
    }

    @Override
    public void run() {
        if (LoadingHelper.isJson(responseBody)) {
            PayOrderParams params = new Gson().fromJson(responseBody, PayOrderParams.class);

            // On code "0", data is a JSON string of its own and is parsed a second time into
            // UserInfo.
            if (params.code.equals("0")) {

                UserInfo user = new Gson().fromJson(params.data,UserInfo.class);
                if (user != null) {
                    // The login code comes from the user the request was sent with, so later
                    // requests keep using the same credential.
                    user.loginCode = callback.userInfo.loginCode;
                    SharedPreferences.Editor editor = callback.activity.sharedPrefs.edit();
                    editor.putString("user_phone_num", user.phone + "");
                    editor.putString("user_info", new Gson().toJson(user));

                    editor.putInt("is_user", user.isUser);
                    // commit writes synchronously, so the saved user is in place before
                    // accountInfo and the balances change.
                    editor.commit();
                    callback.activity.accountInfo = user;

                    callback.activity.refreshAccountInfo();

                    EventBus.getDefault().postSticky("monney_is_change");
                }
            } else if (params.code.equals("7")) {
                // 登录失效
                AppUtils.showLoginExpired(callback.activity,
                        callback.activity.sharedPrefs, callback.activity.tipsDialog,
                        params.message);
            }
        }
    }
}
