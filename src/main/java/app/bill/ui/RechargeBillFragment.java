/*
 * Shows the paged list of the user's bill records fetched with RecTypeID 2, with pull-to-refresh
 * and pull-up loading on the shared bill layout. initView binds the views and reads the saved user
 * info. onResume sends the first request, or rebinds rows already loaded. Each asynchronous GET
 * asks for page pageNum. On the UI thread, the response's rows are appended unchanged to
 * displayBills for the adapter. Refresh resets paging and the accumulated rows; pull-up asks for
 * the next page.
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

public class RechargeBillFragment extends BaseFragment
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
     * When this is null or empty, onResume sends a request for the current page instead of
     * rebinding.
     */
    private List<BillItem> bills;
    /**
     * The list the adapter is rebound to after every successful response.
     */
    private List<BillItem> displayBills = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_bill;
    }

    @Override
    protected void initView() {
        super.initView();
        // bindViews must run before setRefreshListeners, which registers on refreshLayout.
        // initUserInfo must run before any loadBills call.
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
        // Created once per fragment instance and reused when the view is recreated.
        if (adapter == null) {
            adapter = new BillAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        // Load-more starts only from the pull-up gesture, not on reaching the end of the list.
        refreshLayout.setEnableAutoLoadMore(false);
    }

    private void setRefreshListeners() {


        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Restarts at page 1 with no rows kept, so the response becomes the first page of
                // displayBills.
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
                // Raised before the request; onFailure lowers it again if the load fails.
                pageNum += 1;
                loadBills();
            }
        });
    }

    private void initUserInfo() {

        prefs = getActivity().getSharedPreferences("adminInfo", Context
                .MODE_PRIVATE);
        // userInfo supplies phone, projectId and code to every query built by loadBills.
        userInfo = AppUtils.getUserInfo(prefs);
    }

    private void loadBills() {
        // Same endpoint and query as the other bill fragments, apart from RecTypeID.
        String url = AppUtils.baseUrl + "personBillList";
        HttpUrl.Builder form = HttpUrl.get(url).newBuilder();
        form.addQueryParameter("TelPhone", String.valueOf(userInfo.phone));
        form.addQueryParameter("PrjID", String.valueOf(userInfo.projectId));
        form.addQueryParameter("GroupID", "2");
        form.addQueryParameter("BeginDT", "2017-01-01 12:00");
        // EndDT is read from the clock on each call; CurNum carries pageNum.
        form.addQueryParameter("EndDT", AppUtils.formatDate(System.currentTimeMillis()));
        form.addQueryParameter("CurNum", String.valueOf(pageNum));
        form.addQueryParameter("RecTypeID", "2");
        // loginCode joins phone and code with a comma; for example, 5 and k give "5,k".
        form.addQueryParameter("loginCode",
                String.format("%s,%s", userInfo.phone, userInfo.code));
        form.addQueryParameter("phoneSystem", "Android");
        form.addQueryParameter("version",AppConfig.versionName);
        form.addQueryParameter("secretToken", AppConfig.secretKey);

        Request request = new Request.Builder().url(form.build()).get().build();
        // A new client per load with 12-second timeouts; a timeout reaches onFailure.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(12, TimeUnit.SECONDS)
                .readTimeout(12, TimeUnit.SECONDS)
                .writeTimeout(12, TimeUnit.SECONDS)
                .hostnameVerifier(new HostnameVerifier()
                {
                    @Override
                    public boolean verify(String s, SSLSession sslSession)
                    {
                        // Each hostname check is handed to the platform's default verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .build();
        // OkHttp runs these callbacks on a background thread, so all view work is posted to the UI
        // thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read before the activity check, whatever the HTTP status.
                final String result = response.body().string();
               // If the fragment is detached, the result is dropped.
               if (getActivity() == null) {
                   return;
               }
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       // The indicators stop before parsing, so they end even when the JSON is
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
                           // Malformed JSON leaves notice null and the shown rows as they were.
                           notice = parser.fromJson(result, DeviceListResponse.class);
                       } catch (com.google.gson.JsonParseException e) {
                           notice = null;
                       }
                       // Unlike the all-bills and gift lists, rows are appended exactly as
                       // received, with no merging or removal.
                       if(notice != null && notice.getList() != null){
                           // bills holds only the latest page, while displayBills holds every page
                           // since the last reset. An empty page adds no rows to displayBills.
                           bills = notice.getList();
                           if(bills!= null && !bills.isEmpty()){
                               for (int i =0;i<bills.size();i++){
                                   displayBills.add(bills.get(i));
                               }
                           }
                           // The adapter gets the whole accumulated list, so earlier pages stay
                           // visible after a pull-up.
                           adapter.setItems(displayBills);
                           adapter.notifyDataSetChanged();
                       }
                   }
               });

            }

            @Override
            public void onFailure(Call call, IOException e) {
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
                                // Undoes the pull-up's increment. pageNum 3 goes to 4 and then
                                // back to 3 after the failure, so the next pull-up asks for page 4
                                // again.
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
        // Runs after onCreateView, so views and userInfo are ready. The current page is requested
        // when no load has succeeded yet, the last page was empty, or a refresh cleared bills.
        // Otherwise the gathered rows are only rebound.
        if(bills == null || bills.isEmpty()){
            loadBills();
        }else{
            adapter.setItems(displayBills);
            adapter.notifyDataSetChanged();
        }
    }
}
