/*
 * Drives a full restore through the download path: a backup from another device is written as song
 * files plus data.json into a temporary folder that the local requestor reads through a system
 * property. The player's download button is then simulated, and with a token already stored the
 * login activity is expected to finish at once. The download service it starts runs until it
 * leaves the foreground. Each test then checks the music folder, and the songs and playlists read
 * back through AppDataProvider. The media scanner shadow makes scan callbacks arrive during the
 * scanFile call itself.
 */
package com.quavitec.bt.newCode.dropbox;

import static com.quavitec.bt.newCode.dropbox.DropboxBackupTest.runService;
import static com.quavitec.bt.newCode.dropbox.DropboxBackupTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.Gson;
import com.quavitec.bluetooth.AppSettings;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.sync.download.DownloadService;
import com.quavitec.bt.newCode.dropbox.ui.login.DropBoxLoginActivity;
import com.quavitec.stubs.AudioMediaProvider;
import com.quavitec.stubs.dropbox.LocalDropboxRequestor;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Restore from Dropbox (the stand-in folder) onto the device, from the player's restore button on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DropboxRestoreTest.ShadowScanner.class)
public class DropboxRestoreTest {
    /** The media scanner: reports each file as scanned, as the device's scanner does when done. */
    @Implements(MediaScannerConnection.class)
    public static class ShadowScanner {
        /**
         * Calls the callback once per path, in order, before returning, always with a null Uri; an
         * empty paths array produces no callbacks.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths) {
                callback.onScanCompleted(path, null);
            }
        }
    }

    /**
     * A fresh temporary root per test, deleted by JUnit afterwards, so the remote folder never
     * carries files from one test into the next.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File dropbox;
    private File music;
    private Application app;
    private AppDataProvider data;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Grants both storage permissions so permission checks made during the restore see them as
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device id that the restored data.json is later expected to carry; writeRemote writes
        // "other-device" instead, so the change can be observed.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        // A stored token; restore() asserts that the login activity finishes straight away instead
        // of waiting for a sign-in.
        AppSettings.setDropboxToken(app, "token-1");
        dropbox = temp.newFolder("dropbox");
        // Points LocalDropboxRequestor at the temporary folder; tearDown clears the property so
        // later tests in the same JVM don't inherit this path.
        System.setProperty(LocalDropboxRequestor.FOLDER_SETTING, dropbox.getPath());
        music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // Restored songs are expected in this folder, so it must exist before the service writes
        // into it.
        music.mkdirs();
        // Registers the audio media provider under its authority so that content queries made
        // through AppDataProvider resolve to it.
        Robolectric.setupContentProvider(AudioMediaProvider.class, AudioMediaProvider.AUTHORITY);
        data = new AppDataProvider(app);
    }

    @After
    public void tearDown() {
        System.clearProperty(LocalDropboxRequestor.FOLDER_SETTING);
    }

    /**
     * Builds a playlist entry whose display name is "Cue " plus the file name and whose position
     * is order; entry("Show", "b.mp3", 0) puts "Cue b.mp3" first in "Show". The other constructor
     * values are the same for every entry.
     */
    private static CompleteSong entry(String playlist, String song, int order) {
        return new CompleteSong(0, 0, 0, "Cue " + song, true, 0, 8, 0, 0, order, song, 1000, "/x/" + song, playlist);
    }

    /** A backup made on another device: its songs' files and data.json. */
    private void writeRemote(List<String> songs, List<CompleteSong> entries, String... playlists) throws IOException {
        List<Song> remoteSongs = new ArrayList<>();
        new File(dropbox, "all songs").mkdirs();
        for (String name : songs) {
            // Remote row ids start at 50 and rise by one per song (a.mp3 gets 50, b.mp3 gets 51).
            // The file is stored lower-cased under "all songs" with the content "remote <name>",
            // which lets tests tell a downloaded copy from a local file.
            remoteSongs.add(new Song(remoteSongs.size() + 50, name, 1000, "/x/" + name));
            Files.write(new File(dropbox, "all songs/" + name.toLowerCase()).toPath(), ("remote " + name).getBytes());
        }
        List<Playlist> remotePlaylists = new ArrayList<>();
        for (String name : playlists) {
            // Playlist ids start at 1, in the order the names are given.
            remotePlaylists.add(new Playlist(remotePlaylists.size() + 1, name, true, 1L));
        }
        // The backup names "other-device" as its source, which differs from the id set in setUp.
        String json = new Gson().toJson(new DropboxData(remoteSongs, remotePlaylists, entries, "other-device"));
        Files.write(new File(dropbox, "data.json").toPath(), json.getBytes());
    }

    private DownloadService restore() throws InterruptedException {
        // Simulates the player's download button; the resulting intent opens the login activity.
        Intent login = DropboxBackupTest.fromPlayer(R.id.btndownload);
        ActivityController<DropBoxLoginActivity> controller = Robolectric.buildActivity(DropBoxLoginActivity.class, login).setup();
        assertTrue(controller.get().isFinishing());
        // Picks up the service intent that the login activity started and runs it by hand, because
        // Robolectric only records started services and does not run them.
        Intent start = DropboxBackupTest.startedService(DownloadService.class);
        IntentServiceController<DownloadService> service = Robolectric.buildIntentService(DownloadService.class, start).create();
        runService(service, start);
        // Treats the end of the service's foreground work as the end of the restore.
        waitFor(() -> shadowOf(service.get()).isForegroundStopped());
        return service.get();
    }

    private <T> T get(Single<T> single) {
        // Runs the query on an io thread and blocks the test thread for its value; a failing
        // Single rethrows its error here.
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Playlist name -> its songs' cue names in order. */
    private List<String> playlists() {
        List<String> result = new ArrayList<>();
        for (Playlist playlist : get(data.getPlaylistStore().getAllPlaylists())) {
            // Each line is "name:" followed by each entry's display name in repository order, e.g.
            // "Show: Cue b.mp3 Cue a.mp3"; a playlist with no entries yields just "Show:".
            StringBuilder line = new StringBuilder(playlist.getName()).append(":");
            for (CompleteSong song : get(data.getPlaylistSongRepository().getPlaylistEntries(playlist.getRowId()))) {
                line.append(" ").append(song.getDisplayName());
            }
            result.add(line.toString());
        }
        return result;
    }

    @Test
    public void restoreOntoAnEmptyDeviceDownloadsStoresAndRebuilds() throws Exception {
        // The playlist lists b.mp3 before a.mp3, the reverse of the song list, so the expected
        // line reflects playlist order and not song order.
        writeRemote(Arrays.asList("a.mp3", "b.mp3"), Arrays.asList(entry("Show", "b.mp3", 0), entry("Show", "a.mp3", 1)), "Show");

        restore();
        // The downloaded file holds the remote content, so it came from the backup folder.
        assertEquals("remote a.mp3", new String(Files.readAllBytes(new File(music, "a.mp3").toPath())));
        assertTrue(new File(music, "b.mp3").isFile());
        assertEquals(2, get(data.getRepository().getSongs()).size());
        assertEquals(Collections.singletonList("Show: Cue b.mp3 Cue a.mp3"), playlists());
        // After the restore, the remote data.json is expected to be rewritten with this device's
        // id. That may happen after restore() returns, so the check is polled; a read error counts
        // as not yet, and the check is tried again.
        waitFor(() -> {
            try {
                return new Gson().fromJson(new String(Files.readAllBytes(new File(dropbox, "data.json").toPath())),
                        DropboxData.class).getDeviceId().equals("this-device");
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void restoreReplacesTheSameNamedPlaylist() throws Exception {
        // A local a.mp3 with different content, to show that the restore keeps an existing file
        // instead of overwriting it.
        Files.write(new File(music, "a.mp3").toPath(), "local a".getBytes());
        Completable.fromAction(() -> {
            // Copies the songs found on the device into the repository; get(0) below takes the
            // first of them, the local a.mp3.
            data.getRepository().insertSongs(data.getRepository().getAllSongs().blockingGet()).blockingAwait();
            long id = data.getPlaylistStore().createPlaylist("Show").blockingGet();
            Song a = data.getRepository().getSongs().blockingGet().get(0);
            // Seeds a local "Show" that holds a.mp3 as "Old cue"; its absence afterwards shows
            // that the remote playlist replaced it instead of being merged with it.
            data.getPlaylistSongRepository().copySongsToPlaylist(id, Collections.singletonList(new PlaylistSong(id, a.getRowId(), "Old cue", 0L, 0))).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
        writeRemote(Arrays.asList("a.mp3", "b.mp3"), Arrays.asList(entry("Show", "b.mp3", 0), entry("Show", "a.mp3", 1),
                entry("Encore", "a.mp3", 0)), "Show", "Encore");

        restore();
        assertEquals("local a", new String(Files.readAllBytes(new File(music, "a.mp3").toPath())));
        List<String> playlists = playlists();
        // The order in which the store returns playlists is not asserted, so both lists are
        // compared after sorting.
        Collections.sort(playlists);
        assertEquals(Arrays.asList("Encore: Cue a.mp3", "Show: Cue b.mp3 Cue a.mp3"), playlists);
    }

    @Test
    public void aSongNamePointingOutsideTheMusicFolderIsNotWritten() throws Exception {
        // A name that climbs out of its folder: on the remote side it is written to the dropbox
        // root, and a restore that followed the path would land beside the music folder.
        writeRemote(Arrays.asList("../evil.mp3"), Collections.<CompleteSong>emptyList());

        restore();
        // Neither a file beside the music folder nor any song row may appear.
        assertFalse(new File(music.getParentFile(), "evil.mp3").exists());
        assertEquals(0, get(data.getRepository().getSongs()).size());
    }
}
