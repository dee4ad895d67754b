/*
 * Turns incoming push messages into system notifications. A data payload supplies an "extradata"
 * value, which rides in the tap intent to MainActivity. A notification payload supplies the title,
 * body and optional image. Without an image the notification is posted at once. With one, Glide
 * loads the image as a bitmap, and NotificationImageTarget gets the builder and manager to post
 * it.
 */
package com.lorriLio.store;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FCMservice extends FirebaseMessagingService {

   /**
    * Lives on the service instance and is only overwritten by a message that has data. A
    * notification without data reuses the last value, and data without the key sets it to null.
    */
   public String extraData = "";

   @Override
   public final void onMessageReceived(RemoteMessage remoteMessage) {
      if (remoteMessage.getData().size() > 0) {
         this.extraData = remoteMessage.getData().get("extradata");
      }

      if (remoteMessage.getNotification() != null) {
         String title = remoteMessage.getNotification().getTitle();
         String body = remoteMessage.getNotification().getBody();
         String imageUrl;
         if (remoteMessage.getNotification().getImageUrl() == null) {
            imageUrl = null;
         } else {
            imageUrl = remoteMessage.getNotification().getImageUrl().toString();
         }

         Intent intent = new Intent(this, MainActivity.class);
         intent.putExtra("extradata", this.extraData);
         intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         // Request code 0 and the same target intent give every notification the same
         // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the newest extradata.
         PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
         Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
         NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Updates");
         builder.setSmallIcon(R.mipmap.ic_stat_notify);
         builder.setContentTitle(title);
         builder.setContentText(body);
         builder.setAutoCancel(true);
         builder.setPriority(10);
         // The default stream, with notification-sound audio attributes.
         builder.setSound(soundUri);
         builder.setContentIntent(pendingIntent);
         NotificationManager manager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
         // The channel id matches the builder's "Updates". Creating an existing channel again is
         // allowed, and the system keeps the user's settings for it.
         NotificationChannel channel = new NotificationChannel("Updates", "Updates", NotificationManager.IMPORTANCE_HIGH);
         channel.enableLights(true);
         channel.setLightColor(Color.RED);
         channel.enableVibration(true);
         channel.setVibrationPattern(new long[]{100L, 200L, 300L});
         manager.createNotificationChannel(channel);
         if (imageUrl == null) {
            // The id is the current time cut to an int, so successive notifications normally get
            // different ids and do not replace one another.
            manager.notify((int)System.currentTimeMillis(), builder.build());
         } else {
            // load the notification image as a bitmap, the target posts the notification
            RequestManager requestManager = Glide.with(this.getApplicationContext());
            RequestBuilder<Bitmap> request = requestManager.asBitmap().load(imageUrl);
            NotificationImageTarget target = new NotificationImageTarget(builder, manager);
            request.into(target);
         }
      }

   }

   @Override
   public final void onNewToken(String newToken) {
      this.getSharedPreferences("userFile", MODE_PRIVATE);
   }

}
