/*
 * Runs a foreground service that downloads a list of URLs in sequence into one directory, with a
 * notification carrying the download progress. onCreate registers the notification channel and
 * opens the preferences before any start command arrives. onStartCommand reads the URL array,
 * directory and name extras, records a start status and begins at index 0. startDownload moves one
 * index forward at a time through the callback given to c, and once the index passes the end it
 * schedules a stop task on the shared timer. onDestroy cancels that timer.
 */
package com.lorriLio.store;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import b1.w0_2;
import j2.f_2;
import o2.b_2;

import java.util.Timer;

public class DownloadServiceForeground extends Service {

    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    public StopServiceTask stopTask;
    public SharedPreferences prefs;
    public f_2 downloadHelper;
    public Handler mainHandler;
    public final Timer timer = new Timer();

    public final Notification buildNotification(int progress, String message) {
        // The channel id must match the one created in onCreate, or Android 8 and later will not
        // show the notification.
        w.s_2 builder = new w.s_2(this, "Download_Channel");
        builder.e = w.s_2.b("Downloading");
        builder.f = w.s_2.b(message);
        builder.v.icon = R.drawable.ic_notification;
        builder.m = 100;
        builder.n = progress;
        builder.o = false;
        // Mark the notification as ongoing
        builder.c(2, true);
        return builder.a();
    }

    public final void startDownload(final String[] urls, final int currentIndex, final String dirPath, final String secName) {
        // With three URLs the chain ends when the index reaches 3; urls must not be null here.
        if (currentIndex >= urls.length) {
            // All downloads are done; stop the service shortly after
            StopServiceTask stopServiceTask = new StopServiceTask(this, 0);
            timer.schedule(stopServiceTask, 1000L);
            return;
        }
        String currentUrl = urls[currentIndex];

        // Start the service in the foreground with an initial notification
        Notification notificationBuilder = buildNotification(0, "Download in progress");
        // Called again for every URL with the same id 1, so the single notification is reset to 0%
        // rather than stacked.
        startForeground(1, notificationBuilder);

        // Build the download request for the current URL
        w0_2 downloadRequest = new w0_2(currentUrl, dirPath, secName);

        // Attach listeners and start; the next URL is downloaded when this one finishes
        b_2 downloadTask = new b_2(downloadRequest);
        downloadTask.m = new ServiceListener(this);
        downloadTask.k = new ServiceListener(this);
        // The lambda captures the same array, directory and name, so each step only changes the
        // index; its argument is ignored.
        downloadTask.c(s -> startDownload(urls, currentIndex + 1, dirPath, secName));
    }

    public final void updateProgress(int progress) {
        // A progress of 45 yields "Download in progress: 45%".
        String notificationText = "Download in progress: " + progress + "%";
            Notification notification = buildNotification(progress, notificationText);
            new w.a0_2(this).a(notification);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service runs only when started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        NotificationChannel channel = new NotificationChannel("Download_Channel", "Download", NotificationManager.IMPORTANCE_LOW);
        channel.setDescription("Channel for Download Notifications");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        prefs = getSharedPreferences("DownloadPrefs", Context.MODE_PRIVATE);
        mainHandler = new Handler(getMainLooper());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent
        String[] urls = intent != null ? intent.getStringArrayExtra("Urls") : null;
        String dirPath = intent != null ? intent.getStringExtra("dirPath") : null;
        String secName = intent != null ? intent.getStringExtra("Name") : null;
        // commit writes synchronously, and "Start" is stored even when there turns out to be
        // nothing to download.
        prefs.edit().putString("DStatus", "Start").commit();
        if (urls != null && urls.length > 0) {
            startDownload(urls, 0, dirPath, secName);
        } else {
            stopSelf();
        }
        // After a sticky restart the intent is null, so urls is null and the service stops itself
        // at once.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancelling discards a stop task that is still pending and ends the timer's thread.
        timer.cancel();
    }
}
