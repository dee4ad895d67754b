package com.lorriLio.store;

import java.util.TimerTask;

public final class UiUpdateTimerTask extends TimerTask {
    public final int mode;
    public final DownloadActivity activity;

    public UiUpdateTimerTask(DownloadActivity downloadActivity, int i) {
        this.mode = i;
        this.activity = downloadActivity;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                DownloadActivity downloadActivity = this.activity;
                ActionRunnable delayedDialog = new ActionRunnable(this, 2);
                downloadActivity.runOnUiThread(delayedDialog);
                break;
            default:
                DownloadActivity downloadActivity_ = this.activity;
                ActionRunnable delayedDialog_ = new ActionRunnable(this, 3);
                downloadActivity_.runOnUiThread(delayedDialog_);
                break;
        }
    }
}
