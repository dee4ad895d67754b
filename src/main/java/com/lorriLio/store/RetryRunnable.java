/*
 * Runs when a MainActivity retry dialog is confirmed. Mode 0 comes from the maintenance dialog and
 * mode 1 from the server-error dialog, and both just call dataManager.fetchConfig again.
 */
package com.lorriLio.store;

public final class RetryRunnable implements Runnable {
   public final int mode;
   public final MainActivity activity;

   public RetryRunnable(MainActivity mainActivity, int mode) {
      this.mode = mode;
      this.activity = mainActivity;
   }

   @Override
   public final void run() {
      switch (this.mode) {
         case 0:
            this.activity.dataManager.fetchConfig();
            break;
         default:
            this.activity.dataManager.fetchConfig();
      }

   }
}
