/*
 * Runs the sign-in screen: it reads the account, password and optional SMS code, runs the login
 * chain through AppHelper.startRequestThread, and on success saves the login data and opens Main.
 * Work is sent by integer request keys: 1 is login, 2 sends an SMS code and 3 checks for updates.
 * shouldAccept does the network work for a key, then onChange or onSelect handles success or
 * failure. loginType ("1" for password only, "3" for password plus SMS code) is set in initViews
 * and decides which fields are required and what is sent. epId, the selected organization, comes
 * from refreshEp or ChooseEp, and login is refused while it is null.
 */
package com.lanmenix.scp50;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.Encrypt;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.util.UpgradeChecker;
import com.lanmenix.widget.CircleImage;

import app.pay.SelectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 登陆模块主Activity
 */
public class Login extends BaseActivity implements View.OnClickListener, SelectionListener{
    /**
     * Used for every request, cached result lookup, toast and requester-owned progress dialog in
     * this activity; it must be created before initViews, which calls through it.
     */
    private AppHelper requester;
    private Button forgetPwdButton; //忘记密码按钮
    private EditText userNameEdit;  //用户名文本框
    private EditText passwordEdit;  //密码文本框
    private EditText msgCodeEdit;   //手机验证码文本框
    private Button sendCodeButton;  //发送手机验证码按钮
    private String loginNum;        //登陆账号(通常为用户名，但是可能是手机号)
    private String password;        //登陆密码
    private String msgCode;         //手机验证码
    /**
     * initViews overwrites this with "3" when DataAccess says an SMS code is needed; attemptLogin,
     * doLogin and saveLoginInfo all branch on it.
     */
    private String loginType = "1"; //登陆类型--用户名加密码登陆
    private TextView epView;        //使用单位文本框
    private CircleImage avatarView; //头像
    /**
     * Set by refreshEp on each resume or by onActivityResult from ChooseEp; it is sent in the
     * login request.
     */
    private String epId;            //使用单位ID
    /**
     * Created lazily by showProgress and reused, separate from the dialog that requester shows for
     * the SMS code request.
     */
    private ProgressDialog progressDialog;

    /* 关闭progressDialog */
    private void dismissProgress(){
        if ((progressDialog != null) && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * 下载卡片包
     */
    private boolean downloadCardPackages() {
        // Only a failed card package request makes this return false; a failed default-card
        // picture request is skipped and the method still returns true.
        String secParams = ServiceRequests.queryAccountSummary(
                DataAccess.getAccNum());
        if (!requester.sendRequest("GetCardPackageInfo", secParams)) return false;
        ArrayList<HashMap<String, String>> accInfoRs = new ArrayList<HashMap<String, String>>();
        requester.fillRequestResult("GetCardPackageInfo", accInfoRs);
        DataAccess.saveCardPackage(accInfoRs);
        String defaultCardID = DataAccess.getDefaultCardID();
        secParams = ServiceRequests.queryEpidAccount(DataAccess.getAccNum(), defaultCardID);
        //获取默认卡片图片
        if (requester.sendRequest("GetCardPic", secParams)){
            String cardPic = requester.getResultField("GetCardPic", "Pic");
            String cardPicVersion = requester.getResultField("GetCardPic", "PicVersion");
            DataAccess.saveCardPic(defaultCardID, cardPic, cardPicVersion);
        }
        return true;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        avatarView = (CircleImage) findViewById(R.id.login_picture);
        forgetPwdButton = (Button) findViewById(R.id.login_forget_pwd);
        userNameEdit = (EditText) findViewById(R.id.login_usr_name);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        msgCodeEdit = (EditText) findViewById(R.id.login_msg_code);
        sendCodeButton = findViewById(R.id.login_send_code);
        epView = (TextView) findViewById(R.id.login_ep);

        LinearLayout msgCodeLayout = findViewById(R.id.login_msg_code_area);
        // A required SMS code shows the code row and sets type "3"; otherwise the row is hidden
        // and the type is "1".
        boolean needMsgCode = DataAccess.isLoginNeedMsgCode();
        msgCodeLayout.setVisibility(needMsgCode ? View.VISIBLE : View.GONE);
        loginType = needMsgCode ? "3" : "1";
        if (DataAccess.isOnlyPhoneLogin()) {
            userNameEdit.setHint(getString(R.string.phone));
        }

        //若曾经登录过则填入用户名
        loginNum = DataAccess.getLoginNum();
        // Prefills the last saved login number and puts the cursor after its last character.
        if ((loginNum != null) && !loginNum.equals("")) {
            userNameEdit.setText(loginNum);
            userNameEdit.setSelection(loginNum.length());
        }
        // Reads whatever GetAccPhoto result the requester already holds, falling back to the
        // default image.
        loadPhoto();

        //服务器设置按钮不可见或未保存服务器地址时使用默认地址
        ImageButton serverSettingButton = (ImageButton) findViewById(R.id.login_server_setting);
        String serverAddress = DataAccess.getServerAddress();
        // When the settings button is hidden, the default address is written on every start even
        // if one was saved; when it is visible, only a missing address is replaced. The request
        // started next uses key 3: shouldAccept sends GetVersionInfo and onChange shows the update
        // dialog.
        if ((serverSettingButton.getVisibility() != View.VISIBLE)
                || (serverAddress == null)) {
            DataAccess.saveServerAddress("http://203.0.113.10:8080/app");
        }
        //检查版本更新
        requester.startRequestThread(this, 3);
    }

    /**
     * 此方法主要有两个功能：1、登陆。2、登陆成功后的一系列操作
     *
     * @return boolean值
     */
    private boolean doLogin() {
        // Steps run in order: get a random value, log in, download card packages, refresh account
        // settings, then fetch the avatar and notices. A failure in any of the first four returns
        // false at once; the avatar and notice requests do not affect the returned true.
        String xmlParams = ServiceRequests.queryRandomNumber();
        //随机数是做DES加密用的key
        if (!requester.sendRequest("GetRandomNumber", xmlParams))
            return false;
        String random = requester.getResultField("GetRandomNumber", "Random");
        // The password is not sent as typed; it is DES-encrypted with the server-issued Random
        // value as the key.
        String encPassword = Encrypt.desEncrypt(password, random);
        // The two calls differ only in the code argument: "-1" for password-only login, the
        // entered msgCode for type "3".
        if (loginType.equals("1")) {
            //发送登录请求，失败则直接返回
            xmlParams = ServiceRequests.registerUser(
                    loginNum,
                    epId,
                    loginType,
                    encPassword,
                    "-1",//不需要验证码，赋-1
                    requester.getAppType(),
                    "5.1.21.1010",
                    requester.getNetworkTypeCode(),
                    AppHelper.getOsVersion(),
                    requester.getAndroidId());
        } else {
            xmlParams = ServiceRequests.registerUser(
                    loginNum,
                    epId,
                    loginType,
                    encPassword,
                    msgCode,
                    requester.getAppType(),
                    "5.1.21.1010",
                    requester.getNetworkTypeCode(),
                    AppHelper.getOsVersion(),
                    requester.getAndroidId());
        }
        if (!requester.sendRequest("AccountLogin", xmlParams))
            return false;

        //下载卡片包信息
        if (!downloadCardPackages()) {
            return false;
        }
        if (!requester.refreshAccountSettings()) {
            return false;
        }
        //获取用户头像
        xmlParams = ServiceRequests.queryBalance(DataAccess.getAccNum());
        if (requester.sendRequest("GetAccPhoto", xmlParams)) {
            String photo = requester.getResultField("GetAccPhoto", "Photo");
            DataAccess.saveUserPhoto(DataAccess.getAccNum(), photo);
        }

        //获取消息列表
        xmlParams = ServiceRequests.queryRecords(DataAccess.getAccNum(), "1", "5");
        requester.sendRequest("GetNotice", xmlParams);
        return true;
    }

    /**
     * 初始化动作Activity启动跳转
     */
    private void onLoginSuccess() {
        // Login data is saved before Main starts, and finish removes this screen so Back from Main
        // does not return to it.
        saveLoginInfo();
        startActivity(new Intent(this, Main.class));
        this.finish();
    }

    /**
     * 尝试登录方法
     */
    private void attemptLogin() {
        // Checks run in order (user name, password, then the SMS code only for type "3"), and only
        // the first missing field gets a toast; the progress dialog and key 1 start only when all
        // pass.
        hideKeyboard();
        // 存储用户名和密码
        loginNum = userNameEdit.getText().toString().trim();
        // Inputs are trimmed, so a password made only of spaces counts as empty.
        password = passwordEdit.getText().toString().trim();
        msgCode = msgCodeEdit.getText().toString().trim();

        if (loginNum.equals("")) {
            requester.showToast(getString(R.string.please_input_user_name));
        } else if (password.equals("")) {
            requester.showToast(getString(R.string.please_input_password));
        } else if (loginType.equals("3") && msgCode.equals("")) {
            requester.showToast(getString(R.string.input_msg_code));
        } else {
            showProgress();
            requester.startRequestThread(this, 1);
        }
    }

    /**
     * 保存用户成功登录后的用户信息
     */
    private void saveLoginInfo() {
        DataAccess.setLoginStatus(true);
        // The raw AccountLogin result still held by the requester is stored as the login result.
        String rs = DataAccess.getRequestResult("AccountLogin");
        DataAccess.saveLoginResult(rs);
        DataAccess.saveLoginNum(loginNum);
        DataAccess.saveLoginType(loginType);
        // For both login types set in this class, the password and organization ID are saved as
        // well.
        if (loginType.equals("1") || loginType.equals("3")) {
            DataAccess.savePassword(password);
            DataAccess.saveDefaultEP(epId);
        }
    }

    /**
     * 刷新当前使用单位
     */
    private void refreshEp() {
        // Picks the organization to show from the GetSysParams rows. The default ID comes from
        // DataAccess, or else from the first row. In SCP mode (IsSCP "1") the row with that ID is
        // chosen, falling back to index 0, and the view is shown; otherwise the view is hidden and
        // row 0 is used. Example: rows A, B, C with default B give index 1 when IsSCP is "1", and
        // A with a hidden view when it is "0". An empty list leaves epId unchanged.
        int epIndex = 0;
        String defaultEp;
        String isScp = requester.getResultField("GetSysParams", "IsSCP");
        defaultEp = DataAccess.getDefaultEpID();
        ArrayList<HashMap<String, String>> ary = new ArrayList<HashMap<String, String>>();
        requester.fillRequestResult("GetSysParams", ary);
        if ((defaultEp == null) && (ary.size() > 0)) {
            HashMap<String, String> map = ary.get(0);
            defaultEp = map.get("EPID");
        }
        if (ary.size() != 0) {
            Map<String, String> map = null;
            if ((defaultEp != null) && (isScp != null) && (isScp.equals("1"))) {
                epIndex = 0;
                for (int i = 0; i < ary.size(); i++) {
                    map = ary.get(i);
                    if (defaultEp.equals(map.get("EPID"))) {
                        epIndex = i;
                        break;
                    }
                }
                epView.setVisibility(View.VISIBLE);
            } else { //非SCP模式时隐藏使用单位行
                epView.setVisibility(View.GONE);
            }
            map = ary.get(epIndex);
            epId = map.get("EPID");
            epView.setText(map.get("EPName"));
            AppHelper.ignore("epId = " + epId);
        }
    }

    /**
     * 加载用户头像到头像控件
     */
    private void loadPhoto() {
        String photo = requester.getResultField("GetAccPhoto", "Photo");
        // A missing or empty photo shows login_photo, while a photo that fails to decode shows
        // user_pic instead.
        if ((photo == null) || photo.equals("")) {
            avatarView.setImageResource(R.drawable.login_photo);
        } else {
            try {
                Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(photo);
                avatarView.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
                avatarView.setImageResource(R.drawable.user_pic);
            }
        }
    }

    /**
     * 显示progressDialog
     */
    private void showProgress(){
        if (progressDialog == null){
            // The dialog is indeterminate and cancelable; later calls only re-show the existing
            // instance.
            progressDialog = ProgressDialog.show(this, getString(R.string.login),
                    getString(R.string.waiting), true, true);
        } else if (!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    /**
     * 发回失败请求码
     *
     * @param requestKey 失败请求码
     */
    @Override
    public void onSelect(int requestKey) {
        // Failure handler: each key closes the dialog its starter opened, key 2 the requester's
        // and key 1 this class's; a failed key 3 check is ignored.
        switch (requestKey) {
            case 2: //发送验证码
                requester.dismissProgressDialog();
                requester.showLastMessage();
                break;
            case 1: //登录
                requester.showLastMessage();
                dismissProgress();
                break;
        }
    }

    /**
     * 发回成功请求码
     *
     * @param requestKey 成功请求码
     */
    @Override
    public void onChange(int requestKey) {
        switch (requestKey) {
            case 2: //发送验证码
                requester.dismissProgressDialog();
                requester.showToast(getString(R.string.code_sent));
                // The send button stays disabled and grey until the 60 s timer's onFinish restores
                // it, which blocks repeat requests.
                sendCodeButton.setEnabled(false);
                sendCodeButton.setTextColor(getResources().getColor(R.color.hint_color));
                codeTimer.start();
                break;
            case 1: //登录
                onLoginSuccess();
                dismissProgress();
                break;
            case 3: //检查版本更新
                new UpgradeChecker(this).showUpdateDialog();
                break;
        }
    }

    /**
     * 向服务器发送请求
     *
     * @param requestKey 请求码
     */
    @Override
    public boolean shouldAccept(int requestKey) {
        // Unknown keys return false. Key 2 uses loginNum, which onClick has just read from the
        // user name field.
        boolean result = false;
        String xmlParams;
        switch (requestKey) {
            case 2: //发送验证码
                xmlParams = ServiceRequests.queryPhone(loginNum);
                result = requester.sendRequest("SendMsgCode", xmlParams);
                break;
            case 1: //登录
                result = doLogin();
                break;
            case 3: //检查版本更新
                xmlParams = ServiceRequests.queryHomeInfo();
                result = requester.sendRequest("GetVersionInfo", xmlParams);
                break;
        }
        return result;
    }

    /**
     * 接收其它Activity返回的数据
     *
     * @param requestCode 请求代码
     * @param resultCode  返回结果代码
     * @param data        数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes the organization; the request code is not checked,
        // and the choice is saved as the default.
        if ((resultCode == RESULT_OK) && (data != null)) {
            epId = data.getStringExtra("EPID");
            epView.setText(data.getStringExtra("EPName"));
            DataAccess.saveDefaultEP(epId);
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the requester sends an exit broadcast instead.
        requester.sendExitBroadcast();
    }

    /**
     * 控件点击事件响应方法
     *
     * @param view 事件View控件
     */
    @Override
    public void onClick(View view) {
        Intent forgetPasswordIntent;
        switch (view.getId()) {
            case R.id.login_bt:
                // epId stays null when GetSysParams gave no rows, so login is blocked with a
                // toast.
                if (epId == null) {
                    requester.showToast("无使用单位");
                } else {
                    attemptLogin();
                }
                break;
            case R.id.login_forget_pwd:
                loginNum = userNameEdit.getText().toString().trim();
                forgetPasswordIntent = new Intent(this, FindPassword1.class);
                // The trimmed user name is passed to FindPassword1 as the "IDNo" extra.
                forgetPasswordIntent.putExtra("IDNo", loginNum);
                startActivity(forgetPasswordIntent);
                break;
            case R.id.login_ep://选择使用单位
                Intent epIntent = new Intent(this, ChooseEp.class);
                startActivityForResult(epIntent, 1);
                break;
            case R.id.login_server_setting:
                Intent serverIntent = new Intent(this, ServerSetting.class);
                startActivity(serverIntent);
                break;
            case R.id.login_send_code:
                // The user name field also serves as the phone number for the code request.
                loginNum = userNameEdit.getText().toString().trim();
                if (loginNum.equals("")) {
                    requester.showToast(getString(R.string.input_phone_num));
                } else {
                    requester.showProgressDialog();
                    requester.startRequestThread(this, 2);
                }
                break;
        }
    }

    /**
     * Activity创建时启动方法
     *
     * @param savedInstanceState Activity的状态信息
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        // Must be created before initViews, which uses it for loadPhoto and the update check.
        requester = new AppHelper(this);
        initViews();
        
        //设置忘记密码按钮点击监听
        forgetPwdButton.setOnClickListener(this);
        // 60000 ms total with a tick every 1000 ms; onChange(2) starts it.
        codeTimer = new CodeCountdownTimer(60000, 1000);
        requester.clearState();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching the button after destroy, and dismissing avoids a
        // leaked dialog window.
        codeTimer.cancel();
        dismissProgress();
        super.onDestroy();
    }

    /** 发送验证码60s倒计时计时器 */
    private CodeCountdownTimer codeTimer;
    /**
     * Each tick shows the whole seconds left, and onFinish restores the button's text, color and
     * enabled state.
     */
    private class CodeCountdownTimer extends CountDownTimer {

        private CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(R.string.get_verification_code);
            sendCodeButton.setTextColor(getResources().getColor(R.color.blue_normal));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms left shows "45s".
            String btnText = millisUntilFinished / 1000 + "s";
            sendCodeButton.setText(btnText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so the shown organization follows the latest GetSysParams result
        // and the saved default.
        refreshEp();
    }
}
