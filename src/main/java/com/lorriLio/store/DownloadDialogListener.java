package com.lorriLio.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.unity3d.ads.UnityAds;

public final class DownloadDialogListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;
    public final String label;

    public DownloadDialogListener(DownloadActivity downloadActivity, String str, int i) {
        this.mode = i;
        this.activity = downloadActivity;
        this.label = str;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                DownloadActivity downloadActivity = this.activity;
                String str = this.label;
                if (str.equals("Exit")) {
                    downloadActivity.alertDialog.dismiss();
                    downloadActivity.finish();
                }
                if (str.equals("Load AD")) {
                    downloadActivity.dialogShown = true;
                    downloadActivity.showLoading(true);
                    UnityAds.load("Rewarded_Android", downloadActivity.adClientListener);
                    downloadActivity.alertDialog.dismiss();
                    DelayedTask delayedTask = new DelayedTask(this, 0);
                    downloadActivity.timer.schedule(delayedTask, 10000L);
                }
                if (str.equals("Confirm")) {
                    Intent intent__ = new Intent(downloadActivity, DownloadService.class);
                    intent__.setAction("com.lorriLio.store.ACTION_CANCEL_DOWNLOAD");
                    downloadActivity.startForegroundService(intent__);
                    Log.d("DownloadService", "DownloadService.cancelDownload called.");
                    downloadActivity.statusText.setText("Cancelling...");
                    downloadActivity.progressBar.setProgress(0);
                    downloadActivity.progressLayout.setVisibility(View.GONE);
                    downloadActivity.alertDialog.dismiss();
                    return;
                }
                return;
            default:
                DownloadActivity downloadActivity_ = this.activity;
                String str_ = this.label;
                if (str_.equals("Exit")) {
                    downloadActivity_.alertDialog.dismiss();
                    downloadActivity_.finish();
                }
                if (str_.equals("Cancel") || str_.equals("No")) {
                    downloadActivity_.alertDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
