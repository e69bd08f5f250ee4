/*
 * Receives Firebase Cloud Messaging messages, logs them, and shows a system notification for each
 * message that carries a notification payload. onMessageReceived passes that payload to
 * showNotification. showNotification first makes sure the notification channel exists, then builds
 * a notification that opens MainActivity when tapped.
 */
package com.nortatro.helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.nortatro.topwallpapers.R;
import com.nortatro.topwallpapers.activities.MainActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Runs before every notification; creating a channel whose ID already exists leaves that
     * channel's importance as it was.
     */
    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name   = getString(R.string.channel_name);
            String description  = getString(R.string.channel_description);
            int importance      = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id), name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void showNotification(RemoteMessage.Notification remoteNotification){
        createNotificationChannel();

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once. FLAG_ACTIVITY_CLEAR_TOP brings
        // an existing MainActivity forward and clears the activities above it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The pattern {1000, 1000} waits one second, then vibrates for one second. The channel ID
        // must match the one created above, or the notification is not shown on API 26 and later.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, getString(R.string.default_notification_channel_id))
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentText(remoteNotification.getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setVibrate(new long[] { 1000, 1000 })
                        .setContentIntent(pendingIntent);
        // A message with no title falls back to the app name.
        if(remoteNotification.getTitle() != null){
            notificationBuilder.setContentTitle(remoteNotification.getTitle());

        }else{
            notificationBuilder.setContentTitle(getResources().getString(R.string.app_name));
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * FCM calls this for notification messages only while the app is in the foreground; in the
     * background the system shows them itself and this method does not run for them.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
        // Data-only messages are logged but produce no notification.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification());
        }
    }
}
