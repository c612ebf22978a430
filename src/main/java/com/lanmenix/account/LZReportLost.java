/*
 * Lists the user's cards that can be reported lost or unfrozen, and sends the chosen operation. On
 * each resume the list is cleared and step 1 fetches card info. Its success chains into step 4,
 * which fetches account info, and then loadData merges both responses into the rows. Tapping a row
 * stores that card's number and status and asks for a password. The password then chains step 3
 * (random number) into step 2, the ReportLost request. The result message depends on the stored
 * status.
 */
package com.lanmenix.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.lanmenix.interfaces.OnPasswordCompleteListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.ActivityHelper;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.LoadableListView;

import java.util.ArrayList;
import java.util.HashMap;

//挂失解挂
public class LZReportLost extends Activity implements
        AdapterView.OnItemClickListener,OnCommunicationListener,OnPasswordCompleteListener{
    private LoadableListView listView;

    private ArrayList<HashMap<String, String>> listData;
    private SimpleAdapter listAdapter;

    private ActivityHelper helper;

    /**
     * These four fields describe the pending operation. The first two are captured on a row tap,
     * the password arrives from the dialog, and the random number comes from step 3. All four are
     * read by the ReportLost request.
     */
    private String cardAccNum;
    private String cardStatus;
    private String randomNum;
    private String powerStr;

    private void initView(){
        listView=(LoadableListView)findViewById(R.id.report_lost_list);

        listData=new ArrayList<HashMap<String, String>>();
        listAdapter=new SimpleAdapter(this, listData, R.layout.lz_report_lost_item, new String[]{
                "PersonID","AccDepName","DisableDate","CardStatus","OptName"},
                new int[]{R.id.lz_report_lost_item_num,R.id.lz_report_lost_item_dep,
                        R.id.lz_report_lost_item_diable_time,R.id.lz_report_lost_item_card_status,
                        R.id.lz_report_lost_item_opt});
        listView.setAdapter(listAdapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_lost);
        helper=new ActivityHelper(this);
        helper.setTitle("挂失解挂");
        initView();
    }

    /**
     * Keeps only cards whose CardStatusNum is "1" or "2". It writes the account's PersonID,
     * department and disable date, taken from the GetAccInfo response, into each kept map. The
     * same map objects are appended to destList, not copies.
     */
    private void filterAccList(ArrayList<HashMap<String, String>> srcList,
                               ArrayList<HashMap<String, String>> destList) {
        String num;
        for (HashMap<String, String> m : srcList) {
            num=m.get("CardStatusNum");
            if(!num.equals("1")&&!num.equals("2"))
                continue;
            m.put("PersonID", helper.getValue("GetAccInfo", "PersonID"));
            m.put("AccDepName", helper.getValue("GetAccInfo", "AccDepName"));
            m.put("DisableDate", helper.getValue("GetAccInfo", "DisableDate"));
            destList.add(m);
        }
    }

    private void loadData() {
        ArrayList<HashMap<String, String>> cacheList = new ArrayList<HashMap<String,String>>();
        // Card rows come from the stored GetAccCardInfo response, filled into a scratch list
        // before filtering.
        helper.getList("GetAccCardInfo", cacheList);
        filterAccList(cacheList, listData);
        // When no card passes the filter, the list shows the empty message and the adapter is not
        // refreshed.
        if(listData.size() <= 0) {
            listView.loadError("没有可以挂失或解挂的卡片");
            return;
        }
        for (HashMap<String, String> m : listData) {
            // Status "1" gets the label "挂失" and status "2" gets "解挂". Only those two statuses
            // survive the filter.
            m.put("OptName", m.get("CardStatusNum").equals("1")?"挂失":"解挂");
        }
        listAdapter.notifyDataSetChanged();
        listView.loadFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first matters because loadData appends to listData, so a return to the page
        // would otherwise duplicate rows.
        listData.clear();
        listAdapter.notifyDataSetChanged();
        helper.runTask(this,1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // The tapped position indexes listData directly.
        HashMap<String, String> m = listData.get(position);
        cardAccNum = m.get("CardAccNum");
        cardStatus = m.get("CardStatusNum");
        helper.showPasswordDialog(this);
    }

    @Override
    public boolean onCommunication(int step) {
        boolean result;
        String reqStr=null;
        switch (step) {
            case 1:
                reqStr=RequestBuilder.getAccCardInfo(helper.getAccNum(),"1");
                result=helper.request("GetAccCardInfo",reqStr);
                break;
            case 3:
                reqStr=RequestBuilder.getRandomNumber();
                result=helper.request("GetRandomNumber",reqStr);
                break;
            case 4:
                reqStr=RequestBuilder.getAccInfo(helper.getAccNum());
                result=helper.request("GetAccInfo", reqStr);
                break;
            default:
                // Handles step 2 and any other unlisted step by sending ReportLost with the stored
                // card, status, password and random number.
                reqStr=RequestBuilder.reportLost(cardAccNum,cardStatus,powerStr,randomNum);
                result=helper.request("ReportLost",reqStr);
                break;
        }
        return result;
    }

    @Override
    public void onSucceed(int step) {
        switch (step) {
            case 1:
                // After the card list loads, step 4 follows so that loadData has both the card and
                // the account fields.
                step = 4;
                break;
            case 3:
                randomNum = helper.getRandomNumber();
                // A fresh random number is fetched for each attempt, after the password is
                // entered, and then step 2 sends the operation.
                step = 2;
                break;
            case 4:
                loadData();
                return;
            default:
                String title;
                String msg;
                // Status "1" reports a report-lost result, and any other status an unfreeze
                // result.
                if(this.cardStatus.equals("1")) {
                    title = "挂失结果";
                    msg = "挂失成功";
                } else {
                    title = "解挂结果";
                    msg = "解挂成功";
                }
                helper.showResult(title, msg);
                helper.dismissDialog();
                return;
        }
        helper.runTask(this,step);
    }

    @Override
    public void onFailed(int step) {
        helper.dismissDialog();
        // A step 1 failure shows the empty-list message. A step 3 failure shows the server's error
        // text in the list area. Steps 2 and 4 raise the error dialog.
        if(step==1)
            listView.loadError("没有可以挂失或解挂的卡片");
        else if(step!=3)
            helper.showError();
        else
            listView.loadError(helper.getErrorMessage());
    }

    @Override
    public void onPasswordComplete(String password) {
        // The password is kept for the ReportLost request, and step 3 starts the random-number,
        // then submit, chain.
        powerStr = password;
        helper.runTask(this, 3);
    }
}
