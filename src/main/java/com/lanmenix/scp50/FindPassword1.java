/*
 * First step of password recovery: it takes an account ID, settles which institution ID to use,
 * and then picks SMS or security-question recovery from the server's login settings. Tapping next
 * stores the trimmed ID and runs action 2, which fetches the login settings. If SMS is enabled,
 * onChange chains action 1 to look up the bound phone. The action numbers passed to
 * helper.startRequestThread match the cases in shouldAccept, onChange and onSelect. Before opening
 * each next page, this activity registers with CallbackObservable, so a later notification makes
 * update finish it as well.
 */
package com.lanmenix.scp50;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 找回密码第一步：输入账号，确定机构后选择找回方式
 */
public class FindPassword1 extends BaseActivity
        implements View.OnClickListener, Observer, SelectionListener {

    // 输入ID的输入框
    private EditText idInput;
    // 机构的文本框
    private TextView epView;
    // 用户输入的ID
    private String idNo;
    // 选择的机构id
    private String epId;
    // 帮助类
    private AppHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_password1);
        helper = new AppHelper(this);
        setTitleText(getString(R.string.find_password));
        idInput = (EditText) findViewById(R.id.find_password1_id);
        epView = (TextView) findViewById(R.id.find_pwd_ep);

        // 如果intent携带了用户ID，则对ID输入框进行初始化
        String id = getIntent().getStringExtra("IDNo");
        // The ID is trimmed both for the text and for the cursor position, so the cursor lands at
        // the end of the trimmed text; for example, " abc " becomes "abc" with the selection at 3.
        if (id != null) {
            idInput.setText(id.trim());
            idInput.setSelection(id.trim().length());
        }
        // This only reads results already cached by the helper; the epId it sets is the value that
        // action 2 later sends.
        loadDefaultEp();
    }

    /**
     * 找到默认选择的机构
     */
    private void loadDefaultEp() {
        // IsSCP and the institution list both come from an earlier GetSysParams result; no request
        // is sent here.
        String isScp = helper.getResultField("GetSysParams", "IsSCP");
        String savedEpId = DataAccess.getDefaultEpID();
        ArrayList<HashMap<String, String>> epList = new ArrayList<>();
        helper.fillRequestResult("GetSysParams", epList);
        // With no saved default, the first institution in the list is used.
        if (savedEpId == null && epList.size() > 0) {
            savedEpId = epList.get(0).get("EPID");
        }
        // With an empty list, epId stays null and epView keeps its layout visibility.
        if (epList.size() == 0) {
            return;
        }
        // 需要选择机构，因此显示出机构控件
        if (savedEpId != null && isScp != null && isScp.equals("1")) {
            int defaultEp = 0;
            for (int i = 0; i < epList.size(); i++) {
                if (savedEpId.equals(epList.get(i).get("EPID"))) {
                    defaultEp = i;
                    break;
                }
            }
            epView.setVisibility(View.VISIBLE);
            Map<String, String> map = epList.get(defaultEp);
            epId = map.get("EPID");
            epView.setText(map.get("EPName"));
            AppHelper.log("epId = " + epId);
            return;
        }
        // Otherwise the picker is hidden and the first entry is used, whatever the saved ID is.
        epView.setVisibility(View.GONE);
        Map<String, String> map = epList.get(0);
        epId = map.get("EPID");
        epView.setText(map.get("EPName"));
        AppHelper.log("epId = " + epId);
    }

    @Override
    public boolean shouldAccept(int action) {
        // idNo must already be set by onClick and epId by loadDefaultEp or onActivityResult; the
        // return value is whatever sendRequest reports.
        String json;
        switch (action) {
            case 1:
                // 请求账户绑定的手机号
                json = ServiceRequests.queryPhone(idNo);
                return helper.sendRequest("GetAccPhoneNum", json);
            case 2:
                // 根据账户和机构ID获取账户的登录设置
                json = ServiceRequests.queryUser(idNo, epId);
                // This breaks out rather than returning, so the query built here is sent by the
                // GetAccountLoginSet call after the switch.
                break;
            default:
                return false;
        }
        return helper.sendRequest("GetAccountLoginSet", json);
    }

    @Override
    public void onSelect(int action) {
        // Action 1 is the phone lookup. Its onSelect path opens the question page with IsSMSEnable
        // false, so that page keeps its switch-to-SMS area hidden. Action 2 just shows the
        // helper's last message.
        switch (action) {
            case 1:
                helper.dismissProgressDialog();
                Intent intent = new Intent(this, FindPwdByQuestion.class);
                intent.putExtra("IDNo", idNo);
                intent.putExtra("IsSMSEnable", false);
                startActivity(intent);
                // 设置观察者，观察下一个页面的结束
                CallbackObservable.getInstance().addObserver(this);
                break;
            case 2:
                helper.showLastMessage();
                break;
        }
    }

    @Override
    public void onChange(int action) {
        Intent intent;
        switch (action) {
            case 1:
                helper.dismissProgressDialog();
                intent = new Intent(this, FindPwdBySMS.class);
                break;
            case 2:
                // A null IsSMSEnable, or any value other than "1", counts as SMS being off.
                String isSMSEnableText = helper.getResultField("GetSysParams", "IsSMSEnable");
                // 如果短信验证码功能被关闭，则跳转到安全问答页面
                // 否则先请求账户的手机号，再进入短信验证页面
                if (isSMSEnableText == null || !isSMSEnableText.equals("1")) {
                    intent = new Intent(this, FindPwdByQuestion.class);
                } else {
                    // This chains action 1 (the phone lookup) and returns without navigating; the
                    // next page is opened by case 1 of onChange or onSelect.
                    helper.showProgressDialog();
                    helper.startRequestThread(this, 1);
                    return;
                }
                break;
            default:
                return;
        }
        // FindPwdBySMS reads the phone from the cached GetAccPhoneNum result, so case 1 is reached
        // only after action 1 has run.
        intent.putExtra("IDNo", idNo);
        startActivity(intent);
        CallbackObservable.getInstance().addObserver(this);
    }

    @Override
    public void onClick(View v) {
        // 不同的控件点击对应不同的事件
        if (v.getId() == R.id.find_password1_clear) {
            // 清除图片，删除输入框中的ID
            idInput.setText("");
            return;

        } else if (v.getId() == R.id.find_pwd_ep) {
            // 如果点击了机构切换的图标，则跳转到选择机构页面
            Intent intent = new Intent(this, ChooseEp.class);
            // Request code 1; the chosen institution comes back in onActivityResult.
            startActivityForResult(intent, 1);
            return;
        }

        // 如果点击了下一步按钮，则获取输入的ID
        String input = idInput.getText().toString().trim();

        // 如果输入框为空，则提示请输入用户名
        if (input.equals("")) {
            helper.showToast(getString(R.string.please_input_user_name));
            return;
        }
        // idNo is stored before the request thread starts, because shouldAccept reads it from the
        // field.
        idNo = input;

        // 通知后台，获取此时的帐号登录设置
        helper.startRequestThread(this, 2);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed from the singleton so that a destroyed activity receives no more
        // update calls.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable obs, Object obj) {
        // 如果是回调，则关闭页面
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one with no data, leaves epId and the label unchanged. A chosen
        // institution is saved as the default, which FindPwdByQuestion and FindPassword3 read back
        // through DataAccess.getDefaultEpID.
        if (resultCode == Activity.RESULT_OK && data != null) {
            epId = data.getStringExtra("EPID");
            epView.setText(data.getStringExtra("EPName"));
            // 保存默认机构ID
            DataAccess.saveDefaultEP(epId);
        }
    }
}
