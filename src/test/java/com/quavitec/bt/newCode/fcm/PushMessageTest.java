/*
 * Checks how push messages reach the user: each test builds a messaging service, hands it a
 * message directly, and inspects the notification posted under id 0, its text and the intent its
 * tap would launch. Later tests feed that tap intent to the player, either as a fresh start or as
 * a new intent to an open player, and read the dialog it shows. The last test covers the log line
 * written by the token refresh service.
 */
package com.quavitec.bt.newCode.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.quavitec.bluetooth.BTMusicPlayerActivity;
import com.quavitec.bluetooth.Loading;
import com.quavitec.bluetooth.PlayerHost;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Push messages, delivered to the service as the push host would. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * A full sentence used to check that both the plain and the expanded notification text carry
     * it unchanged.
     */
    private final String longText = "Doors open at seven tonight; the show starts at eight, with the encore at ten sharp.";

    private NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification deliver(RemoteMessage message) {
        // A new service is set up through its lifecycle for each message before the call.
        Robolectric.setupService(BTMessagingService.class).onMessageReceived(message);
        // Only id 0 is read: messages are expected to post under that id, so each one replaces the
        // last; null if nothing was posted.
        return shadowOf(notifications()).getNotification(0);
    }

    @Test
    public void aDataMessageBecomesANotificationThatOpensTheAppWithTheText() {
        // A data message: the text comes from the "message" key, and there is no notification
        // body.
        Notification notification = deliver(new RemoteMessage(Collections.singletonMap("message", longText), null));

        assertEquals("communication_channel", notification.getChannelId());
        assertEquals(longText, notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(longText, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // The saved intent of the content PendingIntent is what a tap would launch: the Loading
        // activity, with the text as "notificationMessage".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Loading.class.getName(), tap.getComponent().getClassName());
        assertEquals(longText, tap.getStringExtra("notificationMessage"));
    }

    @Test
    public void aNotificationMessageShowsItsBodyAndABlankOneShowsNothing() {
        Notification notification = deliver(new RemoteMessage(Collections.<String, String>emptyMap(), "New songs are in"));
        assertEquals("New songs are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Clears the first notification so the emptiness check below covers only the blank and
        // null bodies.
        notifications().cancelAll();
        deliver(new RemoteMessage(Collections.<String, String>emptyMap(), "  "));
        deliver(new RemoteMessage(Collections.<String, String>emptyMap(), null));
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }
    @Test
    public void theNotificationsTapCarriesTheLatestMessage() {
        deliver(new RemoteMessage(Collections.singletonMap("message", "Sound check moved to 17:30"), null));
        // Posted under the same id, this replaces the first notification, so its tap must carry
        // this text and not the earlier one.
        Notification latest = deliver(new RemoteMessage(Collections.<String, String>emptyMap(), "Doors open at 19:00"));
        assertEquals("Doors open at 19:00", shadowOf(latest.contentIntent).getSavedIntent().getStringExtra("notificationMessage"));
    }

    private Intent tap(String text) {
        Robolectric.setupService(BTMessagingService.class)
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", text), null));
        // The intent that the notification's tap would start.
        return shadowOf(shadowOf(notifications()).getNotification(0).contentIntent).getSavedIntent();
    }

    private static String shownMessage() {
        // Drains the main looper first, because a dialog may be shown from posted main-thread
        // work; returns null when no dialog is showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void tappingTheNotificationShowsTheTextOnTheNewlyStartedPlayerWhichSubscribesToNews() {
        // Starts the player from the tap intent as a cold launch.
        PlayerHost.start(tap(longText));
        assertEquals(longText, shownMessage());
        assertTrue(FirebaseMessaging.getInstance().isSubscribedTo("news"));
    }

    @Test
    public void tappingTheNotificationShowsTheTextOnTheOpenPlayer() {
        BTMusicPlayerActivity player = PlayerHost.start(new Intent(RuntimeEnvironment.getApplication(), Loading.class));
        // Loading, opened by the tap, is expected to forward to the player; its next started
        // activity is that forwarded intent.
        Loading loading = Robolectric.buildActivity(Loading.class, tap("Sound check moved to five")).setup().get();
        // The player is singleTask: the open one gets the intent.
        ReflectionHelpers.callInstanceMethod(player, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(loading).getNextStartedActivity()));
        assertEquals("Sound check moved to five", shownMessage());
    }

    @Test
    public void aNewPushTokenIsLogged() {
        // The token is read after the refresh, so the log line is matched against the current
        // value.
        Robolectric.setupService(BTInstanceIdService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        // Passes when any log line under the service's tag ends with the token.
        assertTrue(ShadowLog.getLogsForTag("BTInstanceIdService").stream().anyMatch(log -> log.msg.endsWith(token)));
    }
}
