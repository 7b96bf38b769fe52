/*
 * Checks MediaTrackerService, which watches the media store's audio URI. The Loading activity must
 * start it, and a newly added AAC file must raise a notification naming the file while an MP3
 * raises none. Repeated starts must keep a single content observer, which destroy removes.
 * addAudio writes a file into the Music folder and notifies the audio URI, and AudioMediaProvider
 * serves that folder as the media store, so the service's query sees the new file.
 */
package com.quavitec.bt.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.quavitec.bluetooth.Loading;
import com.quavitec.stubs.AudioMediaProvider;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MediaTrackerServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Puts a file in the Music folder and tells the media store's watchers, as the media scanner does. */
    private void addAudio(String name, long modified) throws Exception {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
        file.getParentFile().mkdirs();
        new FileOutputStream(file).close();
        // The provider reports this time in seconds as date_added, so 2_000_000 ms becomes 2000.
        file.setLastModified(modified);
        app.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        // Lets observer work posted to the main looper run before the caller checks notifications.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theLauncherStartsItAndANewAacFileGivesTheNoticeAndMp3None() throws Exception {
        // Registered before the service runs, so its queries reach this provider instead of
        // Robolectric's empty media store.
        Robolectric.setupContentProvider(AudioMediaProvider.class, AudioMediaProvider.AUTHORITY);
        Robolectric.buildActivity(Loading.class).create();
        // Robolectric only records a started service without running it, so the same intent is
        // then driven through a service controller.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaTrackerService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MediaTrackerService.class, started).create().startCommand(0, 1);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);

        addAudio("intro.mp3", 1_000_000L);
        // An MP3 file yields no notification with id 0.
        assertNull(shadowOf(notifications).getNotification(0));

        addAudio("encore.aac", 2_000_000L);
        Notification notice = shadowOf(notifications).getNotification(0);
        assertEquals("Learn how to convert other music file to BTMusicPlayer supported.",
                notice.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("File Name :encore.aac", notice.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("http://www.google.com",
                shadowOf(notice.contentIntent).getSavedIntent().getDataString());
        // Android 8 and later show it: the app targets below 26, or the notice has a channel the app made.
        assertTrue(app.getApplicationInfo().targetSdkVersion < 26
                || notifications.getNotificationChannel(String.valueOf(notice.getChannelId())) != null);
    }

    @Test
    public void startingAgainKeepsOneWatcherAndDestroyEndsIt() {
        ServiceController<MediaTrackerService> service =
                Robolectric.buildService(MediaTrackerService.class).create().startCommand(0, 1).startCommand(0, 2);
        // Two startCommand calls still leave exactly one observer on the audio URI.
        assertEquals(1, shadowOf(app.getContentResolver())
                .getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).size());
        service.destroy();
        assertTrue(shadowOf(app.getContentResolver())
                .getContentObservers(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI).isEmpty());
    }
}
