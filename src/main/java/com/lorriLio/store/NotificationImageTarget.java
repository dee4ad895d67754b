package com.lorriLio.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.IconCompat;

import B.NotificationBuilder;
import B.NotificationPayload;
import f1.ImageTarget;

/**
 * Posts the notification when the image load finishes, with the bitmap if it loaded and without it
 * if the load failed.
 */
public final class NotificationImageTarget extends ImageTarget {

    public final NotificationBuilder builder;
    public final NotificationManager notificationManager;

    public NotificationImageTarget(NotificationBuilder notificationBuilder, NotificationManager manager) {
        super();
        this.builder = notificationBuilder;
        this.notificationManager = manager;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // The id comes from the clock truncated to int, so each call posts a new notification. Two
        // posts in the same millisecond share an id, and the later one replaces the earlier.
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = this.builder.build();
        this.notificationManager.notify(notificationId, notification);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Object resource) {
        // This cast throws ClassCastException if the loader delivers anything other than a Bitmap.
        Bitmap bitmap = (Bitmap) resource;
        this.builder.setBitmap(bitmap);
        NotificationPayload payload = new NotificationPayload(0);
        // The payload icon wraps the same bitmap that was set on the builder.
        IconCompat icon = new IconCompat(1);
        icon.mObj1 = bitmap;
        payload.icon = icon;
        this.builder.setPayload(payload);
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = this.builder.build();
        this.notificationManager.notify(notificationId, notification);
    }
}
