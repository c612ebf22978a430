/*
 * Shows a centered loading dialog with an animated spinner and an optional message.
 * showWithMessage builds, configures and shows the dialog in one call, then returns it so the
 * caller can dismiss it. The spinner animation is started from onWindowFocusChanged.
 */
package com.sollator.zqxy.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.core.LayoutResIds;
import app.common.core.StyleResIds;
import app.drawable.ViewIds;

/**
 * 加载的Dialog
 */

public class ProgressSpinnerDialog extends Dialog {

    public ProgressSpinnerDialog(final Context context, final int theme) {
        super(context, theme);
    }

    public static ProgressSpinnerDialog showWithMessage(final Context context,
                                                        final CharSequence message, final boolean cancelable, final DialogInterface.OnCancelListener cancelListener) {
        final ProgressSpinnerDialog dialog = new ProgressSpinnerDialog(context, StyleResIds.Custom_Progress);
        dialog.setTitle("");
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(LayoutResIds.loadingdialog_progress);
        // A null or empty message hides the message view instead of leaving blank space.
        if (message == null || message.length() == 0) {
            dialog.findViewById(ViewIds.message).setVisibility(
                    View.GONE);
        } else {
            final TextView txt = (TextView) dialog
                    .findViewById(ViewIds.message);
            txt.setText(message);
        }
        // Touching outside never cancels (set above). Only the back key can, and only when
        // cancelable is true, which then fires cancelListener.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        // This gives a light dim behind the dialog; setAttributes is called so the changed
        // attributes reach the window.
        lp.dimAmount = 0.16f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        return dialog;
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        // Runs on every focus change, whether gained or lost; start() has no effect on an
        // AnimationDrawable that is already running.
        final ImageView imageView = (ImageView) findViewById(ViewIds.spinnerImageView);
        final AnimationDrawable spinner = (AnimationDrawable) imageView.getBackground();
        spinner.start();
    }

}
