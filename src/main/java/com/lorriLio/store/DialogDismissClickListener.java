/*
 * Dismisses the home dialog, then runs an optional follow-up. When the message contains "AdBlock",
 * the progress indicator is shown first, so it is already visible while the follow-up runs.
 */
package com.lorriLio.store;

import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
   public final HomeActivity activity;
   public final String message;
   public final Runnable onDismiss;

   public DialogDismissClickListener(HomeActivity activity, String message, Runnable onDismiss) {
      this.activity = activity;
      this.message = message;
      this.onDismiss = onDismiss;
   }

   @Override
   public final void onClick(View v) {
      if (this.message.contains("AdBlock")) {
         this.activity.setProgressVisible(true);
      }

      this.activity.alertDialog.dismiss();
      Runnable dismissAction = this.onDismiss;
      if (dismissAction != null) {
         dismissAction.run();
      }

   }
}
