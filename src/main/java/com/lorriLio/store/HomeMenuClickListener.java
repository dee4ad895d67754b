/*
 * Handles the home screen buttons, chosen by the action number. 0 opens About, and 1 opens
 * Settings with the privacy URL from home entry 3. 2 opens the OnClick link of entry 2. 3 and 4
 * fill the shared download intent from entries 0 and 1. Any other number opens Premium when entry
 * 2 enables the service, or otherwise shows an unavailable dialog. Every screen launch checks the
 * "Animation" preference and uses a shared-element transition only when it reads "True". The
 * intents are fields of HomeActivity, so they are reused and keep their extras between clicks.
 */
package com.lorriLio.store;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.tasks.DispatchRunnable;
import utils.IntentUtils;

import java.util.HashMap;

public final class HomeMenuClickListener implements View.OnClickListener {
   public final int action;
   public final HomeActivity activity;

   public HomeMenuClickListener(HomeActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         Intent intent = activity.aboutIntent;
         intent.setClass(activity.getApplicationContext(), AboutusActivity.class);
         // The preference is a string. A missing value reads as "" and gives a plain
         // startActivity.
         if (activity.appPrefs.getString("Animation", "").equals("True")) {
            activity.startSharedTransition(activity.backButton, "About", activity.aboutIntent);
         } else {
            activity.startActivity(activity.aboutIntent);
         }
         break;
      case 1:
         activity.settingsIntent.setClass(activity.getApplicationContext(), SettingsActivity.class);
         Intent settings = activity.settingsIntent;
         // Entry 3 carries the privacy URL, passed on as the PURL extra.
         HashMap homeItem = (HashMap)activity.homeItems.get(3);
         IntentUtils.putExtraFromMap(homeItem, "Privacy", settings, "PURL");
         if (activity.appPrefs.getString("Animation", "").equals("True")) {
            activity.startSharedTransition(activity.shareButton, "Settings", activity.settingsIntent);
         } else {
            activity.startActivity(activity.settingsIntent);
         }
         break;
      case 2:
         // The literal "Null" in the config turns the link off. The key must still exist, because
         // toString is called on its value.
         if (!((HashMap)activity.homeItems.get(2)).get("OnClick").toString().equals("Null")) {
            // A VIEW action with the parsed URI lets the system choose the handler, such as a
            // browser for an http link.
            activity.linkIntent.setAction("android.intent.action.VIEW");
            activity.linkIntent.setData(Uri.parse(((HashMap)activity.homeItems.get(2)).get("OnClick").toString()));
            activity.startActivity(activity.linkIntent);
         }
         break;
      case 3:
         // Cases 3 and 4 fill the same downloadIntent. Each click overwrites the same extra names,
         // so the last tapped entry's values are the ones sent.
         Intent firstIntent = activity.downloadIntent;
         firstIntent.setClass(activity.getApplicationContext(), DownloadActivity.class);
         firstIntent = activity.downloadIntent;
         // The display name is a fixed literal, not taken from the config.
         firstIntent.putExtra("Name", "Fortnite");
         Intent firstExtras = activity.downloadIntent;
         HashMap firstItem = (HashMap)activity.homeItems.get(0);
         // Some map keys are renamed on the way: Image to Img, U to Updated, V to Version, BV to
         // BVersion and P-Link to P_Link. The rest keep their names.
         IntentUtils.putExtraFromMap(firstItem, "Image", firstExtras, "Img");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Description", firstExtras, "Description");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "U", firstExtras, "Updated");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "V", firstExtras, "Version");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "BV", firstExtras, "BVersion");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link", firstExtras, "Link");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link2", firstExtras, "Link2");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Link3", firstExtras, "Link3");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "P-Link", firstExtras, "P_Link");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "Size", firstExtras, "Size");
         firstExtras = activity.downloadIntent;
         firstItem = (HashMap)activity.homeItems.get(0);
         IntentUtils.putExtraFromMap(firstItem, "FileName", firstExtras, "FileName");
         // AS carries adsStatus, which UnityInitListener sets to "Ready" or "Failed". If init has
         // not reported yet, AS holds whatever adsStatus held before.
         activity.downloadIntent.putExtra("AS", activity.adsStatus);
         if (activity.appPrefs.getString("Animation", "").equals("True")) {
            // The tapped banner is the shared element, under the transition name "Animate".
            activity.startSharedTransition(activity.firstBannerLayout, "Animate", activity.downloadIntent);
         } else {
            activity.startActivity(activity.downloadIntent);
         }
         break;
      case 4:
         // Mirrors case 3, reading home entry 1 and using the second banner as the shared element.
         Intent secondIntent = activity.downloadIntent;
         secondIntent.setClass(activity.getApplicationContext(), DownloadActivity.class);
         secondIntent = activity.downloadIntent;
         secondIntent.putExtra("Name", "VoiD FX");
         Intent secondExtras = activity.downloadIntent;
         HashMap secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Image", secondExtras, "Img");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Description", secondExtras, "Description");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "U", secondExtras, "Updated");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "V", secondExtras, "Version");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "BV", secondExtras, "BVersion");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link", secondExtras, "Link");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link2", secondExtras, "Link2");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Link3", secondExtras, "Link3");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "P-Link", secondExtras, "P_Link");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "Size", secondExtras, "Size");
         secondExtras = activity.downloadIntent;
         secondItem = (HashMap)activity.homeItems.get(1);
         IntentUtils.putExtraFromMap(secondItem, "FileName", secondExtras, "FileName");
         activity.downloadIntent.putExtra("AS", activity.adsStatus);
         if (activity.appPrefs.getString("Animation", "").equals("True")) {
            activity.startSharedTransition(activity.secondBannerLayout, "Animate", activity.downloadIntent);
         } else {
            activity.startActivity(activity.downloadIntent);
         }
         break;
      default:
         // The Service flag in entry 2 must be the string "True". Any other value shows the
         // unavailable dialog.
         if (((HashMap)activity.homeItems.get(2)).get("Service").toString().equals("True")) {
            Intent premiumIntent = activity.premiumIntent;
            premiumIntent.setClass(activity.getApplicationContext(), PremiumActivity.class);
            if (activity.appPrefs.getString("Animation", "").equals("True")) {
               activity.startSharedTransition(activity.fabAction, "Prem", activity.premiumIntent);
            } else {
               activity.startActivity(activity.premiumIntent);
            }
         } else {
            DispatchRunnable retryAction = new DispatchRunnable(this, 16);
            activity.showConfirmDialog("Service Unavailable", "This Service Is Temporarily Unavailable, Please Try Again Later", retryAction);
         }
      }

   }
}
