package com.lorriLio.store;

public final class StatusReportRunnable implements Runnable {
    public final int code;

    public StatusReportRunnable(int i) {
        this.code = i;
    }

    @Override
    public final void run() {
        int i = DownloadService.NO_FLAGS;
        StatusNotifier.INSTANCE.setMessage(String.valueOf(this.code));
    }
}
