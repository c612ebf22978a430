/*
 * Reads the server's Version from the cached GetVersionInfo result and compares it with a built-in
 * local version by removing the dots and comparing the resulting integers. When the server's
 * number is larger, or is 0, it shows a dialog. Confirming opens DownloadDialog. Cancelling checks
 * ForceVersion and may finish the activity.
 */
package com.lanmenix.util;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanmenix.popwindow.CommonAlertDialog;
import com.lanmenix.popwindow.DownloadDialog;
import com.lanmenix.scp50.R;

public class UpgradeChecker implements CommonAlertDialog.OnConfirmListener, DialogInterface.OnCancelListener {

    private AppHelper utility;
    private Activity context;

    public UpgradeChecker(Activity context) {
        utility = new AppHelper(context);
        this.context = context;
    }

    public void showUpdateDialog() {
        String serverVersion = utility.getResultField("GetVersionInfo", "Version");
        if (isNeedUpdate(serverVersion)) {
            CommonAlertDialog commonAlertDialog = new CommonAlertDialog(context,
                    context.getString(R.string.found_new_version) + "( " + serverVersion + " )",
                    context.getString(R.string.sure_to_upgrade),
                    context.getString(R.string.download_and_install));

            commonAlertDialog.setOnCancelListener(this);
            commonAlertDialog.setActionListener(this);
            commonAlertDialog.show();
        }
    }

    /**
     * The local "5.1.21.1010" becomes 51211010. A server "5.1.21.1011" gives 51211011, which is
     * larger, so an update is offered; an equal or smaller number is not.
     */
    private boolean isNeedUpdate(String serverVersion) {
        int serverVersionInt = getVersionInt(serverVersion);
        // A server version of 0 always triggers an update
        if (serverVersionInt == 0) {
            return true;
        }
        int localVersionInt = getVersionInt("5.1.21.1010");
        if (localVersionInt >= serverVersionInt) {
            return false;
        }
        return true;
    }

    /**
     * A null version throws NullPointerException. Any non-digit left after removing the dots, or a
     * number too large for int, throws NumberFormatException.
     */
    private int getVersionInt(String version) {
        String tmp = version.replace(".", "");
        return Integer.parseInt(tmp);
    }

    @Override
    public void onConfirm() {
        DownloadDialog downloadDialog = new DownloadDialog(context);
        downloadDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no ForceVersion field the cancel simply closes the dialog and the activity stays
        // open.
        String forceVersion = utility.getResultField("GetVersionInfo", Keys.FORCE_VERSION);
        if (forceVersion == null) {
            return;
        }
        // Compares as text ignoring case, not as numbers. "5.2" is greater than "5.1.21.1010"
        // because '2' follows '1', and in that case the activity closes.
        if (forceVersion.compareToIgnoreCase("5.1.21.1010") > 0) {
            context.finish();
        }
    }
}
