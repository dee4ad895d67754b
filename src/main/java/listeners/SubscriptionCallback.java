/*
 * Bridges the config load to the subscription check on PremiumActivity.
 */
package listeners;

import com.lorriLio.store.AuthListener;
import com.lorriLio.store.PremiumActivity;

/**
 * Config listener of the membership screen: once the config has loaded, the subscription check
 * starts (attempt 0, with the screen's force flag); a config failure is shown as the check's error.
 */
public final class SubscriptionCallback implements AuthListener {
    public final PremiumActivity activity;
    public final Boolean force;

    public SubscriptionCallback(PremiumActivity activity, Boolean force) {
        this.activity = activity;
        this.force = force;
    }

    @Override
    public final void onSuccess() {
        // Starts at attempt 0, so the check keeps both of its retries.
        activity.checkSubscriptionStatus(0, force);
    }

    @Override
    public final void onError(String message) {
        // Passes attempt 2, so the error is shown at once, with no retry.
        activity.handleSubscriptionResult(false, message, 2);
    }
}
