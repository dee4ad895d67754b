package com.lorriLio.store;

import android.util.Log;

import paths.PathUtils;

import java.io.File;

public final class DownloadTask implements Runnable {
    public final DownloadService service;
    public final String premiumLink;
    public final long timeout;
    public final String[] urls;
    public DownloadTask(DownloadService downloadService, String str, long j, String[] strArr) {
        this.service = downloadService;
        this.premiumLink = str;
        this.timeout = j;
        this.urls = strArr;
    }

    @Override
    public final void run() {
        DownloadService consecutiveErrorCount = this.service;
        String fileName = this.premiumLink;
        long timeoutMinutes = this.timeout;
        String[] bypassWebsites = this.urls;
        String filePath = consecutiveErrorCount.dirPath + File.separator + consecutiveErrorCount.fileName;
        String originalFilePath = PathUtils.concat(filePath, ".temp");
        boolean downloaded = false;

        if (consecutiveErrorCount.isPremium && fileName != null && !fileName.isEmpty()) {
            Log.d("DownloadService", "Attempting premium download with P-Link: ".concat(fileName));
            downloaded = consecutiveErrorCount.downloadFile(timeoutMinutes, fileName, originalFilePath, filePath);
            if (downloaded) {
                Log.d("DownloadService", "Premium download successful.");
            } else {
                Log.d("DownloadService", "Premium download failed or cancelled. Attempting regular links.");
            }
        }

        if (!downloaded && bypassWebsites != null) {
            String[] urlArray = bypassWebsites;
            int i = 0;
            
            for (int length = bypassWebsites.length; i < length; ) {
                String url = urlArray[i];
                if (consecutiveErrorCount.cancelled || Thread.currentThread() != consecutiveErrorCount.downloadThread) {
                    Log.d("DownloadService", "Download cancelled during URL iteration.");
                    break;
                }
                if (url != null && !url.isEmpty()) {
                    Log.d("DownloadService", "Attempting regular download with URL: ".concat(url));
                    downloaded = consecutiveErrorCount.downloadFile(timeoutMinutes, url, originalFilePath, filePath);
                    if (downloaded) {
                        Log.d("DownloadService", "Regular download successful.");
                        break;
                    }
                    Log.d("DownloadService", "Regular download failed for URL: " + url + ". Trying next if available.");
                }
                i++;
            }
        }

        if (Thread.currentThread() != consecutiveErrorCount.downloadThread) {
            // A newer start replaced this download; its own thread reports and stops the service.
            return;
        }
        if (!downloaded && !consecutiveErrorCount.cancelled) {
            consecutiveErrorCount.handleDownloadError("All download links failed after multiple retries. Download cancelled.");
            DownloadService.deleteFileAt(originalFilePath);
        } else if (consecutiveErrorCount.cancelled) {
            Log.d("DownloadService", "Download process ended due to cancellation.");
        }

        consecutiveErrorCount.stopForeground(true);
        consecutiveErrorCount.stopSelf();
        Log.d("DownloadService", "DownloadService finished download process for: " + consecutiveErrorCount.fileName);
    }
}
