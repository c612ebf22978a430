/*
 * Bottom-anchored dialog with show, delete and cancel buttons that reports the choice to a
 * CardPackageListener. The delete button is hidden when showDeleteButton is false.
 */
package com.lanmenix.popwindow;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanmenix.smartandroid_standard.R;

public class CardPackageDialog extends BaseDialog implements View.OnClickListener {
    private CardPackageListener listener;
    private boolean showDeleteButton;

    public CardPackageDialog(Context context, CardPackageListener delegate, boolean showDeleteButton) {
        super(context);
        listener = delegate;
        this.showDeleteButton = showDeleteButton;
    }

    @Override
    public void onClick(View view) {
        // Dismisses before calling back, so listeners run with the dialog already closed; the
        // cancel button, or a null listener, only dismisses.
        dismiss();
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.card_package_dialog_delete:
                listener.onDelete();
                break;
            case R.id.card_package_dialog_show:
                listener.onShow();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Full width and pinned to the bottom edge, sliding with the bottom_appearance animations.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.card_package_dialog);
        window.setWindowAnimations(R.style.bottom_appearance);
        Button showQrCodeButton = window.findViewById(R.id.card_package_dialog_show);
        Button deleteQrCodeButton = window.findViewById(R.id.card_package_dialog_delete);
        Button cancelButton = window.findViewById(R.id.card_package_dialog_cancel);
        showQrCodeButton.setOnClickListener(this);
        deleteQrCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        if (!showDeleteButton) {
            // GONE also removes the button's space, so the remaining buttons close up.
            deleteQrCodeButton.setVisibility(View.GONE);
        }
    }

    public interface CardPackageListener {
        //显示
        void onShow();

        //删除
        void onDelete();
    }
}
