/*
 * Deferred task for a LaunchStateCallback. Modes 0 and 1 both call sendAdRequest on the owner's
 * activity, which must be a HomeActivity or the cast throws. Any other mode reports "Request timed
 * out" through handleConnectionError.
 */
package com.lorriLio.store;

public final class DelayedHomeRunnable implements Runnable {

    public final int mode;
    public final LaunchStateCallback owner;

    public DelayedHomeRunnable(LaunchStateCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ((HomeActivity) owner.activity).sendAdRequest();
                return;
            }
            case 1: {
                ((HomeActivity) owner.activity).sendAdRequest();
                return;
            }
            default:
                owner.handleConnectionError("Request timed out");
                return;
        }
    }
}
