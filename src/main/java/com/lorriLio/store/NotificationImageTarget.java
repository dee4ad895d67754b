/*
 * Glide target that posts a prepared notification once an image load ends. On success the bitmap
 * becomes both the large icon and a big-picture style before posting. On failure the notification
 * is posted as the builder stands, so a failed image never suppresses it.
 */
package com.lorriLio.store;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;


import androidx.core.app.NotificationCompat;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public final class NotificationImageTarget extends CustomTarget<Bitmap> {

    public final NotificationCompat.Builder builder;
    public final NotificationManager notificationManager;

    public NotificationImageTarget(NotificationCompat.Builder notificationBuilder, NotificationManager manager) {
        super();
        this.builder = notificationBuilder;
        this.notificationManager = manager;
    }

    @Override
    public final void onLoadFailed(Drawable drawable) {
        // The ID is the current time cast to int, which keeps the low 32 bits. Separate posts
        // therefore get different IDs and add new notifications instead of replacing earlier ones,
        // unless two fall in the same millisecond.
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = this.builder.build();
        this.notificationManager.notify(notificationId, notification);
    }

    @Override
    public final void onLoadCleared(Drawable drawable) {
    }

    @Override
    public final void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        this.builder.setLargeIcon(bitmap);
        NotificationCompat.BigPictureStyle payload = new NotificationCompat.BigPictureStyle();
        // The big picture is the same bitmap that was set on the builder.
        payload.bigPicture(bitmap);
        this.builder.setStyle(payload);
        int notificationId = (int) System.currentTimeMillis();
        Notification notification = this.builder.build();
        this.notificationManager.notify(notificationId, notification);
    }
}
