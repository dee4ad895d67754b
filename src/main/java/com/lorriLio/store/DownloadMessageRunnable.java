package com.lorriLio.store;

import android.util.Log;
import android.widget.Toast;

import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadMessageRunnable implements Runnable {
    public final int mode;
    public final DownloadService service;

    public DownloadMessageRunnable(DownloadService downloadService, int i) {
        this.mode = i;
        this.service = downloadService;
    }

    @Override
    public final void run() {
        DownloadService downloadService = this.service;
        int i;
        switch (mode) {
            case 0:
                i = DownloadService.NO_FLAGS;
                downloadService.getClass();
                Toast.makeText(downloadService, "Cannot start download, no valid URLs provided.", Toast.LENGTH_LONG).show();
                return;
            case 1:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Failed To Install Package: Downloaded file not found.", Toast.LENGTH_LONG).show();
                return;
            case 2:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Failed To Download The File.", Toast.LENGTH_LONG).show();
                return;
            case 3:
                i = DownloadService.NO_FLAGS;
                downloadService.getClass();
                Log.d("DownloadService", "Clearing preferences and stopping service after error.");
                StatusNotifier instance = StatusNotifier.INSTANCE;
                instance.message = null;
                for (UiLauncher uiLauncher : (CopyOnWriteArrayList<UiLauncher>) instance.listeners) {
                    uiLauncher.launch();
                }
                downloadService.prefs.edit().clear().apply();
                return;
            case 4:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Download cancelled.", Toast.LENGTH_SHORT).show();
                return;
            case 5:
                i = DownloadService.NO_FLAGS;
                downloadService.getClass();
                Log.d("DownloadService", "Clearing preferences after installation attempt.");
                downloadService.prefs.edit().clear().apply();
                StatusNotifier instance2 = StatusNotifier.INSTANCE;
                instance2.message = null;
                for (UiLauncher uiLauncher : (CopyOnWriteArrayList<UiLauncher>) instance2.listeners) {
                    uiLauncher.launch();
                }
                return;
            case 6:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Failed To Install Package: No app found to handle installation.", Toast.LENGTH_LONG).show();
                return;
            case 7:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Failed To Start Installer: No compatible app found.", Toast.LENGTH_SHORT).show();
                return;
            default:
                i = DownloadService.NO_FLAGS;
                Toast.makeText(downloadService.getApplicationContext(), "Permission denied for installation. Check FileProvider setup.", Toast.LENGTH_LONG).show();
                return;
        }
    }
}
