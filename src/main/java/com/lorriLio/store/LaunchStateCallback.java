/*
 * Handles results of the startup flows. Mode 2 serves HomeActivity, and any other mode serves
 * MainActivity. On MainActivity success, the config JSON from dataManager is parsed and entry 3
 * decides the next step. A version mismatch shows the version dialog, maintenance shows a retry
 * dialog, and otherwise the banner is revealed and ConfigPollTask runs one second later. Errors
 * show an "Alert" dialog. handleConnectionError reacts to only two exact connection messages.
 */
package com.lorriLio.store;

import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.view.View;
import android.widget.LinearLayout;

import app.savedstate.BaseActivity;
import app.tasks.DispatchRunnable;
import callbacks.ResultCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

public final class LaunchStateCallback implements ResultCallback, AuthListener {
   public final BaseActivity activity;
   public final int mode;

   public LaunchStateCallback(BaseActivity activity, int mode) {
      this.mode = mode;
      this.activity = activity;
   }

   @Override
   public void onSuccess() {
      // Putting default first does not change matching: mode 2 still reaches its case, and every
      // other mode takes the default branch.
      switch(this.mode) {
      default:
         MainActivity mainActivity = (MainActivity)this.activity;
         String responseData = mainActivity.dataManager.configJson;

         try {
            mainActivity.versionList = (ArrayList)(new Gson()).fromJson(responseData, (new ConfigListTypeToken()).getType());
            // This is a plain string comparison, so any difference shows the update dialog, newer
            // or older. For example, "1.2" and "1.2.0" count as different.
            if (!mainActivity.versionName.equals(((HashMap)mainActivity.versionList.get(3)).get("Version").toString())) {
               mainActivity.showVersionDialog();
            } else if (((HashMap)mainActivity.versionList.get(3)).get("Maintenance").toString().equals("True")) {
               mainActivity.showConfirmDialog("Maintenance Underway", "Server Maintainance Underway, Please Try Again Later.", new RetryRunnable(mainActivity, 0));
            } else {
               // Only the final branch reveals the banner. The version and maintenance branches
               // leave it hidden.
               mainActivity.bannerLayout.setVisibility(View.VISIBLE);
               LinearLayout layout = mainActivity.loadingLayout;
               TransitionSet transition = new AutoTransition();
               transition.setDuration(500L);
               TransitionManager.beginDelayedTransition(layout, transition);
               mainActivity.versionText.setText("Made By Sample Studio");
               layout = mainActivity.loadingLayout;
               transition = new AutoTransition();
               transition.setDuration(250L);
               TransitionManager.beginDelayedTransition(layout, transition);
               // The Timer fires once after 1000 ms on its own thread. ConfigPollTask then moves
               // the work to the UI thread.
               mainActivity.timer.schedule(new ConfigPollTask(mainActivity, responseData), 1000L);
            }
         } catch (Exception e) {
            // Any failure above lands here. That includes bad JSON, fewer than four entries, a
            // missing Version or Maintenance key, and a cast error.
            mainActivity.showConfirmDialog("Server Error", "Unable To Connect To The Server, Please Try Again Later.", new RetryRunnable(mainActivity, 1));
         }
         break;
      case 2:
         HomeActivity homeActivity = (HomeActivity) this.activity;
         homeActivity.setProgressVisible(false);
         homeActivity.loadHomeContent();
         break;
      }

   }

   @Override
   public void onError(String errorMessage) {
      MainActivity mainActivity;
      switch(this.mode) {
      default:
         mainActivity = (MainActivity)this.activity;
         DispatchRunnable alertAction = new DispatchRunnable(this, 18);
         mainActivity.showConfirmDialog("Alert", errorMessage, alertAction);
         break;
      case 2:
         HomeActivity homeActivity = (HomeActivity) this.activity;
         homeActivity.setProgressVisible(false);
         DispatchRunnable dismissAction = new DispatchRunnable(this, 17);
         homeActivity.showConfirmDialog("Alert", errorMessage, dismissAction);
      }

   }

   /**
    * Only exact string equality counts. Any other message does nothing here, and the progress
    * indicator stays as it was.
    */
   public void handleConnectionError(String errorMessage) {
      if (errorMessage.equals("Request failed: Failed to connect to applovin.com/[::]:443")) {
         HomeActivity home = (HomeActivity)this.activity;
         // Progress is hidden before the dialog appears, so the two are not on screen together.
         home.setProgressVisible(false);
         DelayedHomeRunnable dismissAction = new DelayedHomeRunnable(this, 0);
         home.showConfirmDialog("AdBlock Detected!", "Please Disable Any DNS or VPN.", dismissAction);
      } else if (errorMessage.equals("Request failed: Unable to resolve host \"applovin.com\": No address associated with hostname")) {
         HomeActivity homeActivity = (HomeActivity)this.activity;
         homeActivity.setProgressVisible(false);
         DelayedHomeRunnable retryAction = new DelayedHomeRunnable(this, 1);
         homeActivity.showConfirmDialog("No Internet Connection", "Please Enable Wifi Or Mobile Data.", retryAction);
      }

   }
}
