package com.lorriLio.store;

import app.savedstate.BaseActivity;

/**
 * mode 0 needs activity to be a DownloadActivity, and any other mode needs an UpdateActivity. A
 * mismatch throws ClassCastException in launch().
 */
public final class UiLauncher {
    public final BaseActivity activity;
    public final int mode;

    public UiLauncher(BaseActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void launch() {
        ActionRunnable actionRunnable;
        switch (mode) {
            case 0:
                // DownloadActivity
                actionRunnable = new ActionRunnable(this, 0);
                ((DownloadActivity) activity).runOnUiThread(actionRunnable);
                break;

            // Every mode other than 0 posts mode 8, which ActionRunnable handles in its default
            // branch.
            default:
                // UpdateActivity
                actionRunnable = new ActionRunnable(this, 8);
                ((UpdateActivity) activity).runOnUiThread(actionRunnable);
                break;
        }
    }
}
