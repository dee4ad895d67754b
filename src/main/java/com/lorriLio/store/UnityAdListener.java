/*
 * Reacts to the rewarded ad shown from DownloadActivity: a failed show starts the download anyway
 * and shows a toast, starting the show clears dialogShown, and completing the Rewarded_Android
 * placement resets the progress display and starts the download.
 */
package com.lorriLio.store;

import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import util.MessageUtils;

public final class UnityAdListener implements IUnityAdsShowListener {
    private final DownloadActivity activity;
    public UnityAdListener(DownloadActivity downloadActivity) {
        activity = downloadActivity;
    }
    @Override
    public final void onUnityAdsShowFailure(String placementId ,UnityAds.UnityAdsShowError error ,String message) {
        activity.startDownload();
        
        MessageUtils.showToast(activity.getApplicationContext(), "Failed To Load AD");
    }

    @Override
    public final void onUnityAdsShowStart(String placementId) {
        activity.dialogShown = false;
    }

    @Override
    public final void onUnityAdsShowClick(String placementId) {}

    @Override
    public final void onUnityAdsShowComplete(String placementId ,UnityAds.UnityAdsShowCompletionState state) {
        // Set for every placement and completion state, but the download starts below only for a
        // fully watched Rewarded_Android ad; a skipped ad starts nothing.
        activity.isDownloadActive = true;
        if (placementId.equals("Rewarded_Android") && state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
            activity.showLoading(false);
            activity.statusText.setText("Downloading...");
            activity.progressBar.setProgress(0);
            activity.startDownload();
        }
    }
}
