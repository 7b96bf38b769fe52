/*
 * Turns each incoming Firebase Cloud Messaging message into one system notification whose text
 * comes from the message. onMessageReceived picks the text, preferring the data payload over the
 * notification body, and hands it to showNotification. showNotification builds a notification that
 * opens the Loading activity with the text attached as an extra. On Android 8.0 (API 26) and later
 * it registers the notification channel before posting, because a notification naming a channel
 * that does not exist is not shown there.
 */
package com.quavitec.bt.newCode.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavitec.bluetooth.Loading;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.util.ViewUtils;

public class BTMessagingService extends FirebaseMessagingService {
    private final String tag = BTMessagingService.class.getSimpleName();
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String body;

        // The data payload wins even when a notification block is also present. The size check
        // guarantees that the iterator below has a first element.
        if(remoteMessage.getData().size() > 0){
            Log.d(tag, "Message data payload: " + remoteMessage.getData());
            // Only the first value in the map's iteration order is used. With several keys the
            // others are dropped, and which value comes first depends on the map, not on the order
            // the sender used.
            body = remoteMessage.getData().values().iterator().next();
        } else if(remoteMessage.getNotification() != null && !ViewUtils.isBlank(remoteMessage.getNotification().getBody())){
            Log.d(tag, "Message data payload: " + remoteMessage.getData());
            body = remoteMessage.getNotification().getBody();
        }else{
            // A message with no data and no non-blank notification body posts nothing.
            return;
        }
        showNotification(body);
    }

    // This method is only generating push notification
    private void showNotification(String dataBody) {
        Intent intent = new Intent(this, Loading.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("notificationMessage", dataBody);

        // FLAG_ONE_SHOT lets this intent fire once; the message text travels as the
        // "notificationMessage" extra, which FLAG_UPDATE_CURRENT puts in place of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap mLargeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        String CHANNEL_ID = "communication_channel";
        Uri notificationSoundURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mNotificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_notifications_small)
                        .setColor(getResources().getColor(R.color.notification_red))
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(dataBody))
                        .setContentText(dataBody)
                        .setAutoCancel(true)
                        .setSound(notificationSoundURI)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null ) {
            // From API 26 the channel, not the builder, decides sound and importance, so setSound
            // above only matters on older versions. The channel id must equal the CHANNEL_ID given
            // to the builder. Creating a channel whose id already exists on every message does not
            // add a second channel.
            if (Build.VERSION.SDK_INT >= 26) {
                String channelName = "Channel human readable title";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }

            // With the fixed id 0, each new message replaces the notification still on screen
            // instead of stacking beside it.
            notificationManager.notify(0 , mNotificationBuilder.build());
        }
    }// End of the function showNotification.
}
