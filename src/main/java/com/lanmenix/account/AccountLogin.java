/*
 * Runs the sign-in screen: on creation it applies the saved language, fills in the last user name
 * and cached photo, and asks the server for version info (work type 6). A newer server version
 * offers an APK download that streams into the external cache, shows progress in a notification
 * and then launches the installer. A login click sends work type 2, and each success starts the
 * next request (2 starts 5 and 4, 5 starts 3) until checkPasswordStatus either forces a password
 * or security-question change or opens AccountMain. Work types are the integers given to
 * apiClient.startRequest and handled in onCommunication, onSucceed and onFailed, which share
 * cancelledByKey, isDefaultPwd, userName and password.
 */
package com.lanmenix.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import androidx.core.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lanmenix.storage.AccountStorage;
import com.lanmenix.common.FindPassword;
import com.lanmenix.common.PwdQuestionSet;
import com.lanmenix.listener.DialogListener;
import app.pay.DataListener;
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.FileDownloader;
import com.lanmenix.util.RequestBuilder;
import com.lanmenix.util.ServerRequest;
import com.lanmenix.popwindow.ConfirmPopup;
import com.lanmenix.popwindow.UpdatePromptPopup;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.CircleImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Locale;

public class AccountLogin extends Activity implements DialogInterface.OnKeyListener, View.OnClickListener, DialogListener, OnCommunicationListener
{
    private Button loginButton;
    private Button findPasswordButton;
    private ServerRequest apiClient;
    private EditText userNameInput;
    private EditText passwordInput;
    private CheckBox languageCheckBox;
    private String userName;
    private String password;
    private CircleImage pictureView;
    private ProgressDialog progressDialog;
    /**
     * Value of IsDefaultPWD from the login response; set in checkPasswordStatus and read later in
     * onDialogResult to pick the follow-up screen, so it stays null until a login has completed.
     */
    private String isDefaultPwd;
    private ExitReceiver exitReceiver;
    /**
     * Set when a key is pressed on the login progress dialog; the next onSucceed or onFailed call
     * is then dropped and the flag cleared, so a cancelled login shows no result.
     */
    private boolean cancelledByKey = false;
    /**
     * Expected APK size in bytes from GetVersionInfo; it sets the progress thresholds and the
     * notification maximum.
     */
    private long fileSize;
    /**
     * Bytes already reported through publishProgress; pendingBytes holds bytes written since the
     * last report.
     */
    private int publishedBytes = 0;
    private int pendingBytes = 0;
    private String fileId;
    /**
     * Opened on the APK file before DownloadTask starts and closed in onDownloadFinished; every
     * downloaded chunk is written here.
     */
    private FileOutputStream fileOutput;
    private Notification.Builder notificationBuilder;
    private NotificationManager notificationManager;
    private File apkFile;
    private SharedPreferences prefs;
    /**
     * Version numbers compared as integers with the dots removed; forceVersion stays 0 when the
     * server sends no ForceVersion, which turns the forced-update checks off.
     */
    private int currentVersion = 0;
    private int forceVersion = 0;

    /**
     * Finishes this screen when the broadcast registered in onCreate arrives, so other screens can
     * close the login page.
     */
    private class ExitReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    }

    /**
     * Handles the answer to the update prompt. Accepting opens the stream, builds the notification
     * and then starts the download, in that order, because DownloadTask writes to fileOutput and
     * updates notificationBuilder.
     */
    private class UpdateConfirmListener implements DialogListener
    {
        @Override
        public void onDialogResult(boolean result)
        {
            if (result)
            {
                apkFile = getApkFile();
                if (apkFile != null)
                {
                    try
                    {
                        // If the stream cannot be opened, the stack trace is printed and no
                        // download starts.
                        fileOutput = new FileOutputStream(apkFile);
                        prepareNotification();
                        new DownloadTask().execute();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                // Declining closes the screen only when a forced version newer than this build
                // exists: forceVersion 50191200 against currentVersion 50181130 finishes, while a
                // forceVersion of 0 never does.
                if (forceVersion != 0 && forceVersion > currentVersion)
                    finish();
            }
        }
    }

    /**
     * Downloads the APK off the main thread: doInBackground delegates to downloadApk, chunks
     * arrive through onDataReceived, and onProgressUpdate and onPostExecute forward to onProgress
     * and onDownloadFinished on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> implements DataListener
    {
        /**
         * Becomes true on the first write error; later chunks are ignored and the download counts
         * as failed even if the downloader reports success.
         */
        private boolean writeFailed = false;

        protected Boolean downloadApk(Void... params)
        {
            // The URL is built from fileId, so checkVersion must have run first; the downloader's
            // boolean result becomes the task result.
            String url = RequestBuilder.buildDownloadFileRequest(fileId);
            FileDownloader downloader = new FileDownloader(AccountLogin.this, "DownloadFile");
            downloader.setDownloadListener(this);
            return downloader.download(url);
        }

        protected void onDownloadFinished(Boolean result)
        {
            super.onPostExecute(result);

            // Success needs a non-null true result and no write error; a null result is treated as
            // failure.
            if (result != null && result && !writeFailed)
            {
                notificationBuilder.setTicker(getString(R.string.download_complete));
                // Notification id 2 is the same one used for progress, so the completion ticker
                // replaces the progress entry.
                notificationManager.notify(2, notificationBuilder.build());
                installApk();
            }
            else
                apiClient.showToast(getString(R.string.download_error));
            // Closed after either outcome; each chunk was already flushed in onDataReceived, so
            // the file content is written before installApk runs.
            try
            {
                fileOutput.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataReceived(byte[] bytes, int length)
        {
            if (writeFailed)
                return;
            try
            {
                fileOutput.write(bytes, 0, length);
                fileOutput.flush();

                // Reports roughly every 5% of the file and once at the exact end. With fileSize
                // 2,000,000 the threshold is 100,000, so 40,000-byte chunks publish after the
                // third chunk (120,000); the final report fires when published plus pending equals
                // fileSize. A fileSize under 20 gives threshold 0, so every chunk publishes.
                pendingBytes = pendingBytes + length;
                if (pendingBytes >= fileSize / 20 || pendingBytes + publishedBytes == fileSize)
                {
                    publishedBytes = publishedBytes + pendingBytes;
                    pendingBytes = 0;
                    this.publishProgress(publishedBytes);
                }
            }
            catch (IOException e)
            {
                writeFailed = true;
                e.printStackTrace();
            }
        }

        protected void onProgress(Integer... values)
        {
            super.onProgressUpdate(values);

            // Shows text such as "1.50 M/3.00 M"; the bar maximum is the byte size cast to int, so
            // progress is counted in bytes rather than percent.
            notificationBuilder.setContentText(formatSize(values[0]) + "/" + formatSize(fileSize));
            notificationBuilder.setProgress((int) fileSize, values[0], false);
            notificationManager.notify(2, notificationBuilder.build());
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            return downloadApk(params);
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer[] values)
        {
            onProgress(values);
        }
    }

    /**
     * Below 1 MiB (1048576 bytes) the size is shown in kilobytes, otherwise in megabytes, both
     * with two decimals: 524288 gives "512.00 K" and 3145728 gives "3.00 M".
     */
    private String formatSize(long fileSize)
    {
        DecimalFormat format = new DecimalFormat("0.00");
        long size = fileSize / 1048576;
        if (size == 0)
            return format.format(fileSize / 1024f) + " K";
        else
            return format.format(fileSize / 1048576f) + " M";
    }

    /*
     * 组件初始化
     * */
    private void initViews()
    {
        pictureView = (CircleImage) findViewById(R.id.account_login_picture);
        loginButton = (Button) findViewById(R.id.account_login_bt);
        findPasswordButton = (Button) findViewById(R.id.account_login_find_password);
        userNameInput = (EditText) findViewById(R.id.account_login_usr_name);
        passwordInput = (EditText) findViewById(R.id.account_login_password);
        String name = null;

        // The language checkbox appears only when versionType is 2; it reads prefs, so
        // loadLanguage must have assigned prefs before this runs.
        if (getResources().getInteger(R.integer.versionType) == 2)
        {
            languageCheckBox = (CheckBox) findViewById(R.id.account_login_change_language);
            languageCheckBox.setVisibility(View.VISIBLE);
            languageCheckBox.setOnClickListener(this);
            boolean isChinese = prefs.getBoolean("language", true);
            if (isChinese)
                languageCheckBox.setChecked(true);
            else
                languageCheckBox.setChecked(false);
        }

        // Prefills the saved user name and places the cursor after it; an empty name is still set
        // but skips setSelection.
        name = apiClient.getSavedUserName();
        if (name != null)
        {
            userNameInput.setText(name);
            if (!name.equals(""))
                userNameInput.setSelection(name.length());
        }

        loadPhoto();

    }

    /**
     * Changes the locale on this activity's resource configuration. Text already on screen keeps
     * its language until the views are rebuilt, which is why callers either run this before
     * setContentView or follow it with recreate().
     */
    private void setLocale(Locale locale)
    {
        Resources resources = getResources();//获得res资源对象
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final Configuration config = resources.getConfiguration();// 获得设置对象
        config.locale = locale; // 根据本地化代码修改语言
        resources.updateConfiguration(config, dm); // 应用语言
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.account_login_bt:
            {
                attemptLogin();
                break;
            }

            case R.id.account_login_find_password:
            {
                // With versionType 2, password recovery opens a web page in the browser; otherwise
                // FindPassword opens with the last user name attempted, which is null before any
                // login attempt.
                if (getResources().getInteger(R.integer.versionType) == 2)
                {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_uri= Uri.parse("https://id.university.example/accounts/password/reset/?next=/accounts/update/");
                    intent.setData(content_uri);
                    startActivity(intent);
                }
                else
                {
                    Intent intent = new Intent(AccountLogin.this, FindPassword.class);
                    intent.putExtra("AccNum", userName);
                    intent.putExtra("Type", "2");
                    startActivity(intent);
                }
                break;
            }
            case R.id.account_login_change_language:
            {
                SharedPreferences.Editor editor;
                // The checkbox state after the click decides the language, with checked meaning
                // Chinese. The choice is saved first, then recreate() rebuilds the screen so
                // loadLanguage applies it and the layout reloads.
                if (languageCheckBox.isChecked())
                {
                    setLocale(Locale.CHINA);
                    editor = prefs.edit();
                    editor.putBoolean("language", true).apply();
                }
                else
                {
                    setLocale(Locale.ENGLISH);
                    editor = prefs.edit();
                    editor.putBoolean("language", false).apply();
                }
                recreate();
                break;
            }
        }
    }

    private void attemptLogin()
    {
        // Login is blocked while a forced update newer than this build is pending; forceVersion 0
        // means there is no forced update.
        if (forceVersion == 0 || forceVersion <= currentVersion)
        {
            userName = userNameInput.getText().toString();
            password = passwordInput.getText().toString();
            // Empty fields stop here with a toast and no request; the text is not trimmed, so
            // spaces count as input.
            if (userName.equals(""))
            {
                apiClient.showToast(getString(R.string.please_input_user_name));
                return;
            }

            if (password.equals(""))
            {
                apiClient.showToast(getString(R.string.please_input_password));
                return;
            }
            // Work type 2 runs the two-step login in onCommunication.
            showLoginProgress();
            apiClient.startRequest(this, 2);
        }
        else
        {
            apiClient.showToast(getString(R.string.wait_for_update));
        }
    }

    /**
     * Reads the GetVersionInfo response after work type 6 succeeds. FileSize must be numeric text,
     * or parseLong throws. The update prompt appears only when the server version, with its dots
     * removed, is larger than this build's.
     */
    private void checkVersion()
    {
        String filesize = apiClient.getResponseValue("GetVersionInfo", "FileSize");
        fileSize = Long.parseLong(filesize);
        String version = apiClient.getResponseValue("GetVersionInfo", "Version");
        fileId = apiClient.getResponseValue("GetVersionInfo", "FileID");

        // 在这里，当前版本号用int型代替，即直接去掉版本号里面的点，比如1.2.3.4=1234.
        // 当然，这里的对比，不够精确，比如2.3.4大，1.0.0.0小，很明显进行对比应该2.3.4大，
        // 但如果直接用整形数字对比，结果就是相反了，所以，在进行对比的时候，这个问题需要考虑。
        currentVersion = Integer.parseInt("5.0.18.1130".replace(".", ""));
        int serverVersion = Integer.parseInt(version.replace(".", ""));
        String forceFlag = apiClient.getResponseValue("GetVersionInfo", "ForceVersion");
        // ForceVersion is optional; when it is absent, forceVersion keeps its previous value,
        // which is 0 at first.
        if (forceFlag != null)
            forceVersion = Integer.parseInt(forceFlag.replace(".", ""));

        if (serverVersion > currentVersion)
            new UpdatePromptPopup(this, new UpdateConfirmListener(), getString(R.string.new_version_prompt) + version + getString(R.string.is_need_update));
    }

    /**
     * Called once the wallet request (work type 3) ends, whether it succeeded or failed. It calls
     * equals directly on both response fields, so they must be present. A default password takes
     * priority over a missing security question, and both popups report back to onDialogResult.
     */
    private void checkPasswordStatus()
    {
        // 如果是默认密码则提示强制修改，如果没设置安保，则提示设置，否则进入主界面
        isDefaultPwd = apiClient.getResponseValue("AccountLogin", "IsDefaultPWD");
        String isSetQuesion = apiClient.getResponseValue("AccountLogin", "QuestionSetted");
        if (isDefaultPwd.equals("1"))
            new ConfirmPopup(this, getString(R.string.modify_password), getString(R.string.please_modify_password), this);
        else if (isSetQuesion.equals("2"))
            new ConfirmPopup(this, getString(R.string.security_setting), getString(R.string.please_set_security), this);
        else
        {
            startActivity(new Intent(AccountLogin.this, AccountMain.class));
            finish();
        }
    }

    /**
     * Runs for either popup button, because result is not read. isDefaultPwd picks the target: "1"
     * opens ForceSetPassword with the user name, and any other value opens PwdQuestionSet in
     * "force" mode; both receive the typed password.
     */
    @Override
    public void onDialogResult(boolean result)
    {
        Intent intent;
        if (isDefaultPwd != null && isDefaultPwd.equals("1"))
        {
            intent = new Intent(AccountLogin.this, ForceSetPassword.class);
            intent.putExtra("Name", userName);
        }
        else
        {
            intent = new Intent(AccountLogin.this, PwdQuestionSet.class);
            intent.putExtra("CategoryID", "force");
        }
        intent.putExtra("Password", password);
        startActivity(intent);
    }

    /**
     * Shows the photo from the GetAccPhoto response when it is non-empty and decodes without an
     * exception. The successful path returns early, so the default picture is set only when the
     * value is missing or decoding throws.
     */
    private void loadPhoto()
    {
        String photoString = apiClient.getResponseValue("GetAccPhoto", "Photo");
        if (photoString != null && !photoString.equals(""))
        {
            Bitmap bitmap = null;
            try
            {
                bitmap = BitmapUtil.decodeBase64Bitmap(photoString);
                pictureView.setImageBitmap(bitmap);
                return;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        pictureView.setImageResource(R.drawable.user_pic);
    }

    /**
     * Must run before DownloadTask starts, since onProgress and onDownloadFinished use
     * notificationBuilder and notificationManager directly. Progress starts at 0 of 100 until the
     * first report switches the maximum to fileSize.
     */
    private void prepareNotification()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(AccountLogin.this);
        notificationBuilder.setContentTitle("easytong.apk");
        notificationBuilder.setProgress(100, 0, false);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setTicker(getString(R.string.downloading));
        notificationBuilder.setSmallIcon(R.mipmap.app_icon);
        notificationBuilder.setContentIntent(null);
    }

    /**
     * Returns easytong.apk inside the app's external cache directory and creates the directory if
     * needed. When storage is not mounted, the cache directory is unavailable or it cannot be
     * created, it shows a toast and returns null. An existing file at that path is overwritten by
     * the caller's FileOutputStream.
     */
    private File getApkFile()
    {
        File file;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
            apiClient.showToast(getString(R.string.sdcard_not_install));
            return null;
        }
        // 获取外部存储的缓存目录,在sd卡内
        file = getExternalCacheDir();
        if (file == null)
        {
            apiClient.showToast(getString(R.string.sdcard_error));
            return null;
        }
        String path = file.getPath();
        file = new File(path);
        if (!file.exists())
        {
            if (!file.mkdirs())
            {
                apiClient.showToast(getString(R.string.download_error));
                return null;
            }
        }
        // 返回文件
        file = new File(path + "/easytong.apk");

        return file;
    }

    /**
     * From API level N on, file URIs cannot be passed to another app, so a FileProvider content
     * URI with read permission is used; its authority string has to match the declared provider.
     * Older versions use a plain file URI. The screen finishes after the installer is launched.
     */
    private void installApk()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.lanmenix.smartandroid_standard.provider", apkFile);
        }
        else
            uri = Uri.fromFile(apkFile);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Builds and sends the request for the given work type and returns whether it succeeded; an
     * unknown type returns false.
     */
    @Override
    public boolean onCommunication(int workType)
    {
        String data;
        String api;
        boolean result = false;
        switch (workType)
        {
            case 2:
            {
                // Login first needs a random number: if GetRandomNumber fails, AccountLogin is not
                // sent and type 2 reports failure. The random value goes into the login request
                // together with device details and this build's version string.
                data = RequestBuilder.buildRandomNumberRequest();
                result = apiClient.request("GetRandomNumber", data);
                if (result)
                {
                    String query = apiClient.getRandomNumber();
                    data = RequestBuilder.buildLoginRequest(userName, password, apiClient.getDeviceId(), "5.0.18.1130",
                            apiClient.getPhoneModel(), apiClient.getSystemVersion(), query);
                    api = "AccountLogin";
                    result = apiClient.request(api, data);
                }
                break;
            }

            case 3:
            {
                // Types 3, 4 and 5 use the account number from apiClient and are started only from
                // onSucceed after a successful login.
                data = RequestBuilder.buildWalletMoneyRequest(apiClient.getAccNum());
                api = "GetWalletMoney";
                result = apiClient.request(api, data);
                break;
            }

            case 4:
            {
                data = RequestBuilder.buildAccPhotoRequest(apiClient.getAccNum());
                api = "GetAccPhoto";
                result = apiClient.request(api, data);
                break;
            }

            case 5:
            {
                data = RequestBuilder.buildAccInfoRequest(apiClient.getAccNum());
                api = "GetAccInfo";
                result = apiClient.request(api, data);
                break;
            }

            case 6:
            {
                data = RequestBuilder.buildVersionInfoRequest();
                api = "GetVersionInfo";
                result = apiClient.request(api, data);
                break;
            }
        }

        return result;
    }

    /**
     * Chains the login steps: 2 starts 5 (account info) and 4 (photo), 5 starts 3 (wallet), 3
     * closes the progress and checks password status, and 6 checks the version. A success for 4
     * has no case here and changes nothing.
     */
    @Override
    public void onSucceed(int workType)
    {
        // Only this one callback is dropped; requests already started still run, and their later
        // callbacks are handled normally.
        if (cancelledByKey)
        {
            cancelledByKey = false;
            return;
        }

        switch (workType)
        {
            case 2:
            {
                AccountStorage storage = new AccountStorage(this);
                String lastAccNum = storage.getValue("AccNum");
                String currentAccNum = apiClient.getAccNum();
                // When a different account signs in, or no account was stored yet, the stored card
                // and wallet state are reset to "0" and the new account number is recorded; the
                // same account keeps them.
                if (lastAccNum == null || !lastAccNum.equals(currentAccNum))
                {
                    storage.setValue("BankCardNum", "0");
                    storage.setValue("AccNum", apiClient.getAccNum());
                    storage.setValue("IsWalletInited", "0");
                }
                apiClient.saveUserName(userName);
                apiClient.startRequest(AccountLogin.this, 5);
                apiClient.startRequest(AccountLogin.this, 4);
                break;
            }

            case 5:
            {
                apiClient.startRequest(AccountLogin.this, 3);
                break;
            }

            case 3:
            {
                hideLoginProgress();
                checkPasswordStatus();
                break;
            }
            case 6:
            {
                checkVersion();
                break;
            }
        }
    }

    /**
     * A failed wallet request (3) still goes on to the password check, a failed photo request (4)
     * falls back to the default picture, and a failed version check (6) is ignored. A failed login
     * (2) or account info request (5) shows the error and hides the progress.
     */
    @Override
    public void onFailed(int workType)
    {
        if (cancelledByKey)
        {
            cancelledByKey = false;
            return;
        }

        switch (workType)
        {
            case 2:
            {
                apiClient.showErrorMessage();
                hideLoginProgress();
                break;
            }

            case 3:
            {
                hideLoginProgress();
                checkPasswordStatus();
                break;
            }
            case 4:
            {
                loadPhoto();
                break;
            }
            case 6:
            {
                break;
            }
            default:
            {
                hideLoginProgress();
                apiClient.showErrorMessage();
            }
        }
    }

    /**
     * Any key event on the progress dialog, not only Back, marks the pending result as cancelled
     * and hides the dialog; returning true consumes the event.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        cancelledByKey = true;
        hideLoginProgress();
        return true;
    }

    /**
     * Creates the cancelable dialog once and reuses it on later attempts; onKey is attached only
     * when the dialog is created.
     */
    private void showLoginProgress()
    {
        if (progressDialog == null)
        {
            progressDialog = ProgressDialog.show(this, getString(R.string.login), getString(R.string.wait_for_login), true, true);
            progressDialog.setOnKeyListener(this);
        }
        else if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideLoginProgress()
    {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Assigns prefs, which initViews and onClick rely on, and applies the saved language; the
     * default of true means Chinese until the user picks otherwise.
     */
    private void loadLanguage()
    {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isChinese = prefs.getBoolean("language", true);
        if (isChinese)
            setLocale(Locale.CHINA);
        else
            setLocale(Locale.ENGLISH);
    }

    /**
     * Order matters here. The language is applied before setContentView so the layout loads in
     * that language, apiClient must exist before initViews reads saved values, and the version
     * check (type 6) starts last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadLanguage();
        setContentView(R.layout.account_login);
        apiClient = new ServerRequest(this);
        initViews();
        loginButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        exitReceiver = new ExitReceiver();
        IntentFilter intentFilter = new IntentFilter("com.lanmenix.data.loginActivityFinish");
        // The receiver is unregistered in onDestroy.
        registerReceiver(exitReceiver, intentFilter);
        apiClient.startRequest(this, 6);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        unregisterReceiver(exitReceiver);
    }
}
