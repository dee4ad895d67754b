package com.lorriLio.store;

/**
 * Runs one action on PremiumActivity, chosen by code. 0 resets the status to inactive. 1 restarts
 * the subscription check at attempt 0. Every other code clicks the login button.
 */
public final class PremiumActionRunnable implements Runnable {
    public final int action;
    public final PremiumActivity activity;

    public PremiumActionRunnable(PremiumActivity premiumActivity, int action) {
        this.action = action;
        this.activity = premiumActivity;
    }

    @Override
    public final void run() {
        PremiumActivity premiumActivity = this.activity;
        switch (this.action) {
            case 0:
                premiumActivity.statusText.setText("Status : Inactive");
                // 8 is View.GONE.
                premiumActivity.timeRemainingText.setVisibility(8);
                premiumActivity.timeRemainingText.setText("Time Remaining: N/A");
                return;
            case 1:
                premiumActivity.checkSubscriptionStatus(0, false);
                return;
            case 2:
                premiumActivity.loginButton.performClick();
                return;
            case 3:
                premiumActivity.loginButton.performClick();
                return;
            case 4:
                premiumActivity.loginButton.performClick();
                return;
            case 5:
                premiumActivity.loginButton.performClick();
                return;
            case 6:
                premiumActivity.loginButton.performClick();
                return;
            default:
                premiumActivity.loginButton.performClick();
                return;
        }
    }
}
