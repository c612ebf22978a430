/*
 * Lets the user pick one electricity rate mode for a device and passes that choice on to
 * EleUsingActivity. On every resume, showNoNetworkDialog reads the DeviceInfo from the launching
 * intent, shows the user's combined balance and requests the mode list over HTTP. The reply is
 * parsed on the UI thread and fills the grid. Tapping a cell copies that entry into selectedModel
 * and marks it as checked. The confirm button only moves on once selectedModel is set; the models
 * list is shared by the network callback, the grid click handler and the adapter.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import app.drawable.ViewIds;
import app.adapter2.ElectricRateAdapter;
import app.drawable.AppConfig;
import app.util.AppUtils;
import app.model.SelectedModel;
import app.data.response.DeviceInfo;
import app.model.ElectricRate;
import app.drawable.model.ModelListResponse;

import app.drawable.LayoutRes;
import app.drawable.StringResIds;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 模式选择
 */
public class ElectricityModelActivity extends BaseActivity implements View.OnClickListener {
    TextView moneyNoText;
    TextView moneyText;
    TextView choiceHint;
    GridView modelGrid;
    Button confirmButton;

    /**
     * Created in initViews but attached to the grid only once the first non-empty list arrives, so
     * the grid shows no cells before that.
     */
    private ElectricRateAdapter modelAdapter;
    /**
     * Stays null until a successful reply; the click handler indexes into it, which is only
     * reachable after the adapter holding these items is set.
     */
    private List<ElectricRate> models;
    private DeviceInfo deviceInfo;
    /**
     * Null until the user taps a cell; onClick checks this before leaving. A later list refresh
     * does not clear it, so an earlier tap survives a resume.
     */
    private SelectedModel selectedModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_electricity_model);
        // Must run before onResume, because showNoNetworkDialog writes into choiceHint and
        // moneyText, which are looked up here.
        initViews();
    }

    /**
     * Runs on every resume, not only the first, so coming back to the screen re-reads the intent,
     * refreshes the balance and fetches the mode list again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //从后台恢复
        showNoNetworkDialog();
    }

    private void initViews() {
        initTitleBar("模式选择");
        modelGrid = (GridView) this.findViewById(ViewIds.gv_model);
        confirmButton = (Button) this.findViewById(ViewIds.ele_model_btn);
        choiceHint = (TextView) this.findViewById(ViewIds.ele_model_chose);
        TextView hintMoney = (TextView) this.findViewById(ViewIds.model_monney_hint);
        moneyText = (TextView) this.findViewById(ViewIds.model_monney);
        moneyNoText = (TextView) this.findViewById(ViewIds.model_monney_no);

        moneyNoText.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        modelAdapter = new ElectricRateAdapter(this);
        modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position matches the list order given to the adapter through setItems, so the
                // tapped cell and the entry read here are the same.
                ElectricRate model = models.get(position);
                // A fresh object on each tap replaces any earlier choice.
                selectedModel = new SelectedModel();
                selectedModel.setId(model.getId());
                selectedModel.setName(model.getName());
                selectedModel.setPrice(model.getPrice());
                selectedModel.setTime(model.getTime());
                selectedModel.setUnitPrice(model.getUnitPrice());
                selectedModel.setMinValue(model.getMinValue());
                selectedModel.setMaxValue(model.getMaxValue());
                selectedModel.setStep(model.getStep());
                //重置checked
                for (int i = 0; i < models.size(); i++) {
                    // Every entry gets "1" and only the tapped one gets "0", so at most one entry
                    // carries "0"; tapping position 2 of four leaves "1","1","0","1".
                    // notifyDataSetChanged then redraws the cells.
                    models.get(i).setChecked("1");
                }
                models.get(position).setChecked("0");
                modelAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showNoNetworkDialog() {
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry a DeviceInfo under "mDeviceInfo"; its device kind
        // picks the hint text below.
        deviceInfo = (DeviceInfo) bundle.getSerializable("mDeviceInfo");

        int deviceKind = deviceInfo.getDeviceKind();

        // Only kinds 7 and 8 set a hint; any other kind keeps the text from the layout.
        switch (deviceKind) {
            case 7: {
                choiceHint.setText("请选择吹风机订单");
                break;
            }
            case 8: {
                choiceHint.setText("请选择充电订单");
                break;
            }
        }

        prefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // The shown amount is balance plus giftBalance, formatted with the yuan string resource.
        moneyText.setText(AppUtils.formatMoney(userInfo.balance + userInfo.giftBalance, getString(StringResIds.yuan1)));
        // For userType 1 the button that just closes this screen is hidden.
        if (1 == userInfo.userType) {
            moneyNoText.setVisibility(View.GONE);
        }
        // loginCode joins account and token with a comma; account "a" and token "t" give "a,t".
        HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "xyms").newBuilder();
        builder.addQueryParameter("PrjID", String.valueOf(deviceInfo.projectId)); //设备接口
        builder.addQueryParameter("devType", String.valueOf(deviceInfo.deviceType)); //设备接口
        builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.account, userInfo.token)); //设备接口
        builder.addQueryParameter("phoneSystem", "Android"); //设备接口
        // versionName holds the version name that the main activities store in onCreate.
        builder.addQueryParameter("version", AppConfig.versionName);
        builder.addQueryParameter("secretToken", AppConfig.secretKey);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(builder.build());
        requestBuilder.get();
        Request request = requestBuilder.build();
        // A new client is built for each request, with 12-second connect, read and write timeouts.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(12L, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(12L, TimeUnit.SECONDS);
        // Hostname checks are handed to the platform's default HttpsURLConnection verifier.
        httpClientBuilder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        });
        OkHttpClient devicesClient = httpClientBuilder.build();
        // enqueue runs the call in the background, so the callbacks below do not run on the UI
        // thread.
        devicesClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 请求失败时不做提示
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread; parsing and view updates are
                // posted with runOnUiThread because views may only be changed on the UI thread.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        ModelListResponse emodes;
                        try {
                            // Malformed JSON ends the update with no message; a null result, as
                            // for an empty body, also returns early.
                            emodes = gson.fromJson(body, ModelListResponse.class);
                        } catch (JsonParseException e) {
                            return;
                        }
                        if (emodes == null) {
                            return;
                        }
                        // Code "0" means success. An empty or missing data list shows the "mode
                        // not set" toast, and any other code shows the server's message.
                        if ("0".equals(emodes.getCode())) {
                            if (emodes.getData() != null && emodes.getData().size() > 0) {
                                models = emodes.getData();
                                modelAdapter.setItems(models);
                                modelGrid.setAdapter(modelAdapter);
                            } else {
                                showToast("模式未设置!");
                            }
                        } else {
                            showToast(emodes.getMessage());
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The choice is sent under "model_chose". finish removes this screen from the back stack,
        // so going back from EleUsingActivity skips it.
        if (view.getId() == ViewIds.ele_model_btn) {
            if (selectedModel == null) {
                showToast("请选择模式");
                return;
            }
            Intent usingIntent = new Intent(this, EleUsingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("model_chose", selectedModel);
            usingIntent.putExtras(bundle);
            startActivity(usingIntent);
            finish();
        } else if (view.getId() == ViewIds.model_monney_no) {
            finish();
        }
    }
}
