/*
 * Runs the player end to end under Robolectric. Before each test, PlayerHost writes silent WAV
 * files and stores them through the app's repositories as "Act one" (Intro 6 s, Song 8 s, Outro 5
 * s) and "Act two" (Encore 3 s). Each test then launches the app from Loading and drives it with
 * clicks, touches, keys, broadcasts and dialog buttons. Time moves forward in 16 ms looper frames,
 * and the test checks the shown title, the static songPlayer, the system volume or stored
 * settings. Every view helper reads the `player` field, so it must run after start or
 * PlayerHost.start has set it.
 */
package com.quavitec.bluetooth;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.ui.allplaylist.AllPlaylistActivity;
import com.quavitec.bt.newCode.ui.playlist.PlaylistActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.schedulers.Schedulers;

/**
 * The player's jobs, each run from the launcher on the real database, with real audio files that
 * Robolectric's MediaPlayer plays at their real lengths.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Product id that the purchase tests mark as owned through BillingClient.setOwned;
     * forgetPurchase clears it after each test so the purchase does not carry into the next one.
     */
    private static final String SKU = "live.show.control.remote";

    /**
     * Holds the generated WAV files; JUnit creates it before each test and deletes it afterwards,
     * so every test begins with only the files it writes.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Id returned when "Act one" was created; firstPlaylistSongs and saveSongs read and rewrite
     * that playlist's entries in the database.
     */
    private long firstPlaylist;
    /**
     * The player screen opened by PlayerHost.start; title, text, click, menu and background look
     * their views up in it.
     */
    private BTMusicPlayerActivity player;

    @Before
    public void addPlaylists() throws Exception {
        File dir = folder.getRoot();
        // Song ids start at 1, so Act one's songs get ids 1 to 3. registerAudio computes each
        // length from the file: 48000 frames × 1000 / 8000 Hz gives 6000 ms for Intro.
        firstPlaylist = PlayerHost.addPlaylist("Act one", 1, Arrays.asList(PlayerHost.writeWav(dir, "Intro.wav", 6),
                PlayerHost.writeWav(dir, "Song.wav", 8), PlayerHost.writeWav(dir, "Outro.wav", 5)));
        // Starts at id 4 so Encore does not reuse any of Act one's ids 1 to 3.
        PlayerHost.addPlaylist("Act two", 4, Arrays.asList(PlayerHost.writeWav(dir, "Encore.wav", 3)));
    }

    @After
    public void forgetPurchase() {
        BillingClient.setOwned(SKU, false);
    }

    private void start(Intent intent) {
        ((AudioManager) app.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The music stream is set to 7 first, so later volume steps have known values: the
        // remote-code test expects 8 after one step up and 7 after one step down.
        player = PlayerHost.start(intent);
        // The app shows a song title without its ".wav" ending. Waiting for "Intro" means the
        // first playlist has loaded its first song; if that takes more than settle's 100 rounds,
        // the test fails here.
        assertTrue(PlayerHost.settle(() -> "Intro".equals(title())));
    }

    private void start() {
        start(new Intent(app, Loading.class));
    }

    private String title() {
        return text(R.id.songTitle);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        idle();
    }

    /** One frame: the looper runs what is due and the next drawing pass. */
    private static void idle() {
        // Sixteen milliseconds matches the Choreographer frame delay that PlayerHost.start sets,
        // so each call runs exactly one animation frame.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets time pass frame by frame. */
    private static void advance(long millis) {
        // Time moves in whole frames, so the total is rounded up to a multiple of 16: advance(100)
        // runs 7 frames (112 ms) and advance(1100) runs 69 frames (1104 ms).
        for (long passed = 0; passed < millis; passed += 16) {
            idle();
        }
    }

    private static void touch(View view, int action) {
        // Builds the event with down time and event time set to now, at (1, 1) inside the view,
        // with no meta state. The frame that follows lets any repeat or handler it posted run.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
        idle();
    }

    private List<CompleteSong> firstPlaylistSongs() {
        // Each call builds a fresh provider, runs the query on the io scheduler and blocks, so it
        // returns what is stored at that moment rather than a cached list.
        return new AppDataProvider(app).getPlaylistSongRepository().getPlaylistEntries(firstPlaylist)
                .subscribeOn(Schedulers.io()).blockingGet();
    }

    private void saveSongs(List<CompleteSong> songs) {
        new AppDataProvider(app).getPlaylistSongRepository().updatePlaylistSongs(songs).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /** Opens the main menu and taps the item with the given id. */
    private void menu(int itemId) {
        // The playlist button opens the main popup menu; tapMenuItem then searches the latest
        // popup window's ListView for the item id.
        click(R.id.btnPlaylist);
        PlayerHost.tapMenuItem(itemId);
        idle();
    }

    private void remoteButton(String code) {
        // The action name and the "BUTTON" extra carry a remote code to the player; the 7 frames
        // that follow let the receiver and the work it posts run.
        app.sendBroadcast(new Intent("BUTTON_WAS_PRESSED").putExtra("BUTTON", code));
        advance(100);
    }

    @Test
    public void launcherStartsPlayerWithFirstPlaylistAndPushMessage() {
        // The push text goes in as a launcher extra; the checks expect it shown in an alert
        // dialog, song number "1" in the title bar, and no playback started yet.
        start(new Intent(app, Loading.class).putExtra("notificationMessage", "Doors open at 8"));

        assertEquals("1", text(R.id.lbl_titlebar_songs_number));
        assertEquals("Doors open at 8", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());
    }

    @Test
    public void playlistTapOpensSongsSongTapPlaysFromItBackReturns() {
        start();
        RecyclerView playlists = player.findViewById(R.id.recycler);
        assertTrue(PlayerHost.settle(() -> playlists.getAdapter().getItemCount() == 2));
        // An explicit measure and layout pass makes the RecyclerView create its row views, so
        // getChildAt can return them; 400×800 has room for both rows.
        playlists.measure(0, 0);
        playlists.layout(0, 0, 400, 800);
        assertEquals("Act one", ((TextView) playlists.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

        // The second row is Act two, whose only song is Encore.
        playlists.getChildAt(1).performClick();
        idle();
        // Looked up again by the same id after the tap; the settle waits for an adapter that holds
        // Act two's one song.
        RecyclerView songs = player.findViewById(R.id.recycler);
        assertTrue(PlayerHost.settle(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 1));
        songs.measure(0, 0);
        songs.layout(0, 0, 400, 800);
        songs.getChildAt(0).performClick();
        idle();
        assertEquals("Encore", title());

        // Next on a one-song playlist wraps back to the same song.
        click(R.id.btnNext);
        assertEquals("Encore", title());
        // Previous on the only song stays on it, so its volume can still be set.
        click(R.id.btnPrevious);
        SeekBar songVolume = player.findViewById(R.id.costume_song_vol);
        // The listener is called directly with fromUser true, the way a user's drag reports a
        // change.
        shadowOf(songVolume).getOnSeekBarChangeListener().onProgressChanged(songVolume, 5, true);
        assertEquals("Encore", title());
        click(R.id.btn_back);
        RecyclerView again = player.findViewById(R.id.recycler);
        // Back shows the list of both playlists again.
        assertTrue(PlayerHost.settle(() -> again.getAdapter().getItemCount() == 2));
    }

    @Test
    public void playWaitsForTheSongsDelayThenStartsAtItsOffsetAndPauses() {
        List<CompleteSong> songs = firstPlaylistSongs();
        // Intro waits 1000 ms before playing and then starts 2000 ms into the file. The first
        // advance runs 1104 ms, just past the delay, so playback must have begun by then at an
        // offset of at least 2000 ms.
        songs.get(0).setDelay(1000);
        songs.get(0).setStart(2000);
        saveSongs(songs);
        start();

        click(R.id.btnPlay);
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());
        advance(1100);
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
        assertTrue(BTMusicPlayerActivity.songPlayer.getCurrentPosition() >= 2000);

        // A second press on the same button pauses playback.
        click(R.id.btnPlay);
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAroundThePlaylist() {
        start();
        // Previous from the first song wraps to the last one, and Next from the last wraps back to
        // the first.
        click(R.id.btnPrevious);
        assertEquals("Outro", title());
        click(R.id.btnNext);
        assertEquals("Intro", title());
        click(R.id.btnNext);
        assertEquals("Song", title());
        // However many songs were loaded, the progress updater is queued once.
        Set<Runnable> queued = new HashSet<>();
        // Walks the main looper's pending messages through the MessageQueue's private mMessages
        // and next fields. A Runnable callback that is queued twice fails the test, because
        // HashSet.add returns false for it the second time.
        for (Message m = ReflectionHelpers.getField(getMainLooper().getQueue(), "mMessages"); m != null;
                m = ReflectionHelpers.getField(m, "next")) {
            assertTrue(m.getCallback() == null || queued.add(m.getCallback()));
        }
    }

    @Test
    public void previousRestartsASongPlayedForMoreThanThreeSeconds() {
        start();
        click(R.id.btnNext);
        // After 3500 ms on Song, past the three-second mark, Previous restarts Song instead of
        // going back to Intro; the position must fall back below 1000 ms.
        advance(3500);
        click(R.id.btnPrevious);
        assertEquals("Song", title());
        assertTrue(BTMusicPlayerActivity.songPlayer.getCurrentPosition() < 1000);
    }

    @Test
    public void theEndOfASongPlaysTheNext() {
        start();
        click(R.id.btnPlay);
        // Intro lasts 6000 ms; 394 frames (6304 ms) carry playback past its end, so Song must now
        // be the current song and playing.
        advance(6300);
        assertEquals("Song", title());
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
    }

    @Test
    public void theSongsEndPointPlaysTheNext() {
        List<CompleteSong> songs = firstPlaylistSongs();
        // An end point at 2000 ms cuts Intro short: at 1808 ms Intro is still current, and after
        // 400 more ms (2208 ms in all) Song has taken over.
        songs.get(0).setEnd(2000);
        saveSongs(songs);
        start();
        click(R.id.btnPlay);
        advance(1800);
        assertEquals("Intro", title());
        advance(400);
        assertEquals("Song", title());
    }

    @Test
    public void seekByClickByHoldAndByTheProgressBar() {
        start();
        click(R.id.btnPlay);
        // Forward jumps to about 5000 ms and Backward returns to about 0. Holding Forward down
        // reaches about 500 ms, each within a 100 ms tolerance.
        click(R.id.btnForward);
        assertEquals(5000, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 100);
        click(R.id.btnBackward);
        assertEquals(0, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 100);
        touch(player.findViewById(R.id.btnForward), MotionEvent.ACTION_DOWN);
        assertEquals(500, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 100);

        SeekBar progress = player.findViewById(R.id.songProgressBar);
        // 50 on the progress bar must seek to 3000 ms of Intro's 6000 ms, so the bar counts in
        // percent of the song.
        progress.setProgress(50);
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        idle();
        assertEquals(3000, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void volumeKeysSetTheSystemVolumeAndTheSongVolumeIsSaved() {
        start();
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // One volume-down key press lowers the system music stream by one step, from 7 to 6, and
        // the on-screen label shows the new value.
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(before - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(String.valueOf(before - 1), text(R.id.system_volume_values));

        SeekBar songVolume = player.findViewById(R.id.costume_song_vol);
        songVolume.setProgress(5);
        shadowOf(songVolume).getOnSeekBarChangeListener().onProgressChanged(songVolume, 5, true);
        // The song volume is saved in the background; settle keeps polling the stored first song
        // until its volume reads 5.
        assertTrue(PlayerHost.settle(() -> firstPlaylistSongs().get(0).getVolume() == 5));
    }

    @Test
    public void fadeOutTakesTheChosenLengthThenPlaysTheNext() {
        start();
        click(R.id.btn_fade_select);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Choice 2 is the 2000 ms fade (see fadeLengthsAreSlowMediumAndFast): Intro is still
        // current at 1808 ms and Song is current at 2208 ms.
        dialog.getListView().setItemChecked(2, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        click(R.id.btnPlay);
        click(R.id.fade);
        advance(1800);
        assertEquals("Intro", title());
        advance(400);
        assertEquals("Song", title());
    }

    @Test
    public void crossFadeMovesIntoTheNextSong() {
        start();
        click(R.id.btnPlay);
        // Holds on to the MediaPlayer being faded out; after the cross-fade it must be in END
        // state while songPlayer points at a different player that is playing Song.
        android.media.MediaPlayer faded = BTMusicPlayerActivity.songPlayer;
        player.findViewById(R.id.fade).performLongClick();
        advance(4500);
        assertEquals("Song", title());
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(faded).getState());
    }

    @Test
    public void songNumberDisplayAndOverlayRemote() {
        start();
        // The large display must show the current song's number and name in its own dialog.
        click(R.id.song_number_button);
        ShadowDialog large = shadowOf(ShadowDialog.getLatestDialog());
        assertEquals("1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.large_text)).getText().toString());
        assertEquals("Intro", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.large_text_name)).getText().toString());

        menu(R.id.popup_remote_overlay);
        android.app.Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        // The overlay's right button moves on to the next song.
        overlay.findViewById(R.id.btn_right).performClick();
        idle();
        assertEquals("Song", title());
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Holding volume down for about 1.1 s must lower the stream by two steps from its value
        // just before, without stopping playback.
        touch(overlay.findViewById(R.id.btn_volume_down), MotionEvent.ACTION_DOWN);
        advance(1050);
        touch(overlay.findViewById(R.id.btn_volume_down), MotionEvent.ACTION_UP);
        assertEquals(before - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
        // The centre button must pause the song that was playing.
        overlay.findViewById(R.id.btn_center).performClick();
        advance(100);
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());
    }

    @Test
    public void keepScreenOnHowToLinkAndExitAfterTheQuestion() {
        start();
        click(R.id.btn_wake);
        // Keep-screen-on must show both in the window flags and in the stored setting.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(AppSettings.isKeepScreenOn(player));

        click(R.id.btnhowto);
        // How-to opens a link with an ACTION_VIEW intent.
        Intent browser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        // Back first asks a question; confirming it finishes the player and turns the
        // keep-screen-on setting off again.
        player.onBackPressed();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(player.isFinishing());
        assertFalse(AppSettings.isKeepScreenOn(player));
    }

    @Test
    public void menuDiagnosticLogIsSentByEmail() {
        start();
        menu(R.id.menu_diagnosticlog);
        Intent email = shadowOf(player).getNextStartedActivity();
        // The log goes out as a multi-attachment send intent with a fixed subject.
        assertEquals("android.intent.action.SEND_MULTIPLE", email.getAction());
        assertEquals("Diagnostic Information", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void remoteButtonsAndMediaButtonsDriveThePlayer() {
        start();
        // Code "2" must move to the next song, "3" back to the previous one and leave it playing,
        // and "1" must stop playback.
        remoteButton("2");
        assertEquals("Song", title());
        remoteButton("3");
        assertEquals("Intro", title());
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
        remoteButton("1");
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());

        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The system hands a media button to the receiver the player registered with AudioManager.
        new MediaButtonIntentReceiver().onReceive(app, mediaButton);
        // Media next then moves from Intro to Song.
        advance(100);
        assertEquals("Song", title());
    }

    @Test
    public void keyboardRemoteKeysNeedThePurchase() {
        start();
        KeyEvent next = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_4);
        // Key 4 is ignored until the SKU is owned; refreshPurchases makes the player read the
        // purchase state again, after which the same key moves to the next song.
        player.onKeyDown(KeyEvent.KEYCODE_4, next);
        idle();
        assertEquals("Intro", title());

        BillingClient.setOwned(SKU, true);
        player.refreshPurchases();
        player.onKeyDown(KeyEvent.KEYCODE_4, next);
        idle();
        assertEquals("Song", title());
    }

    @Test
    public void tocSongPickedFromTheDevicesMusicPlaysAtItsVolumeAndIsDeleted() throws Exception {
        // Bell.wav (2000 ms) is written to the public Music folder and registered with the
        // MediaPlayer shadow, and AudioMediaProvider is installed at its authority so the TOC
        // picker has a song to list.
        File music = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        PlayerHost.registerAudio(PlayerHost.writeWav(music, "Bell.wav", 2));
        org.robolectric.Robolectric.setupContentProvider(com.quavitec.stubs.AudioMediaProvider.class,
                com.quavitec.stubs.AudioMediaProvider.AUTHORITY);
        start();

        tocMenu(R.id.popup_set_toc);
        assertTrue(PlayerHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker lists the song by its name without the file ending, and choosing it labels
        // the TOC button with that name.
        assertEquals("Bell", shadowOf(picker).getItems()[0].toString());
        shadowOf(picker).clickOnItem(0);
        idle();
        assertEquals("TOC : Bell", text(R.id.btn_toc));

        tocMenu(R.id.popup_set_toc_volume);
        AlertDialog volume = ShadowAlertDialog.getLatestAlertDialog();
        // Checked index 2 must be stored as TOC_VOLUME 3.
        volume.getListView().setItemChecked(2, true);
        volume.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, AppSettings.getInt(player, "TOC_VOLUME"));

        // A long press on Play starts the TOC player and leaves the song player silent; a second
        // long press stops the TOC player.
        player.findViewById(R.id.btnPlay).performLongClick();
        advance(100);
        assertTrue(player.tocPlayer.isPlaying());
        assertFalse(BTMusicPlayerActivity.songPlayer.isPlaying());
        player.findViewById(R.id.btnPlay).performLongClick();
        idle();
        assertFalse(player.tocPlayer.isPlaying());

        // Deleting the TOC song empties the button label's name and the stored path.
        tocMenu(R.id.popup_delete_toc);
        assertEquals("TOC :", text(R.id.btn_toc));
        assertEquals("", AppSettings.getTocSongPath(player));
    }

    private void tocMenu(int itemId) {
        click(R.id.btn_toc);
        // The TOC button opens a PopupMenu rather than a popup window, so the item is found on it
        // by id and its click listener is called directly.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    @Test
    public void mainMenuOpensEachScreenAndPlaysTheSongChosenInAllPlaylists() throws Exception {
        // Act three takes ids 5 and 6 after Encore's 4; Finale lasts 4 s and Bows 3 s.
        PlayerHost.addPlaylist("Act three", 5, Arrays.asList(PlayerHost.writeWav(folder.getRoot(), "Finale.wav", 4),
                PlayerHost.writeWav(folder.getRoot(), "Bows.wav", 3)));
        // Registered before the app starts so that every started intent is copied at launch.
        // copyOf then hands each screen the intent as the system would deliver it, unaffected by
        // changes the app makes to its own object later.
        PlayerHost.Starts starts = new PlayerHost.Starts();
        start();
        menu(R.id.popup_all_playlist);
        Intent allPlaylists = shadowOf(player).getNextStartedActivity();
        assertEquals(AllPlaylistActivity.class.getName(), allPlaylists.getComponent().getClassName());
        // Act one plays; Act three's first song is chosen through the screens and handed back.
        AllPlaylistActivity all = Robolectric.buildActivity(AllPlaylistActivity.class, starts.copyOf(allPlaylists)).setup().get();
        RecyclerView playlists = all.findViewById(R.id.recycler);
        assertTrue(PlayerHost.settle(() -> playlists.getAdapter().getItemCount() == 3));
        playlists.measure(0, 0);
        playlists.layout(0, 0, 400, 800);
        // Rows are matched by name so the test does not depend on their order; a long click on Act
        // three opens that playlist's songs.
        for (int i = 0; i < playlists.getChildCount(); i++) {
            if ("Act three".contentEquals(((TextView) playlists.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                playlists.getChildAt(i).performLongClick();
            }
        }
        Intent opened = shadowOf(all).getNextStartedActivity();
        PlaylistActivity songs = Robolectric.buildActivity(PlaylistActivity.class, starts.copyOf(opened)).setup().get();
        RecyclerView rows = songs.findViewById(R.id.recycler);
        assertTrue(PlayerHost.settle(() -> rows.getAdapter().getItemCount() == 2));
        rows.measure(0, 0);
        rows.layout(0, 0, 400, 800);
        // Tapping the first row sets that screen's result. Each result is passed one level up
        // through a Parcel copy, from the songs screen to the all-playlists screen and from there
        // to the player.
        rows.getChildAt(0).performClick();
        shadowOf(all).receiveResult(opened, shadowOf(songs).getResultCode(), PlayerHost.copy(shadowOf(songs).getResultIntent()));
        shadowOf(player).receiveResult(allPlaylists, shadowOf(all).getResultCode(), PlayerHost.copy(shadowOf(all).getResultIntent()));
        // A condition that never holds runs all 100 settle rounds and then a full idle, so the
        // handed-back song has time to load before the title is read.
        PlayerHost.settle(() -> false);
        assertEquals("Finale", title());
        click(R.id.btnNext);
        assertEquals("Bows", title());

        // Settings opens for a result, Controls opens as a plain start, and the timer shows as a
        // fragment tagged "Timer".
        menu(R.id.menu_settings);
        assertEquals(com.quavitec.bt.newCode.settings.SettingsActivity.class.getName(),
                shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());
        menu(R.id.menu_controls);
        assertEquals(com.quavitec.bt.newCode.remote.RemoteActivity.class.getName(),
                shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        menu(R.id.popup_timer);
        assertNotNull(player.getFragmentManager().findFragmentByTag("Timer"));

        // The paid keyboard item is shown while the SKU is not owned; once the purchase is
        // refreshed it must be gone from the reopened main menu.
        menu(R.id.menu_paid_keyboard);
        assertFalse(new com.quavitec.bt.mode.ModeChecker(player).isPurchased());
        BillingClient.setOwned(SKU, true);
        player.refreshPurchases();
        click(R.id.btnPlaylist);
        ListView list = PlayerHost.findList(shadowOf(app).getLatestPopupWindow().getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((MenuItem) list.getAdapter().getItem(i)).getItemId() != R.id.menu_paid_keyboard);
        }
    }

    @Test
    public void fadeLengthsAreSlowMediumAndFast() {
        start();
        // Fade lengths in ms for choices 0 to 2. For choice 1, 3700 ms rounds up to 232 frames
        // (3712 ms), still before the 4000 ms fade ends, and 600 more rounds up to 608 ms (4320 ms
        // in all), after it has ended.
        int[] lengths = {6000, 4000, 2000};
        for (int choice = 0; choice < 3; choice++) {
            click(R.id.btn_fade_select);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getListView().setItemChecked(choice, true);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            String before = title();
            // After the first fade the next song may already be playing, so Play is pressed only
            // when nothing plays; otherwise the press would pause it.
            if (!BTMusicPlayerActivity.songPlayer.isPlaying()) {
                click(R.id.btnPlay);
                advance(100);
            }
            click(R.id.fade);
            advance(lengths[choice] - 300);
            assertEquals(before, title());
            advance(600);
            assertTrue(!before.equals(title()));
        }
    }

    @Test
    public void systemVolumeStopsAtItsBounds() {
        ((AudioManager) app.getSystemService(AudioManager.class)).setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // Starts the stream at 15 without start()'s reset to 7. Volume up must leave it at 15 and
        // show the maximum toast, so 15 is the top of the range here.
        player = PlayerHost.start(new Intent(app, Loading.class));
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(player.getString(R.string.msg_volume_maximum), ShadowToast.getTextOfLatestToast());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The player's own volume level is set to 0 along with the stream, so volume down must
        // stay at 0 and show the minimum toast.
        player.setVolumeLevel(0);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(player.getString(R.string.msg_volume_minimum), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLouderDevicesVolumeGoesUpToItsOwnMaximum() {
        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // With a maximum of 25, starting at 20 must show "20", and volume up must reach 21 rather
        // than stopping at 15.
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 20, 0);
        player = PlayerHost.start(new Intent(app, Loading.class));
        assertEquals("20", text(R.id.system_volume_values));
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(21, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        // Up to five settle runs, each ending early once the condition holds; the final assert
        // fails the test if the condition still does not hold.
        for (int i = 0; i < 5 && !condition.getAsBoolean(); i++) {
            PlayerHost.settle(condition);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int background(int id) {
        // Compares views by the drawable resource their background was created from, so it can be
        // checked against R.drawable ids.
        return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void usbRemoteConnectsVibratesPairsTakesModesAndSwitchesOff() {
        // The remote type is saved as USB before launch so that the player starts in USB mode.
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_remote_type), app.getString(R.string.val_usb)).commit();
        start();
        android.hardware.usb.UsbDevice device = com.quavitec.stubs.FtdiReceiverStandIn.createDevice();
        com.quavitec.stubs.FtdiReceiverStandIn receiver = new com.quavitec.stubs.FtdiReceiverStandIn(device);
        // Taken from the player's ViewModel store, so it is the same presenter the screen uses.
        com.quavitec.bt.newCode.usb.UsbPresenter usb = android.arch.lifecycle.ViewModelProviders.of(player)
                .get(com.quavitec.bt.newCode.usb.UsbPresenter.class);
        // The host plugs the receiver in: the connection the system opens to it is the stand-in's.
        usb.init(player, new com.quavitec.bt.newCode.usb.UsbConnector(player) {
            // The override returns the FtdiReceiverStandIn connection for this one device and
            // leaves any other device to the default openConnection.
            @Override
            public android.hardware.usb.UsbDeviceConnection openConnection(android.hardware.usb.UsbDevice usbDevice) {
                return usbDevice == device ? receiver : super.openConnection(usbDevice);
            }
        }, new AppDataProvider(app));
        // Attaches the device with permission already granted; the remote button must still show
        // its normal background until the remote connects.
        shadowOf((android.hardware.usb.UsbManager) app.getSystemService(android.content.Context.USB_SERVICE))
                .addOrUpdateUsbDevice(device, true);
        assertEquals(R.drawable.remote_normal, background(R.id.remote_on));

        // The click asks to connect; the broadcast then reports permission granted for the device.
        click(R.id.remote_on);
        app.sendBroadcast(new Intent("USB_PERMISSION").putExtra(android.hardware.usb.UsbManager.EXTRA_DEVICE, device)
                .putExtra(android.hardware.usb.UsbManager.EXTRA_PERMISSION_GRANTED, true));
        waitFor(usb::isDeviceConnected);
        // A press from the receiver lets the presenter register the first remote, after which the
        // button background turns green.
        receiver.press('5', 'a');
        waitFor(usb::isFirstRemoteConnected);
        waitFor(() -> background(R.id.remote_on) == R.drawable.remote_green);

        // One-way: vibrating needs two-way, so the player asks, then pairs on the remote's press.
        click(R.id.vibrate_first);
        // Confirming the question must show the press-button message and wait for the remote.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app.getString(R.string.press_button_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        receiver.press('5', 'a');
        // The remote's press stores remote 0 as two-way and closes the waiting dialog; vibrating
        // then sends the vibrate command for "a".
        waitFor(() -> com.quavitec.bt.newCode.settings2.RemoteSettings.isTwoWay(app, 0));
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(R.id.vibrate_first);
        waitFor(() -> receiver.getCommands().contains(
                com.quavitec.bt.newCode.usb.UsbCommands.INSTANCE.buildVibrateCommand("a")));

        // Changing the vibration setting must also send the lower-voltage command for "a".
        com.quavitec.bt.newCode.settings2.RemoteSettings.setVibrationType(app, false, 0);
        waitFor(() -> receiver.getCommands().contains(
                com.quavitec.bt.newCode.usb.UsbCommands.INSTANCE.buildLowerVoltageCommand("a")));

        // A long click on the remote button disconnects the first remote and turns the background
        // red; disconnect must then free every port.
        player.findViewById(R.id.remote_on).performLongClick();
        waitFor(() -> !usb.isFirstRemoteConnected());
        waitFor(() -> background(R.id.remote_on) == R.drawable.remote_red);
        usb.disconnect();
        waitFor(com.quavitec.bt.newCode.usb.UsbCommands.INSTANCE::allPortsFree);
    }

    @Test
    public void remoteCodesSeekSetTheVolumeAskForTheTocFadeAndCrossFade() {
        start();
        click(R.id.btnPlay);
        advance(1000);
        // Each remoteButton call also lets 112 ms of playback pass, so both expected positions are
        // taken from this one reading, with a 60 ms tolerance.
        int position = BTMusicPlayerActivity.songPlayer.getCurrentPosition();
        remoteButton("8");
        assertEquals(position + 600, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 60);
        remoteButton("7");
        assertEquals(position + 200, BTMusicPlayerActivity.songPlayer.getCurrentPosition(), 60);

        AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
        // Codes "5" and "6" must step the system volume from 7 up to 8 and back to 7.
        remoteButton("5");
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        remoteButton("6");
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Code "9" with no TOC song set must show a toast asking for one.
        remoteButton("9");
        assertEquals("Please set TOC song", ShadowToast.getTextOfLatestToast());

        // Code "4" fades from Intro into Song, and code "10" cross-fades from Song into Outro,
        // which must still be playing.
        remoteButton("4");
        advance(4200);
        assertEquals("Song", title());
        remoteButton("10");
        advance(4500);
        assertEquals("Outro", title());
        assertTrue(BTMusicPlayerActivity.songPlayer.isPlaying());
    }

    @Test
    public void overlayHoldSeeksFadesAndCrossFades() {
        start();
        menu(R.id.popup_remote_overlay);
        android.app.Dialog overlay = ShadowDialog.getLatestDialog();
        click(R.id.btnPlay);
        advance(100);
        View right = overlay.findViewById(R.id.btn_right);
        // Holding right for about 1.3 s must seek Intro past 2500 ms without skipping to the next
        // song.
        touch(right, MotionEvent.ACTION_DOWN);
        advance(1250);
        touch(right, MotionEvent.ACTION_UP);
        assertTrue(BTMusicPlayerActivity.songPlayer.getCurrentPosition() > 2500);
        assertEquals("Intro", title());

        // The overlay's fade button moves from Intro to Song, and its cross-fade button then moves
        // on to Outro.
        overlay.findViewById(R.id.btn_remote_fade).performClick();
        advance(4200);
        assertEquals("Song", title());
        overlay.findViewById(R.id.btn_remote_cross_fade).performClick();
        advance(4500);
        assertEquals("Outro", title());
    }
}
