/*
 * Drives backup end to end. The player's backup button leads through Dropbox sign-in to
 * UploadActivity, which writes the data file and starts UploadService, and the service copies song
 * files into a temporary folder named to the requestor through a system property. Local data is
 * stored through the app's repositories, and remote state is set up or read as data.json plus an
 * "all songs" folder. The main looper is advanced by hand while waiting for work on other threads.
 */
package com.quavitec.bt.newCode.dropbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.dropbox.core.android.AuthActivity;
import com.google.gson.Gson;
import com.quavitec.bluetooth.AppSettings;
import com.quavitec.bluetooth.BTMusicPlayerActivity;
import com.quavitec.bluetooth.Loading;
import com.quavitec.bluetooth.PlayerHost;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.sync.upload.UploadActivity;
import com.quavitec.bt.newCode.dropbox.sync.upload.UploadService;
import com.quavitec.bt.newCode.dropbox.ui.login.DropBoxLoginActivity;
import com.quavitec.stubs.dropbox.LocalDropboxRequestor;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowDialog;

/** Backup to Dropbox (the stand-in folder), from the player's backup button on. */
@RunWith(RobolectricTestRunner.class)
public class DropboxBackupTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private File dropbox;
    private File music;
    private Application app;
    private AppDataProvider data;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front and ANDROID_ID is fixed, so the device id
        // written to the remote data is known.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "this-device");
        dropbox = temp.newFolder("dropbox");
        music = temp.newFolder("music");
        // Points remote storage at the temporary dropbox folder, where the assertions look for
        // files.
        System.setProperty(LocalDropboxRequestor.FOLDER_SETTING, dropbox.getPath());
        data = new AppDataProvider(app);
    }

    @After
    public void tearDown() {
        // Both are global and would otherwise leak into the next test; AuthActivity.result holds
        // the sign-in answer.
        System.clearProperty(LocalDropboxRequestor.FOLDER_SETTING);
        AuthActivity.result = null;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The player's screen draws on the looper's clock (frames every 16 ms): let it run.
        for (long end = System.currentTimeMillis() + 60_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    private Song song(long id, String name) throws IOException {
        File file = new File(music, name);
        // Each file holds text naming it, so an uploaded copy can be told apart from the "remote"
        // content writeRemote uses.
        Files.write(file.toPath(), ("audio of " + name).getBytes());
        return new Song(id, name, 1000, file.getPath());
    }

    /** Stores the songs and one playlist "Show" holding them, through the app's repositories. */
    private void storeLocal(Song... songs) {
        // Everything runs in one Completable on io, and the test blocks until it ends, keeping
        // database work off the main thread.
        Completable.fromAction(() -> {
            data.getRepository().insertSongs(Arrays.asList(songs)).blockingAwait();
            long id = data.getPlaylistStore().createPlaylist("Show").blockingGet();
            List<PlaylistSong> entries = new ArrayList<>();
            int order = 0;
            // Entries use the row ids as stored and are numbered 0, 1 and so on, in the order the
            // repository returns the songs.
            for (Song stored : data.getRepository().getSongs().blockingGet()) {
                entries.add(new PlaylistSong(id, stored.getRowId(), stored.getName(), 0L, order++));
            }
            data.getPlaylistSongRepository().copySongsToPlaylist(id, entries).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
    }

    private void writeRemote(String deviceId, Song... songs) throws IOException {
        // Sets up an existing backup as the given device would leave it: a data.json with the
        // songs and no playlists or entries, and each song's file under "all songs" with a
        // lower-cased name and the content "remote".
        String json = new Gson().toJson(new DropboxData(Arrays.asList(songs), Collections.<Playlist>emptyList(),
                Collections.emptyList(), deviceId));
        try (FileWriter writer = new FileWriter(new File(dropbox, "data.json"))) {
            writer.write(json);
        }
        new File(dropbox, "all songs").mkdirs();
        for (Song song : songs) {
            Files.write(new File(dropbox, "all songs/" + song.getName().toLowerCase()).toPath(), "remote".getBytes());
        }
    }

    private DropboxData remoteData() throws IOException {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(dropbox, "data.json").toPath())), DropboxData.class);
    }

    /** Taps the player's button and returns the sign-in screen's intent it starts. */
    static Intent fromPlayer(int button) {
        // The player is reached through PlayerHost from the Loading screen's intent.
        BTMusicPlayerActivity player = PlayerHost.start(new Intent(RuntimeEnvironment.getApplication(), Loading.class));
        player.findViewById(button).performClick();
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(DropBoxLoginActivity.class.getName(), login.getComponent().getClassName());
        return login;
    }

    /** The next service started of the given class. */
    static Intent startedService(Class<?> service) {
        // Takes started services off the queue one by one; those of other classes are skipped and
        // consumed, and running out fails the test.
        for (Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); next != null;
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        throw new AssertionError(service.getSimpleName() + " not started");
    }

    /** From the player's backup button: signs in through the SDK's step, as its sign-in activity would answer. */
    private ActivityController<UploadActivity> signInAndOpenBackup() {
        Intent login = fromPlayer(R.id.btnupload);
        ActivityController<DropBoxLoginActivity> controller = Robolectric.buildActivity(DropBoxLoginActivity.class, login).setup();
        Intent auth = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        // Answers as the SDK's sign-in screen would; the pause and resume let the login screen
        // pick the answer up, and the token it stores is the secret extra, as the next assertion
        // checks.
        AuthActivity.result = new Intent().putExtra(AuthActivity.EXTRA_ACCESS_TOKEN, "oauth2:")
                .putExtra(AuthActivity.EXTRA_ACCESS_SECRET, "token-1").putExtra(AuthActivity.EXTRA_UID, "1");
        controller.pause().resume();
        assertEquals("token-1", AppSettings.getDropboxToken(app));
        // After storing the token the login screen finishes and opens UploadActivity, which is
        // returned already created and resumed.
        assertTrue(controller.get().isFinishing());
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(UploadActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(UploadActivity.class, next).setup();
    }

    private Intent startedUpload(UploadActivity activity) throws InterruptedException {
        // UploadActivity finishes once it has started the upload service, whose intent is then
        // taken from the queue.
        waitFor(() -> activity.isFinishing());
        return startedService(UploadService.class);
    }

    /** Starts the service, whose job runs on IntentService's worker thread, and waits for its end. */
    static void runService(IntentServiceController<?> service, Intent intent) throws InterruptedException {
        service.get().onStartCommand(intent, 0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    private void runUpload(Intent service) throws InterruptedException {
        runService(Robolectric.buildIntentService(UploadService.class, service).create(), service);
    }

    @Test
    public void firstBackupUploadsTheDataFileAndTheSongs() throws Exception {
        storeLocal(song(1, "a.mp3"), song(2, "b.mp3"));

        Intent service = startedUpload(signInAndOpenBackup().get());
        // The data file is already written once UploadActivity has finished, before the service
        // runs: this device's id, both songs, the one playlist and its two entries.
        DropboxData remote = remoteData();
        assertEquals("this-device", remote.getDeviceId());
        assertEquals(2, remote.getAllSongs().size());
        assertEquals(1, remote.getPlaylist().size());
        assertEquals(2, remote.getCompleteSongs().size());

        runUpload(service);
        // The uploaded file holds the local file's text, so it was copied from the music folder.
        assertEquals("audio of a.mp3", new String(Files.readAllBytes(new File(dropbox, "all songs/a.mp3").toPath())));
        assertTrue(new File(dropbox, "all songs/b.mp3").isFile());
        // The playlist is marked synced after the upload, asynchronously, so the test waits for
        // it.
        waitFor(() -> data.getPlaylistStore().getAllPlaylists().subscribeOn(Schedulers.io()).blockingGet().get(0).isSynced());
    }

    private List<String> names(Intent service) {
        List<String> names = new ArrayList<>();
        // The songs handed to the service to upload, under the "songsList" extra.
        for (Song song : service.<Song>getParcelableArrayListExtra("songsList")) {
            names.add(song.getName());
        }
        return names;
    }

    @Test
    public void backupOverThisDevicesBackupDeletesSongsGoneHereAndUploadsOnlyNewOnes() throws Exception {
        storeLocal(song(1, "a.mp3"), song(2, "b.mp3"));
        // The remote backup came from this device and holds a, which is still local, and old,
        // which is not.
        writeRemote("this-device", new Song(1, "a.mp3", 1000, "/x/a.mp3"), new Song(9, "old.mp3", 1000, "/x/old.mp3"));

        Intent service = startedUpload(signInAndOpenBackup().get());
        // Before the service runs, old's remote file is already gone and a's is kept; only b, new
        // here, is passed on, and the data file lists the two local songs.
        assertFalse(new File(dropbox, "all songs/old.mp3").exists());
        assertTrue(new File(dropbox, "all songs/a.mp3").exists());
        assertEquals(Collections.singletonList("b.mp3"), names(service));
        assertEquals(2, remoteData().getAllSongs().size());
    }

    @Test
    public void anotherDevicesBackupIsReplacedOnlyAfterTheWarning() throws Exception {
        storeLocal(song(1, "a.mp3"));
        writeRemote("other-device", new Song(5, "x.mp3", 1000, "/x/x.mp3"));

        UploadActivity activity = signInAndOpenBackup().get();
        // A backup from another device makes the screen ask first, and until it is answered
        // nothing remote changes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(new File(dropbox, "all songs/x.mp3").exists());
        assertEquals("other-device", remoteData().getDeviceId());

        // Confirming clears the other device's files, writes this device's data and queues every
        // local song, here just a.
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent service = startedUpload(activity);
        assertFalse(new File(dropbox, "all songs/x.mp3").exists());
        assertEquals("this-device", remoteData().getDeviceId());
        assertEquals(Collections.singletonList("a.mp3"), names(service));
    }

    /** Hands the service an intent, and waits till IntentService's worker thread is done with it. */
    private void upload(UploadService service, int startId, Song... songs) throws InterruptedException {
        // Sets the token directly, skipping sign-in. Each call uses its own start id and waits
        // until the service stops itself with that id, so several calls can go to one service
        // instance.
        AppSettings.setDropboxToken(app, "token-1");
        service.onStartCommand(new Intent(app, UploadService.class).putParcelableArrayListExtra("songsList",
                new ArrayList<>(Arrays.asList(songs))), 0, startId);
        waitFor(() -> shadowOf(service).getStopSelfId() == startId);
    }

    @Test
    public void aSecondBackupWhileTheServiceLivesUploadsOnlyItsOwnSongs() throws Exception {
        UploadService service = Robolectric.buildIntentService(UploadService.class).create().get();
        upload(service, 1, song(1, "a.mp3"));
        // The first upload's file is removed, so it would reappear if the second intent carried a
        // too.
        assertTrue(new File(dropbox, "all songs/a.mp3").delete());
        upload(service, 2, song(2, "b.mp3"));
        assertTrue(new File(dropbox, "all songs/b.mp3").isFile());
        assertFalse(new File(dropbox, "all songs/a.mp3").exists());
    }

    @Test
    public void aFailedSongEndsTheUploadOfTheRest() throws Exception {
        Song missing = song(1, "a.mp3");
        // The first song's file is missing; since no "all songs" folder appears, b, listed after
        // it, was never uploaded either.
        new File(missing.getPath()).delete();
        upload(Robolectric.buildIntentService(UploadService.class).create().get(), 1, missing, song(2, "b.mp3"));
        assertFalse(new File(dropbox, "all songs").exists());
    }

    @Test
    public void aFailedSongUploadDeletesThePartialRemoteData() throws Exception {
        Song missing = song(2, "b.mp3");
        storeLocal(song(1, "a.mp3"), missing);
        // b's file is missing, so its upload fails after the data file is written; the wait then
        // expects both the data file and the songs folder to be removed.
        new File(missing.getPath()).delete();

        Intent service = startedUpload(signInAndOpenBackup().get());
        assertTrue(new File(dropbox, "data.json").exists());
        runUpload(service);
        waitFor(() -> !new File(dropbox, "data.json").exists() && !new File(dropbox, "all songs").exists());
    }
}
