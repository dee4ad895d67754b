package com.lorriLio.store;

import java.util.TimerTask;

/**
 * Runs on the Timer's background thread, so all UI work is posted through runOnUiThread. The owner
 * must match the action: 0 needs a DownloadDialogListener, 1 a HomeActivity, and any other value a
 * SettingsActivity.
 */
public final class DelayedTask extends TimerTask {
    public final int action;
    public final Object owner;

    public DelayedTask(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        ActionRunnable actionRunnable;
        switch (action) {
            case 0:
                // DownloadDialogListener
                actionRunnable = new ActionRunnable(this, 1);
                ((DownloadDialogListener) owner).activity.runOnUiThread(actionRunnable);
                break;
            case 1:
                // HomeActivity
                actionRunnable = new ActionRunnable(this, 4);
                ((HomeActivity) owner).runOnUiThread(actionRunnable);
                break;
            default:
                // SettingsActivity
                actionRunnable = new ActionRunnable(this, 7);
                ((SettingsActivity) owner).runOnUiThread(actionRunnable);
                break;
        }
    }
}
