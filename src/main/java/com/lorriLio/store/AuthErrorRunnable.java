package com.lorriLio.store;

/**
 * Delivers an auth result to the listener: 1 succeeds, 0 reports a storage failure and any other
 * code a settings failure. manager.listener must be non-null.
 */
public final class AuthErrorRunnable implements Runnable {

    private final int kind;
    private final ConfigManager manager;

    public AuthErrorRunnable(ConfigManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (kind) {

            default:
                manager.listener.onError("Failed to process server settings. Please try again.");
                break;

            case 1:
                manager.listener.onSuccess();
                break;

            case 0:
                manager.listener.onError("Could not set up secure storage. Please try again.");
                break;
        }
    }
}
