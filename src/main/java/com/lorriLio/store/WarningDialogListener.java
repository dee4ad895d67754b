/*
 * Handles the two buttons of the "notifications disabled" warning dialog built in
 * DownloadActionListener. Mode 0 continues into the same ad check used when notifications are
 * allowed. Any other mode opens this app's system notification settings. Each path dismisses the
 * dialog it was given.
 */
package com.lorriLio.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class WarningDialogListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;
    public final AlertDialog dialog;

    public WarningDialogListener(DownloadActivity activity, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                // This repeats DownloadActionListener's rule: ad-free configs and a "Disabled"
                // asset source start the download at once, and everything else must watch an ad
                // first.
                if (activity.downloadConfig.isAdFree() || activity.assetSource.equals("Disabled")) {
                    activity.startDownload();
                } else {
                    activity.showDialog("Action Required", "Please Watch An Ad To Proceed", "Load AD", "Cancel");
                }
                return;
            default:
                Intent intent = new Intent();
                // The settings action, together with the APP_PACKAGE extra holding this app's
                // package name, opens the notification page for this app.
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                Context context = this.activity;
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
                // The dialog is dismissed after the settings screen is launched, so the download
                // does not start; the user has to tap the status button again.
                this.dialog.dismiss();
                return;
        }
    }
}
