/*
 * A stand-in for the Unity Ads SDK (com.unity3d.ads), for runs and tests: the SDK is not served
 * here. It holds only the members the app calls; no ad is fetched or shown.
 */
package com.unity3d.ads;

public interface IUnityAdsLoadListener {
    void onUnityAdsAdLoaded(String placementId);

    void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message);
}
