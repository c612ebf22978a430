/*
 * Shows the drinking-water entry screen in one of two states, depending on whether a device record
 * is stored in the "adminInfo" preferences. onCreate first binds every view in
 * showNoNetworkDialog, then refreshUi fills them from preferences, then setClickListeners wires
 * the buttons, so each step relies on fields set by the one before. The scan and search buttons
 * hand off to other screens with capture type 5, while tapping the device image asks the server
 * for the stored device by its MAC. A matching device is saved as both the user's drink device and
 * last-used device, then AirUsingActivity opens and this screen closes.
 */
package com.sollator.zqxy.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import app.drawable.ViewIds;
import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.ImageRes;
import app.util.AppUtils;
import app.drawable.model.OrderInfo;
import app.data.response.DeviceInfo;
import app.data.response.PayResultParams;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class DrinkChoseActivity extends BaseActivity {

	FrameLayout queryDialogLayout;
	FrameLayout boundQueryLayout;
	TextView boundScanText;
	ImageView boundScanIcon;
	TextView boundSearchText;
	ImageView boundSearchIcon;
	TextView boundDeviceTypeText;
	TextView unboundScanText;
	ImageView unboundScanIcon;
	TextView unboundSearchText;
	ImageView unboundSearchIcon;
	LinearLayout orderLayout2;
	LinearLayout orderLayout;
	LinearLayout queryLayout2;
	LinearLayout queryLayout;
	LinearLayout scanLayout2;
	LinearLayout searchLayout2;
	LinearLayout boundLayout;
	LinearLayout unboundLayout;
	LinearLayout scanLayout;
	LinearLayout searchLayout;
	ImageView deviceStateImage;
	TextView projectAddress;
	TextView projectName;
	LinearLayout rootLayout;
	/**
	 * Device read from preferences in refreshUi; null selects the unbound layout, non-null the
	 * bound one.
	 */
	private DeviceInfo deviceInfo;
	private int selectedMode;
	private OrderInfo pendingCall;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before showNoNetworkDialog looks up views, or findViewById
		// finds nothing and the fields stay null.
		setContentView(LayoutRes.activity_bath_chose);
		// Despite its name, this call only sets the title and binds the view fields, and refreshUi
		// below dereferences those fields, so the two calls must stay in this order.
		showNoNetworkDialog();
		refreshUi();
		setClickListeners();
	}

	private void refreshUi() {
		// prefs and userInfo are inherited fields filled here from the private "adminInfo" store;
		// bindDeviceByMac later reuses both for the query and for saving the result.
		prefs = DrinkChoseActivity.this.getSharedPreferences("adminInfo",MODE_PRIVATE);
		deviceInfo = AppUtils.getAdminInfo(prefs);
		userInfo = AppUtils.getUserInfo(prefs);

		// With a stored device, the bound layout shows its project name and address; without one,
		// the unbound layout shows over a fixed background image.
		if (deviceInfo != null) {
			unboundLayout.setVisibility(View.GONE);
			boundLayout.setVisibility(View.VISIBLE);

			projectName.setText(deviceInfo.projectName);
			projectAddress.setText(deviceInfo.projectAddress);
		} else {
			unboundLayout.setVisibility(View.VISIBLE);
			boundLayout.setVisibility(View.GONE);

			rootLayout.setBackgroundResource(ImageRes.chenjing_bg);
		}
		// Both query containers start hidden whatever the binding state.
		queryDialogLayout.setVisibility(View.GONE);
		boundQueryLayout.setVisibility(View.GONE);

		// Labels and icons are set in code, and the bound and unbound variants get the same search
		// and scan text and icons.
		unboundSearchText.setText("搜索饮水");
		unboundScanText.setText("扫码饮水");
		boundDeviceTypeText.setText("我的饮水机");
		boundSearchText.setText("搜索饮水");
		boundScanText.setText("扫码饮水");
		deviceStateImage.setImageDrawable(getResources().getDrawable(
				ImageRes.start_water_normal));

		boundSearchIcon.setImageDrawable(getResources().getDrawable(
				ImageRes.chose_search_drink));
		boundScanIcon.setImageDrawable(getResources().getDrawable(
				ImageRes.chose_scan_drink));
		unboundSearchIcon.setImageDrawable(getResources().getDrawable(
				ImageRes.chose_search_drink));
		unboundScanIcon.setImageDrawable(getResources().getDrawable(
				ImageRes.chose_scan_drink));
	}

	private void setClickListeners() {
		// Uses the MAC of the device loaded in refreshUi, so this handler relies on refreshUi
		// having found a stored device.
		deviceStateImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedMode = 1;

				bindDeviceByMac(deviceInfo.deviceMac);
			}
		});

		// Both scan entries, one in each layout, open the same capture screen with capture_type 5;
		// the two search entries likewise share one destination and the same extra.
		scanLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrinkChoseActivity.this,
						CaptureActivity.class);
				intent.putExtra("capture_type", 5);
				startActivity(intent);
			}
		});

		searchLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrinkChoseActivity.this,
						SearchBratheDeviceActivity.class);
				intent.putExtra("capture_type", 5);
				startActivity(intent);
			}
		});

		scanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrinkChoseActivity.this,
						CaptureActivity.class);
				intent.putExtra("capture_type", 5);
				startActivity(intent);
			}
		});

		searchLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DrinkChoseActivity.this,
						SearchBratheDeviceActivity.class);
				intent.putExtra("capture_type", 5);
				startActivity(intent);
			}
		});
	}

	// Looks up the device by its MAC; on success it is stored as the user's drinking device and opened.
	private void bindDeviceByMac(String deviceMac) {
		// Builds a GET to baseUrl + "deviceInfo" in which the device is named by deviceMac_List,
		// with deviceID_List fixed at "0"; loginCode joins login name and password with a comma,
		// so name "a" and password "b" give "a,b".
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "deviceInfo")
				.newBuilder();
		builder.addQueryParameter("deviceID_List", "0");
		builder.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
		builder.addQueryParameter("deviceMac_List", deviceMac);
		builder.addQueryParameter("loginCode",
				String.format("%s,%s", userInfo.loginName, userInfo.loginPassword));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request request = new Request.Builder()
				.url(builder.build())
				.get()
				.build();

		// A new client is built on each call, with 12-second connect, read and write timeouts; its
		// hostname check defers to the platform's default HttpsURLConnection verifier.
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
		// enqueue runs the request off the main thread, and both callbacks go back through
		// runOnUiThread before touching any view.
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				DrinkChoseActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

				// On a network failure the order rows are hidden, the query rows shown and
				// pendingCall cleared; no message is shown to the user.
				orderLayout2.setVisibility(View.GONE);
				orderLayout.setVisibility(View.GONE);
				queryLayout.setVisibility(View.VISIBLE);
				queryLayout2.setVisibility(View.VISIBLE);

				pendingCall = null;
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				// The body is read here on the OkHttp callback thread, because string() does
				// network I/O, which must not run on the main thread.
				final String body = response.body().string();
				
				DrinkChoseActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						PayResultParams result = new Gson().fromJson(
								body, PayResultParams.class);
						// Only code "0" with a non-empty device list has any effect; any other
						// code, or an empty list, leaves the screen unchanged.
						if (result.code.equals("0")) {
							// A TypeToken is needed because the list's element type is erased at
							// runtime; only the first device in the list is used.
							Type type= new TypeToken<ArrayList<DeviceInfo>>(){}.getType();
							ArrayList<DeviceInfo> devInfo= (ArrayList<DeviceInfo>) new Gson()
									.fromJson(result.data,type);
							if (devInfo != null && devInfo.size() > 0) {
								DeviceInfo dev = devInfo.get(0).normalize();

								SharedPreferences.Editor edr = prefs.edit();

								// The same JSON is stored under two keys, each suffixed with the
								// current user's key, so different accounts on one phone keep
								// separate entries.
								edr.putString("user_drink" + AppUtils.getUserKey(prefs),
										new Gson().toJson(dev));

								edr.putString("last_use_device"
										+ AppUtils.getUserKey(prefs),
										new Gson().toJson(dev));

								// commit writes synchronously, so the saved device is on disk
								// before the next screen starts.
								edr.commit();

								Intent it = new Intent(DrinkChoseActivity.this,
										AirUsingActivity.class);
								Bundle b = new Bundle();
								// The normalized device travels as a Serializable extra under
								// "DeviceInfo", and finish removes this chooser from the back
								// stack.
								b.putSerializable("DeviceInfo", dev);

								it.putExtras(b);
								startActivity(it);
								DrinkChoseActivity.this.finish();
							}
						}
					}
				});
			}
		});

	}

	private void showNoNetworkDialog() {
		initTitleBar("饮水");

		// Each lookup needs a matching id in the inflated layout; a missing id leaves its field
		// null, and refreshUi would then fail on it.
		unboundLayout = ((LinearLayout) findViewById(ViewIds.layout_unbind));
		boundLayout = ((LinearLayout) findViewById(ViewIds.layout_binded));
		queryLayout2 = ((LinearLayout) findViewById(ViewIds.bath_chose_query2));
		orderLayout2 = ((LinearLayout) findViewById(ViewIds.washing_order_item2));
		orderLayout = ((LinearLayout) findViewById(ViewIds.washing_order_item));
		queryLayout = ((LinearLayout) findViewById(ViewIds.bath_chose_query));
		scanLayout2 = ((LinearLayout) findViewById(ViewIds.bath_chose_scan2));

		deviceStateImage = ((ImageView) findViewById(ViewIds.device_state_img));

		searchLayout = (LinearLayout) findViewById(ViewIds.washing_chose_search);
		scanLayout = (LinearLayout) findViewById(ViewIds.washing_chose_scan);

		projectName = ((TextView) findViewById(ViewIds.project_name));
		projectAddress = ((TextView) findViewById(ViewIds.project_address));

		rootLayout = ((LinearLayout) findViewById(ViewIds.layout_root));

		TextView bratheYuyueBtn1 = ((TextView) findViewById(ViewIds.washing_yuyue_address));
		TextView orderTime1 = ((TextView) findViewById(ViewIds.order_time));

		TextView bratheYuyueBtn2 = ((TextView) findViewById(ViewIds.washing_yuyue_address2));
		TextView orderTime2 = ((TextView) findViewById(ViewIds.order_time2));
		
		searchLayout2 = (LinearLayout) findViewById(ViewIds.bath_chose_search_layout);
		queryDialogLayout = (FrameLayout) findViewById(ViewIds.bath_chose_query_layout);

		unboundSearchText = ((TextView) findViewById(ViewIds.bath_unbind_search));
		unboundScanText = ((TextView) findViewById(ViewIds.bath_unbind_scan));

		boundDeviceTypeText = ((TextView) findViewById(ViewIds.bath_chose_device_type_name));
		boundSearchText = ((TextView) findViewById(ViewIds.bath_chose_search));
		boundScanText = ((TextView) findViewById(ViewIds.chose_scan_name));

		boundQueryLayout = (FrameLayout) findViewById(ViewIds.bath_bind_query_layout);

		boundSearchIcon = (ImageView) findViewById(ViewIds.bath_bind_search_icon);
		boundScanIcon = (ImageView) findViewById(ViewIds.bath_bind_scan_icon);
		unboundSearchIcon = (ImageView) findViewById(ViewIds.bath_unbind_search_icon);
		unboundScanIcon = (ImageView) findViewById(ViewIds.bath_unbind_scan_icon);
	}

}
