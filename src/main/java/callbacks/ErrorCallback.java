/*
 * Decides what one failed subscription check leads to: another try scheduled on the activity's
 * handler, or the failure passed to the activity's result handling.
 */
package callbacks;

import com.lorriLio.store.DelayedRetryRunnable;
import com.lorriLio.store.PremiumActivity;

/**
 * Receives the failures of one subscription check. attempt counts the check's tries (0 for the first);
 * an error before the third attempt repeats the check after a short wait, the third reports it to
 * the activity, whose result handling shows the error for attempts of 2 and more.
 */
public final class ErrorCallback {
    public final PremiumActivity activity;
    public final int attempt;
    public final boolean force;

    public ErrorCallback(PremiumActivity activity, int attempt, boolean force) {
        this.activity = activity;
        this.attempt = attempt;
        this.force = force;
    }

    public final void showError(String message) {
        if (attempt < 2) {
            // Attempts 0 and 1 wait 2000 ms; the runnable receives this callback with attempt and
            // force unchanged.
            activity.handler.postDelayed(new DelayedRetryRunnable(this, attempt, force), 2000L);
        } else {
            // Attempt 2 or more stops retrying and reports the check as failed with the message.
            activity.handleSubscriptionResult(false, message, attempt);
        }
    }
}
