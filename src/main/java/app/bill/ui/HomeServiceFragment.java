/*
 * Builds the user service home screen, where service tiles and account rows all report clicks to
 * onClick. onClick picks a target activity by view id and starts it. The recharge, bath-code and
 * repair rows first check the inherited userInfo, which is reloaded from the "adminInfo"
 * preferences on every onResume, and show a bind prompt when projectId is 0. The bath-code row
 * instead queries the server on a background OkHttp call. On the UI thread it then stores the
 * returned code and opens either the code-setting screen or the code-set screen.
 */
package app.bill.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollator.zqxy.ui.BathChoseActivity;
import com.sollator.zqxy.ui.BathOrderActivity;
import com.sollator.zqxy.ui.CardBindSucessActivity;
import com.sollator.zqxy.ui.CardScanActivity;
import com.sollator.zqxy.ui.CodeSettingActivity;
import com.sollator.zqxy.ui.CodeSettingSucessActivity;
import com.sollator.zqxy.ui.DrinkChoseActivity;
import com.sollator.zqxy.ui.H5Activity;
import com.sollator.zqxy.ui.MainUserActivity;
import com.sollator.zqxy.ui.MyBillInfoActivity;
import com.sollator.zqxy.ui.RechageActivity;
import com.sollator.zqxy.ui.RepairActivity;
import com.sollator.zqxy.ui.SearchBratheDeviceActivity;
import com.sollator.zqxy.ui.WashingChosActivity;
import com.sollator.zqxy.widget.AnimType;
import com.sollator.zqxy.zxing.zxing.activity.CaptureActivity;

import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.StringResIds;
import app.drawable.ViewIds;
import app.model.UserInfo;
import app.data.response.FindBathCodeResponse;
import app.util.AppUtils;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
	服务界面
 */

public class HomeServiceFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Cached root view, inflated and bound only on the first onCreateView call and returned as is
	 * afterwards.
	 */
	private View contentView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs and userInfo are inherited fields, and prefs must be set here before onResume
		// reads it.
		prefs = getActivity().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(LayoutRes.fragment_one, container, false);
			bindViews(contentView);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloaded on each resume so that the projectId and cardStatus checks in onClick see what
		// was last saved to prefs, including saves made while another activity was in front.
		userInfo = AppUtils.getUserInfo(prefs);
	}

	private void bindViews(View view) {
		LinearLayout back = (LinearLayout) view.findViewById(ViewIds.top_btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		TextView titleTextView1 = (TextView) view.findViewById(ViewIds.menu_title);
		
		LinearLayout xizao = (LinearLayout) view.findViewById(ViewIds.one_xizao);
		LinearLayout zaotang = (LinearLayout) view.findViewById(ViewIds.one_zaotang);
		LinearLayout xiyi = (LinearLayout) view.findViewById(ViewIds.one_xiyi);
		LinearLayout yinshui = (LinearLayout) view.findViewById(ViewIds.one_yinshui);
		LinearLayout chuifengji = (LinearLayout) view.findViewById(ViewIds.one_chuifengji);
		LinearLayout one_other = (LinearLayout) view.findViewById(ViewIds.one_other);
		RelativeLayout bill = (RelativeLayout) view.findViewById(ViewIds.my_bill_layout);
		RelativeLayout rechage = (RelativeLayout) view.findViewById(ViewIds.one_rechage_layout);
		
		RelativeLayout bathCode = (RelativeLayout) view.findViewById(ViewIds.my_code_setting_layout);
		RelativeLayout bindCard = (RelativeLayout) view.findViewById(ViewIds.my_card_bind);
		RelativeLayout repair = (RelativeLayout) view.findViewById(ViewIds.my_repair_layout);
		RelativeLayout question = (RelativeLayout) view.findViewById(ViewIds.my_question);
		
		// MainUserActivity.projectName is a static field; while it is null the title falls back to
		// the fixed text.
		titleTextView1.setText(MainUserActivity.projectName != null ? MainUserActivity.projectName : "蓝牙项目");
		xizao.setOnClickListener(this);
		zaotang.setOnClickListener(this);
		xiyi.setOnClickListener(this);
		yinshui.setOnClickListener(this);
		chuifengji.setOnClickListener(this);
		one_other.setOnClickListener(this);
		bill.setOnClickListener(this);
		rechage.setOnClickListener(this);
		
		bathCode.setOnClickListener(this);
		bindCard.setOnClickListener(this);
		repair.setOnClickListener(this);
		question.setOnClickListener(this);
	}

	private void checkBathUse(UserInfo userInfo) {
		// GET to baseUrl plus findIsBathUseCode. loginCode joins phone and secretCode with a
		// comma, so phone "123" and code "xy" give "123,xy".
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "findIsBathUseCode").newBuilder();
		builder.addQueryParameter("accId", String.valueOf(userInfo.accId));
		builder.addQueryParameter("prjId", String.valueOf(userInfo.projectId));
		builder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.phone, userInfo.secretCode));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);
		
		final Request request = new Request.Builder()
				.url(builder.build())
				.get()
				.build();

		// A new client is built for each call with 12-second connect, read and write timeouts, and
		// its hostname verifier delegates to HttpsURLConnection's default verifier.
		new OkHttpClient.Builder()
				.connectTimeout(12L, TimeUnit.SECONDS)
				.readTimeout(12L, TimeUnit.SECONDS)
				.writeTimeout(12L, TimeUnit.SECONDS)
				.hostnameVerifier(new HostnameVerifier() {
					@Override
					public boolean verify(String hostname, SSLSession session) {
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				})
				.build().newCall(request)
				.enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The body is read on OkHttp's background thread, and the fragment may
						// have been detached by then, so a null activity ends the callback before
						// any UI work.
						final String cipherText = response.body().string();
						if (getActivity() == null) {
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Parsing and navigation run on the UI thread. A null parse result
								// or a missing data object drops the response without navigating.
								Gson gson = new Gson();
								FindBathCodeResponse code = gson.fromJson(cipherText, FindBathCodeResponse.class);
								if (code == null || code.getData() == null) {
									return;
								}
								
								String bathCode = code.getData().getCode();
								// The code is saved even when it is null or empty. A null or empty
								// code then opens CodeSettingActivity, and any other value opens
								// CodeSettingSucessActivity.
								AppUtils.saveBathUseCode(getActivity(), bathCode);
								startActivity(new Intent(getActivity(), bathCode == null || bathCode.isEmpty()
										? CodeSettingActivity.class : CodeSettingSucessActivity.class));
							}
						});
					}

					@Override
					public void onFailure(Call call, IOException e) {

					}
				});
	}


	/**
	 * Configures the inherited helper dialog each time before showing it. Tapping outside does not
	 * close it. Cancel only dismisses, while confirm dismisses and then opens
	 * SearchBratheDeviceActivity with capture_type 4.
	 */
	private void showBindTipsDialog() {
		helper.setTitle(getString(StringResIds.tips));
		helper.setMessage(getString(StringResIds.bind_tips2));
		helper.setAnimType(AnimType.Fadein);
		helper.setOutsideCancelable(false);
		helper.setNegativeText(getString(StringResIds.cancel));
		helper.setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.dismiss();
			}
		});
		helper.setPositiveText(getString(StringResIds.sure));
		helper.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				helper.dismiss();
				Intent intent = new Intent();
				intent.setClass(getActivity(), SearchBratheDeviceActivity.class);
				intent.putExtra("capture_type", 4);
				startActivity(intent);
			}
		});

		helper.show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		int id = v.getId();
		// Checked before any branch because every path builds its intent from the activity; the
		// intent created above is then simply dropped.
		if (getActivity() == null) {
			return;
		}

		if (id == ViewIds.one_xizao) { // 洗澡
			intent.setClass(getActivity(), BathChoseActivity.class);

		} else if (id == ViewIds.one_zaotang) { // 澡堂
			intent.setClass(getActivity(), BathOrderActivity.class);

		} else if (id == ViewIds.one_xiyi) { // 洗衣
			intent.setClass(getActivity(), WashingChosActivity.class);

		} else if (id == ViewIds.one_yinshui) { // 饮水
			intent.setClass(getActivity(), DrinkChoseActivity.class);
			intent.putExtra("capture_type", 5);

		} else if (id == ViewIds.one_chuifengji) { // 吹风机
			intent.setClass(getActivity(), CaptureActivity.class);
			intent.putExtra("capture_type", 7);

		} else if (id == ViewIds.one_other) {
			intent.setClass(getActivity(), CaptureActivity.class);
			intent.putExtra("capture_type", 255);

		} else if (id == ViewIds.my_bill_layout) {
			intent.setClass(getActivity(), MyBillInfoActivity.class);

		} else if (id == ViewIds.one_rechage_layout) {
			// A projectId of 0 shows the bind prompt instead of the recharge screen and returns
			// before startActivity; the bath-code and repair rows use the same guard.
			if (userInfo.projectId == 0) {
				showBindTipsDialog(); return;
			}
			intent.setClass(getActivity(), RechageActivity.class);

		} else if (id == ViewIds.my_code_setting_layout) {
			if (userInfo.projectId == 0) {
				showBindTipsDialog(); return;
			}
			// Navigation happens later inside the network callback, so the method returns here
			// instead of starting the intent that has no target.
			checkBathUse(userInfo);
			return;

		} else if (id == ViewIds.my_card_bind) {
			// Replaces the shared intent: cardStatus 0 opens the scan screen and any other value
			// opens the bound-card screen. It is started here and the method returns.
			intent = userInfo.cardStatus == 0 ? new Intent(getActivity(), CardScanActivity.class)
					: new Intent(getActivity(), CardBindSucessActivity.class);

			startActivity(intent); return;

		} else if (id == ViewIds.my_repair_layout) {
			if (userInfo.projectId == 0) {
				showBindTipsDialog(); return;
			}
			intent.setClass(getActivity(), RepairActivity.class);

		} else if (id == ViewIds.my_question) {
			intent.setClass(getActivity(), H5Activity.class);
			// Passes "cjwt" under the h5_tag extra.
			intent.putExtra("h5_tag", "cjwt");
		} else {
			// Clicks on ids not listed above start nothing.
			return;
		}
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
