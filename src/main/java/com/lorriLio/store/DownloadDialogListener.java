/*
 * Handles the buttons of the activity's shared alertDialog. The action depends on the button label
 * and on the mode: 0 handles Exit, Load AD and Confirm, and any other mode handles Exit, Cancel
 * and No. Every path dismisses activity.alertDialog, so that dialog must be showing when the click
 * arrives.
 */
package com.lorriLio.store;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.unity3d.ads.UnityAds;

public final class DownloadDialogListener implements View.OnClickListener {
    public final int mode;
    public final DownloadActivity activity;
    public final String label;

    public DownloadDialogListener(DownloadActivity activity, String label, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                if (label.equals("Exit")) {
                    activity.alertDialog.dismiss();
                    activity.finish();
                }
                if (label.equals("Load AD")) {
                    // Loading the ad marks the dialog as shown and displays the spinner. The load
                    // is handed to adClientListener, whose callbacks either show the ad or fall
                    // back to starting the download.
                    activity.dialogShown = true;
                    activity.showLoading(true);
                    UnityAds.load("Rewarded_Android", activity.adClientListener);
                    activity.alertDialog.dismiss();
                    DelayedTask delayedTask = new DelayedTask(this, 0);
                    // A DelayedTask is queued on the activity's timer and runs 10000 ms after the
                    // ad load was requested.
                    activity.timer.schedule(delayedTask, 10000L);
                }
                if (label.equals("Confirm")) {
                    Intent cancelIntent = new Intent(activity, DownloadService.class);
                    // Cancelling is a request to DownloadService through this action string, which
                    // the service's start handling must recognise.
                    cancelIntent.setAction("com.lorriLio.store.ACTION_CANCEL_DOWNLOAD");
                    activity.startForegroundService(cancelIntent);
                    Log.d("DownloadService", "DownloadService.cancelDownload called.");
                    // The UI resets right away to "Cancelling..." with the progress hidden, before
                    // the service has acted on the request.
                    activity.statusText.setText("Cancelling...");
                    activity.progressBar.setProgress(0);
                    activity.progressLayout.setVisibility(View.GONE);
                    activity.alertDialog.dismiss();
                    return;
                }
                return;
            default:
                if (label.equals("Exit")) {
                    activity.alertDialog.dismiss();
                    activity.finish();
                }
                if (label.equals("Cancel") || label.equals("No")) {
                    activity.alertDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
