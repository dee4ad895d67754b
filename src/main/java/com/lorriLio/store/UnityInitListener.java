/*
 * Passes the Unity Ads init result to HomeActivity. Success hides progress and sets adsStatus to
 * "Ready". Failure sets "Failed" and toasts the error, leaving progress untouched.
 */
package com.lorriLio.store;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.UnityAds;

import util.MessageUtils;

public final class UnityInitListener implements IUnityAdsInitializationListener {
   public final HomeActivity activity;

   public UnityInitListener(HomeActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onInitializationComplete() {
      activity.setProgressVisible(false);
      activity.adsStatus = "Ready";
   }

   @Override
   public final void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
      // HomeMenuClickListener forwards this value to the download screen as the AS extra.
      activity.adsStatus = "Failed";
      MessageUtils.showToast(activity.getApplicationContext(), error.toString());
   }
}
