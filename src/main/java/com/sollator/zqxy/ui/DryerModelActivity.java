/*
 * Lets the user pick a usage mode for a device passed in as "mDeviceInfo", then opens
 * EleUsingActivity with that choice. initViews binds the views and the grid click handler once in
 * onCreate, while showNoNetworkDialog runs on every onResume to show the balance and fetch the
 * mode list from the "xyms" endpoint. The fetched list is held in modelList and shared with the
 * adapter, so grid clicks and the selection flags act on the same objects. The confirm button only
 * proceeds once a mode has been tapped.
 */
package com.sollator.zqxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.drawable.ViewIds;
import app.drawable.StringResIds;
import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.adapter2.ElectricPackageAdapter;
import app.util.AppUtils;
import app.model.SelectedModel;
import app.data.response.DeviceInfo;
import app.model.ElectricRate;
import app.drawable.model.ModelListResponse;

import com.google.gson.Gson;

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

public class DryerModelActivity extends BaseActivity implements View.OnClickListener {
	
	TextView moneyText;
	TextView modelChoseText;
	TextView moneyNoButtonText;
	Button modelButton;
	private DeviceInfo deviceInfo;
	GridView modelGrid;

	/**
	 * Copy of the tapped mode; stays null until a grid item is tapped, and the confirm button will
	 * not continue while it is null.
	 */
	private SelectedModel selectedModel;
	private ElectricPackageAdapter modelAdapter;
	/**
	 * Assigned only after a successful fetch; the grid has no adapter before then, so no item
	 * click can arrive while this is null.
	 */
	private List<ElectricRate> modelList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_electricity_model);
		initViews();
	}

	private void initViews() {
		initTitleBar("模式选择");

		modelGrid = ((GridView) findViewById(ViewIds.gv_model));

		moneyText = ((TextView) findViewById(ViewIds.model_monney));
		moneyNoButtonText = ((TextView) findViewById(ViewIds.model_monney_no));
		modelButton = ((Button) findViewById(ViewIds.ele_model_btn));
		modelChoseText = ((TextView) findViewById(ViewIds.ele_model_chose));

		moneyNoButtonText.setOnClickListener(this);
		modelButton.setOnClickListener(this);

		// The adapter is created once, but it is attached to the grid only when mode data arrives.
		modelAdapter = new ElectricPackageAdapter(this);

		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ElectricRate model = modelList.get(position);

				// A fresh SelectedModel is built on each tap, so the last tap wins and no field
				// carries over from an earlier choice.
				selectedModel = new SelectedModel();
				selectedModel.setId(model.getId());
				selectedModel.setName(model.getName());
				selectedModel.setPrice(model.getPrice());
				selectedModel.setTime(model.getTime());
				selectedModel.setPower(model.getPower());

				selectedModel.setUnit(model.getUnit());
				selectedModel.setDescription(model.getDescription());

				// "0" marks the chosen item, "1" all others
				for (int i = 0; i < modelList.size(); i++) {
					modelList.get(i).setSelected("1");
				}

				modelList.get(position).setSelected("0");
				modelAdapter.notifyDataSetChanged();
			}
		});
	}

	private void showNoNetworkDialog() {

		// Runs from onResume, so the extras, balance and mode list are refreshed each time the
		// screen returns to the foreground; the intent must carry a DeviceInfo under
		// "mDeviceInfo".
		Bundle extras = getIntent().getExtras();
		deviceInfo = (DeviceInfo) extras.getSerializable("mDeviceInfo");
		int type = deviceInfo.getType();

		// Types 7 and 8 get their own prompt; any other type keeps the prompt text from the
		// layout.
		switch (type) {
		case 7:
			modelChoseText.setText("请选择吹风机订单");
			break;
		case 8:
			modelChoseText.setText("请选择充电订单");
			break;
		}

		prefs = DryerModelActivity.this.getSharedPreferences("adminInfo",MODE_PRIVATE);
		userInfo = AppUtils.getUserInfo(prefs);
		moneyText.setText(AppUtils.formatMoney(userInfo.moneyYuan
				+ userInfo.moneyFen, getString(StringResIds.yuan1)));

		// Account type 1 hides the model_monney_no text, whose tap would otherwise close this
		// screen.
		if (userInfo.accountType == 1) {
			this.moneyNoButtonText.setVisibility(View.GONE);
		}

		// The request names the passed device's project and device type, and sends the same login
		// and app fields as the device lookup in DrinkChoseActivity.
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "xyms")
				.newBuilder();

		builder.addQueryParameter("PrjID", String.valueOf(deviceInfo.projectId));
		builder.addQueryParameter("devType", String.valueOf(deviceInfo.devType));
		builder.addQueryParameter("loginCode",
				String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request request = new Request.Builder()
				.url(builder.build())
				.get()
				.build();

		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(12, TimeUnit.SECONDS)
				.readTimeout(12, TimeUnit.SECONDS)
				.writeTimeout(12, TimeUnit.SECONDS)
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						HostnameVerifier hv = HttpsURLConnection
								.getDefaultHostnameVerifier();
						return hv.verify(hostname, session);
					}
				})
				.build();

		Call call = client.newCall(request);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				DryerModelActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("网络连接失败,请重试!");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// Reading the body stays on the callback thread; only parsing and view updates
				// move to the UI thread.
				final String body = response.body().string();

				DryerModelActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ModelListResponse mlist = new Gson().fromJson(body,
								ModelListResponse.class);

						// Three outcomes: code "0" with items fills the grid, code "0" with no
						// items shows a not-set toast, and any other code shows the server's own
						// message.
						if (mlist.getCode().equals("0")) {
							if (mlist.getList() != null
									&& mlist.getList().size() > 0) {
								modelList = mlist.getList();
								modelAdapter.setItems(modelList);
								modelGrid.setAdapter(modelAdapter);
							} else {
								showToast("模式未设置!");
							}
						} else {
							showToast(mlist.getMessage());
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showNoNetworkDialog();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = null;
		switch (v.getId()) {
		case ViewIds.model_monney_no:
			finish();
			break;
		case ViewIds.ele_model_btn:
			// Without a tapped mode this shows a toast and stays; with one, the copy is sent as
			// "model_chose" and this screen finishes so that Back skips it.
			if (selectedModel == null) {
				showToast("请选择模式");
				return;
			}

			intent = new Intent(this, EleUsingActivity.class);

			bundle = new Bundle();
			bundle.putSerializable("model_chose", selectedModel);
			intent.putExtras(bundle);

			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

}
