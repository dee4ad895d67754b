/*
 * Fired by a java.util.Timer on the timer's own thread. It moves the work onto the activity's UI
 * thread by posting an ActionRunnable: mode 0 posts mode 2, and any other mode posts mode 3. This
 * makes it safe for that work to touch views.
 */
package com.lorriLio.store;

import java.util.TimerTask;

public final class UiUpdateTimerTask extends TimerTask {
    public final int mode;
    public final DownloadActivity activity;

    public UiUpdateTimerTask(DownloadActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ActionRunnable installCheck = new ActionRunnable(this, 2);
                activity.runOnUiThread(installCheck);
                break;
            default:
                ActionRunnable showDetails = new ActionRunnable(this, 3);
                activity.runOnUiThread(showDetails);
                break;
        }
    }
}
