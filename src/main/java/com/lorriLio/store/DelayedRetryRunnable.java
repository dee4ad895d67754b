package com.lorriLio.store;

import callbacks.ErrorCallback;

/**
 * Repeats the subscription check with the attempt count raised by one and the force flag passed through.
 */
public final class DelayedRetryRunnable implements Runnable {
    public final ErrorCallback owner;
    public final int attempt;
    public final boolean force;

    public DelayedRetryRunnable(ErrorCallback owner, int attempt, boolean force) {
        this.owner = owner;
        this.attempt = attempt;
        this.force = force;
    }

    @Override
    public final void run() {
        PremiumActivity activity = owner.activity;
        activity.checkSubscriptionStatus(attempt + 1, force);
    }
}
