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
    public final void onUnityAdsAdLoaded(String str) {
        UnityAdsShowOptions loadOptions = new UnityAdsShowOptions();
        DownloadActivity activity = this.activity;
        UnityAds.show(activity, str, loadOptions, activity.apiHandler);
    }

    @Override
    public final void onUnityAdsFailedToLoad(String str, UnityAds.UnityAdsLoadError unityAdsLoadError, String str2) {
        DownloadActivity downloadActivity = this.activity;
        downloadActivity.startDownload();
        MessageUtils.showToast(downloadActivity.getApplicationContext(), "Failed To Load AD");
    }
}
