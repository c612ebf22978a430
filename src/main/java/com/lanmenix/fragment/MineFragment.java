/*
 * Account page that shows the user's name and photo and opens the detail, security, record,
 * language and about screens. It also uploads a new photo, starts face recognition through a web
 * page and logs out. Background work goes through AppHelper with a type code: 1 uploads the photo,
 * 2 fetches the stored photo, 3 fetches the face recognition URL and 4 logs out. shouldAccept
 * sends the request for a type, onChange handles success and onSelect failure. A picked photo is
 * turned into Base64 in onActivityResult and flagged as pending, and the next type 2 request,
 * started by onResume, also starts its upload.
 */
package com.lanmenix.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.popwindow.PictureTypePickerDialog;
import com.lanmenix.scp50.About;
import com.lanmenix.scp50.AccountDetail;
import com.lanmenix.scp50.ChangeLanguage;
import com.lanmenix.scp50.Login;
import com.lanmenix.scp50.OptRec;
import com.lanmenix.scp50.SafeCenter;
import com.lanmenix.scp50.Web;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.util.ServiceRequests;
import com.lanmenix.widget.CircleImage;

import app.pay.CountListener;
import app.pay.SelectionListener;

public class MineFragment extends Fragment implements View.OnClickListener, CountListener, SelectionListener {
    private CircleImage photoView;
    private AppHelper requester;
    //相机拍照输出的Uri
    private Uri photoUri;
    /**
     * Base64 JPEG of the picked photo, which the type 1 upload sends.
     */
    private String photoBase64;
    private Context context;
    //选到新头像后为true，下次查询头像时上传。
    private boolean photoPending = false;
    /**
     * Inflated once and reused, so later onCreateView calls return the same views without setting
     * them up again.
     */
    private View rootView;

    //检查当前系统是否需要权限以及拥有权限。
    private boolean checkCameraPermission() {
        // Before Android 6.0, permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Uses request code 1; onRequestPermissionsResult launches the camera if the
            // permission is granted, so the caller must stop here.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
            return false;
        }
        return true;
    }

    /**
     * Marks the user as logged out, opens the login screen and finishes the host activity. Once
     * the activity is finishing, further calls do nothing.
     */
    private void logout() {
        // The quit button has already left Main when the logout request answers.
        if (getActivity() == null || getActivity().isFinishing()) return;
        Intent intent = new Intent(context, Login.class);
        DataAccess.setLoginStatus(false);
        context.startActivity(intent);
        if (getActivity() != null)
            getActivity().finish();
    }

    private void showUserPhoto() {
        // Reads the photo stored locally for the current account, not the pending upload held in
        // the field of the same name.
        String photoBase64 = DataAccess.getUserPhoto(DataAccess.getAccNum());
        if (photoBase64 == null || photoBase64.equals("")) {
            photoView.setImageResource(R.drawable.login_photo);
            return;
        }
        // A string that does not decode to a bitmap falls back to the default image, just as an
        // empty one does.
        Bitmap bitmap = BitmapUtil.decodeBase64Bitmap(photoBase64);
        if (bitmap == null)
            photoView.setImageResource(R.drawable.login_photo);
        else
            photoView.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_detail_btn:
                startActivity(new Intent(context, AccountDetail.class));
                break;
            case R.id.mine_safe:
                startActivity(new Intent(context, SafeCenter.class));
                break;
            case R.id.mine_opt:
                startActivity(new Intent(context, OptRec.class));
                break;
            case R.id.mine_language:
                // Main recreates itself in the saved language on request code 100.
                requireActivity().startActivityForResult(new Intent(context, ChangeLanguage.class), 100);
                break;
            case R.id.min_photo:
                //显示弹窗，选择头像上传方式
                PictureTypePickerDialog dialog = new PictureTypePickerDialog(context, this);
                dialog.show();
                break;
            case R.id.mine_quit:
                // The logout request runs in the background, but the login page opens at once. The
                // type 4 callbacks also call logout, which then finds Main finishing.
                requester.showProgressDialog();
                requester.startRequestThread(this, 4);
                logout();
                break;
            case R.id.mine_face:
                // The dialog stays until onChange or onSelect for type 3 dismisses it.
                requester.showProgressDialog();
                requester.startRequestThread(this, 3);
                break;
            case R.id.mine_about:
                Intent intent = new Intent(context, About.class);
                startActivity(intent);
                break;

        }
    }

    private void openWebPage() {
        Intent web = new Intent(context, Web.class);
        // The URL comes from the latest GetH5Url response, so this is only called after a type 3
        // success.
        String path = requester.getResultField("GetH5Url", "Url");
        web.putExtra("Url", path);
        startActivity(web);
    }

    //执行请求
    @Override
    public boolean shouldAccept(int type) {
        // Starts false, so a type outside 1 to 4 reports its request as not accepted.
        boolean accepted = false;
        String params, requestName;
        switch (type) {
            case 1: //上传头像
                params = ServiceRequests.uploadPhoto(DataAccess.getAccNum(), photoBase64);
                requestName = "UploadAccPhoto";
                accepted = requester.sendRequest(requestName, params);
                break;
            case 2: //查询用户头像
                params = ServiceRequests.queryBalance(DataAccess.getAccNum());
                accepted = requester.sendRequest("GetAccPhoto", params);
                // The upload is started right after the photo query is sent, and clearing the flag
                // keeps later queries from uploading the same photo again.
                if (photoPending) {
                    //有待上传的头像时上传
                    requester.startRequestThread(this, 1);
                    photoPending = false;
                }
                break;
            case 3: //人脸识别
                params = ServiceRequests.sendTypedRequest("4", AppHelper.buildJsonParams(
                        new String[]{"AccNum"},
                        new String[]{DataAccess.getAccNum()}
                ));
                accepted = requester.sendRequest("GetH5Url", params);
                break;
            case 4: //退出登录
                params = ServiceRequests.bindDevice(DataAccess.getAccNum(), requester.getAndroidId());
                requester.sendRequest("Logout", params);
                break;
        }
        return accepted;
    }

    //请求成功后调用
    @Override
    public void onChange(int type) {
        // Dismissed for every type, including type 2, which is started without showing a dialog.
        requester.dismissProgressDialog();
        switch (type) {
            case 1: //上传头像成功
                requester.openSuccessPage(context.getString(R.string.upload_pic), context.getString(R.string.picture_is_pending));
                break;
            case 2: //查询用户头像成功，保存到本地并显示
                // Saved before display, because showUserPhoto reads the photo back from local
                // storage.
                String newPhotoBase64 = requester.getResultField("GetAccPhoto", "Photo");
                DataAccess.saveUserPhoto(DataAccess.getAccNum(), newPhotoBase64);
                showUserPhoto();
                break;
            case 3: //人脸识别成功
                openWebPage();
                break;
            case 4: //退出登录成功
                logout();
                break;
        }
    }

    @Override
    public void onSelect(int type) {
        // Failures of type 2 fall through, leaving the locally stored photo on screen.
        requester.dismissProgressDialog();
        switch (type) {
            case 1: //上传头像失败
            case 3: //人脸识别不成功，显示错误
                requester.showLastMessage();
                break;
            case 4: //退出登录失败也返回登录页
                logout();
                break;
        }

    }

    /**
     * 选择头像来源的回调，type为1时拍照（需要相机权限），否则从图库选择。
     */
    @Override
    public void onNumberChanged(int type) {
        // Type 1 means camera. Without the permission, the launch waits for
        // onRequestPermissionsResult.
        if (type == 1) {
            if (!checkCameraPermission())
                return;
            // The returned Uri is kept because onActivityResult reads the camera photo from it for
            // request code 1001.
            photoUri = BitmapUtil.launchCameraFromFragment(MineFragment.this);
        } else
            BitmapUtil.pickImageFromFragment(MineFragment.this);
    }

    /**
     * 相机拍摄或图库选图回来后调用此函数
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled camera or gallery action leaves photoPending and photoBase64 unchanged.
        if (resultCode != Activity.RESULT_OK)
            return;
        Uri uri;
        Context context = getContext();
        switch (requestCode) {
            case 1001: //相机拍照
                uri = photoUri;
                break;
            case 1002: //图库选图
                uri = intent.getData();
                break;
            default:
                uri = null;
                break;
        }
        // Decodes a downsampled bitmap. A null bitmap ends here without marking an upload.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(context, uri);
        if (bitmap == null)
            return;
        byte[] photo = BitmapUtil.bitmapToJpegBytes(bitmap);
        photoBase64 = Base64.encodeToString(photo, Base64.DEFAULT);
        // Recycled once the JPEG bytes exist, which frees the bitmap's pixel memory.
        bitmap.recycle();
        //标记待上传，下次查询头像时上传
        photoPending = true;
    }

    /**
     * 相机权限请求结果回调。
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which Android returns when the request is interrupted, counts as
        // a refusal.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            photoUri = BitmapUtil.launchCameraFromFragment(MineFragment.this);
        } else //提示用户给权限，否则只能通过图库上传头像。
            requester.showToast(context.getString(R.string.camera_permission));
    }

    @Override
    public void onResume() {
        super.onResume();
        //每次显示时重新创建requester并查询头像
        requester = new AppHelper(getActivity());
        context = getContext();
        // When returning from the camera or gallery, onActivityResult runs before onResume, so
        // this query also starts the pending upload.
        requester.startRequestThread(this, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Also created here so onCreateView, which runs before onResume, can read the account name
        // through it.
        requester = new AppHelper(getActivity());
        context = getContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mine, container, false);
            TextView btnDetail = (TextView) rootView.findViewById(R.id.mine_detail_btn);
            TextView btnSafe = (TextView) rootView.findViewById(R.id.mine_safe);
            TextView btnOpt = (TextView) rootView.findViewById(R.id.mine_opt);
            TextView btnAbout = (TextView) rootView.findViewById(R.id.mine_about);
            TextView btnLanguage = (TextView) rootView.findViewById(R.id.mine_language);
            TextView btnQuit = (TextView) rootView.findViewById(R.id.mine_quit);
            TextView btnFace = (TextView) rootView.findViewById(R.id.mine_face);
            photoView = (CircleImage) rootView.findViewById(R.id.min_photo);
            TextView tvName = (TextView) rootView.findViewById(R.id.mine_name);

            // The name comes from the GetAccInfo result that the requester already holds.
            tvName.setText(requester.getResultField("GetAccInfo", "AccName"));
            photoView.setOnClickListener(this);
            showUserPhoto();

            btnDetail.setOnClickListener(this);
            btnSafe.setOnClickListener(this);
            btnOpt.setOnClickListener(this);
            btnAbout.setOnClickListener(this);
            btnQuit.setOnClickListener(this);
            btnFace.setOnClickListener(this);
            photoView.setOnClickListener(this);
            btnLanguage.setOnClickListener(this);
        }
        return rootView;
    }
}
