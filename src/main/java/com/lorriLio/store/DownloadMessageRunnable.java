/*
 * Performs one reaction, chosen by the mode number, on behalf of DownloadService. Most modes show
 * a toast that reports a download or install outcome. Modes 3 and 5 reset the shared
 * StatusNotifier, notify each registered UiLauncher and clear the service's prefs. Because it is a
 * Runnable, the service can post it to a handler so that the toasts and listener calls run where
 * that handler dispatches.
 */
package com.lorriLio.store;

import android.util.Log;
import android.widget.Toast;

public final class DownloadMessageRunnable implements Runnable {
    public final int mode;
    public final DownloadService service;

    public DownloadMessageRunnable(DownloadService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 passes the service itself as the toast context, while the other modes use
                // the application context.
                Toast.makeText(service, "Cannot start download, no valid URLs provided.", Toast.LENGTH_LONG).show();
                return;
            case 1:
                Toast.makeText(service.getApplicationContext(), "Failed To Install Package: Downloaded file not found.", Toast.LENGTH_LONG).show();
                return;
            case 2:
                Toast.makeText(service.getApplicationContext(), "Failed To Download The File.", Toast.LENGTH_LONG).show();
                return;
            case 3:
                Log.d("DownloadService", "Clearing preferences and stopping service after error.");
                // Mode 3 notifies the listeners before the prefs are cleared, so a launcher that
                // reads prefs still sees the old download record.
                StatusNotifier instance = StatusNotifier.INSTANCE;
                instance.message = null;
                for (UiLauncher uiLauncher : instance.listeners) {
                    uiLauncher.launch();
                }
                service.prefs.edit().clear().apply();
                return;
            case 4:
                Toast.makeText(service.getApplicationContext(), "Download cancelled.", Toast.LENGTH_SHORT).show();
                return;
            case 5:
                Log.d("DownloadService", "Clearing preferences after installation attempt.");
                // Mode 5 reverses that order: prefs are cleared first, so listeners see an empty
                // record.
                service.prefs.edit().clear().apply();
                StatusNotifier instance2 = StatusNotifier.INSTANCE;
                instance2.message = null;
                for (UiLauncher uiLauncher : instance2.listeners) {
                    uiLauncher.launch();
                }
                return;
            case 6:
                Toast.makeText(service.getApplicationContext(), "Failed To Install Package: No app found to handle installation.", Toast.LENGTH_LONG).show();
                return;
            case 7:
                Toast.makeText(service.getApplicationContext(), "Failed To Start Installer: No compatible app found.", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Every mode from 8 upward ends here.
                Toast.makeText(service.getApplicationContext(), "Permission denied for installation. Check FileProvider setup.", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
