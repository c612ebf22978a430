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
import app.drawable.util.AppUtils;
import app.drawable.model.SelectedModel;
import app.drawable.model.DeviceInfo;
import app.drawable.model.ElectricPackage;
import app.drawable.model.ModelListResponse;

import d.e.a.h_2;

import f.b0;
import f.d0;
import f.f0;
import f.f_2;
import f.g_2;
import f.y;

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

	private SelectedModel selectedModel;
	private ElectricPackageAdapter modelAdapter;
	private List<ElectricPackage> modelList;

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

		modelAdapter = new ElectricPackageAdapter(this);

		modelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				ElectricPackage model = modelList.get(position);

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

		Bundle extras = getIntent().getExtras();
		deviceInfo = (DeviceInfo) extras.getSerializable("mDeviceInfo");
		int type = deviceInfo.getType();

		switch (type) {
		case 7:
			modelChoseText.setText("请选择吹风机订单");
			break;
		case 8:
			modelChoseText.setText("请选择充电订单");
			break;
		}

		prefs = DryerModelActivity.this.getSharedPreferences("adminInfo",0);
		userInfo = AppUtils.getUserInfo(prefs);
		moneyText.setText(AppUtils.formatMoney(userInfo.moneyYuan
				+ userInfo.moneyFen, getString(StringResIds.yuan1)));

		if (userInfo.accountType == 1) {
			this.moneyNoButtonText.setVisibility(View.GONE);
		}

		y.a builder = y.l(AppUtils.baseUrl + "xyms")
				.j();

		builder.a("PrjID", String.valueOf(deviceInfo.projectId));
		builder.a("devType", String.valueOf(deviceInfo.devType));
		builder.a("loginCode",
				String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
		builder.a("phoneSystem", "Android");
		builder.a("version", AppConfig.serverUrl);
		builder.a("secretToken", AppConfig.secretKey);

		d0 request = new d0.a()
				.k(builder.b())
				.b()
				.a();

		b0 client = new b0.a()
				.b(12, TimeUnit.SECONDS)
				.I(12, TimeUnit.SECONDS)
				.H(12, TimeUnit.SECONDS)
				.G(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						HostnameVerifier hv = HttpsURLConnection
								.getDefaultHostnameVerifier();
						return hv.verify(hostname, session);
					}
				})
				.a();

		f_2 call = client.v(request);
		call.j(new g_2() {
			@Override
			public void b(f_2 call, IOException e) {
			}

			@Override
			public void a(f_2 call, f0 response)
					throws IOException {
				final String body = response.c().z();

				DryerModelActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ModelListResponse mlist = new h_2().k(body,
								ModelListResponse.class);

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
