/*
 * Handles the result of a rewarded ad load that DownloadActivity starts. A successful load shows
 * that same placement right away and passes the activity's apiHandler as the show listener. A
 * failed load goes straight to the download and then shows a toast.
 */
package com.lorriLio.store;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;

import util.MessageUtils;

public final class AdLoadListener implements IUnityAdsLoadListener {
    public final DownloadActivity activity;

    public AdLoadListener(DownloadActivity downloadActivity) {
        this.activity = downloadActivity;
    }

    @Override
    public final void onUnityAdsAdLoaded(String placementId) {
        UnityAdsShowOptions showOptions = new UnityAdsShowOptions();
        UnityAds.show(activity, placementId, showOptions, activity.apiHandler);
    }

    @Override
    public final void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
        // A failed ad never blocks the download, because startDownload runs before the toast is
        // shown.
        activity.startDownload();
        MessageUtils.showToast(activity.getApplicationContext(), "Failed To Load AD");
    }
}
