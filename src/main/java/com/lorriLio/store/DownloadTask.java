/*
 * Runs a whole download on a worker thread for DownloadService. It tries the premium link first
 * when the service is premium, then each regular URL in order until service.downloadFile reports
 * success. Each attempt writes to a ".temp" file beside the final path. The loop stops early when
 * the service is cancelled or when a newer download thread has replaced this one. When this thread
 * is still current, it reports total failure, removes the temp file and stops the foreground
 * service.
 */
package com.lorriLio.store;

import android.util.Log;

import paths.PathUtils;

import java.io.File;

public final class DownloadTask implements Runnable {
    public final DownloadService service;
    public final String premiumLink;
    public final long speedLimit;
    public final String[] urls;
    public DownloadTask(DownloadService service, String premiumLink, long speedLimit, String[] urls) {
        this.service = service;
        this.premiumLink = premiumLink;
        this.speedLimit = speedLimit;
        this.urls = urls;
    }

    @Override
    public final void run() {
        String filePath = service.dirPath + File.separator + service.fileName;
        // The temp path is the final path plus ".temp"; for example, a service fileName of "a.apk"
        // gives "a.apk.temp" in dirPath. The same pair is passed to every attempt.
        String tempFilePath = PathUtils.concat(filePath, ".temp");
        boolean downloaded = false;

        if (service.isPremium && premiumLink != null && !premiumLink.isEmpty()) {
            Log.d("DownloadService", "Attempting premium download with P-Link: ".concat(premiumLink));
            // If the premium attempt fails or is cancelled, the flag stays false, so the regular
            // URLs are still tried.
            downloaded = service.downloadFile(speedLimit, premiumLink, tempFilePath, filePath);
            if (downloaded) {
                Log.d("DownloadService", "Premium download successful.");
            } else {
                Log.d("DownloadService", "Premium download failed or cancelled. Attempting regular links.");
            }
        }

        if (!downloaded && urls != null) {
            int i = 0;
            
            for (int length = urls.length; i < length; ) {
                String url = urls[i];
                // This check runs before each URL, so a cancel or a replacement thread stops the
                // loop at the next attempt rather than in the middle of one.
                if (service.cancelled || Thread.currentThread() != service.downloadThread) {
                    Log.d("DownloadService", "Download cancelled during URL iteration.");
                    break;
                }
                // Null or empty entries are skipped without counting as a failure. An array
                // holding only such entries leaves downloaded false.
                if (url != null && !url.isEmpty()) {
                    Log.d("DownloadService", "Attempting regular download with URL: ".concat(url));
                    downloaded = service.downloadFile(speedLimit, url, tempFilePath, filePath);
                    if (downloaded) {
                        Log.d("DownloadService", "Regular download successful.");
                        break;
                    }
                    Log.d("DownloadService", "Regular download failed for URL: " + url + ". Trying next if available.");
                }
                i++;
            }
        }

        if (Thread.currentThread() != service.downloadThread) {
            // A newer start replaced this download; its own thread reports and stops the service.
            return;
        }
        // An error is reported only when nothing succeeded and the user did not cancel, so a
        // cancelled download ends without the failure message.
        if (!downloaded && !service.cancelled) {
            service.handleDownloadError("All download links failed after multiple retries. Download cancelled.");
            DownloadService.deleteFileAt(tempFilePath);
        } else if (service.cancelled) {
            Log.d("DownloadService", "Download process ended due to cancellation.");
        }

        // The service stops itself after success, failure or cancel alike, because this run is its
        // only work.
        service.stopForeground(true);
        service.stopSelf();
        Log.d("DownloadService", "DownloadService finished download process for: " + service.fileName);
    }
}
