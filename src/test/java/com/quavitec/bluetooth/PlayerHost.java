package com.quavitec.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.Song;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import io.reactivex.schedulers.Schedulers;

/**
 * The host's part for the player's tests and the start: real audio files, Robolectric's MediaPlayer
 * told each file's real duration, the app's own repositories filling the database, and the app
 * started from its launcher with the permissions a user grants.
 */
public final class PlayerHost {
    private PlayerHost() {
    }

    /** A WAV file of the given length (8 kHz, 8 bit, mono silence). */
    public static File writeWav(File dir, String name, int seconds) throws Exception {
        byte[] pcm = new byte[8000 * seconds];
        Arrays.fill(pcm, (byte) 128);
        File file = new File(dir, name);
        AudioFormat format = new AudioFormat(8000f, 8, 1, false, false);
        try (AudioInputStream in = new AudioInputStream(new ByteArrayInputStream(pcm), format, pcm.length)) {
            AudioSystem.write(in, AudioFileFormat.Type.WAVE, file);
        }
        return file;
    }

    /** Tells Robolectric's MediaPlayer the file's duration, read from the file; returns it in ms. */
    public static int registerAudio(File file) throws Exception {
        AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
        int millis = (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(millis, 0));
        return millis;
    }

    /** The files become songs (ids from firstId) and a playlist of them, through the app's repositories. */
    public static long addPlaylist(String name, long firstId, List<File> files) throws Exception {
        List<Song> songs = new ArrayList<>();
        for (File file : files) {
            songs.add(new Song(firstId++, file.getName(), registerAudio(file), file.getAbsolutePath()));
        }
        AppDataProvider data = new AppDataProvider((Application) RuntimeEnvironment.getApplication());
        data.getRepository().insertSongs(songs).subscribeOn(Schedulers.io()).blockingAwait();
        long playlistId = data.getPlaylistStore().createPlaylist(name).subscribeOn(Schedulers.io()).blockingGet();
        data.getPlaylistSongRepository().addSongsToPlaylist(playlistId, songs, Collections.emptyList())
                .subscribeOn(Schedulers.io()).blockingAwait();
        return playlistId;
    }

    /** Starts the launcher with the given extras and the player it opens, as a user would. */
    public static BTMusicPlayerActivity start(Intent launcherIntent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        // Animations (fades) run frame by frame on the looper's clock, as on a phone.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // The host binds services: the player's ArduinoService runs as the real class.
        ArduinoService service = Robolectric.setupService(ArduinoService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), ArduinoService.class), service.onBind(null));
        Loading loading = Robolectric.buildActivity(Loading.class, launcherIntent).setup().get();
        Intent next = shadowOf(loading).getNextStartedActivity();
        BTMusicPlayerActivity player = Robolectric.buildActivity(BTMusicPlayerActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** A copy of the intent made through a Parcel, as the system hands one to a screen it opens or a result. */
    public static Intent copy(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * The copies the system makes of the intents the app opens screens with, each made as the
     * screen is started: what the app changes in its objects afterwards is not in them.
     */
    public static final class Starts extends Instrumentation.ActivityMonitor {
        private final Map<Intent, Intent> copies = new IdentityHashMap<>();

        public Starts() {
            InstrumentationRegistry.getInstrumentation().addMonitor(this);
        }

        @Override
        public Instrumentation.ActivityResult onStartActivity(Intent intent) {
            copies.put(intent, copy(intent));
            return null;
        }

        /** The copy made of this started intent when its screen was started. */
        public Intent copyOf(Intent started) {
            return copies.get(started);
        }
    }

    /** Runs the main looper while background work finishes, until the condition holds (at most 5 s). */
    public static boolean settle(BooleanSupplier until) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (until.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return until.getAsBoolean();
    }

    /** Taps the item with the given id in the open popup menu. */
    public static void tapMenuItem(int itemId) {
        ListView list = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuItem) adapter.getItem(i)).getItemId() == itemId) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("menu item not shown");
    }

    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
