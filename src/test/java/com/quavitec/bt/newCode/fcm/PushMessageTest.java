package com.quavitec.bt.newCode.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.quavitec.bluetooth.Loading;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, delivered to the service as the push host would. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final String longText = "Doors open at seven tonight; the show starts at eight, with the encore at ten sharp.";

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification deliver(RemoteMessage message) {
        Robolectric.setupService(BTMessagingService.class).onMessageReceived(message);
        return shadowOf(notifications()).getNotification(0);
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheAppWithTheText() {
        Notification notification = deliver(new RemoteMessage(Collections.singletonMap("message", longText), null));

        assertEquals("communication_channel", notification.getChannelId());
        assertEquals(longText, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(longText, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Loading.class.getName(), tap.getComponent().getClassName());
        assertEquals(longText, tap.getStringExtra("notificationMessage"));
    }

    @Test
    public void aNotificationMessageShowsItsBodyAndABlankOneShowsNothing() {
        Notification notification = deliver(new RemoteMessage(Collections.<String, String>emptyMap(), "New songs are in"));
        assertEquals("New songs are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        notifications().cancelAll();
        deliver(new RemoteMessage(Collections.<String, String>emptyMap(), "  "));
        deliver(new RemoteMessage(Collections.<String, String>emptyMap(), null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
}
