/*
 * Chooses one authentication path when the object is built, based on the API level:
 * BiometricAuthenticator with the system prompt on P and above, FingerprintDialog from M up to P,
 * and neither below M. Each public method repeats the same version check, so it only touches the
 * object that was created, and below M every call does nothing or reports -1. The result listener
 * goes to the dialog at construction, but it reaches the biometric authenticator only when
 * authenticate is called.
 */
package auth;

import android.content.Context;
import android.os.Build;

/**
 * @ClassName: AuthManager
 * @Description: 调用生物识别的指纹识别
 * - 根据Android版本决定调用生物识别或者指纹识别
 * - 若调用指纹识别，则显示一个弹窗
 */

public class AuthManager {

    private BiometricAuthenticator biometric;
    private FingerprintDialog dialog;
    private AuthResultListener callback;

    public AuthManager(Context ctx, AuthResultListener listener) {
        callback = listener;
        // 判断版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            biometric = new BiometricAuthenticator(ctx);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog = new FingerprintDialog(ctx, listener);
        }
    }

    /**
     * 获取可用性
     *
     * @return int 状态码<br>
     * 说明:<br>
     * - 1表示可用；<br>
     * - 0表示设备已支持指纹识别，但是未录入指纹；<br>
     * - -1表示系统版本或硬件不支持指纹识别
     */
    public int getAvailability() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On P and above, the method reports 1 without checking hardware or enrolled fingers;
            // a missing enrolment shows up during authentication instead, where
            // BiometricAuthenticator treats it as a cancel.
            return 1;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return dialog.getAvailability();
        }
        return -1;
    }

    public void setCancelListener(CancelListener cancelListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // The listener is read only when a cancel happens, so it can be set at any point
            // before then.
            biometric.setCancelListener(cancelListener);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.setCancelListener(cancelListener);
        }
    }

    public void authenticate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            biometric.authenticate(callback);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialog.show();
        }
    }
}
