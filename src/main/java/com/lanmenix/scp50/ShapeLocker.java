/*
 * Gesture lock screen with three modes taken from the isModify extra: 1 verifies the stored
 * pattern and then sets a new one, 2 sets a pattern, and 3 verifies with the user's photo in place
 * of the title. Any other value also verifies. GesturePwdView reports each attempt through
 * OnGestureFinish with a result code. This class answers by updating the prompt and the nine mini
 * dots, saving the key, or counting failures in DataAccess. The same instance can be reused
 * through onNewIntent, which reapplies the mode.
 */
package com.lanmenix.scp50;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.util.AppHelper;
import com.lanmenix.util.BitmapUtil;
import com.lanmenix.widget.CircleImage;
import com.lanmenix.widget.GesturePwdView;

import java.util.ArrayList;
import java.util.List;

public class ShapeLocker extends BaseActivity implements GesturePwdView.OnGestureFinishListener {
    private AppHelper dialogs;
    private GesturePwdView gestureView;
    private TextView promptView;
    private Animation shakeAnim;
    /**
     * Value of isModify, 2 when the extra is absent; it sets the prompts and decides what a passed
     * verification does.
     */
    private int unlockMode;
    /**
     * Nine mini dot views in the order built in onCreate; showSelectedDots treats each reported
     * point value as an index into this list.
     */
    private List<ImageView> dotViews;
    private RelativeLayout titleLayout;
    private CircleImage photoView;
    private TableLayout miniArea;

    private void resetDots() {
        for (int i = 0; i < dotViews.size(); i++)
            dotViews.get(i).setImageResource(R.drawable.gesture_pwd_round_normal);
    }

    private void applyIntent(Intent intent) {
        unlockMode = intent.getIntExtra("isModify", 2);
        // The title layout and mini dots are shown again each time because mode 3 hides them, and
        // a reused activity may arrive with a different mode.
        titleLayout.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.GONE);
        miniArea.setVisibility(View.VISIBLE);
        updateModeUi();
    }

    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    private void updateModeUi() {
        switch (unlockMode) {
            case 1:
                setTitleText(getString(R.string.change_unlock_gesture));
                promptView.setText(R.string.verify_gesture);
                // Mode 1 first checks the old pattern against the stored key; the switch to status
                // 1001 happens in OnGestureFinish after a 1004 result.
                gestureView.setOriginalPwd(DataAccess.getShapeKey());
                gestureView.setValidationStatus(1003);
                break;
            case 2:
                setTitleText(getString(R.string.set_unlock_pwd));
                promptView.setText(getString(R.string.set_unlock_pwd));
                gestureView.setValidationStatus(1001);
                break;
            case 3:
                titleLayout.setVisibility(View.INVISIBLE);
                photoView.setVisibility(View.VISIBLE);
                miniArea.setVisibility(View.GONE);
                BitmapUtil.loadBase64Image(photoView,
                        DataAccess.getUserPhoto(DataAccess.getAccNum()));
                // 继续执行校验设置
            default:
                promptView.setText(R.string.verify_gesture);
                gestureView.setOriginalPwd(DataAccess.getShapeKey());
                gestureView.setValidationStatus(1003);
        }
    }

    private void handleWrongAttempt() {
        // The count is kept by DataAccess, not by this activity; a passed verification clears it.
        int errorTime = DataAccess.addShapeErrorTimes();
        if (errorTime >= 5) {
            // 密码输入错误达到5次，跳回登录界面
            Intent intent = new Intent(this, Login.class);
            // The fifth failure logs out, resets the counter, clears the stored key and disables
            // gesture unlock; these calls still run after finish, which does not end this method.
            DataAccess.setLoginStatus(false);
            startActivity(intent);
            finish();
            DataAccess.clearShapeErrorTimes();
            DataAccess.saveShapeKey("");
            DataAccess.setShapeUnlockStatus(false);
        } else {
            // Shows the remaining tries: for example, a third failure shows 5 - 3 = 2.
            String strTip = getString(R.string.gesture_error)
                    + (5 - errorTime)
                    + getString(R.string.times);
            promptView.setText(strTip);
            promptView.startAnimation(shakeAnim);
        }
    }

    public void showSelectedDots(List<Integer> selection) {
        // Each dot is reset and then marked selected when its index appears in selection, so dots
        // left out of the list go back to normal.
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i).setImageResource(R.drawable.gesture_pwd_round_normal);
            for (Integer currentId : selection) {
                if (i == currentId)
                    dotViews.get(i).setImageResource(R.drawable.gesture_pwd_round_selected);
            }
        }
    }

    @Override
    public void OnGestureFinish(int resultCode, String data, List<Integer> points) {
        switch (resultCode) {
            case 1002:  // 第一次输入完成
                // Shows the first pattern on the mini dots so the user can repeat it.
                promptView.setText(R.string.input_gesture_again);
                showSelectedDots(points);
                break;
            case 1008/* 第二次输入完成 */:
                // Saves the confirmed pattern, turns gesture unlock on and broadcasts
                // actionShapeSet before closing.
                DataAccess.saveShapeKey(data);
                DataAccess.setShapeUnlockStatus(true);
                dialogs.showToast(getString(R.string.set_gesture_success));
                sendActionBroadcast("actionShapeSet");
                finish();
                break;
            case 1007/* 两次输入不一致 */:
                promptView.setText(R.string.inconsistent_twice);
                promptView.startAnimation(shakeAnim);
                break;
            case 1004/* 校验成功 */:
                // 若为修改，进入新的设置
                DataAccess.clearShapeErrorTimes();
                // In mode 1 a passed check puts the view back into setting status and clears it
                // for the new pattern; in every other mode success just closes the screen.
                if (unlockMode == 1) {
                    promptView.setText(R.string.input_new_gesture);
                    gestureView.setValidationStatus(1001);
                    gestureView.reset();
                } else {
                    finish();
                }
                break;
            case 1005/* 校验失败 */:
                handleWrongAttempt();
                break;
            case 1006:
                // Under status 1003, which the verifying modes set, a 1006 result counts as a
                // wrong attempt; while setting a pattern it only shows the point_at_least prompt
                // with a shake.
                if (gestureView.getValidationStatus() == 1003)
                    handleWrongAttempt();
                else {
                    promptView.setText(R.string.point_at_least);
                    promptView.startAnimation(shakeAnim);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In mode 3, leaving calls the helper's sendExitBroadcast; every other mode broadcasts
        // actionShapeBack.
        switch (unlockMode) {
            case 3:
                dialogs.sendExitBroadcast();
                break;
            default:
                sendActionBroadcast("actionShapeBack");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shape_locker);
        gestureView = findViewById(R.id.shape_locker_view);
        promptView = findViewById(R.id.shape_locker_prompt);
        titleLayout = findViewById(R.id.shape_locker_title);
        photoView=findViewById(R.id.shape_locker_photo);
        miniArea=findViewById(R.id.shape_locker_mini_area);
        shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        gestureView.setOnGestureFinishListener(this);
        dialogs = new AppHelper(this);

        // 九个圆点
        dotViews = new ArrayList<>();
        int[] dotIDs = new int[]{R.id.shape_locker_mini0, R.id.shape_locker_mini1,
                R.id.shape_locker_mini2, R.id.shape_locker_mini3,
                R.id.shape_locker_mini4, R.id.shape_locker_mini5,
                R.id.shape_locker_mini6, R.id.shape_locker_mini7,
                R.id.shape_locker_mini8};
        for (int dotID : dotIDs) {
            ImageView dot = findViewById(dotID);
            dotViews.add(dot);
        }
        applyIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reuses this screen, so dots from an earlier attempt are cleared before the
        // mode is reapplied.
        resetDots();
        applyIntent(intent);
    }
}
