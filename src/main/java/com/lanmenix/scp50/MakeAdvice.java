/*
 * Lets the user submit feedback with a title, content and optional pictures. Pictures come from
 * the camera (result code 1001) or the gallery (1002) through a picker dialog, are decoded into
 * the list shown by PicGridAdapter, and are removed through onTimeout. On submit, shouldAccept
 * encodes each bitmap as Base64 JPEG inside a JSON array and sends CommitAdvice. On success the
 * activity registers with CallbackObservable and shows the success page, and update() finishes it
 * when notified. Some listener methods are used for other jobs: onNumberChanged picks the picture
 * source and onTimeout deletes a picture.
 */
package com.lanmenix.scp50;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.PicGridAdapter;
import app.pay.CountListener;
import app.pay.SelectionListener;
import app.pay.TimeoutListener;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.CallbackObservable;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.ScrollGridView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交意见Activity
 */
public class MakeAdvice extends BaseActivity implements View.OnClickListener,
        SelectionListener, CountListener, TimeoutListener, Observer, AdapterView.OnItemClickListener {
    private AppHelper requester;
    private EditText titleEdit;//标题编辑框
    private EditText contentEdit;//内容编辑框
    private PicGridAdapter picAdapter;//gridView适配器
    /**
     * Shared with the adapter; the grid cell at position equal to its size is the add-picture
     * cell.
     */
    private ArrayList<Bitmap> pictures;
    private Uri cameraUri;//拍照uri
    private String title;
    private String content;
    /**
     * Rebuilt from scratch on each submit.
     */
    private JSONArray picsJson;

    /**
     * 检测摄像头权限是否打开
     */
    private boolean hasCameraPermission() {
        // SDK_INT6.0以下忽略
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 the camera permission is granted at install time.
            return true;
        } else {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                // Returns false after asking; the camera is then launched from
                // onRequestPermissionsResult when the user grants it.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 提交意见处理逻辑
     *
     * @return 返回真（客户端服务器端都提交成功）或假(任意端失败）
     */
    private boolean submitAdvice() throws JSONException {
        // A new array per call keeps a resubmission from duplicating pictures; two pictures give
        // two {"Pic": base64} objects. Base64.DEFAULT inserts line breaks in the text.
        picsJson = new JSONArray();
        for (Bitmap bmp : pictures) {
            JSONObject json = new JSONObject();
            byte[] bmpBytes = BitmapUtil.bitmapToJpegBytes(bmp);
            String text = Base64.encodeToString(bmpBytes, Base64.DEFAULT);
            json.put("Pic", text);
            picsJson.put(json);
        }
        String xmlParams = ServiceRequests.publishMessage(DataAccess.getAccNum(), title, content, picsJson.toString());
        return requester.sendRequest("CommitAdvice", xmlParams);
    }

    /**
     * 用户访问服务器失败时根据不同的请求码进行相应的处理
     *
     * @param requestKey 当前的请求码
     */
    @Override
    public void onSelect(int requestKey) {
        // Any failed request closes the dialog and shows the requester's last message.
        requester.dismissProgressDialog();
        requester.showLastMessage();
    }

    /**
     * 用户访问服务器成功时根据不同的请求码进行相应的处理
     *
     * @param requestKey 当前的请求码
     */
    @Override
    public void onChange(int requestKey) {
        requester.dismissProgressDialog();
        // Registering only after success means update(), and so finish, can run only after a
        // submission succeeds; onDestroy removes the registration.
        CallbackObservable.getInstance().addObserver(this);
        requester.showSuccessPage(getString(R.string.my_advice),
                getString(R.string.advice_submitted));
    }

    /**
     * 用户访问服务器之前根据不同的请求码处理相关数据
     *
     * @param requestKey 当前的请求码
     */
    @Override
    public boolean shouldAccept(int requestKey) {
        try {
            return submitAdvice();
        } catch (JSONException e) {
            // A JSON failure is logged and reported as a failed request.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据选择的方式拍照或从图库选择图片
     *
     * @param requestKey 选择方式，1为拍照
     */
    @Override
    public void onNumberChanged(int requestKey) {
        // Key 1 means the camera and any other value means the gallery; cameraUri is kept because
        // the camera result reads it.
        if (requestKey == 1) {
            if (hasCameraPermission()) {
                cameraUri = BitmapUtil.launchCamera(this);
            }
        } else {
            BitmapUtil.pickImageFromActivity(this);
        }
    }

    /**
     * 返回从图库或者摄像头中获取的图片数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case 1001: //拍照
                    // The camera result is read from the stored cameraUri, while a gallery pick
                    // gives its URI in the returned Intent.
                    uri = cameraUri;
                    break;
                case 1002: //图库
                    uri = data.getData();
                    break;
            }
            Bitmap bmp = BitmapUtil.decodeSampledBitmap(this, uri);
            pictures.add(bmp);
            picAdapter.notifyDataSetChanged();
        }
    }

    /** 点击提交按钮 */
    @Override
    public void onClick(View v) {
        // 存储标题和内容
        title = titleEdit.getText().toString().trim();
        content = contentEdit.getText().toString().trim();
        // Both fields are trimmed, so whitespace-only input counts as empty; the title is checked
        // first.
        if (title.equals("")) {
            requester.showToast(getString(R.string.please_input_title));
        } else if (content.equals("")) {
            requester.showToast(getString(R.string.please_input_content));
        } else {
            //提交请求
            requester.showProgressDialog();
            // No key is passed, and shouldAccept ignores the key anyway.
            requester.startRequest(this);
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
        setContentView(R.layout.make_advice);
        titleEdit = (EditText) findViewById(R.id.make_advice_theme);
        contentEdit = (EditText) findViewById(R.id.make_advice_content);
        GridView picGrid = (ScrollGridView) findViewById(R.id.make_advice_pics);
        Button submitButton = (Button) findViewById(R.id.make_advice_commit);
        requester = new AppHelper(this);
        setTitleText(getString(R.string.i_have_advice));

        submitButton.setOnClickListener(this);
        pictures = new ArrayList<>();
        picAdapter = new PicGridAdapter(this, pictures, this);
        picGrid.setAdapter(picAdapter);
        picGrid.setOnItemClickListener(this);
        picsJson = new JSONArray();
    }

    /**
     * 点击添加图片弹出图片选择弹窗
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //当按下选择图片图标时启动底dialog对话框并选择相应的操作方式
        if (position == pictures.size()) {
            new PictureTypePickerDialog(this, this).show();
        }
    }

    /**
     * 权限请求结果返回处理
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 权限请求结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and a grant launches the camera directly.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraUri = BitmapUtil.launchCamera(this);
        } else {
            requester.showToast(getString(R.string.camera_permission));
        }
    }

    /**
     * 删除指定位置的图片
     *
     * @param tag 当前图片的位置
     */
    @Override
    public void onTimeout(int tag) {
        // tag is an index into pictures; later pictures shift down by one.
        pictures.remove(tag);
        picAdapter.notifyDataSetChanged();
    }

    /**
     * 收到通知后关闭当前页面
     */
    @Override
    protected void onDestroy() {
        // Unregistering keeps the shared observable from calling finish on, or holding, a
        // destroyed activity.
        CallbackObservable.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any notification finishes the screen whatever its arguments.
        finish();
    }
}
