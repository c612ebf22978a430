/*
 * Downloads one announcement attachment and then opens it. onCreate reads the extras, shows the
 * total size and starts DownloadTask. The task opens a file in the external cache and passes
 * itself as the data listener to a streaming DownloadFile request. It writes each received chunk
 * and publishes the running byte count to the progress views. When the task ends, a successful
 * file goes to openAffix, a failure shows an error toast, and the activity finishes in both cases.
 */
package com.lanmenix.scp50;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.webkit.MimeTypeMap;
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

/**
 * 公告附件：按 FileID 用 DownloadFile 下载到缓存目录并显示进度（extras FileID, AffixName,
 * AffixLength），下载完成后交给系统打开.
 */
public class BroadcastAffix extends BaseActivity {
    private TextView currentText;
    private ProgressBar progressBar;
    private AppHelper helper;
    private String fileId;
    /**
     * Expected size from the AffixLength extra, used only for the total label and the percentage;
     * a value of 0 or less leaves the bar untouched.
     */
    private long fileSize;
    private File affixFile;

    @SuppressLint("StaticFieldLeak")
    private class DownloadTask extends AsyncTask<Void, Long, Boolean> implements DataListener {
        private long downloadedBytes = 0;
        /**
         * Set on the first write or close error; later chunks are dropped, and the task reports
         * failure even if the request itself succeeded.
         */
        private boolean writeFailed = false;
        private OutputStream output;

        @Override
        public void onDataReceived(byte[] data, int length) {
            if (writeFailed) return;
            try {
                // The stream is opened in doInBackground before the request is sent, so it exists
                // whenever chunks arrive.
                output.write(data, 0, length);
                downloadedBytes += length;
                publishProgress(downloadedBytes);
            } catch (IOException e) {
                writeFailed = true;
                e.printStackTrace();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                output = new FileOutputStream(affixFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            RequestSender sender = new RequestSender(BroadcastAffix.this, "DownloadFile");
            sender.setListener(this);
            // Blocks until the streaming request ends; chunks arrive through onDataReceived in the
            // meantime.
            boolean received = sender.sendStreaming(ServiceRequests.downloadFile(fileId));
            // The stream is closed whether or not the request succeeded, so a partial file is
            // flushed and released before the result is computed.
            try {
                output.close();
            } catch (IOException e) {
                writeFailed = true;
                e.printStackTrace();
            }
            return received && !writeFailed;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            currentText.setText(Formatter.formatFileSize(BroadcastAffix.this, values[0]));
            // Percentage of the expected size, e.g. 512000 of 1024000 bytes gives 50; the
            // multiplication is done in long before the cast to int.
            if (fileSize > 0) progressBar.setProgress((int) (100 * values[0] / fileSize));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                openAffix();
            } else {
                helper.showToast(getString(R.string.download_error));
            }
            // The activity closes after success or failure; on success the viewer started by
            // openAffix stays in front.
            finish();
        }
    }

    // 用能处理该类型文件的应用打开附件
    private void openAffix() {
        String name = affixFile.getName();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                name.substring(name.lastIndexOf('.') + 1).toLowerCase());
        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.lanmenix.smartandroid_standard.provider", affixFile);
        } else {
            uri = Uri.fromFile(affixFile);
        }
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            helper.showToast(getString(R.string.download_error));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_dialog);
        helper = new AppHelper(this);

        Intent intent = getIntent();
        fileId = intent.getStringExtra("FileID");
        // AffixLength must be a decimal string; a missing or non-numeric value makes parseLong
        // throw.
        fileSize = Long.parseLong(intent.getStringExtra("AffixLength"));
        setTitle(intent.getStringExtra("AffixName"));

        TextView totalText = findViewById(R.id.download_dialog_total);
        currentText = findViewById(R.id.download_dialog_current);
        progressBar = findViewById(R.id.download_dialog_progress);
        totalText.setText(Formatter.formatFileSize(this, fileSize));

        // getExternalCacheDir returns null when shared storage is unavailable, and the download
        // then stops before any file is created.
        File dir = getExternalCacheDir();
        if (dir == null) {
            helper.showToast(getString(R.string.sd_card_read_error));
            finish();
            return;
        }
        // Only the last path segment of the name is kept, so "docs/notice.pdf" becomes
        // "notice.pdf" directly inside the cache directory.
        affixFile = new File(dir, new File(intent.getStringExtra("AffixName")).getName());
        new DownloadTask().execute();
    }
}
