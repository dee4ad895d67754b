package callbacks;

import com.lorriLio.store.DelayedRetryRunnable;
import com.lorriLio.store.PremiumActivity;

/**
 * Receives the failures of one subscription check. tier is the check's attempt (0 for the first);
 * an error before the third attempt repeats the check after a short wait, the third reports it to
 * the activity, whose result handling shows the error for attempts of 2 and more.
 */
public final class ErrorCallback {
    public final PremiumActivity activity;
    public final int tier;
    public final Object target;
    public final boolean force;

    public ErrorCallback(PremiumActivity activity, int attempt, boolean force) {
        this.activity = activity;
        this.tier = attempt;
        this.target = activity;
        this.force = force;
    }

    public final void showError(String message) {
        if (tier < 2) {
            activity.handler.postDelayed(new DelayedRetryRunnable(this, tier, force), 2000L);
        } else {
            activity.handleSubscriptionResult(false, message, tier);
        }
    }
}
