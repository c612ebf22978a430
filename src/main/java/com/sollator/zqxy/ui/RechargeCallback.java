/*
 * Handles the reply to loadAccountInfo: it reads the body on the OkHttp thread and passes it to
 * RechargeRefreshTask on the activity's UI thread. A failed request does nothing.
 */
package com.sollator.zqxy.ui;

import app.model.UserInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class RechargeCallback implements Callback {

    final RechageActivity activity;
    /**
     * Kept so the refresh can copy this user's login code into the reloaded account.
     */
    final UserInfo userInfo;

    RechargeCallback(RechageActivity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    @Override
    public void onFailure(Call call, IOException exception) {
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final String responseBody = response.body().string();
        //-- invoke on the ui thread.
        activity.runOnUiThread(new RechargeRefreshTask(this, responseBody));
    }
}
