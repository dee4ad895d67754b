package com.lorriLio.store;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class WarningDialogListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;
    public final AlertDialog dialog;

    public WarningDialogListener(DownloadActivity downloadActivity, AlertDialog alertDialog, int i) {
        this.mode = i;
        this.activity = downloadActivity;
        this.dialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                DownloadActivity preDownActivity = this.activity;
                if (preDownActivity.downloadConfig.isAdFree() || preDownActivity.assetSource.equals("Disabled")) {
                    preDownActivity.startDownload();
                } else {
                    preDownActivity.showDialog("Action Required", "Please Watch An Ad To Proceed", "Load AD", "Cancel");
                }
                return;
            default:
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                Context context = this.activity;
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                context.startActivity(intent);
                this.dialog.dismiss();
                return;
        }
    }
}
