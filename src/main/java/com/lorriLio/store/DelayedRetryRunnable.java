package com.lorriLio.store;

import callbacks.ErrorCallback;

/**
 * Repeats the subscription check with the attempt count raised by one and the flag passed through.
 * owner.target must be a PremiumActivity, or the cast throws.
 */
public final class DelayedRetryRunnable implements Runnable {
    public final ErrorCallback owner;
    public final int attempt;
    public final boolean flag;

    public DelayedRetryRunnable(ErrorCallback owner, int attempt, boolean flag) {
        this.owner = owner;
        this.attempt = attempt;
        this.flag = flag;
    }

    @Override
    public final void run() {
        PremiumActivity activity = (PremiumActivity) owner.target;
        activity.checkSubscriptionStatus(attempt + 1, flag);
    }
}
