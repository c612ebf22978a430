/*
 * Shows a full-width dialog that starts fingerprint authentication once visible and reports the
 * outcome to an OnFingerprintAuthListener. onShow hands the shared CancellationSignal to
 * FingerprintManager. The inner FingerprintAuth callback handles success, lockout, other errors
 * and unrecognised fingers. The cancel button cancels that same signal before dismissing.
 */
package com.lanmenix.popwindow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.lanmenix.interfaces.OnFingerprintAuthListener;
import com.lanmenix.scp50.R;
import com.lanmenix.util.Utility;

/**
 * 指纹识别
 */


public class FingerprintAlert extends AlertDialog implements View.OnClickListener, DialogInterface.OnShowListener {
    private CancellationSignal signal;
    private Context context;
    private View.OnClickListener cancelListener;
    private TextView fingerprintText;
    private OnFingerprintAuthListener listener;
    private FingerprintManager manager;
    private Animation shakeAnimation;
    /**
     * Optional; when set, a progress dialog follows a successful scan. The cancel-listener
     * constructor leaves it null.
     */
    private Utility utility;

    public FingerprintAlert(Context context, OnFingerprintAuthListener listener, Utility utility) {
        super(context);
        this.context = context;
        this.listener = listener;
        manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // Without a fingerprint service the constructor stops here, leaving signal and utility
        // unset.
        if (this.manager == null) {
            return;
        }
        this.signal = new CancellationSignal();
        this.utility = utility;
    }

    /**
     * Passes no Utility, so success shows no progress dialog; the extra listener runs when cancel
     * is tapped.
     */
    public FingerprintAlert(Context context, OnFingerprintAuthListener listener, View.OnClickListener cancelListener) {
        this(context, listener, (Utility) null);
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_alert);
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        /*
         * 获取对话框的窗口对象及参数对象以修改对话框的布局设置
         */
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        Button cancel = (Button) findViewById(R.id.fingerprint_alert_cancel);
        fingerprintText = (TextView) findViewById(R.id.fingerprint_alert_msg);
        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.shake);
        cancel.setOnClickListener(this);
        // Back key and outside touches are ignored, so only the cancel button or an authentication
        // result closes the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setOnShowListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancelling before dismiss stops the pending scan; the check avoids cancelling twice.
        if (!signal.isCanceled()) {
            signal.cancel();
        }
        if (cancelListener != null) {
            cancelListener.onClick(v);
        }
        dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // No crypto object, no flags and a null handler, so callbacks arrive on the main looper.
        manager.authenticate(null, signal, 0, new FingerprintAuth(), null);
    }

    private class FingerprintAuth extends FingerprintManager.AuthenticationCallback {

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            super.onAuthenticationError(errMsgId, errString);
            dismiss();
            // A fresh Utility is built here because the field may be null.
            Utility utility = new Utility(context);
            // Lockout goes to the listener, a cancellation such as the one after the cancel button
            // shows nothing, and any other error shows a toast.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                listener.onAuthenticationError();
            } else if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                utility.showToast(context.getString(R.string.unable_verify_fingerprint));
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            super.onAuthenticationSucceeded(result);
            listener.onAuthenticationSucceeded();
            if (utility != null) {
                utility.showProgressDialog();
            }
            dismiss();
        }

        @Override
        public void onAuthenticationFailed() {
            super.onAuthenticationFailed();
            fingerprintText.setText(R.string.try_again);
            fingerprintText.startAnimation(shakeAnimation);
        }
    }
}
