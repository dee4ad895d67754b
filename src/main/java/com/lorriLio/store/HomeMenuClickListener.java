package com.lorriLio.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.tasks.DispatchRunnable;
import utils.IntentUtils;

import java.util.HashMap;

/**
 * Click handler for the home screen buttons. homeItems index 0 and 1 hold the two download
 * entries, index 2 holds OnClick and Service, and index 3 holds Privacy.
 */
public final class HomeMenuClickListener implements View.OnClickListener {
   public final int action;
   public final HomeActivity activity;

   public HomeMenuClickListener(HomeActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      // Actions 0 to 4 are fixed targets. Any other value goes to the premium check.
      switch(this.action) {
      case 0:
         HomeActivity homeActivity = this.activity;
         Intent intent = homeActivity.aboutIntent;
         intent.setClass(homeActivity.getApplicationContext(), AboutusActivity.class);
         // The shared-element transition runs only when the "Animation" preference is exactly
         // "True". Any other value, or no value, starts the activity directly.
         if (homeActivity.appPrefs.getString("Animation", "").equals("True")) {
            homeActivity.startSharedTransition(homeActivity.backButton, "About", homeActivity.aboutIntent);
         } else {
            homeActivity.startActivity(homeActivity.aboutIntent);
         }
         break;
      case 1:
         HomeActivity home = this.activity;
         home.settingsIntent.setClass(home.getApplicationContext(), SettingsActivity.class);
         Intent settings = home.settingsIntent;
         HashMap homeItem = (HashMap)home.homeItems.get(3);
         // The config key "Privacy" travels as the extra "PURL".
         IntentUtils.putExtraFromMap(homeItem, "Privacy", settings, "PURL");
         if (home.appPrefs.getString("Animation", "").equals("True")) {
            home.startSharedTransition(home.shareButton, "Settings", home.settingsIntent);
         } else {
            home.startActivity(home.settingsIntent);
         }
         break;
      case 2:
         HomeActivity self = this.activity;
         // The literal string "Null" in OnClick disables this button. Any other value is opened as
         // a VIEW URI.
         if (!((HashMap)self.homeItems.get(2)).get("OnClick").toString().equals("Null")) {
            self.linkIntent.setAction("android.intent.action.VIEW");
            self.linkIntent.setData(Uri.parse(((HashMap)self.homeItems.get(2)).get("OnClick").toString()));
            self.startActivity(self.linkIntent);
         }
         break;
      case 3:
         HomeActivity firstHome = this.activity;
         // Actions 3 and 4 share downloadIntent and write the same extra names, differing only in
         // the item index and the Name extra.
         Intent firstIntent = firstHome.downloadIntent;
         firstIntent.setClass(firstHome.getApplicationContext(), DownloadActivity.class);
         firstIntent = firstHome.downloadIntent;
         firstIntent.putExtra("Name", "Fortnite");
         Intent firstExtras = firstHome.downloadIntent;
         HashMap firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Image", firstExtras, "Img");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Description", firstExtras, "Description");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         // Short config keys map to longer extra names: U to Updated, V to Version, BV to
         // BVersion, P-Link to P_Link and Image to Img.
         IntentUtils.putExtraFromMap(firstItem, "U", firstExtras, "Updated");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "V", firstExtras, "Version");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "BV", firstExtras, "BVersion");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link", firstExtras, "Link");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link2", firstExtras, "Link2");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link3", firstExtras, "Link3");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "P-Link", firstExtras, "P_Link");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Size", firstExtras, "Size");
         firstExtras = firstHome.downloadIntent;
         firstItem = (HashMap)firstHome.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "FileName", firstExtras, "FileName");
         // Sends whatever adsStatus holds at click time, which may be before Unity Ads init has
         // finished.
         firstHome.downloadIntent.putExtra("AS", firstHome.adsStatus);
         if (firstHome.appPrefs.getString("Animation", "").equals("True")) {
            firstHome.startSharedTransition(firstHome.firstBannerLayout, "Animate", firstHome.downloadIntent);
         } else {
            firstHome.startActivity(firstHome.downloadIntent);
         }
         break;
      case 4:
         HomeActivity secondHome = this.activity;
         Intent secondIntent = secondHome.downloadIntent;
         secondIntent.setClass(secondHome.getApplicationContext(), DownloadActivity.class);
         secondIntent = secondHome.downloadIntent;
         // Same steps as action 3, but reading homeItems index 1 and animating the second banner.
         secondIntent.putExtra("Name", "VoiD FX");
         Intent secondExtras = secondHome.downloadIntent;
         HashMap secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Image", secondExtras, "Img");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Description", secondExtras, "Description");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "U", secondExtras, "Updated");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "V", secondExtras, "Version");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "BV", secondExtras, "BVersion");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link", secondExtras, "Link");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link2", secondExtras, "Link2");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link3", secondExtras, "Link3");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "P-Link", secondExtras, "P_Link");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Size", secondExtras, "Size");
         secondExtras = secondHome.downloadIntent;
         secondItem = (HashMap)secondHome.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "FileName", secondExtras, "FileName");
         secondHome.downloadIntent.putExtra("AS", secondHome.adsStatus);
         if (secondHome.appPrefs.getString("Animation", "").equals("True")) {
            secondHome.startSharedTransition(secondHome.secondBannerLayout, "Animate", secondHome.downloadIntent);
         } else {
            secondHome.startActivity(secondHome.downloadIntent);
         }
         break;
      default:
         HomeActivity premiumHome = this.activity;
         // Service must be exactly "True" to open the premium screen. Otherwise an unavailable
         // dialog is shown.
         if (((HashMap)premiumHome.homeItems.get(2)).get("Service").toString().equals("True")) {
            Intent premiumIntent = premiumHome.premiumIntent;
            premiumIntent.setClass(premiumHome.getApplicationContext(), PremiumActivity.class);
            if (premiumHome.appPrefs.getString("Animation", "").equals("True")) {
               premiumHome.startSharedTransition(premiumHome.fabAction, "Prem", premiumHome.premiumIntent);
            } else {
               premiumHome.startActivity(premiumHome.premiumIntent);
            }
         } else {
            DispatchRunnable retryAction = new DispatchRunnable(this, 16);
            premiumHome.showConfirmDialog("Service Unavailable", "This Service Is Temporarily Unavailable, Please Try Again Later", retryAction);
         }
      }

   }
}
