/*
 * Runs one file download at a time as a foreground service, then hands the finished file to the
 * system package installer. A caller uses startDownload to put the directory, file name, premium
 * flag and URLs into an intent. onStartCommand checks those extras, posts a notification, calls
 * startForeground, resets the shared progress and cancel state, and starts a new downloadThread.
 * downloadFile streams into a ".temp" file, throttles non-premium transfers and reports progress
 * to the main-thread handler. When the transfer ends, it renames the file and moves to completion
 * or error handling. Each stage records its status in SharedPreferences and in
 * StatusNotifier.INSTANCE: "0" at start, the percentage while running, "100" on completion, "-1"
 * on cancel and "-2" on failure.
 */
package com.lorriLio.store;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import toast.ToastRunnable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The fields are public and shared between the main thread (lifecycle callbacks and cancellation)
 * and the download thread (downloadFile and the handlers it calls).
 */
public class DownloadService extends Service {
    private static final String LOG_TAG = "DownloadService";
    private static final String CHANNEL_ID = "Download_Channel";
    /**
     * The foreground, progress, completion and error notifications all share this id, so each one
     * replaces the one before it; the cancel notice is posted under id 2 instead.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final int CANCEL_REQUEST_CODE = 0;
    /**
     * This is the minimum gap between progress reports, so the notification and status are not
     * rebuilt for every 8 KB chunk.
     */
    private static final int NOTIFICATION_UPDATE_INTERVAL_MS = 300;
    /**
     * The notification's Cancel button sends this action to onStartCommand, which routes it to
     * cancelCurrentDownload.
     */
    private static final String ACTION_CANCEL_DOWNLOAD = "com.lorriLio.store.ACTION_CANCEL_DOWNLOAD";

    private static final String PREFS_NAME = "DownloadPrefs";
    /**
     * This key holds "Start", "Cancelled", "Complete" or "Failed"; onDestroy clears the whole
     * preferences file.
     */
    private static final String PREF_DOWNLOAD_STATUS = "DStatus";

    /**
     * It is only set when notifications are enabled; updateNotificationProgress reuses it so each
     * update keeps the title and the Cancel action.
     */
    public Builder notificationBuilder;
    public NotificationManager notificationManager;
    public boolean notificationsEnabled = false;

    /**
     * It is bound to the main looper so the download thread can post UI runnables that then run on
     * the main thread.
     */
    public Handler handler;
    /**
     * The field is volatile because the main thread replaces or interrupts it while the download
     * thread compares itself against it on every chunk.
     */
    public volatile Thread downloadThread;
    public volatile boolean cancelled = false;

    /**
     * dirPath and fileName are the last values received; cancel and error handling rebuild
     * dirPath/fileName(.temp) from them, so a null value ends up as the text "null" in the path.
     */
    public String dirPath;
    public String fileName;
    public boolean isPremium;

    public SharedPreferences prefs;

    /**
     * The throttle uses these two fields and onStartCommand resets them, so each new download
     * reports its first change in progress.
     */
    public long lastProgressUpdate = 0;
    public int lastProgress = -1;

    @Nullable
    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only driven through start intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Log.d(LOG_TAG, "DownloadService onCreate called.");
        prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        handler = new Handler(getMainLooper());

        notificationManager = getSystemService(NotificationManager.class);
        // createNotificationChannel on an id that already exists does not create a second channel,
        // so running this on every onCreate is harmless.
        NotificationChannel notificationChannel = new NotificationChannel(
                CHANNEL_ID,
                "Download Notifications",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        notificationChannel.setDescription("Shows ongoing download progress and completion status.");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.d(LOG_TAG, "DownloadService onDestroy called. Cleaning up.");
        // Setting cancelled as well as interrupting matters because an interrupt alone does not
        // stop a blocking read; the loop sees the flag after its next chunk.
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            cancelled = true;
            Log.d(LOG_TAG, "Interrupted download thread during service destruction.");
        }
        // This also drops delayed runnables that have not run yet, such as the code-5 and code-3
        // messages, if the service ends before they fire.
        handler.removeCallbacksAndMessages(null);

        // This clears every key in DownloadPrefs, not just the status.
        prefs.edit().clear().apply();
        NotificationManagerCompat.from(this).cancelAll();
        // The message is set to null directly instead of through setMessage, and then every
        // registered listener is told to launch.
        StatusNotifier notifier = StatusNotifier.INSTANCE;
        notifier.message = null;
        for (UiLauncher listener : notifier.listeners) {
            listener.launch();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(LOG_TAG, "onStartCommand called with intent: " + (intent != null ? intent.getAction() : "null"));

        // The system restarts a START_STICKY service with a null intent after its process is
        // killed; such a restart has no extras, so the service stops itself.
        if (intent == null) {
            Log.e(LOG_TAG, "Service started with a null intent. Stopping self.");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
            Log.d(LOG_TAG, "Cancellation request received. Cancelling download.");
            cancelCurrentDownload();
            // Only this start id is stopped, so the service stays alive if a newer start has
            // arrived in the meantime.
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // These keys must match the ones startDownload writes.
        String premiumUrl = intent.getStringExtra("premiumUrl");
        String[] regularUrls = intent.getStringArrayExtra("regularUrls");
        dirPath = intent.getStringExtra("dirPath");
        fileName = intent.getStringExtra("Name");
        isPremium = intent.getBooleanExtra("isPremium", false);

        // The service continues only if it has a non-empty premium URL or at least one regular
        // URL; with neither, it posts message code 0 and stops.
        if ((premiumUrl == null || premiumUrl.isEmpty()) && (regularUrls == null || regularUrls.length == 0)) {
            Log.e(LOG_TAG, "No download URLs provided. Stopping service.");
            // The code passed to DownloadMessageRunnable selects the message it shows on the main thread.
            handler.post(new DownloadMessageRunnable(this, 0));
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // On Android 13 and later, posting notifications needs the runtime POST_NOTIFICATIONS
        // permission; earlier versions only have the user's per-app switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationsEnabled = (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            notificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        }
        Log.d(LOG_TAG, "Notifications permission granted: " + notificationsEnabled);

        // startForeground must be called soon after startForegroundService, so both branches build
        // a notification even when it may not be shown.
        Notification initialNotification;
        if (notificationsEnabled) {
            Intent cancelIntent = new Intent(this, DownloadService.class);
            cancelIntent.setAction(ACTION_CANCEL_DOWNLOAD);

            // FLAG_IMMUTABLE is required for PendingIntents on newer Android versions;
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for request code 0 across starts.
            PendingIntent cancelPendingIntent = PendingIntent.getService(
                    this,
                    CANCEL_REQUEST_CODE,
                    cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
            );

            Builder builder = new Builder(this, CHANNEL_ID);
            builder.setContentTitle(
                    fileName != null ? "Downloading " + fileName : "Downloading file");
            builder.setContentText("Download starting...");
            builder.setSmallIcon(R.drawable.ic_launcher_foreground);
            builder.setPriority(Notification.PRIORITY_MIN);
            builder.setOngoing(true);
            builder.setOnlyAlertOnce(true);
            // Progress is measured on a 0–100 scale, which matches the percentage that
            // downloadFile computes.
            builder.setProgress(100, 0, false);
            builder.addAction(new NotificationCompat.Action(android.R.drawable.ic_menu_close_clear_cancel, "Cancel", cancelPendingIntent));
            notificationBuilder = builder;

            initialNotification = builder.build();
        } else {
            Builder builder = new Builder(this, CHANNEL_ID);
            builder.setContentTitle("App Activity");
            builder.setContentText("Running in background (notifications disabled)");
            builder.setSmallIcon(R.drawable.ic_launcher_foreground);
            builder.setPriority(Notification.PRIORITY_LOW);
            initialNotification = builder.build();
            Log.w(LOG_TAG, "POST_NOTIFICATIONS permission not granted. Service running with minimal, non-user-visible notification.");
        }
        startForeground(NOTIFICATION_ID, initialNotification);

        prefs.edit().putString(PREF_DOWNLOAD_STATUS, "Start").apply();
        // The message is set to "0" here so listeners see the new download before the first chunk
        // arrives.
        StatusNotifier.INSTANCE.setMessage("0");

        // The reset must happen before the new thread starts; otherwise a lastProgress left at 100
        // from a previous run would suppress reports, and a leftover cancelled flag would stop the
        // new loop at once.
        lastProgressUpdate = 0;
        lastProgress = -1;
        cancelled = false;

        // The old thread also exits at its next chunk, because downloadThread is about to point to
        // the new thread and the loop checks for that.
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            Log.d(LOG_TAG, "Interrupted previous download thread before starting new one.");
        }

        // Non-premium users are limited to 2097152 bytes per second (2 × 1024 × 1024); 0 tells
        // downloadFile to skip throttling.
        long desiredSpeed = isPremium ? 0 : 2097152L;
        Log.d(LOG_TAG, "User is premium: " + isPremium + ", applying speed limit: " + desiredSpeed + " BPS.");

        // downloadThread is assigned before start() so the identity check in downloadFile passes
        // for this thread from its first chunk.
        downloadThread = new Thread(new DownloadTask(this, premiumUrl, desiredSpeed, regularUrls));
        downloadThread.start();

        // START_STICKY asks the system to restart the service if it is killed; that restart
        // arrives as the null intent handled above.
        return START_STICKY;
    }

    /**
     * This runs on the main thread; the worker notices the cancel through the cancelled flag or
     * the interrupt, not through any direct call.
     */
    private void cancelCurrentDownload() {
        Log.d(LOG_TAG, "cancelCurrentDownload called.");
        cancelled = true;

        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.interrupt();
            Log.d(LOG_TAG, "Interrupted download thread.");
        }

        // The temp path is built the same way as in handleDownloadError.
        String tempFilePath = dirPath + File.separator + fileName + ".temp";
        deleteFileAt(tempFilePath);

        prefs.edit().putString(PREF_DOWNLOAD_STATUS, "Cancelled").apply();
        StatusNotifier notifier = StatusNotifier.INSTANCE;
        // "-1" is published first; then the message is reset to null and listeners are launched,
        // the same reset that onDestroy performs.
        notifier.setMessage("-1");
        notifier.message = null;
        for (UiLauncher listener : notifier.listeners) {
            listener.launch();
        }

        if (notificationsEnabled) {
            // The ongoing progress notification is removed, and the cancel notice goes under id 2
            // so it stays separate from NOTIFICATION_ID.
            NotificationManagerCompat.from(this).cancel(null, NOTIFICATION_ID);
            Builder builder = new Builder(this, CHANNEL_ID);
            builder.setContentTitle(
                    fileName != null ? fileName + " Download Cancelled" : "Download Cancelled");
            builder.setContentText("Your download has been cancelled.");
            builder.setSmallIcon(R.drawable.ic_launcher_foreground);
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setAutoCancel(true);
            Notification cancelledNotification = builder.build();
            NotificationManagerCompat.from(this).notify(2, cancelledNotification);
        }
        handler.post(new DownloadMessageRunnable(this, 4));
    }

    /**
     * regularUrls must not be null, because its length is read. An empty array adds no extra,
     * leaving only the premium URL; if both are absent, onStartCommand stops the service.
     */
    public static void startDownload(Context context, String dirPath, String fileName,
                                    String[] regularUrls, String premiumUrl, boolean isPremium) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("Name", fileName);
        intent.putExtra("isPremium", isPremium);

        if (premiumUrl != null && !premiumUrl.isEmpty()) {
            intent.putExtra("premiumUrl", premiumUrl);
        }
        if (regularUrls.length > 0) {
            intent.putExtra("regularUrls", regularUrls);
        }

        // startForegroundService obliges the service to call startForeground soon, which
        // onStartCommand does in every path that goes on to download.
        context.startForegroundService(intent);
        Log.d(LOG_TAG, "DownloadService.startDownload called from activity for file: " + fileName);
    }

    /**
     * It returns true only after the temp file has been renamed and handleDownloadComplete has
     * run. A non-200 response, a cancel, being replaced by a newer thread, or an exception returns
     * false without any notice to the user, and the temp file is left behind. Only rename problems
     * and a missing temp file call handleDownloadError.
     */
    public final boolean downloadFile(final long desiredSpeed, final String urlString, final String tempFileName, final String finalFileName) {
        Log.d(LOG_TAG, "_DownloadFile: URL: " + urlString + ", Desired Speed: " + desiredSpeed + " BPS (0 = No Limit)");

        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        long contentLength = -1;
        long bytesRead = 0;
        int progress = 0;

        try {
            URL url = new URL(urlString);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();

            // Only an exact 200 is accepted, so a 206 or another 2xx response counts as a failure.
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOG_TAG, "Server returned HTTP " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage() + " for URL: " + urlString);
                return false;
            }

            // getContentLength gives -1 when the length is unknown or larger than
            // Integer.MAX_VALUE; in that case no progress is ever reported.
            contentLength = httpURLConnection.getContentLength();
            if (contentLength <= 0) {
                Log.w(LOG_TAG, "Could not get file size from URL: " + urlString + ". Progress will not be accurate.");
            }

            File tempFile = new File(tempFileName);
            // Opening a FileOutputStream truncates any existing temp file, so each attempt starts
            // from byte zero.
            fileOutputStream = new FileOutputStream(tempFile);
            inputStream = httpURLConnection.getInputStream();

            byte[] buffer = new byte[8192];
            int byteCount;
            long transferStartTime = System.currentTimeMillis();

            while ((byteCount = inputStream.read(buffer)) != -1) {
                // A thread that a newer start has replaced stops here too.
                if (cancelled || Thread.currentThread() != downloadThread) {
                    Log.d(LOG_TAG, "Download interrupted/cancelled during manual download loop for URL: " + urlString);
                    return false;
                }

                fileOutputStream.write(buffer, 0, byteCount);
                bytesRead += byteCount;

                // Example: an 8192-byte chunk at 2097152 B/s gives ceil(8192000 / 2097152) =
                // ceil(3.906) = 4 ms. If the chunk took 1 ms, the thread sleeps 3 ms.
                if (desiredSpeed > 0) {
                    // Sleep for whatever remains of the time this chunk should take at the desired speed.
                    long transferredTime = System.currentTimeMillis() - transferStartTime;
                    long expectedTime = (long) Math.ceil((byteCount * 1000.0) / desiredSpeed);
                    // A measured time of 0 is raised to 1 ms, so a chunk that arrives instantly
                    // sleeps expectedTime − 1.
                    if (transferredTime <= 0) {
                        transferredTime = 1;
                    }
                    long delay = expectedTime - transferredTime;
                    if (delay > 0) {
                        try {
                            Thread.sleep(delay);
                        } catch (InterruptedException e) {
                            // The interrupt flag is set again so that code further up still sees
                            // the interrupt.
                            Thread.currentThread().interrupt();
                            Log.w(LOG_TAG, "Download thread interrupted during throttling sleep for URL: " + urlString, e);
                            // Only the current download thread may set cancelled; a replaced
                            // thread that was interrupted must not cancel its successor.
                            if (Thread.currentThread() == downloadThread) cancelled = true;
                            return false;
                        }
                    }
                    // The clock restarts after the sleep, so each chunk is paced on its own and
                    // time lost earlier is never made up.
                    transferStartTime = System.currentTimeMillis();
                } else {
                    // This log line is written for every chunk of an unthrottled download.
                    Log.d(LOG_TAG, "No throttling applied for URL: " + urlString + ". Desired speed: " + desiredSpeed + " BPS.");
                }

                if (contentLength > 0) {
                    // The multiplication is done in long to avoid overflow; for example, 5,000,000
                    // bytes of 10,000,000 gives 50.
                    progress = (int) (bytesRead * 100 / contentLength);

                    long currentTime = System.currentTimeMillis();
                    // A report goes out only when the percentage changes, and then only if 300 ms
                    // have passed or the value is 0 or 100, so the ends of the range are never
                    // held back.
                    if (progress != lastProgress &&
                        (currentTime - lastProgressUpdate >= NOTIFICATION_UPDATE_INTERVAL_MS || progress == 0 || progress == 100)) {
                        lastProgress = progress;
                        lastProgressUpdate = currentTime;
                        // The StatusReportRunnable goes to the main thread, while
                        // updateNotificationProgress runs right here on the download thread.
                        handler.post(new StatusReportRunnable(progress));
                        if (notificationsEnabled) {
                            updateNotificationProgress(progress, "Downloading: " + progress + "%");
                        }
                    }
                }
            }

            File finalFile = new File(finalFileName);
            if (tempFile.exists()) {
                // renameTo returns false instead of throwing, so a false result must be handled
                // here.
                if (tempFile.renameTo(finalFile)) {
                    Log.d(LOG_TAG, "Successfully renamed " + tempFileName + " to " + finalFileName);
                    handleDownloadComplete(finalFile.getAbsolutePath());
                    return true;
                }
                Log.e(LOG_TAG, "Failed to rename " + tempFileName + " to " + finalFileName);
                handleDownloadError("Download completed, but file renaming failed.");
                // handleDownloadError has already deleted dirPath/fileName.temp; this call deletes
                // the path that was actually passed in, in case it differs.
                deleteFileAt(tempFileName);
                return false;
            } else {
                Log.e(LOG_TAG, "Completed download, but temporary file does not exist: " + tempFileName);
                handleDownloadError("Download completed, but temporary file was not found.");
                return false;
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, "Manual download error for URL: " + urlString + ": " + e.getMessage(), e);
            return false;
        } catch (Exception e) {
            Log.e(LOG_TAG, "An unexpected error occurred during download for URL: " + urlString + ": " + e.getMessage(), e);
            return false;
        } finally {
            // The output is closed first so written bytes are flushed, then the input is closed,
            // then the connection is dropped.
            try {
                if (fileOutputStream != null) fileOutputStream.close();
                if (inputStream != null) inputStream.close();
                if (httpURLConnection != null) httpURLConnection.disconnect();
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error closing streams: " + e.getMessage(), e);
            }
        }
    }

    /**
     * This runs on the download thread after a successful rename. It replaces the progress
     * notification, marks the status as complete and launches the installer. Message codes 1, 6, 7
     * and 8 report the different failure paths. Whatever the outcome, message code 5 is posted
     * after two seconds.
     */
    public final void handleDownloadComplete(String filePath) {
        Log.d(LOG_TAG, "handleDownloadComplete called for file: " + filePath);

        if (notificationsEnabled) {
            Builder builder = new Builder(this, CHANNEL_ID);
            builder.setContentTitle(
                    fileName != null ? fileName + " Download Complete" : "Download Complete");
            builder.setContentText("Installation will begin shortly.");
            builder.setSmallIcon(R.drawable.ic_launcher_foreground);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            Notification completionNotification = builder.build();
            // Using NOTIFICATION_ID replaces the ongoing progress notification with a dismissible
            // one.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, completionNotification);
        }

        prefs.edit().putString(PREF_DOWNLOAD_STATUS, "Complete").apply();
        StatusNotifier.INSTANCE.setMessage("100");

        Log.d(LOG_TAG, "Attempting to install APK immediately.");
        File downloadedFile = new File(filePath);
        if (!downloadedFile.exists()) {
             Log.e(LOG_TAG, "Downloaded file DOES NOT exist: " + filePath);
             handler.post(new DownloadMessageRunnable(this, 1));
        } else {
            Log.d(LOG_TAG, "Attempting to install: " + filePath);
            Log.d(LOG_TAG, "File size: " + downloadedFile.length() + " bytes");

            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
            // the read grant lets the installer open the content URI.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // The FileProvider authority is the package name followed by ".provider";
            // getUriForFile throws if the file lies outside the provider's configured paths.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider", downloadedFile);
            Log.d(LOG_TAG, "Generated APK URI: " + uri);

            installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

            PackageManager packageManager = getPackageManager();
            // resolveActivity returns null when no app can take the intent, which leads to message
            // code 6 without any attempt to start an activity.
            if (installIntent.resolveActivity(packageManager) != null) {
                Log.d(LOG_TAG, "PackageManager found an activity to handle the installation intent.");
                try {
                    getApplicationContext().startActivity(installIntent);
                    Log.d(LOG_TAG, "Installation intent started successfully.");
                } catch (ActivityNotFoundException e) {
                    Log.e(LOG_TAG, "ActivityNotFoundException: No app can handle installation.", e);
                    handler.post(new DownloadMessageRunnable(this, 7));
                } catch (SecurityException e) {
                    Log.e(LOG_TAG, "SecurityException during installation intent: " + e.getMessage(), e);
                    handler.post(new DownloadMessageRunnable(this, 8));
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error installing APK: " + e.getMessage(), e);
                    // Errors other than the two specific exceptions go to ToastRunnable, which
                    // receives the exception itself.
                    handler.post(new ToastRunnable(1, this, e));
                }
            } else {
                Log.e(LOG_TAG, "PackageManager found NO activity to handle the installation intent!");
                handler.post(new DownloadMessageRunnable(this, 6));
            }
        }

        handler.postDelayed(new DownloadMessageRunnable(this, 5), 2000);
    }

    /**
     * This marks the download as failed, deletes both the temp file and the final file under
     * dirPath/fileName, then posts message code 2 and, one second later, code 3.
     */
    public final void handleDownloadError(String message) {
        Log.d(LOG_TAG, "handleDownloadError called: ".concat(message));

        if (notificationsEnabled) {
            Builder builder = new Builder(this, CHANNEL_ID);
            builder.setContentTitle(
                    fileName != null ? fileName + " Download Failed" : "Download Failed");
            builder.setContentText(message);
            builder.setSmallIcon(R.drawable.ic_launcher_foreground);
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            builder.setPriority(Notification.PRIORITY_HIGH);
            Notification errorNotification = builder.build();
            // It reuses NOTIFICATION_ID, so the failure notice replaces the progress notification.
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, errorNotification);
        }

        prefs.edit().putString(PREF_DOWNLOAD_STATUS, "Failed").apply();
        StatusNotifier.INSTANCE.setMessage("-2");

        String tempFilePath = dirPath + File.separator + fileName + ".temp";
        deleteFileAt(tempFilePath);
        String finalFilePath = dirPath + File.separator + fileName;
        deleteFileAt(finalFilePath);

        handler.post(new DownloadMessageRunnable(this, 2));
        handler.postDelayed(new DownloadMessageRunnable(this, 3), 1000);
    }

    /**
     * It does nothing when notifications are disabled, because notificationBuilder is only set in
     * that branch; when it does run, it also publishes the percentage to StatusNotifier from the
     * download thread.
     */
    public final void updateNotificationProgress(int progress, String contentText) {
        if (notificationBuilder != null && notificationManager != null) {
            notificationBuilder.setProgress(100, progress, false);
            notificationBuilder.setContentText(contentText);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            StatusNotifier.INSTANCE.setMessage(String.valueOf(progress));
        }
    }

    /**
     * A missing file is ignored and a failed delete is only logged, so callers never learn whether
     * the file was removed.
     */
    public static void deleteFileAt(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                Log.d(LOG_TAG, "File deleted: " + filePath);
            } else {
                Log.e(LOG_TAG, "Failed to delete file: " + filePath);
            }
        }
    }
}
