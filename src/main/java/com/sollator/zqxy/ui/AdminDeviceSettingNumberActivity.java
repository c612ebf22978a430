/*
 * Lets an admin choose a project, then drill down through area levels to one bathroom, and sends
 * that bathroom's id to the setMachineOrder endpoint. Every server call is an OkHttp GET with the
 * same login, platform, version and token parameters. Each response body is read on the callback
 * thread and parsed with Gson inside runOnUiThread. The bathroom picker is a single popup whose
 * list is replaced as loadAreaInfo and loadBathRooms return, and the level field tells its click
 * handler which of the four level lists is showing. bathroomId is non-empty only after a level-4
 * pick, and both buttons check it before saving.
 */
package com.sollator.zqxy.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollator.zqxy.widget.CustomPopupWindow;

import app.drawable.AppConfig;
import app.lib.core.R;
import app.adapter2.PopListAdapter;
import app.adapter2.PopupItemAdapter;
import app.model.OrderItem;
import app.model.PopupItem;
import app.data.response.AreaInfoResponse;
import app.data.response.DeviceListInfo;
import app.data.response.OpenOrCloseCodeListResponse;
import app.data.response.OrderListResponse;
import app.data.response.SetMachineOrderResponse;
import app.util.AppUtils;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AdminDeviceSettingNumberActivity extends BaseActivity implements View.OnClickListener  {

	private Button setButton, exitSetButton;
	private LinearLayout projectLayout, bathLayout, subdLayout;
	private TextView projectText, bathText;
	private ArrayList<PopupItem> projects ;
	/**
	 * Lists for each drill-down level, kept so the back control can show a parent level again
	 * without a new request; levels 1 to 3 come from loadAreaInfo and level 4 from loadBathRooms.
	 */
	private List<OrderItem> level1Items, level2Items, level3Items, level4Items;
	/**
	 * Names picked at each level, joined into the breadcrumb; all four are cleared when the
	 * bathroom popup is dismissed, and the back control clears one at a time.
	 */
	private String selectedLevel1Name, selectedLevel2Name, selectedLevel3Name, selectedLevel4Name;
	/**
	 * Breadcrumb text: a three-character prefix followed by the picked names joined with '-'; the
	 * bathroom popup's dismiss listener strips the prefix in place.
	 */
	private StringBuffer selectionText;
	private String bathroomId;	//澡堂id
	private int prjId;
	private String prjName;
	/**
	 * mode holds the last saveMachineOrder argument so its response handler knows whether to
	 * finish; level is the list the bathroom popup is showing, from 1 to 4.
	 */
	private int mode, level;

	private CustomPopupWindow projectPopup, bathPopup;
	private View projectPopupView, bathPopupView;
	private PopupItemAdapter projectAdapter;
	private ListView projectList;

	private ListView bathList;
	private LinearLayout bathBackLayout;
	private TextView bathContentText;
	private PopListAdapter bathOrderAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_admin_setting_number);

		// Must run before initViews, which writes prjName into projectText.
		showNoNetworkDialog();

		initViews();
	}

	/**
	 * Reads the saved admin info into prjId and prjName, creates the breadcrumb buffer and both
	 * adapters, then requests the device id for the login project.
	 */
	private void showNoNetworkDialog() {
		prefs = this.getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		userInfo = AppUtils.getUserInfo(prefs);
		prjId = userInfo.projectId;
		prjName = userInfo.projectName ;

		selectionText = new StringBuffer();
		bathOrderAdapter = new PopListAdapter(this);
		projectAdapter = new PopupItemAdapter(this);

		// The response touches subdLayout, which initViews assigns; the handler is posted to the
		// UI thread, so it runs only after onCreate returns.
		loadSmallDevId(userInfo.projectId);
	}

	/**
	 * 获取单个设备信息
	 */
	private void  loadSmallDevId(int prjId){
		onProgress();
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "getSmallDevId").newBuilder();
		builder.addQueryParameter("prjId", String.valueOf(prjId));
		// loginCode is the prefix and suffix joined by a comma; this and the next three parameters
		// are sent with every request in this class.
		builder.addQueryParameter("loginCode", String.format("%s,%s",userInfo.loginCodePrefix, userInfo.loginCodeSuffix));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request.Builder requestBuilder = new Request.Builder() ;
		requestBuilder .url(builder.build()) ;
		requestBuilder .get() ;
		Request request = requestBuilder.build();

		Call call = httpClient.newCall(request) ;
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// A failed request leaves subdLayout's visibility as it was.
				stopProgress();

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				stopProgress();

				// The body is read here on the callback thread; only the parsed result is used on
				// the UI thread.
				final String  json =  response.body().string() ;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OpenOrCloseCodeListResponse devIdResponse = new Gson().fromJson(  json    , OpenOrCloseCodeListResponse.class );
						if ( null != devIdResponse && null != devIdResponse.getData() ){
							// the project's small device id; setting numbers needs one
							String devId = devIdResponse.getData().getDevId();
							// If data is null the row keeps its visibility; a null or empty devId
							// hides it.
							subdLayout.setVisibility(devId == null || devId.isEmpty() ? View.GONE : View.VISIBLE);
						}
					}
				});

			}
		});
	}

	/**
	 * 展示项目下拉列表
	 */
	private void showProjectList(View popupView, ArrayList<PopupItem> items) {
		projectList = (ListView) popupView.findViewById(R.id.select_project_pop_list);

		projectText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_up), null);
		projectList.setAdapter(projectAdapter);

		projectAdapter.setItems(items);
		projectAdapter.notifyDataSetChanged();

		projectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				projectPopup.dismiss();

				// Picking a project whose name matches the current one does nothing. Otherwise the
				// bathroom choice is cleared and the device id is reloaded for the new project.
				// The index goes into projects, the list loadProjectList passed to
				// showProjectPopup.
				if (!prjName.equals(projects.get(position).name)) {
					prjId = projects.get(position).id;
					prjName = projects.get(position).name;
					projectText.setText(prjName);
					bathText.setText("");
					bathroomId = "";

					loadSmallDevId(prjId);
				}
			}
		});
	}

	/**
	 * 展示澡堂门禁下拉列表
	 */
	private void showBathOrderList(final View popupView, final List<OrderItem> items) {
		bathList = (ListView) popupView.findViewById(R.id.bath_order_pop_list);
		bathBackLayout = (LinearLayout) popupView.findViewById(R.id.bath_order_back_layout);
		bathContentText = (TextView) popupView.findViewById(R.id.bath_order_content_tv);

		bathText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_up), null);
		bathList.setAdapter(bathOrderAdapter);

		bathOrderAdapter.setItems(items);
		bathOrderAdapter.notifyDataSetChanged();

		bathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Each click rebuilds the breadcrumb from the prefix and clears bathroomId, so
				// only a level-4 pick leaves a bathroom selected.
				selectionText.delete(0, selectionText.length());
				selectionText.append("已选：");
				bathroomId = "";
				switch (level) {
					case 1:
						if (null != level1Items && !level1Items.isEmpty()) {
							// The request is asynchronous: the name is stored now, and the child
							// list arrives later through showBathOrderPopup, with level updated
							// from the response.
							loadAreaInfo(  level1Items.get(position).id);
							selectedLevel1Name =   	 level1Items.get(position).name;
						}
						break;

					case 2:
						if (null != level2Items && !level2Items.isEmpty()) {
							loadAreaInfo(level2Items.get(position).id);
							selectedLevel2Name = level2Items.get(position).name;
						}
						break;

					case 3:
						if (null != level3Items && !level3Items.isEmpty()) {
							// Level-3 ids are sent to loadBathRooms as floorId; its response sets
							// level to 4.
							loadBathRooms(     level3Items.get(position).id );
							selectedLevel3Name =    level3Items.get(position).name;
						}
						break;

					case 4:
						if (null != level4Items && !level4Items.isEmpty()) {
							bathroomId =   String.valueOf( level4Items.get(position).id );
							selectedLevel4Name =    level4Items.get(position).name;
						}
						break;
				}

				// Example: level-1 name A and level-2 name B give the prefix followed by A-B; a
				// later level-3 pick of C gives the prefix followed by A-B-C.
				if (!TextUtils.isEmpty(selectedLevel1Name)) {
					selectionText.append(selectedLevel1Name);
				}

				if (!TextUtils.isEmpty(selectedLevel2Name)) {
					selectionText.append("-");
					selectionText.append(selectedLevel2Name);
				}

				if (!TextUtils.isEmpty(selectedLevel3Name)) {
					selectionText.append("-");
					selectionText.append(selectedLevel3Name);
				}

				if (!TextUtils.isEmpty(selectedLevel4Name)) {
					selectionText.append("-");
					selectionText.append(selectedLevel4Name);
				}

				bathContentText.setText(selectionText.toString());
				// Only a level-4 pick closes the popup, and the dismiss listener then copies the
				// breadcrumb into bathText.
				if (level == 4) {// 选择澡堂id
					bathPopup.dismiss();
				}
			}
		});

		bathBackLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { // 设置返回按钮的事件

				// The list is swapped before level is set; the order does not matter, because the
				// click handlers read level only when clicked. At level 1 there is no parent, so
				// nothing happens. The breadcrumb in the popup is not redrawn until the next pick.
				switch (level) {

					case 2:
						showBathOrderPopup(level1Items);
						level = 1;
						selectedLevel2Name = "";
						break;

					case 3:
						showBathOrderPopup(level2Items);
						level = 2;
						selectedLevel3Name = "";
						break;

					case 4:
						showBathOrderPopup(level3Items);
						level = 3;
						selectedLevel4Name = "";
						break;
				}
			}
		});
	}

	/**
	 * Rebinds the list inside the popup if it is open; otherwise inflates a new full-screen popup
	 * anchored at projectLayout, whose dismiss listener sets the arrow back to pull_down.
	 */
	private void showProjectPopup(ArrayList<PopupItem> items) {
		if (projectPopup != null && projectPopup.getPopupWindow().isShowing()) {
			showProjectList(projectPopupView, items);
		} else {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_select_project_style, null) ;
			projectPopupView = contentView ;

			showProjectList(contentView, items) ;


			CustomPopupWindow.PopupBuilder builder = new CustomPopupWindow.PopupBuilder(this);
			builder.setContentView(contentView);
			builder.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			CustomPopupWindow popup = builder.create();
			popup.show(projectLayout);
			projectPopup = popup ;
			projectPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					projectText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_down), null);
				}
			});
		}
	}

	/**
	 * Same pattern as showProjectPopup; reusing the open popup lets each drill-down step replace
	 * the list in place instead of opening another window.
	 */
	private void showBathOrderPopup(List<OrderItem> items) {
		if (bathPopup != null && bathPopup.getPopupWindow().isShowing()) {
			showBathOrderList(bathPopupView, items);
		} else {
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_bath_order_style, null) ;
			bathPopupView = contentView ;

			showBathOrderList(contentView,items) ;

			CustomPopupWindow.PopupBuilder builder = new CustomPopupWindow.PopupBuilder(this);
			builder.setContentView(contentView);
			builder.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			CustomPopupWindow popup = builder.create();
			popup.show(bathLayout);
			bathPopup = popup ;
			bathPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					bathText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.pull_down), null);
					// The prefix is three characters, so delete(0,3) leaves only the path: the
					// prefix plus A-B-C-D becomes A-B-C-D. The delete changes selectionText
					// itself. Every dismiss runs this, not only the one after a level-4 pick, so
					// bathText can show a partial path while bathroomId is empty.
					if (selectionText.length() > 3 && selectionText.toString().contains("已选：")) {
						bathText.setText( selectionText.delete(0,3).toString()   );
					}

					// Clearing the names makes the next drill-down start a fresh breadcrumb; the
					// level lists and level itself are kept.
					selectedLevel1Name = "";
					selectedLevel2Name = "";
					selectedLevel3Name = "";
					selectedLevel4Name = "";
				}
			});
		}
	}

	/**
	 *  保存机号
	 * @param mode 1：不退出页面。 0：退出页面。
	 */
	private void saveMachineOrder(int mode) {
		onProgress();
		// Stored in a field because the response handler reads this.mode, not the parameter; if
		// two saves overlap, the handler reads the mode of the later call.
		this.mode = mode;
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "setMachineOrder").newBuilder();
		builder.addQueryParameter("bathroomId", bathroomId);
		builder.addQueryParameter("prjId", String.valueOf(prjId));
		builder.addQueryParameter("mode", String.valueOf(mode));
		builder.addQueryParameter("loginCode", String.format("%s,%s",userInfo.loginCodePrefix, userInfo.loginCodeSuffix));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request.Builder requestBuilder = new Request.Builder() ;
		requestBuilder .url(builder.build()) ;
		requestBuilder .get() ;
		Request request = requestBuilder.build();


		Call call = httpClient.newCall(request) ;
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// On a network failure a save-failed toast is shown and the page stays open in
				// either mode.
				stopProgress();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("保存失败");
					}
				});

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				stopProgress();

				final String json = response.body().string() ;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SetMachineOrderResponse orderResponse = new Gson().fromJson(json, SetMachineOrderResponse.class);
						if (orderResponse != null) {
							// Code "0" means success: mode 0 closes the page, and mode 1 stays and
							// shows the server message. Any other code shows the message and
							// stays.
							if (orderResponse.getCode().equals("0")) {
								switch (AdminDeviceSettingNumberActivity.this.mode) {
									case 0:
										finish();
										break;

									case 1:
										showToast(orderResponse.getMessage());
										break;
								}
							} else {
								showToast(orderResponse.getMessage());
							}
						}
					}
				});

			}
		});
	}

	/**
	 * 获取区域列表
	 */
	private void loadAreaInfo(int AreaID) {
		onProgress();
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "areainfo").newBuilder();
		// The bathroom row sends AreaID 0 to start from the top level; deeper levels send the id
		// of the picked item.
		builder.addQueryParameter("AreaID", String.valueOf(AreaID));
		builder.addQueryParameter("PrjID", String.valueOf(prjId));
		builder.addQueryParameter("loginCode", String.format("%s,%s",userInfo.loginCodePrefix, userInfo.loginCodeSuffix));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request.Builder requestBuilder = new Request.Builder() ;
		requestBuilder .url(builder.build()) ;
		requestBuilder .get() ;
		Request request = requestBuilder.build();

		Call call = httpClient.newCall(request) ;
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call,IOException e) {
				stopProgress();

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				stopProgress();

				final String json = response.body().string() ;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AreaInfoResponse areaInfoResponse = new Gson().fromJson(json, AreaInfoResponse.class);
						if (areaInfoResponse != null && null != areaInfoResponse.getArlist()
								&& !areaInfoResponse.getArlist().isEmpty()) {
							List<OrderItem> items =    areaInfoResponse.getArlist() ;
							// The level comes from the first item, so the response decides which
							// slot the list fills. A level outside 1 to 3 updates the level field
							// but shows nothing.
							level = items.get(0).level ;
							switch (level) {
								case 1 :
									level1Items = items ;
									showBathOrderPopup(level1Items);
									break ;
								case 2 :
									level2Items = items ;
									showBathOrderPopup(level2Items);

									break ;

								case 3 :
									level3Items = items ;
									showBathOrderPopup(level3Items);
									break ;
							}
						} else {
							// A missing or empty list leaves the popup and level as they were.
							showToast(getString(R.string.no_data));
						}
					}
				});

			}
		});
	}

	/**
	 * Fetches the bathrooms under a level-3 entry and shows them as level 4.
	 */
	private void loadBathRooms(int floorId) {
		onProgress();
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "findBathRooms").newBuilder();
		builder.addQueryParameter("floorId", String.valueOf(floorId));
		builder.addQueryParameter("prjId", String.valueOf(prjId));
		builder.addQueryParameter("loginCode", String.format("%s,%s",userInfo.loginCodePrefix, userInfo.loginCodeSuffix));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request.Builder requestBuilder = new Request.Builder() ;
		requestBuilder .url(builder.build()) ;
		requestBuilder .get() ;
		Request request = requestBuilder.build();

		Call call = httpClient.newCall(request) ;
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				stopProgress();

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				stopProgress();

				final String json = response.body().string() ;

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OrderListResponse orderListResponse = new Gson().fromJson(json, OrderListResponse.class);
						if (orderListResponse != null && orderListResponse.getData() != null  ) {
							// Only data is checked, so a null or empty list is still shown, with
							// level set to 4.
							level4Items = orderListResponse.getData().getList();
							level = 4;
							showBathOrderPopup(level4Items);
							return;
						}
						showToast(getString(R.string.no_data));
					}
				});

			}
		});
	}

	/**
	 * Binds the views and sends clicks on both buttons and both selector rows to onClick.
	 */
	private void initViews() {
		initTitleBar("设置机号");
		projectLayout = (LinearLayout) findViewById(R.id.setting_number_project_layout);
		bathLayout = (LinearLayout) findViewById(R.id.setting_number_bath_layout);
		projectText = (TextView) findViewById(R.id.setting_number_project_tv);
		bathText = (TextView) findViewById(R.id.setting_number_bath_tv);
		subdLayout = (LinearLayout) findViewById(R.id.setting_number_subd_layout);

		setButton = (Button) findViewById(R.id.setting_number_set_btn);
		exitSetButton = (Button) findViewById(R.id.setting_number_exit_set_btn);

		setButton.setOnClickListener(this);
		exitSetButton.setOnClickListener(this);
		projectLayout.setOnClickListener(this);
		bathLayout.setOnClickListener(this);

		projectText.setText(prjName);
	}

	/**
	 * Fetches the operator's projects and opens the project popup with them.
	 */
	private void loadProjectList() {
		onProgress();
		HttpUrl.Builder builder = HttpUrl.get(AppUtils.baseUrl + "prjlist").newBuilder();
		builder.addQueryParameter("OPID", String.valueOf(userInfo.operatorId));
		builder.addQueryParameter("loginCode", String.format("%s,%s",userInfo.loginCodePrefix, userInfo.loginCodeSuffix));
		builder.addQueryParameter("phoneSystem", "Android");
		builder.addQueryParameter("version", AppConfig.versionName);
		builder.addQueryParameter("secretToken", AppConfig.secretKey);

		Request.Builder requestBuilder = new Request.Builder() ;
		requestBuilder .url(builder.build()) ;
		requestBuilder .get() ;
		Request request = requestBuilder.build();

		Call call = httpClient.newCall(request) ;
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				stopProgress();

			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				stopProgress();

				final String json =  response.body().string() ;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DeviceListInfo deviceListInfo = new Gson().fromJson(json, DeviceListInfo.class);
						if (deviceListInfo == null) {
							return;
						}
						// Code "0" with a non-empty list opens the popup, and "7" goes to the
						// login-expired handling. Any other code, or an empty list, leaves the
						// screen unchanged.
						if ("0".equals(deviceListInfo.getCode())) {
							if (deviceListInfo.getList() != null && !deviceListInfo.getList().isEmpty()) {
								projects = deviceListInfo.getList();
								showProjectPopup(projects);
							}
						} else if ("7".equals(deviceListInfo.getCode())) {
							AppUtils.showLoginExpired(AdminDeviceSettingNumberActivity.this, prefs, tipsDialog, "登录失效");
						}
					}
				});

			}
		});
	}

	@Override
	public void onClick(View view) {
		// Set saves with mode 1 and stays on the page. Exit saves with mode 0, so a successful
		// save closes the page, and closes at once if no bathroom is chosen.
		if (view.getId() == R.id.setting_number_set_btn) {
			if (null != bathroomId && !bathroomId.equals("")) {
				saveMachineOrder(1);
			} else {
				showToast("请选择澡堂");
			}
		}else if (view.getId() == R.id.setting_number_exit_set_btn) {
			if (null != bathroomId && !bathroomId.equals("")) {
				saveMachineOrder(0);
			} else {
				finish();
			}
		} else if (view.getId() == R.id.setting_number_project_layout) {
			loadProjectList();
		} else if (view.getId() == R.id.setting_number_bath_layout) {
			// Starts the bathroom drill-down from area id 0.
			loadAreaInfo(0);
		}
	}

}
