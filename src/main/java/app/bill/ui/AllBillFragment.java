/*
 * Shows a paged list of the user's bill records with pull-to-refresh and pull-up loading, using
 * the shared bill layout and BillAdapter. BaseFragment.onCreateView calls initView, which binds
 * the views and reads the saved user info. It then either starts the first load behind a spinner
 * dialog or rebinds rows kept from earlier. Each load sends an asynchronous GET for page pageNum.
 * On the UI thread, gift rows are folded into the matching recharge rows of the same device before
 * the page is appended to displayBills. Refresh resets paging and the accumulated rows; pull-up
 * asks for the next page.
 */
package app.bill.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollator.zqxy.widget.ProgressSpinnerDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.adapter2.BillAdapter;
import app.util.LoadingHelper;
import app.core.base.model.BillItem;
import app.data.response.DeviceListResponse;
import app.util.AppUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllBillFragment extends BaseFragment {
    private ListView listView;
    private BillAdapter adapter;
    /**
     * Rows of the most recent successful page, after the gift rows are removed. If it is null or
     * empty when the view is built, initData starts a fresh load instead of rebinding.
     */
    private List<BillItem> bills;
    /**
     * Every row the list shows. The adapter is rebound to this list after each successful
     * response.
     */
    private List<BillItem> displayBills = new ArrayList<>();
    /**
     * One-based page number sent as CurNum. It is set to 1 on refresh and raised by one on
     * pull-up. It is lowered again when that pull-up request fails, so the next pull-up asks for
     * the same page.
     */
    private int pageNum = 1;

    /**
     * Spinner shown only while the first load started by initData runs. Either callback dismisses
     * it if it is still showing.
     */
    private ProgressSpinnerDialog loadingDialog;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected int getLayoutId() {
        // The consume, gift and recharge fragments inflate this same layout. It must contain the
        // lv_bill list and the refreshLayout container.
        return LayoutRes.fragment_bill;
    }

    @Override
    protected void initView() {
        super.initView();
        // bindViews must come first, because initData may hand rows to the adapter at once and the
        // loadBills callbacks touch refreshLayout. initData also sets userInfo, which loadBills
        // reads to build its query.
        bindViews();
        initData();
        setRefreshListeners();
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(ViewIds.lv_bill);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        // Created once per fragment instance, so a recreated view is attached to the same adapter.
        if (adapter == null) {
            adapter = new BillAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        // Load-more starts only from the pull-up gesture, not automatically when the list reaches
        // its end.
        refreshLayout.setEnableAutoLoadMore(false);
    }

    private void setRefreshListeners() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // A refresh starts again at page 1 with no rows kept, so the response's rows
                // become the first ones in displayBills.
                pageNum = 1;
                if(bills!= null) {
                    bills.clear();
                }
                displayBills = new ArrayList<>();
               loadBills();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout)
            {
                // Raised before the request is sent; onFailure lowers it again if this load-more
                // fails.
                pageNum += 1;
                loadBills();
            }
        });
    }


    private void initData() {

        // Re-reads the same "adminInfo" preferences that BaseFragment.onCreate opened. userInfo
        // must be set before loadBills builds its query.
        prefs = getActivity().getSharedPreferences("adminInfo", Context
                .MODE_PRIVATE);
        userInfo = AppUtils.getUserInfo(prefs);
        // When no rows are kept, a load is started. When the view is recreated with rows already
        // loaded, no request is sent.
        if(bills == null || bills.isEmpty()){
            loadingDialog = LoadingHelper.getInstance().showLoading(getActivity(), "查询.");
            //先显示进度条
            loadBills();
        }else{//展示数据
            // Rebinds every page gathered so far instead of fetching again. pageNum stays where it
            // was, so the next pull-up continues from there.
            adapter.setItems(displayBills);
            adapter.notifyDataSetChanged();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Only delegates: BaseFragment inflates the layout and runs initView before returning the
        // root view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void loadBills()
    {
        // Every page comes from the personBillList endpoint. The query matches the consume, gift
        // and recharge fragments except for RecTypeID, which is 0 here.
        String url = AppUtils.baseUrl + "personBillList";
        HttpUrl.Builder form = HttpUrl.get(url).newBuilder();
        form.addQueryParameter("TelPhone", String.valueOf(userInfo.phone));
        form.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        form.addQueryParameter("GroupID", "2");
        form.addQueryParameter("BeginDT", "2017-01-01 12:00");
        // EndDT is read from the clock on each call, so it differs between page requests.
        form.addQueryParameter("EndDT", AppUtils.formatDate(System.currentTimeMillis()));
        form.addQueryParameter("CurNum", String.valueOf(pageNum));
        form.addQueryParameter("RecTypeID", "0");
        // loginCode joins phone and code with a comma; for example, phone 123 and code ab give
        // "123,ab".
        form.addQueryParameter("loginCode",
                String.format("%s,%s", userInfo.phone, userInfo.code));
        form.addQueryParameter("phoneSystem", "Android");
        form.addQueryParameter("version",AppConfig.versionName);
        form.addQueryParameter("secretToken", AppConfig.secretKey);

        Request request = new Request.Builder().url(form.build()).get().build();
        // A new client is built on each load, with 12-second connect, read and write timeouts. A
        // timeout is reported through onFailure.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier()
                {

                    @Override
                    public boolean verify(String s, SSLSession sslSession)
                    {
                        // Each hostname check is handed to the platform's default verifier, so
                        // this verifier accepts exactly what the default accepts.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
        // enqueue returns at once. OkHttp runs both callbacks on a background thread, which is why
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here on the background thread, before the activity check.
                // Any HTTP status reaches this point and is parsed the same way.
                final String result = response.body().string();
               // A null activity means the fragment is detached, so the result is dropped and no
               // view is touched.
               if (getActivity() == null) {
                   return;
               }
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // The dialog and the refresh indicators are stopped before parsing, so they
                       // end even when the body cannot be parsed.
                       if(loadingDialog!=null && loadingDialog.isShowing()){
                           loadingDialog.dismiss();
                       }
                       if(refreshLayout!= null){
                           if(refreshLayout.isRefreshing()){
                               refreshLayout.finishRefresh();
                           }
                           if(refreshLayout.isLoading()){
                               refreshLayout.finishLoadMore();
                           }
                       }

                       com.google.gson.Gson parser = new com.google.gson.Gson();
                       DeviceListResponse notice;
                       try {
                           // Malformed JSON is caught and treated like a missing list. The
                           // indicators stop, but the rows and the adapter stay as they were.
                           notice = parser.fromJson(result, DeviceListResponse.class);
                       } catch (com.google.gson.JsonParseException e) {
                           notice = null;
                       }
                       if (notice != null && notice.getList() != null) {
                           // A fresh list for each response, so bills never carries rows from an
                           // earlier page.
                           bills = new ArrayList<>();
                           List<BillItem> items = notice.getList();
                           //两次循环数据  第一次查找有赠送的
                           for (int i = 0; i < items.size(); i++) {
                               String typeName = items.get(i).getTypeName();
                               // Example: a page holds a recharge row for device D with amount 50
                               // and a gift row for device D with amount 60. It ends with one row,
                               // the recharge row, now showing 60. Every recharge row of that
                               // device in the page is overwritten. When two gift rows share a
                               // device, the later one in the page sets the final amount. Matching
                               // looks only within the same page.
                               if (typeName != null && typeName.equals("充值赠送")) {//找到充值赠送
                                   //对充值赠送这条记录标记删除
                                   items.get(i).setState(-1);
                                   //然后再在里面寻找充值这条记录
                                   for (int j = 0; j < items.size(); j++) {
                                       // Rows with a null device code or type name are not
                                       // matched here.
                                       String typeName1 = items.get(j).getTypeName();
                                       //找到充值这条记录 把金额替换成赠送时候的金额
                                       if (items.get(i).getDeviceCode() != null && items.get(i).getDeviceCode().equals(items.get(j).getDeviceCode()) && "充值".equals
                                               (typeName1)) {
                                           // The gift amount replaces the recharge amount; it is
                                           // not added to it.
                                           items.get(j).setAmount(items.get(i).getAmount());
                                       }
                                   }
                               }
                           }
                           //第2次循环取得不是删除标记的记录
                           for (int i = 0; i < items.size(); i++) {
                               // Besides the gift rows marked above, any row that already arrived
                               // with state -1 is dropped too.
                               if (items.get(i).getState() != -1) {
                                   bills.add(items.get(i));
                               }
                           }
                           // An empty filtered page appends nothing, but the adapter is still
                           // rebound to displayBills.
                           if(bills!= null && !bills.isEmpty()){
                               for (int i =0;i<bills.size();i++){
                                   displayBills.add(bills.get(i));
                               }
                           }
                           // The adapter always gets the whole accumulated list, not just this
                           // page, so earlier pages stay on screen after a pull-up.
                           adapter.setItems(displayBills);
                           adapter.notifyDataSetChanged();
                       }
                   }
               });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // As in onResponse, a detached fragment ignores the failure.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure leaves bills and displayBills unchanged; only the dialog and
                        // the indicators are stopped.
                        if(loadingDialog!=null && loadingDialog.isShowing()){
                            loadingDialog.dismiss();
                        }
                        if(refreshLayout!= null){
                            if(refreshLayout.isRefreshing()){
                                refreshLayout.finishRefresh();
                            }
                            if(refreshLayout.isLoading()){
                                // Undoes the increment from onLoadMore. With pageNum 2, a pull-up
                                // makes it 3, the failure brings it back to 2, and the next
                                // pull-up asks for page 3 again. A failed refresh keeps pageNum at
                                // 1.
                                pageNum -= 1;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }
                });
            }
        });
    }


}
