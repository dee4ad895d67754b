/*
 * Handles clicks for several dialogs, with the int mode choosing what a click does. The host and
 * dialog fields are untyped, and each mode casts them to the types it expects, so the constructor
 * used must match the mode. Mode 0 checks the text of the stored view: "Cancel" dismisses the home
 * dialog, and any other text closes the whole task. Mode 1 dismisses a dialog and then runs an
 * optional follow-up. Mode 2 forwards version data to the update screen. Any other mode hides the
 * premium dialog, shows loading and runs a pending action.
 */
package com.lorriLio.store;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.savedstate.BaseActivity;
import utils.IntentUtils;

import java.util.HashMap;

public final class DialogButtonClickListener implements View.OnClickListener {

   public final int action;
   public final Object host;
   public final Object dialog;

   /**
    * Always selects mode 1. The follow-up Runnable is stored in host, so here the field roles are
    * the reverse of the three-argument form.
    */
   public DialogButtonClickListener(AlertDialog dialog, Runnable action) {
      this.action = 1;
      this.dialog = dialog;
      this.host = action;
   }

   /**
    * The view argument fills the dialog slot. Mode 0 reads it as a TextView, and the default mode
    * reads it as a Runnable.
    */
   public DialogButtonClickListener(BaseActivity activity, Object view, int mode) {
      this.action = mode;
      this.host = activity;
      this.dialog = view;
   }

   @Override
   public final void onClick(View view) {
      switch(this.action) {
      case 0:
         if (((TextView)this.dialog).getText().equals("Cancel")) {
            ((HomeActivity)this.host).alertDialog.dismiss();
         } else {
            ((HomeActivity)this.host).finishAffinity();
         }
         break;
      case 1:
         ((AlertDialog)this.dialog).dismiss();
         Runnable dismissAction = (Runnable)this.host;
         // A null follow-up means the click only dismisses the dialog.
         if (dismissAction != null) {
            dismissAction.run();
         }
         break;
      case 2:
         ((AlertDialog)this.dialog).dismiss();
         MainActivity mainActivity = (MainActivity)this.host;
         mainActivity.launchIntent.setClass(mainActivity.getApplicationContext(), UpdateActivity.class);
         Intent intent = mainActivity.launchIntent;
         // Entry 3 of the parsed config holds the version fields. The calls pass pairs of map key
         // and extra name, such as Changelog with New.
         HashMap versionInfo = (HashMap)mainActivity.versionList.get(3);
         IntentUtils.putExtraFromMap(versionInfo, "Version", intent, "Version");
         IntentUtils.putExtraFromMap(versionInfo, "Link", intent, "Link");
         IntentUtils.putExtraFromMap(versionInfo, "Changelog", intent, "New");
         IntentUtils.putExtraFromMap(versionInfo, "Size", intent, "Size");
         IntentUtils.putExtraFromMap(versionInfo, "Name", intent, "Name");
         mainActivity.startActivity(mainActivity.launchIntent);
         // Finishing here means Back from the update screen does not return to this activity.
         mainActivity.finish();
         break;
      default:
         PremiumActivity premiumActivity = (PremiumActivity)this.host;
         premiumActivity.dialog.dismiss();
         // Loading is switched on before the pending action runs, so the screen shows progress
         // while that action works.
         premiumActivity.setLoading(true);
         Runnable pendingAction = (Runnable)this.dialog;
         if (pendingAction != null) {
            pendingAction.run();
         }
      }

   }
}
