/*
 * Runs one UI action on PremiumActivity, chosen by the action code. Code 0 shows the inactive
 * status and hides the time remaining, code 1 restarts the subscription check at attempt 0 without
 * forcing, and every other code simulates a tap on loginButton.
 */
package com.lorriLio.store;

import android.view.View;

public final class PremiumActionRunnable implements Runnable {
    public final int action;
    public final PremiumActivity activity;

    public PremiumActionRunnable(PremiumActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Codes 2 through 6 and the default branch are identical, so any code other than 0 or 1,
        // including values above 6, ends in a login button click.
        switch (this.action) {
            case 0:
                activity.statusText.setText("Status : Inactive");
                activity.timeRemainingText.setVisibility(View.GONE);
                activity.timeRemainingText.setText("Time Remaining: N/A");
                return;
            case 1:
                // SubscriptionCheckRunnable passes this code as its error dialog's retry action.
                activity.checkSubscriptionStatus(0, false);
                return;
            case 2:
                activity.loginButton.performClick();
                return;
            case 3:
                activity.loginButton.performClick();
                return;
            case 4:
                activity.loginButton.performClick();
                return;
            case 5:
                activity.loginButton.performClick();
                return;
            case 6:
                activity.loginButton.performClick();
                return;
            default:
                activity.loginButton.performClick();
                return;
        }
    }
}
