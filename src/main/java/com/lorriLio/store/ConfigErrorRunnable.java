package com.lorriLio.store;

/**
 * Runs on the main handler: 0 means a network failure, any other code an HTTP failure. Assumes
 * callback.listener is still set.
 */
public final class ConfigErrorRunnable implements Runnable {

    private final int kind;
    private final ConfigCallback parent;

    public ConfigErrorRunnable(ConfigCallback callback, int kind) {
        this.kind = kind;
        this.parent = callback;
    }

    @Override
    public final void run() {
        switch (kind) {

            default:
                parent.manager.listener.onError("Unable to load settings from the server. Please try again later.");
                break;

            case 0:
                parent.manager.listener.onError("Could not connect to the server. Please check your internet connection.");
                break;
        }
    }
}
