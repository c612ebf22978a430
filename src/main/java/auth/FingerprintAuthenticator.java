/*
 * Runs FingerprintManager authentication and reports the outcome to an AuthResultListener; it also
 * reports whether fingerprint sign-in is possible. authenticate stores the listener and starts a
 * scan with no crypto object and no flags, using the cancellation signal inherited from the base
 * class. The inner callback forwards successes and rejected attempts, and forwards errors unless
 * the current signal has been cancelled.
 */
package auth;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

/**
 * @ClassName: FingerprintAuthenticator
 * @Description: 调用指纹认证
 */

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintAuthenticator extends AbstractAuthenticator {

    private Context context;
    private AuthResultListener callback;
    private FingerprintManager fingerprintManager;

    FingerprintAuthenticator(Context context) {
        this.context = context;
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Returns -1 if there is no fingerprint service or no sensor, 0 if a sensor is present but no
     * finger is enrolled, and 1 if the device is ready. It looks up the service again on each call
     * instead of using the field.
     */
    int getAvailability() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return -1;
        FingerprintManager fpManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        if (fpManager == null) return -1;
        if (!fpManager.isHardwareDetected()) return -1;
        if (!fpManager.hasEnrolledFingerprints()) return 0;
        return 1;
    }

    public void authenticate(AuthResultListener callback) {
        this.callback = callback;
        // The current signal is tied to this scan, so calling cancel() on this authenticator stops
        // it.
        fingerprintManager.authenticate(
                null, getCancellationSignal(), 0, new FingerprintCallback(), null);
    }

    private class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

        /**
         * The error that follows our own cancel (the dialog's cancel button, which reports the
         * cancel itself) is not reported again; every other error is reported as an error.
         */
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            super.onAuthenticationError(errorCode, errString);
            // The signal is replaced only on the next authenticate call, so after cancel() this
            // check stays true and the error caused by the cancel is dropped instead of reaching
            // onError.
            if (isCanceled()) return;
            callback.onError();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            callback.onAttemptFailed();
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            callback.onSucceeded();
        }
    }
}
