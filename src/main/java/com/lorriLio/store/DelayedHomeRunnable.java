package com.lorriLio.store;

/**
 * Delayed work for the launch screen. Modes 0 and 1 both send an ad request; any other mode
 * reports a timeout.
 */
public final class DelayedHomeRunnable implements Runnable {

    public final int mode;
    public final LaunchStateCallback owner;

    public DelayedHomeRunnable(LaunchStateCallback launchActivity, int i) {
        this.mode = i;
        this.owner = launchActivity;
    }

    @Override
    public final void run() {
        LaunchStateCallback launchActivity = this.owner;
        // Modes 0 and 1 cast the owner's activity to HomeActivity and throw ClassCastException if
        // it is another type.
        switch (this.mode) {
            case 0: {
                ((HomeActivity) launchActivity.activity).sendAdRequest();
                return;
            }
            case 1: {
                ((HomeActivity) launchActivity.activity).sendAdRequest();
                return;
            }
            default:
                // Every mode other than 0 or 1 reports this fixed message.
                launchActivity.handleConnectionError("Request timed out");
                return;
        }
    }
}
