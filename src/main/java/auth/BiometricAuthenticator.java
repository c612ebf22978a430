/*
 * Wraps the system BiometricPrompt, with a fingerprint-verification title and a cancel button. The
 * object serves as its own Executor, so callbacks run immediately, and as its own handler for the
 * cancel button. authenticate stores the result listener and starts the prompt with the inherited
 * cancellation signal. The inner callback then routes events: successes and rejected attempts go
 * to the result listener, a user cancel or a missing enrolment goes to the CancelListener, and any
 * other error goes to onError.
 */
package auth;

import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lanmenix.smartandroid_standard.R;

import java.util.concurrent.Executor;

/**
 * @ClassName: BiometricAuthenticator
 * @Description: 调用系统生物识别弹窗进行指纹认证
 */

@RequiresApi(api = Build.VERSION_CODES.P)
public class BiometricAuthenticator extends AbstractAuthenticator implements Executor, DialogInterface.OnClickListener {

    private BiometricPrompt prompt;
    private CancelListener cancelListener;
    private AuthResultListener callback;

    BiometricAuthenticator(@NonNull Context ctx) {
        // The same object is passed as both the click listener and the executor, so the
        // cancel-button click runs inline through execute.
        prompt = new BiometricPrompt.Builder(ctx)
                .setTitle(ctx.getResources().getString(R.string.verify_fingerprint))
                .setNegativeButton(ctx.getResources().getString(R.string.cancel), this, this)
                .build();
    }

    void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void execute(@NonNull Runnable command) {
        // Each callback runs at once on the thread that calls execute, with no queueing or thread
        // switch.
        command.run();
    }

    public void authenticate(@NonNull final AuthResultListener callback) {
        this.callback = callback;
        // getCancellationSignal hands out a fresh signal if the held one was already cancelled, so
        // an earlier cancelled run cannot stop this one.
        prompt.authenticate(this.getCancellationSignal(), this, new BiometricCallback());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With no CancelListener set, the button click has no effect beyond the prompt closing
        // itself.
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    private class BiometricCallback extends BiometricPrompt.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            /* 用户取消或未录入指纹时按取消处理 */
            if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED ||
                    errorCode == BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            } else {
                // callback is set only in authenticate, which starts the prompt, so it is present
                // before any event arrives.
                callback.onError();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Help messages are passed only to the superclass and are never shown to the caller.
            super.onAuthenticationHelp(helpCode, helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            callback.onAttemptFailed();
        }

        @Override
        public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            callback.onSucceeded();
        }
    }
}
