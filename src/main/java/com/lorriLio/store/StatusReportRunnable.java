/*
 * Publishes the stored integer code, as a string, through StatusNotifier.INSTANCE.setMessage when
 * it runs.
 */
package com.lorriLio.store;

public final class StatusReportRunnable implements Runnable {
    public final int code;

    public StatusReportRunnable(int code) {
        this.code = code;
    }

    @Override
    public final void run() {
        StatusNotifier.INSTANCE.setMessage(String.valueOf(this.code));
    }
}
