/*
 * Downloads an update package into the app's external cache and then hands it to the system
 * installer, while a non-cancelable dialog shows progress. The constructor reads the file id and
 * byte size from the stored "GetVersionInfo" result, and show() displays the dialog and starts
 * DownloadTask. The task streams the file on a background thread, writes each chunk to the cache
 * file and publishes the running byte count, which onProgressUpdate turns into a percent and a
 * formatted size on the UI thread. When the task finishes, the dialog is dismissed and either
 * installApk runs or an error toast appears.
 */
package com.lanmenix.popwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.RequestSender;
import com.lanmenix.util.ServiceRequests;

import app.pay.DataListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class DownloadDialog extends BaseDialog implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private TextView currentText;
    private ProgressBar progressBar;

    private final Context context;
    private final AppHelper util;
    private final DownloadTask downloadTask;
    private final String fileId;
    private final long fileSize;
    private File apkFile;

    /**
     * Background worker that both sends the request and receives its data chunks, so writes,
     * progress and failure state live on one object.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Long, Boolean> implements DataListener {
        /**
         * Running total of bytes received, the value passed to publishProgress.
         */
        private long downloadedBytes = 0;
        /**
         * Last percent shown, used to skip UI updates that would not move the bar.
         */
        private int lastPercent = 0;
        /**
         * Once true, later chunks are dropped and the task reports failure even if the transfer
         * itself completes.
         */
        private boolean writeFailed = false;

        private OutputStream output;

        @Override
        public void onDataReceived(byte[] data, int length) {
            if (writeFailed) return;
            try {
                downloadedBytes += length;
                output.write(data, 0, length);
                // publishProgress queues onProgressUpdate on the UI thread with the running total.
                publishProgress(downloadedBytes);
            } catch (Exception e) {
                writeFailed = true;
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // createApkFile returns null when the cache directory is unavailable or cannot be
            // created, and it has already shown a toast in that case.
            apkFile = createApkFile();
            if (apkFile == null) return false;
            try {
                // If the stream cannot be opened, output stays null and the check below ends the
                // task with false.
                output = new FileOutputStream(apkFile);
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            }

            if (output == null) return false;

            String request = ServiceRequests.downloadFile(fileId);
            RequestSender sender = new RequestSender(context, "DownloadFile");
            sender.setListener(this);
            // This task is the sender's DataListener, so received chunks are written in
            // onDataReceived; the stream is closed below whatever sendStreaming returns.
            boolean received = sender.sendStreaming(request);
            try {
                output.close();
            } catch (IOException exception) {
                writeFailed = true;
                exception.printStackTrace();
            }
            // Success needs both a completed transfer and no write or close error.
            return received && !writeFailed;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the UI thread; it is not reached after cancellation, because AsyncTask then
            // calls onCancelled instead.
            dismiss();
            if (result) {
                installApk();
            } else {
                util.showToast(AppHelper.getStringRes(R.string.download_error));
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            long downloaded = values[0];
            // Multiplying by 100 before dividing keeps integer precision: 1000 of 2000 bytes gives
            // 100000 / 2000 = 50.
            int percent = (int) ((100 * downloaded) / fileSize);
            // 百分比增加时才刷新界面
            if (percent > lastPercent) {
                String size = formatSize(downloaded);
                currentText.setText(size);
                progressBar.setProgress(percent);
                lastPercent = percent;
            }
        }
    }

    public DownloadDialog(Context context) {
        super(context);
        this.util = new AppHelper(context);
        fileId = util.getResultField("GetVersionInfo", "FileID");

        String size = util.getResultField("GetVersionInfo", "FileSize");
        // Long.parseLong throws NumberFormatException if the stored field is null or not a plain
        // integer, so construction fails in that case.
        fileSize = Long.parseLong(size);

        this.context = context;
        downloadTask = new DownloadTask();
    }

    /**
     * Picks the unit by integer division by 2^20 and 2^30: 524288 bytes gives 0, so "512.00 K";
     * 3145728 gives 3 for 2^20 but 0 for 2^30, so "3.00 M".
     */
    private String formatSize(long size) {
        String result;
        DecimalFormat df = new DecimalFormat("0.00");
        if ((size / (1 << 20)) == 0) {
            result = df.format(size / 1024.0) + " K";
        } else if (size / (1 << 30) == 0) {
            result = df.format(size / (double) (1 << 20)) + " M";
        } else {
            result = df.format(size / (double) (1 << 30)) + " G";
        }

        return result;
    }

    private File createApkFile() {
        File sdDir = context.getExternalCacheDir();
        if (sdDir == null) {
            util.showToast(AppHelper.getStringRes(R.string.sd_card_read_error));
            return null;
        }

        String apkFilePath = sdDir.getPath();
        File voteFileDir = new File(apkFilePath);
        if (!voteFileDir.exists() && !voteFileDir.mkdirs()){
            util.showToast(AppHelper.getStringRes(R.string.download_error));
            return null;
        }

        // The package always goes to the same file name, so FileOutputStream overwrites any
        // earlier download.
        apkFilePath = apkFilePath + "/scp50.apk";
        return new File(apkFilePath);
    }

    private void installApk() {
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标应用一个临时授权
            uri = FileProvider.getUriForFile(context, "com.lanmenix.smartandroid_standard.provider", apkFile);
        } else {
            uri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets startActivity work even when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels with interruption allowed; AsyncTask then skips onPostExecute, so neither
        // install nor error toast follows.
        downloadTask.cancel(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        setCanceledOnTouchOutside(false);
        // Back presses and outside touches are disabled, so the user cannot close the dialog while
        // the download runs; onPostExecute dismisses it.
        setCancelable(false);

        TextView totalText = findViewById(R.id.download_dialog_total);
        currentText = findViewById(R.id.download_dialog_current);
        progressBar = findViewById(R.id.download_dialog_progress);

        String size = formatSize(fileSize);
        totalText.setText(size);

        Window window = getWindow();
        if (window == null) return;
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(wlp);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        downloadTask.cancel(true);
    }

    @Override
    public void show () {
        super.show();
        // An AsyncTask can execute only once, so each DownloadDialog instance supports a single
        // show().
        downloadTask.execute();
    }
}
