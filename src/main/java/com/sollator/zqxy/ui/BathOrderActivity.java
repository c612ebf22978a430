/*
 * Drives a cascading choice of a bath location (area, building, floor, room) and then fills a grid
 * with the water meters of the chosen room. Each level's list is fetched with OkHttp, parsed with
 * Gson on the UI thread, cached in its own field and shown in one reused popup list. selectedLevel
 * is shared by the load callbacks, the item-tap handler and the back handler: it decides which
 * cached list a tap indexes into and which request follows. onCreate must run initViews and then
 * showNoNetworkDialog, which sets userInfo and the adapters, before any load happens.
 */
package com.sollator.zqxy.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.drawable.AppConfig;
import com.sollator.zqxy.R;
import app.adapter2.PopListAdapter;
import app.adapter2.WaterAppointAdapter;
import app.util.AppUtils;
import app.model.OrderItem;
import app.data.response.AreaInfoResponse;
import app.data.response.BookingListResponse;
import app.data.response.OrderListResponse;
import app.util.ScreenUtil;
import com.sollator.zqxy.widget.CustomPopupWindow;
import com.sollator.zqxy.widget.MyGridView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.List;

/**
 * <p>描述：洗浴预约</p>
 */
public class BathOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView devStatus1Tv, devStatus2Tv, queryTv;
    private MyGridView gridView;

    private View popupView;

    /**
     * 下拉菜单的数据源
     */
    private List<OrderItem> areaItems, buildingItems, floorItems, roomItems;
    /**
     * Created lazily by showPopup and null until the first list arrives; while it is showing,
     * later lists are rebound into it instead of creating a new window.
     */
    private CustomPopupWindow popupWindow;
    /**
     * 1 means areas, 2 buildings, 3 floors and 4 rooms; it comes from the level of the first item
     * in an areainfo response, or is forced to 4 after rooms load.
     */
    private int selectedLevel;  // 当前选择的层级
    private ListView popupListView;
    private PopListAdapter popupAdapter;
    private TextView popupContentTv;
    private LinearLayout popupBackLayout; // 返回上个层级
    /**
     * Set from the room id by loadWaterMeters and reset to "" on every list tap, so it only holds
     * a value once a room has been tapped.
     */
    private String bathroomId;  // 浴房ID
    private WaterAppointAdapter gridAdapter;

    /**
     * 一级二级三级四级的值被选择的值
     */
    private String firstLevelName, secondLevelName, thirdLevelName, fourthLevelName;
    /**
     * Rebuilt on each tap as the prefix "已选：" plus the chosen names joined by "-"; that prefix is
     * three chars, which the dismiss listener strips with delete(0, 3).
     */
    private StringBuffer selectedText;

    /**
     * Only the query text view gets a click listener here; grid rows are supplied later through
     * gridAdapter.
     */
    private void initViews() {
        initTitleBar("澡堂");

        devStatus1Tv = findViewById(R.id.bath_order_dev_status_1);
        devStatus2Tv = findViewById(R.id.bath_order_dev_status_2);
        queryTv = findViewById(R.id.bath_order_query_tv);
        gridView = findViewById(R.id.bath_order_gv);

        queryTv.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bath_order);
        ScreenUtil.setStatusBarColor(this,
                getResources().getColor(R.color.base_color), 0);
        initViews();
        // Performs the setup and the first area load; nothing is shown in the popup until that
        // response arrives.
        showNoNetworkDialog();
    }

    private void showNoNetworkDialog() {
        // userInfo is read from the "adminInfo" preferences; its projectId, account and token go
        // into every request, so it must be set before loadAreas runs.
        userInfo = AppUtils.getUserInfo(prefs = getSharedPreferences(
                                "adminInfo", MODE_PRIVATE));
        selectedText = new StringBuffer();
        popupAdapter = new PopListAdapter(this);
        gridView.setAdapter(gridAdapter = new WaterAppointAdapter(this));
        // AreaID 0 asks for the top list; which level that is gets decided by the response, not by
        // this call.
        loadAreas(0);
    }

    /**
     * 获取区域信息(非层级)
     *
     * @param arId 区域ID
     */
    private void loadAreas(final int arId) {
        // Every path through the callback calls hideProgress, whether the request succeeds,
        // returns an error status or fails.
        showProgress();
        // 创建请求参数
        HttpUrl.Builder formBuilder = HttpUrl.get(AppUtils.baseUrl + "areainfo").newBuilder();
        // The area endpoint spells the project key "PrjID" while the bath endpoints use "prjId";
        // each key must match its own endpoint.
        formBuilder.addQueryParameter("AreaID", String.valueOf(arId));
        // 项目ID
        formBuilder.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        // 登录凭证
        formBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.account, userInfo.token));
        formBuilder.addQueryParameter("phoneSystem", "Android");
        formBuilder.addQueryParameter("version", AppConfig.versionName);

        formBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        // 创建访问网络的请求
        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(formBuilder.build());
        httpRequestBuilder.get();

        Request request = httpRequestBuilder.build();
        // enqueue runs the call off the main thread, so the callback posts all view work through
        // runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                // An error status leaves json null, and Gson returns null for a null string, so
                // that case ends in the no-data toast.
                final String json = response.isSuccessful() ? response.body().string() : null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AreaInfoResponse data = null;
                        try {
                            data = new Gson().fromJson(json, AreaInfoResponse.class);
                        } catch (JsonParseException e) {
                            // A body that is not valid JSON is treated as no data.
                        }

                        if (data != null && data.getArlist() != null
                                && !data.getArlist().isEmpty()) {
                            // The first item's level decides which cache is filled; any level
                            // other than 1 to 3 still updates selectedLevel but shows no popup.
                            selectedLevel = data.getArlist().get(0).level;
                            switch (selectedLevel) {
                                case 1:
                                    areaItems = data.getArlist();
                                    showPopup(areaItems);
                                    break;
                                case 2:
                                    buildingItems = data.getArlist();
                                    showPopup(buildingItems);
                                    break;
                                case 3:
                                    floorItems = data.getArlist();
                                    showPopup(floorItems);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            showToast(getString(R.string.no_data));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                showLoadFailed();
            }
        });
    }

    /**
     * A new popup view is inflated only when no popup exists or the old one was dismissed; while
     * one is open, drilling down just rebinds its list so the same window stays on screen.
     */
    private void showPopup(List<OrderItem> orderItems) {
        if (popupWindow == null || !popupWindow.getPopupWindow().isShowing()) {
            popupView = LayoutInflater.from(this).inflate(
                    R.layout.pop_bath_order_style, null);
            bindPopupList(popupView, orderItems);

            CustomPopupWindow.PopupBuilder builder = new CustomPopupWindow.PopupBuilder(this);
            builder.setContentView(popupView);
            builder.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow = builder.create();
            // The popup fills the parent size and is anchored to the query text view.
            popupWindow.show(queryTv);

            // The listener is attached to each newly built window, so it runs once per popup
            // session.
            popupWindow.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    // 弹窗关闭设置下拉三角形朝下
                    queryTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            getResources().getDrawable(R.mipmap.pull_down), null);

                    // Only a path with at least one name is copied, e.g. "已选：A区-1栋" becomes
                    // "A区-1栋"; deleting the prefix changes selectedText itself, so a later dismiss
                    // with no new tap finds no prefix and leaves the text alone.
                    if (selectedText.length() > 3 && selectedText.toString().contains("已选：")) {
                        // 设置展示文本
                        queryTv.setText(selectedText.delete(0, 3).toString());
                    }

                    // 清除字体颜色标识
                    queryTv.setTextColor(getResources().getColor(
                            R.color.color_333333));

                    // 清除被选择的层级名称
                    firstLevelName = secondLevelName = thirdLevelName = fourthLevelName = "";
                }
            });
        } else {
            bindPopupList(popupView, orderItems);
        }
    }

    /**
     * Stores the room id as bathroomId, fetches that room's meters and hands the list to
     * gridAdapter; the popup and selectedLevel are left unchanged.
     */
    private void loadWaterMeters(int roomId) {
        showProgress();
        bathroomId = String.valueOf(roomId);
        // 创建请求参数
        HttpUrl.Builder formBuilder = HttpUrl.get(AppUtils.baseUrl + "findBathWaterMeter").newBuilder();
        formBuilder.addQueryParameter("bathroomId", bathroomId);
        // 项目ID
        formBuilder.addQueryParameter("prjId", String.valueOf(userInfo.projectId));
        // 登录凭证
        formBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.account, userInfo.token));
        formBuilder.addQueryParameter("phoneSystem", "Android");
        formBuilder.addQueryParameter("version", AppConfig.versionName);

        formBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        // 创建访问网络的请求
        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(formBuilder.build());
        httpRequestBuilder.get();

        Request request = httpRequestBuilder.build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String json = response.isSuccessful() ? response.body().string() : null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BookingListResponse data = null;
                        try {
                            data = new Gson().fromJson(json, BookingListResponse.class);
                        } catch (JsonParseException e) {
                            // A body that is not valid JSON is treated as no data.
                        }

                        if (data != null && data.getData() != null) {
                            // Replaces the grid contents with the list nested inside the response
                            // data.
                            gridAdapter.setItems(data.getData().getList());
                        } else {
                            showToast(getString(R.string.no_data));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                showLoadFailed();
            }
        });
    }

    /**
     * Rooms come from their own endpoint whose items carry no level that this code reads, so the
     * callback sets level 4 itself.
     */
    private void loadRooms(int floorId) {
        showProgress();
        // 创建请求参数
        HttpUrl.Builder formBuilder = HttpUrl.get(AppUtils.baseUrl + "findBathRooms").newBuilder();
        formBuilder.addQueryParameter("floorId", String.valueOf(floorId));
        // 项目ID
        formBuilder.addQueryParameter("prjId", String.valueOf(userInfo.projectId));
        // 登录凭证
        formBuilder.addQueryParameter("loginCode", String.format("%s,%s", userInfo.account, userInfo.token));
        formBuilder.addQueryParameter("phoneSystem", "Android");
        formBuilder.addQueryParameter("version", AppConfig.versionName);

        formBuilder.addQueryParameter("secretToken", AppConfig.secretKey);
        // 创建访问网络的请求
        Request.Builder httpRequestBuilder = new Request.Builder();
        httpRequestBuilder.url(formBuilder.build());
        httpRequestBuilder.get();

        Request request = httpRequestBuilder.build();
        httpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideProgress();
                final String json = response.isSuccessful() ? response.body().string() : null;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OrderListResponse data = null;
                        try {
                            data = new Gson().fromJson(json, OrderListResponse.class);
                        } catch (JsonParseException e) {
                            // A body that is not valid JSON is treated as no data.
                        }

                        if (data != null && data.getData() != null) {
                            // Caches the rooms so the level-4 tap handler can index into them by
                            // list position.
                            roomItems = data.getData().getList();
                            selectedLevel = 4;
                            showPopup(roomItems);
                        } else {
                            showToast(getString(R.string.no_data));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress();
                showLoadFailed();
            }
        });
    }

    /**
     * Looks up the popup's views in contentView on each call and gives the shared popupAdapter the
     * new items; both listeners are set again each time and use whatever selectedLevel holds when
     * they fire.
     */
    private void bindPopupList(View contentView, final List<OrderItem> items) {
        popupListView = contentView.findViewById(R.id.bath_order_pop_list);
        popupBackLayout = contentView.findViewById(R.id.bath_order_back_layout);
        popupContentTv = contentView.findViewById(R.id.bath_order_content_tv);

        // 弹窗展开时设置下拉三角形朝上
        queryTv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                getResources().getDrawable(R.mipmap.pull_up), null);

        popupListView.setAdapter(popupAdapter);
        popupAdapter.setItems(items);
        popupAdapter.notifyDataSetChanged();

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The path text is rebuilt from scratch on every tap rather than extended.
                selectedText.delete(0, selectedText.length());
                selectedText.append("已选：");

                // 重置澡堂ID
                bathroomId = "";
                // 选择列表项的条目
                switch (selectedLevel) {
                    // Each tap stores the name at once, before the next request answers, and
                    // position indexes the cache for the current level, so the shown list must
                    // match selectedLevel.
                    case 1:
                        if (areaItems != null && !areaItems.isEmpty()) {
                            loadAreas(areaItems.get(position).id);
                            firstLevelName = areaItems.get(position).name;
                        }
                        break;
                    case 2:
                        if (buildingItems != null && !buildingItems.isEmpty()) {
                            loadAreas(buildingItems.get(position).id);
                            secondLevelName = buildingItems.get(position).name;
                        }
                        break;
                    case 3:
                        if (floorItems != null && !floorItems.isEmpty()) {
                            loadRooms(floorItems.get(position).id);
                            thirdLevelName = floorItems.get(position).name;
                        }
                        break;
                    // A room tap loads meters into the grid while the popup stays at level 4, so
                    // further room taps only swap the grid contents.
                    case 4:
                        if (roomItems != null && !roomItems.isEmpty()) {
                            loadWaterMeters(roomItems.get(position).id);
                            fourthLevelName = roomItems.get(position).name;
                        }
                        break;
                    default:
                        break;
                }

                // Empty names are skipped, e.g. first "A", second "B" and third "" give "已选：A-B".
                if (!TextUtils.isEmpty(firstLevelName)) {
                    selectedText.append(firstLevelName);
                }
                if (!TextUtils.isEmpty(secondLevelName)) {
                    selectedText.append("-").append(secondLevelName);
                }
                if (!TextUtils.isEmpty(thirdLevelName)) {
                    selectedText.append("-").append(thirdLevelName);
                }
                if (!TextUtils.isEmpty(fourthLevelName)) {
                    selectedText.append("-").append(fourthLevelName);
                }

                // 设置展示文本
                popupContentTv.setText(selectedText.toString());
            }
        });

        // Back only changes what the open popup lists; it sends no request, because the parent
        // lists are already cached.
        popupBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 返回上一层级的列表
                switch (selectedLevel) {
                    // Going back rebinds the open popup to the parent list, if it was loaded, and
                    // lowers selectedLevel by one. Only the name of the level being left is cleared.
                    // Level 1 has no parent, so it falls through to default.
                    case 2:
                        if (areaItems == null) {
                            break;
                        }
                        showPopup(areaItems);
                        selectedLevel = 1;
                        // 清除被选择的层级名称
                        secondLevelName = "";
                        break;
                    case 3:
                        if (buildingItems == null) {
                            break;
                        }
                        showPopup(buildingItems);
                        selectedLevel = 2;
                        // 清除被选择的层级名称
                        thirdLevelName = "";
                        break;
                    case 4:
                        showPopup(floorItems);
                        selectedLevel = 3;
                        // 清除被选择的层级名称
                        fourthLevelName = "";
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called from onFailure on an OkHttp worker thread, so the toast is posted to the UI thread.
     */
    private void showLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(getString(R.string.no_data));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Level 1 is set here because the popup may last have shown a deeper level; showPopup does
        // not read selectedLevel, so setting it just after still applies to the next tap.
        if (v.getId() == R.id.bath_order_query_tv) {
            // The query button restarts at the area list and level 1, or repeats the first load
            // when no area list has been loaded.
            if (areaItems == null) {
                loadAreas(0);
                return;
            }
            showPopup(areaItems);
            selectedLevel = 1;
        }
    }
}
