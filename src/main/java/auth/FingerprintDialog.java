/*
 * An AlertDialog that frames a fingerprint scan and sits between FingerprintAuthenticator and the
 * caller's listener, acting as that authenticator's result listener. The scan starts in onShow, so
 * calling show() is what begins authentication. Success or error is forwarded to the caller and
 * closes the dialog. A rejected attempt keeps the dialog open, shows a retry message and shakes
 * it. The cancel text stops the scan, notifies the CancelListener and closes the dialog; back
 * presses and outside touches are disabled, so that text is the user's only way out.
 */
package auth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.lanmenix.smartandroid_standard.R;

/**
 * @ClassName: FingerprintDialog
 * @Description: 调用指纹认证弹窗及监听回调
 */

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerprintDialog extends AlertDialog implements View.OnClickListener, AuthResultListener, DialogInterface.OnShowListener {

    private Context context;
    private TextView message;
    private Animation shakeAnimation;
    private AuthResultListener callback;
    private FingerprintAuthenticator fingerprintAuth;
    private CancelListener cancelListener;

    FingerprintDialog(Context context, AuthResultListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // The dialog owns its own authenticator, and getAvailability reads from that same
        // instance.
        fingerprintAuth = new FingerprintAuthenticator(context);
    }

    int getAvailability() {
        return fingerprintAuth.getAvailability();
    }

    void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public void onSucceeded() {
        // The caller hears the result before the dialog closes.
        callback.onSucceeded();
        this.dismiss();
    }

    @Override
    public void onError() {
        callback.onError();
        this.dismiss();
    }

    @Override
    public void onAttemptFailed() {
        // message and shakeAnimation are set in onCreate, which runs before the dialog is shown,
        // so they exist by the time a scan reports a failed attempt.
        message.setText(R.string.try_again);
        message.startAnimation(shakeAnimation);
    }

    @Override
    public void onClick(View v) {
        // The scan is cancelled first so that the error it triggers arrives after the signal is
        // marked cancelled; FingerprintAuthenticator then drops that error, and the caller gets
        // only onCancel.
        fingerprintAuth.cancel();
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fingerprint_alert);

        Window window = this.getWindow();
        // Without a window, the method returns before wiring the cancel text, the message view or
        // the show listener, so showing the dialog would start no scan.
        if (window == null) return;

        // A transparent window background lets the layout's own shape show, stretched to full
        // width and centred.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        window.setAttributes(layoutParams);
        TextView cancel = findViewById(R.id.fingerprint_alert_cancel);
        message = findViewById(R.id.fingerprint_alert_msg);
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);

        cancel.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        // Dialog creation runs during the first show(), before the show event is dispatched, so
        // this listener is in place when that event fires.
        this.setOnShowListener(this);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The dialog passes itself as the listener, so scan results come back through its own
        // methods before they reach the caller.
        fingerprintAuth.authenticate(this);
    }
}
