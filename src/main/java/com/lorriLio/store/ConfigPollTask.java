package com.lorriLio.store;

import java.util.TimerTask;

/**
 * Runs on the Timer thread, so it only posts ActionRunnable mode 5 to the UI thread. configJson
 * holds the raw config JSON.
 */
public final class ConfigPollTask extends TimerTask {
   public final MainActivity activity;
   public final String configJson;

   public ConfigPollTask(MainActivity activity, String configJson) {
      this.activity = activity;
      this.configJson = configJson;
   }

   @Override
   public final void run() {
      ActionRunnable action = new ActionRunnable(this, 5);
      this.activity.runOnUiThread(action);
   }
}
