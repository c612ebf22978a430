/*
 * Account page: shows the user's name and avatar and routes each tapped item to its own screen or
 * action. Network work uses three codes, QUERY_CODE, UPLOAD_CODE and FACE_CODE, which are passed
 * to utility.startThread and switched on in onCommunication, onSucceed and onFailed. Every resume
 * re-queries account info and the photo. A newly picked avatar is stored as Base64 in photoData
 * with isNeedUpload set. The next query then chains an UPLOAD_CODE request, since onActivityResult
 * runs before onResume. Face correction fetches a page URL and opens it in a Web activity.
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
import com.lanmenix.interfaces.OnCommunicationListener;
import com.lanmenix.interfaces.PictureSelectTypeListener;
import com.lanmenix.popwindow.PictureTypeSelector;
import com.lanmenix.scp50.About;
import com.lanmenix.scp50.AccountDetail;
import com.lanmenix.scp50.ChangeLanguage;
import com.lanmenix.scp50.Login;
import com.lanmenix.scp50.OptRec;
import com.lanmenix.scp50.R;
import com.lanmenix.scp50.SafeCenter;
import com.lanmenix.scp50.Web;
import com.lanmenix.util.BitmapManager;
import com.lanmenix.util.Command;
import com.lanmenix.util.Utility;
import com.lanmenix.widget.CircleImage;

public class Mine extends Fragment implements View.OnClickListener,
        PictureSelectTypeListener, OnCommunicationListener {

    /**
     * The same integer is passed to startThread and comes back as `which` in all three listener
     * methods.
     */
    private static final int UPLOAD_CODE = 1;
    private static final int QUERY_CODE = 2;
    private static final int FACE_CODE = 3;

    private CircleImage pic;

    private View rootView;
    private Context context;

    private Utility utility;
    private Uri cameraPicUri;
    /**
     * Base64 text of the last picked picture. It is set in onActivityResult and sent by the
     * UPLOAD_CODE request.
     */
    private String photoData;
    /**
     * Set once a picture is encoded. The next QUERY_CODE request clears it after starting the
     * upload.
     */
    private boolean isNeedUpload = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are built again in onResume, so they follow the current activity.
        utility = new Utility(getActivity());
        context = getContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated once and reused, so listeners and the name are set only on first
        // creation. The name and avatar refresh through onSucceed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mine, container, false);
            TextView detailBtn = rootView.findViewById(R.id.mine_detail_btn);
            TextView safe = rootView.findViewById(R.id.mine_safe);
            TextView opt = rootView.findViewById(R.id.mine_opt);
            TextView about = rootView.findViewById(R.id.mine_about);
            TextView language = rootView.findViewById(R.id.mine_language);
            TextView quit = rootView.findViewById(R.id.mine_quit);
            TextView face = rootView.findViewById(R.id.mine_face);
            pic = rootView.findViewById(R.id.min_photo);
            
            TextView name = rootView.findViewById(R.id.mine_name);
            name.setText(utility.getBasicField("GetAccInfo",
                                                 "AccName"));
            
            pic.setOnClickListener(this);
            // Shows the locally cached photo until the QUERY_CODE response arrives.
            setPic();

            detailBtn.setOnClickListener(this);
            safe.setOnClickListener(this);
            opt.setOnClickListener(this);
            about.setOnClickListener(this);
            quit.setOnClickListener(this);
            face.setOnClickListener(this);
            pic.setOnClickListener(this);
            language.setOnClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        utility = new Utility(getActivity());
        context = getContext();
        
        // Runs on every resume with no progress dialog, so the refresh happens without showing
        // progress.
        utility.startThread(this, QUERY_CODE);
    }

    private void setPic() {
        // The photo is cached per account number. An empty value or one that cannot be decoded
        // falls back to the default drawable.
        String photoData = DataAccess.getUserPhoto(DataAccess.getAccNum());
        if (photoData != null && !photoData.equals("")) {
            Bitmap bitmap = BitmapManager.getBitmapByCompress(photoData);
            if (bitmap == null) {
                pic.setImageResource(R.drawable.login_photo);
            } else {
                pic.setImageBitmap(bitmap);
            }
        } else {
            pic.setImageResource(R.drawable.login_photo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_language:
                Intent languageIntent = new Intent(context, ChangeLanguage.class);
                startActivityForResult(languageIntent, 0);
                break;
            case R.id.mine_detail_btn:
                Intent intent = new Intent(context, AccountDetail.class);
                String accName = utility.getBasicField(
                        "GetAccInfo", "AccName");
                intent.putExtra("AccName", accName);
                startActivity(intent);
                break;
            case R.id.mine_safe:
                startActivity(new Intent(context, SafeCenter.class));
                break;
            case R.id.mine_about:
                startActivity(new Intent(context, About.class));
                break;
            case R.id.mine_quit:
                quit();
                break;
            case R.id.mine_opt:
                startActivity(new Intent(context, OptRec.class));
                break;
            case R.id.mine_face:/* 人像校正 */
                // Only face correction shows the dialog; onSucceed and onFailed both dismiss it.
                utility.showProgressDialog();
                utility.startThread(this, FACE_CODE);
                break;
            case R.id.min_photo:/* 头像上传 */
                // No dismiss listener is set, so closing the selector without a choice changes
                // nothing here.
                PictureTypeSelector typeSel = new PictureTypeSelector(context,
                                                                       this);
                typeSel.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCommunication(int which) {
        boolean isWork = false;
        String accNum = null;
        String cmdStr;
        switch (which) {
            case QUERY_CODE:
                accNum = DataAccess.getAccNum();
                cmdStr = Command.getAccInfoCommand(accNum);
                // The outcome of the account-info request is ignored; isWork reflects only the
                // photo request.
                utility.request("GetAccInfo", cmdStr);
                
                cmdStr = Command.getAccPicCommand(DataAccess.getAccNum());
                isWork = utility.request("GetAccPhoto", cmdStr);

                // Starts the upload as a separate request and resets the flag, so each picked
                // picture is sent once.
                if (isNeedUpload) {
                    utility.startThread(this, UPLOAD_CODE);
                    isNeedUpload = false;
                }
                break;
            case UPLOAD_CODE:
                cmdStr = Command.uploadAccPhotoCommand(DataAccess.getAccNum(),
                                                          photoData);
                isWork = utility.request("UploadAccPhoto",
                                           cmdStr);
                break;
            case FACE_CODE:/* 人像校正 */
                String urlParams = Utility.getUrlParams();
                // The returned address is read back as the Url field of the GetH5Url response in
                // uploadFace.
                cmdStr = Command.getH5UrlCommand("4", urlParams);
                isWork = utility.request("GetH5Url", cmdStr);
                break;
            default:
                break;
        }
        return isWork;
    }

    @Override
    public void onSucceed(int which) {
        utility.dismissProgressDialog();
        switch (which) {
            case QUERY_CODE:
                // This local variable shadows the photoData field, which stays the pending upload.
                // The server photo is cached for the account and then shown.
                String photoData = utility.getBasicField(
                        "GetAccPhoto", "Photo");
                DataAccess.saveUserPhoto(DataAccess.getAccNum(), photoData);
                setPic();
                break;
            case UPLOAD_CODE:
                // Confirms the upload with a message saying the picture is pending.
                String title = context.getString(R.string.upload_pic);
                String content = context.getString(R.string.picture_is_pending);
                utility.optSuccess(title, content);
                break;
            case FACE_CODE:/* 人像校正 */
                uploadFace();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailed(int which) {
        utility.dismissProgressDialog();
        // A failed QUERY_CODE request shows nothing, so a resume refresh fails silently.
        switch (which) {
            case UPLOAD_CODE:
            case FACE_CODE:
                utility.showErrorMsg();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so nothing is queued for upload.
        if (resultCode == Activity.RESULT_OK) {
            Uri result;

            switch (requestCode) {
                // 1001 is the camera request and uses the Uri saved when the picture was taken.
                // 1002 reads the album item from the Intent.
                case 1001:/* 拍照 */
                    result = cameraPicUri;
                    break;
                case 1002:/* 从相册选择 */
                    result = data.getData();
                    break;
                default:
                    result = null;
                    break;
            }
            Bitmap bitmap = BitmapManager.getBitmapBySample(getContext(), result);
            // If no bitmap can be produced, upload is not flagged.
            if (bitmap == null) {
                return;
            }

            byte[] bitmapArray = BitmapManager.bitmapToArray(bitmap);
            photoData = Base64.encodeToString(bitmapArray, Base64.DEFAULT);
            // Only the encoded text is kept, so the bitmap is recycled at once.
            bitmap.recycle();
            // The upload itself is sent by the QUERY_CODE chain in the onResume that follows.
            isNeedUpload = true;
        }
    }

    /**
     * Opens the face-correction page at the Url from the GetH5Url response that has just
     * succeeded.
     */
    private void uploadFace() {
        Intent intent = new Intent(context, Web.class);
        String url = utility.getBasicField("GetH5Url",
                "Url");
        intent.putExtra("Url", url);
        startActivity(intent);
    }

    /**
     * Returns true below Android M or when the camera is granted. Otherwise it starts a request
     * and returns false.
     */
    private boolean checkPermission() {
        boolean isGranted = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) !=
                        PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                //如果没有相机权限，就去申请相机权限，系统会弹出权限许可对话框
                isGranted=false;
            }
        }
        return isGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code is not checked; a first entry that is granted opens the camera.
        if (grantResults.length > 0 && grantResults[0] ==PackageManager.PERMISSION_GRANTED){
            cameraPicUri = BitmapManager.takePic(this);
        } else{
            utility.showToast(context.getString(R.string.camera_permission));
        }
    }

    @Override
    public void onTypeChosen(int which) {
        // Choice 1 is the camera path. Any other choice opens the album.
        if (which == 1) {
            if(checkPermission()) {
                cameraPicUri = BitmapManager.takePic(this);
            }
        } else {
            BitmapManager.choosePic(this);
        }
    }

    /**
     * Marks the user as logged out before opening Login, then finishes the host activity if there
     * still is one.
     */
    private void quit() {
        Intent intent = new Intent(context, Login.class);
        DataAccess.setLoginStatus(false);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
