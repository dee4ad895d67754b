package com.lorriLio.store;

/**
 * Delivers an auth result to the listener: 1 succeeds, 0 reports a storage failure and any other
 * code a settings failure. cl.listener must be non-null.
 */
public final class AuthErrorRunnable implements Runnable {

    private final int kind;
    private final ConfigManager cl;

    public AuthErrorRunnable(ConfigManager cl, int type) {
        this.kind = type;
        this.cl = cl;
    }

    @Override
    public final void run() {
        switch (kind) {

            default:
                cl.listener.onError("Failed to process server settings. Please try again.");
                break;

            case 1:
                cl.listener.onSuccess();
                break;

            case 0:
                cl.listener.onError("Could not set up secure storage. Please try again.");
                break;
        }
    }
}
