/*
 * Tests gesture and fingerprint unlock. Each test turns a method on, either through UnlockSetting
 * or directly in DataAccess. It then sends the app away and back, and answers the unlock screen
 * that the return starts. draw feeds touch events to the gesture view, and unlockScreenOnReturn
 * returns the intent that the return starts. Five wrong gestures or a fingerprint error end on
 * Login with the user logged out.
 */
package com.lanmenix.scp50;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lanmenix.dao.DataAccess;
import com.lanmenix.smartandroid_standard.R;
import com.lanmenix.widget.GesturePwdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;

// Job: gesture and fingerprint unlock, set in the unlock settings and asked when the app returns to the foreground.
public class UnlockTest extends CardAppTestBase {
    /** Draws a gesture through the numbered dots (0-8, row by row). */
    static void draw(ShapeLocker locker, int... dots) {
        // The dots form a 3×3 grid in a square of side min(width, height), centred in the view,
        // and dot d sits at the centre of column d%3, row d/3. For a 300×400 view the cell is 100,
        // so dot 5 lands at (250, 200).
        GesturePwdView view = locker.findViewById(R.id.shape_locker_view);
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        long time = SystemClock.uptimeMillis();
        // There is one more event than there are dots: DOWN at the first dot, MOVE through the
        // rest, and a final UP at the last dot again, which is why the index is clamped to
        // dots.length - 1.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, (view.getWidth() - 3 * cell) / 2 + cell * (dot % 3 + 0.5f),
                    (view.getHeight() - 3 * cell) / 2 + cell * (dot / 3 + 0.5f), 0));
        }
    }

    static UnlockSetting openUnlockSetting() {
        return SafeCenterTest.openItem(SafeCenterTest.openSafeCenter("zhangsan", "123456"), R.string.unlock_setting, UnlockSetting.class);
    }

    static Intent unlockScreenOnReturn() {
        // Earlier started activities are cleared, so the one found afterwards is the screen the
        // return started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        leaveAndReturn();
        Intent[] next = new Intent[1];
        // The one-slot array lets the lambda keep the intent it pulled, because a started activity
        // is taken only once.
        runUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void gestureSetInTheSettingsUnlocksTheReturningApp() {
        UnlockSetting settings = openUnlockSetting();
        tap(settings, R.id.unlock_setting_shape_switch);
        ShapeLocker setter = open(nextStarted(settings), ShapeLocker.class);
        // The first drawing only brings up the ask-again prompt; the second, equal drawing saves
        // the gesture and finishes the setter.
        draw(setter, 0, 1, 2, 5);
        assertEquals(setter.getString(R.string.input_gesture_again), ((TextView) setter.findViewById(R.id.shape_locker_prompt)).getText().toString());
        draw(setter, 0, 1, 2, 5);
        assertTrue(DataAccess.isUseShapeUnlock());
        assertTrue(setter.isFinishing());

        Intent unlock = unlockScreenOnReturn();
        assertEquals(3, unlock.getIntExtra("isModify", 0));
        ShapeLocker locker = open(unlock, ShapeLocker.class);
        draw(locker, 0, 1, 2, 5);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void fiveWrongGesturesLogOut() {
        logInToMain("zhangsan", "123456");
        DataAccess.saveShapeKey("0125");
        DataAccess.setShapeUnlockStatus(true);
        ShapeLocker locker = open(unlockScreenOnReturn(), ShapeLocker.class);
        // After four wrong drawings the error prompt's count reads 1; the fifth opens Login, logs
        // out and turns gesture unlock off.
        for (int i = 0; i < 4; i++) draw(locker, 6, 7, 8, 5);
        assertEquals(locker.getString(R.string.gesture_error) + 1 + locker.getString(R.string.times),
                ((TextView) locker.findViewById(R.id.shape_locker_prompt)).getText().toString());
        draw(locker, 6, 7, 8, 5);
        assertEquals(Login.class.getName(), nextStarted(locker).getComponent().getClassName());
        assertFalse(DataAccess.isLogin());
        assertFalse(DataAccess.isUseShapeUnlock());
    }

    @Test
    public void fingerprintSetInTheSettingsUnlocksTheReturningApp() {
        UnlockSetting settings = openUnlockSetting();
        tap(settings, R.id.unlock_setting_finger_switch);
        assertTrue(DataAccess.isUseFingerPrintUnlock());
        FingerprintVerify verify = open(unlockScreenOnReturn(), FingerprintVerify.class);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(verify.isFinishing());
    }

    @Test
    public void fingerprintErrorLogsOut() {
        logInToMain("zhangsan", "123456");
        DataAccess.setFingerPrintUnlockStatus(true);
        FingerprintVerify verify = open(unlockScreenOnReturn(), FingerprintVerify.class);
        // A lockout error, unlike the success above, sends the user to Login logged out.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked out");
        assertEquals(Login.class.getName(), nextStarted(verify).getComponent().getClassName());
        assertFalse(DataAccess.isLogin());
    }
}
