/*
 * Shows the paged list of the user's bill records fetched with RecTypeID 1, on the shared bill
 * layout with pull-to-refresh and pull-up loading. initView binds the views and reads the saved
 * user info; onResume sends the first request or rebinds rows already loaded. On the UI thread,
 * each response has its gift rows folded into the recharge rows of the same device and then
 * removed. The remaining rows are appended to displayBills. Refresh resets paging and the
 * accumulated rows; pull-up asks for the next page.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.adapter2.BillAdapter;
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

public class GiftBillFragment extends BaseFragment
{
    private ListView listView;
    private BillAdapter adapter;
    /**
     * One-based page sent as CurNum. It is reset to 1 on refresh, raised on pull-up, and lowered
     * when that pull-up fails.
     */
    private int pageNum = 1;
    private SmartRefreshLayout refreshLayout;
    /**
     * The latest page after gift rows are removed. A page made only of gift rows leaves it empty,
     * which makes onResume request that page again.
     */
    private List<BillItem> bills;
    /**
     * Every row shown, appended page by page since the last refresh; the adapter is rebound to it
     * after each successful response.
     */
    private List<BillItem> displayBills = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_bill;
    }

    @Override
    protected void initView() {
        super.initView();
        // bindViews runs first because the listeners and the callbacks use refreshLayout and the
        // adapter. No request is sent from here.
        bindViews();
        initUserInfo();
        setRefreshListeners();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(ViewIds.lv_bill);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
        // Created once per fragment instance, so a recreated view reuses the same adapter.
        if (adapter == null) {
            adapter = new BillAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        // Load-more starts only from the pull-up gesture.
        refreshLayout.setEnableAutoLoadMore(false);
    }

    private void setRefreshListeners() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // Back to page 1 with nothing kept, so the next response starts displayBills
                // afresh.
                pageNum = 1;
                if(bills!= null) {
                    bills.clear();
                }
                displayBills = new ArrayList<>();
                loadBills();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request; onFailure lowers it again when this load fails.
                pageNum += 1;
                loadBills();
            }
        });
    }

    private void initUserInfo() {

        prefs = getActivity().getSharedPreferences("adminInfo", Context
                .MODE_PRIVATE);
        // loadBills reads phone, projectId and code from userInfo, so it must be set before any
        // request.
        userInfo = AppUtils.getUserInfo(prefs);
    }

    private void loadBills()
    {
        // Same endpoint and query as the other bill fragments, apart from RecTypeID.
        String url = AppUtils.baseUrl + "personBillList";
        HttpUrl.Builder form = HttpUrl.get(url).newBuilder();
        form.addQueryParameter("TelPhone", String.valueOf(userInfo.phone));
        form.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        form.addQueryParameter("GroupID", "2");
        form.addQueryParameter("BeginDT", "2017-01-01 12:00");
        // EndDT comes from the clock on each call; CurNum carries pageNum.
        form.addQueryParameter("EndDT", AppUtils.formatDate(System.currentTimeMillis()));
        form.addQueryParameter("CurNum", String.valueOf(pageNum));
        form.addQueryParameter("RecTypeID", "1");
        // loginCode is phone and code joined by a comma; for example, 7 and xy give "7,xy".
        form.addQueryParameter("loginCode",
                String.format("%s,%s", userInfo.phone, userInfo.code));
        form.addQueryParameter("phoneSystem", "Android");
        form.addQueryParameter("version",AppConfig.versionName);
        form.addQueryParameter("secretToken", AppConfig.secretKey);

        Request request = new Request.Builder().url(form.build()).get().build();
        // A new client on each load, with 12-second connect, read and write timeouts; a timeout
        // ends in onFailure.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier()
                {
                    @Override
                    public boolean verify(String s, SSLSession sslSession)
                    {
                        // Hostname checks are handed to the platform's default verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
        // Callbacks run on an OkHttp background thread, hence the runOnUiThread hops.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full before the activity check, whatever the HTTP status.
                final String result = response.body().string();
               // A detached fragment drops the result.
               if (getActivity() == null) {
                   return;
               }
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run()
                   {
                       // The indicators stop before parsing, so they end even if the JSON is
                       // malformed.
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
                           // Malformed JSON becomes null, which leaves the list and the adapter
                           // untouched.
                           notice = parser.fromJson(result, DeviceListResponse.class);
                       } catch (com.google.gson.JsonParseException e) {
                           notice = null;
                       }
                       if(notice != null && notice.getList() != null){
                           // A fresh list per response, so bills only ever holds this page's kept
                           // rows.
                           bills = new ArrayList<>();
                           List<BillItem>items = notice.getList();
                           //两次循环数据  第一次查找有赠送的
                           for(int i=0;i<items.size();i++){
                               String typeName = items.get(i).getTypeName();
                               // Example: recharge rows for device D with amounts 20 and 30, and
                               // one gift row for D with amount 25. Both recharge rows end at 25,
                               // and the gift row is marked and later dropped, leaving two rows.
                               // If a second gift row for D with amount 40 comes later in the
                               // page, both end at 40. Matching looks only within this page.
                               if(typeName != null && typeName.equals("充值赠送")){//找到充值赠送
                                   //对充值赠送这条记录标记删除
                                   items.get(i).setState(-1);
                                   //然后再在里面寻找充值这条记录
                                   for (int j =0;j<items.size();j++){
                                       // Rows with a null device code or type name are not
                                       // matched here.
                                       String typeName1 = items.get(j).getTypeName();
                                       //找到充值这条记录 把金额替换成赠送时候的金额
                                       if(items.get(i).getDeviceCode() != null && items.get(i).getDeviceCode().equals(items.get(j).getDeviceCode())&&"充值".equals(typeName1)){
                                           // Replaces the amount outright; the two amounts are not
                                           // summed.
                                           items.get(j).setAmount(items.get(i).getAmount());
                                       }
                                   }
                               }
                           }
                           //第2次循环取得不是删除标记的记录
                           for(int i=0;i<items.size();i++) {
                               // Drops the gift rows marked above, and also any row the server
                               // already sent with state -1.
                               if(items.get(i).getState() != -1) {
                                   bills.add(items.get(i));
                               }
                           }
                           // An empty kept page appends nothing, yet the adapter is still rebound
                           // to displayBills below.
                           if(bills!= null && !bills.isEmpty()){
                               for (int i =0;i<bills.size();i++){
                                   displayBills.add(bills.get(i));
                               }
                           }
                           // The adapter is given the whole accumulated list, so earlier pages
                           // remain after a pull-up.
                           adapter.setItems(displayBills);
                           adapter.notifyDataSetChanged();
                       }
                   }
               });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A detached fragment ignores the failure.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(refreshLayout!= null){
                            if(refreshLayout.isRefreshing()){
                                refreshLayout.finishRefresh();
                            }
                            if(refreshLayout.isLoading()){
                                // Undoes onLoadMore's increment. Page 2 goes to 3 on pull-up and
                                // back to 2 after the failure, so the next pull-up asks for page 3
                                // again. A failed refresh keeps pageNum at 1.
                                pageNum -= 1;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after onCreateView, so views and userInfo are set. A load is sent when nothing has
        // loaded yet, after a refresh cleared bills, or when the last kept page was empty.
        // Otherwise the gathered rows are rebound without a request.
        if(bills == null || bills.isEmpty()){
            loadBills();
        }else{
            adapter.setItems(displayBills);
            adapter.notifyDataSetChanged();
        }
    }
}
