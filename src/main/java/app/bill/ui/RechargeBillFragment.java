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
import com.scwang.smartrefresh.layout.b.h_2;
import com.scwang.smartrefresh.layout.f.a;
import com.scwang.smartrefresh.layout.f.c_2;

import app.drawable.AppConfig;
import app.drawable.LayoutRes;
import app.drawable.ViewIds;
import app.adapter2.BillAdapter;
import app.client.main.model.BillItem;
import app.data.response.DeviceListResponse;
import app.client.main.util.AppUtils;

import f.b0;
import f.d0;
import f.f0;
import f.f_2;
import f.g_2;
import f.y;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Pages through one bill type. RecTypeID "2" is the only form field that differs from the other
 * bill fragments' requests.
 */
public class RechargeBillFragment extends BaseFragment
{
    private ListView listView;
    private BillAdapter adapter;
    private int pageNum = 1;
    private SmartRefreshLayout refreshLayout;
    private List<BillItem> bills;
    private List<BillItem> displayBills = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return LayoutRes.fragment_bill;
    }

    @Override
    protected void initView() {
        super.initView();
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
        // The adapter survives view recreation, so a new ListView shows the rows already loaded.
        if (adapter == null) {
            adapter = new BillAdapter(getActivity());
        }
        listView.setAdapter(adapter);
        refreshLayout.K(false);
    }

    private void setRefreshListeners() {


        refreshLayout.N(new c_2() {
            @Override
            public void b(h_2 refreshlayout) {
                // Restarts at page 1. displayBills gets a fresh list so the next response does not
                // append to old rows. The adapter keeps showing the old list until that response
                // arrives.
                pageNum = 1;
                if(bills!= null) {
                    bills.clear();
                }
                displayBills = new ArrayList<>();
                loadBills();
            }
        });

        refreshLayout.M(new a() {
            @Override
            public void f(h_2 refreshlayout) {
                // Requests the next page. Its rows are appended to displayBills.
                pageNum += 1;
                loadBills();
            }
        });
    }

    private void initUserInfo() {

        prefs = getActivity().getSharedPreferences("adminInfo", Context
                .MODE_PRIVATE);
        // loadBills reads userInfo. initView runs from onCreateView, which comes before onResume,
        // so userInfo is set before the first request.
        userInfo = AppUtils.getUserInfo(prefs);
    }

    private void loadBills() {
        String url = AppUtils.baseUrl + "personBillList";
        y.a form = y.l(url).j();
        form.a("TelPhone", String.valueOf(userInfo.phone));
        form.a("PrjID", String.valueOf(userInfo.projectId));
        form.a("GroupID", "2");
        // The range runs from a fixed start to the current time, so paging with CurNum covers the
        // whole history.
        form.a("BeginDT", "2017-01-01 12:00");
        form.a("EndDT", AppUtils.formatDate(System.currentTimeMillis()));
        form.a("CurNum", String.valueOf(pageNum));
        form.a("RecTypeID", "2");
        // Phone and code are joined with a comma. For example, phone 123 and code 45 give
        // "123,45".
        form.a("loginCode",
                String.format("%s,%s", userInfo.phone, userInfo.code));
        form.a("phoneSystem", "Android");
        form.a("version",AppConfig.version);
        form.a("secretToken", AppConfig.secretKey);

        d0 request = new d0.a().k(form.b()).b().a();
        // Every request builds its own client, with three 12-second limits.
        final b0 client = new b0.a()
                .b(12, TimeUnit.SECONDS)
                .I(12, TimeUnit.SECONDS)
                .H(12, TimeUnit.SECONDS)
                .G(new HostnameVerifier()
                {
                    @Override
                    public boolean verify(String s, SSLSession sslSession)
                    {
                        // Host names are checked by the platform default verifier.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .a();
        client.v(request).j(new g_2() {
            @Override
            public void a(f_2 call, f0 response) {
                // The body is read before switching threads. Only the view updates are posted to
                // the UI thread.
                final String result = response.c().z();
               // If the fragment is detached, the response is dropped and nothing on screen
               // changes.
               if (getActivity() == null) {
                   return;
               }
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       if(refreshLayout!= null){
                           if(refreshLayout.f()){
                               refreshLayout.w();
                           }
                           if(refreshLayout.a()){
                               refreshLayout.t();
                           }
                       }

                       d.e.a.h_2 parser = new d.e.a.h_2();
                       DeviceListResponse notice = parser.k(result, DeviceListResponse.class);
                       if(notice.getList() != null){
                           // bills holds only the latest page, while displayBills holds every page
                           // since the last reset. An empty page leaves the adapter untouched.
                           bills = notice.getList();
                           if(bills!= null && !bills.isEmpty()){
                               for (int i =0;i<bills.size();i++){
                                   displayBills.add(bills.get(i));
                               }
                               adapter.setItems(displayBills);
                               adapter.notifyDataSetChanged();
                           }
                       }
                   }
               });

            }

            @Override
            public void b(f_2 call, IOException e) {

            }
        });
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Reloads with the current pageNum when nothing has arrived yet or the last page was
        // empty. Otherwise it rebinds the accumulated rows.
        if(bills == null || bills.isEmpty()){
            loadBills();
        }else{
            adapter.setItems(displayBills);
            adapter.notifyDataSetChanged();
        }
    }
}
