package com.lorriLio.store;

/**
 * Runs on the main handler: 0 means a network failure, any other code an HTTP failure. Assumes
 * cl.listener is still set.
 */
public final class ConfigErrorRunnable implements Runnable {

    private final int kind;
    private final ConfigCallback parent;

    public ConfigErrorRunnable(ConfigCallback cl, int type) {
        this.kind = type;
        this.parent = cl;
    }

    @Override
    public final void run() {
        switch (kind) {

            default:
                parent.cl.listener.onError("Unable to load settings from the server. Please try again later.");
                break;

            case 0:
                parent.cl.listener.onError("Could not connect to the server. Please check your internet connection.");
                break;
        }
    }
}
