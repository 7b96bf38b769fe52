/*
 * Robolectric tests that drive the playlist screens end to end against a real AppDataProvider: the
 * all-playlists list, one playlist's song list, the playlist editor, and the storage-permission
 * handling. Each test seeds data through the provider's stores on the io scheduler, builds an
 * activity, then alternates view clicks with waitUntil or settle so that io work and main-looper
 * callbacks finish before asserting. The dialog helpers always act on the latest dialog shown, so
 * each step must open its dialog before reading or clicking it. Stored data is read back through
 * the same provider, so each check covers both what is shown and what is saved.
 */
package com.quavitec.bt.newCode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavitec.bluetooth.PlayerHost;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.ui.allplaylist.AllPlaylistActivity;
import com.quavitec.bt.newCode.ui.editplaylist.EditPlaylistActivity;
import com.quavitec.bt.newCode.ui.playlist.PlaylistActivity;
import com.quavitec.stubs.AudioMediaProvider;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    /**
     * Shared by the seeding helpers and the read-back helpers; built fresh before each test on the
     * Robolectric application.
     */
    private AppDataProvider data;

    @Before
    public void setUp() {
        // Granted before any activity is built so the screens' permission check passes; the last
        // test revokes it to reach the request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        data = new AppDataProvider(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- helpers

    private static <T> T io(Callable<T> work) {
        // Runs the work on the io scheduler and blocks the test thread until it returns a value or
        // throws.
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Lets the io work and the main-thread callbacks run until the check holds. */
    private static void waitUntil(Callable<Boolean> check) throws Exception {
        // At most 500 rounds of about 10 ms each, so roughly five seconds of sleep before failing;
        // the looper is idled first so posted callbacks run before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * Unconditional pause of about 30 idle-and-sleep rounds, used where nothing observable marks
     * the end of the work, such as a dialog opening or a write that must not happen.
     */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Depth-first search for a shown TextView whose text equals the string exactly; hidden views
     * and partial matches do not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity activity, int res) {
        return shows(activity.getWindow().getDecorView(), str(res));
    }

    /**
     * Forces a 480 by 4000 pixel measure and layout so the RecyclerView creates child views for
     * its current items; the tall height lets every row in these tests exist at once, and calling
     * it again picks up adapter changes.
     */
    private static RecyclerView layout(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

    /**
     * Returns one string per laid-out row, read from the TextView with the given id; an invisible
     * list yields an empty list, which is how the empty-state screens read as having no rows.
     */
    private static List<String> rows(Activity activity, int textId) {
        RecyclerView recycler = layout(activity);
        List<String> names = new ArrayList<>();
        if (recycler.getVisibility() != View.VISIBLE) return names;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            names.add(((TextView) recycler.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, int index) {
        return layout(activity).getChildAt(index);
    }

    /**
     * Returns -1 when the latest dialog is not an AlertDialog with a list, so waitUntil can poll
     * for the song picker before it has loaded.
     */
    private static int listedSongs() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && ((AlertDialog) d).getListView() != null ? ((AlertDialog) d).getListView().getCount() : -1;
    }

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return (AlertDialog) d;
    }

    private static void chooseItem(int position) throws Exception {
        AlertDialog d = dialog();
        // Clicks the list entry with no view, passing the position as both position and id.
        d.getListView().performItemClick(null, position, position);
        settle();
    }

    private static void clickOk() throws Exception {
        // Positive button of the latest dialog; settle lets the resulting writes and UI updates
        // run.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void typeName(String name) throws Exception {
        ((EditText) dialog().findViewById(R.id.et)).setText(name);
    }

    /**
     * Song ids come from the absolute hash of the name, so the same name in two calls maps to one
     * song row; the delete tests rely on that sharing. Each song is 180000 ms long.
     */
    private long playlistWithSongs(String name, String... songNames) {
        long id = data.getPlaylistStore().createPlaylist(name).subscribeOn(Schedulers.io()).blockingGet();
        List<Song> songs = new ArrayList<>();
        for (String songName : songNames) {
            // For example, using "shared" in two playlists produces one song id in both.
            long songId = Math.abs((long) songName.hashCode());
            songs.add(new Song(songId, songName + ".mp3", 180000, "/music/" + songName + ".mp3"));
        }
        // Songs must exist before entries referencing them are added to the playlist.
        data.getRepository().insertSongs(songs).subscribeOn(Schedulers.io()).blockingAwait();
        data.getPlaylistSongRepository().addSongsToPlaylist(id, songs, new ArrayList<CompleteSong>())
                .subscribeOn(Schedulers.io()).blockingAwait();
        return id;
    }

    private Playlist playlist(long id) {
        return data.getPlaylistStore().getPlaylist(id).subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<CompleteSong> songsOf(long id) {
        return data.getPlaylistSongRepository().getPlaylistEntries(id).subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<Playlist> allPlaylists() {
        return data.getPlaylistStore().getAllPlaylists().subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<Song> allSongs() {
        return data.getRepository().getSongs().subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Puts one-second WAV files in the device's Music folder and serves them through the media-store stand-in. */
    private static void deviceMusic(String... names) throws Exception {
        // Public Music directory; created first so the WAV writes have a place to go.
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        for (String name : names) {
            PlayerHost.writeWav(music, name, 1);
        }
        // Registers the stub media provider under its authority so the app's device-song query
        // finds the written files.
        Robolectric.setupContentProvider(AudioMediaProvider.class, AudioMediaProvider.AUTHORITY);
    }

    private static String dialogTitle() {
        // Title view of the AppCompat alert layout, used to tell the song picker from other
        // dialogs.
        return ((TextView) dialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /**
     * Time strings are hours:minutes:seconds; the three parts go into the start and end fields by
     * the fixed id order hours, minutes, seconds, e.g. "0:3:10" sets 0, 3 and 10.
     */
    private static void setTime(int startId, String start, int endId, String end) {
        String[] s = start.split(":");
        String[] e = end.split(":");
        int[] startIds = {R.id.et_hours, R.id.et_mins, R.id.et_sec};
        int[] endIds = {R.id.et_end_hours, R.id.et_end_mins, R.id.et_end_sec};
        for (int i = 0; i < 3; i++) {
            ((EditText) dialog().findViewById(startIds[i])).setText(s[i]);
            ((EditText) dialog().findViewById(endIds[i])).setText(e[i]);
        }
    }

    private static String clickDoneForToast() throws Exception {
        // Clearing toasts first makes a null result mean the click showed no toast at all.
        ShadowToast.reset();
        dialog().findViewById(R.id.btn_done).performClick();
        settle();
        return ShadowToast.getTextOfLatestToast();
    }

    private EditPlaylistActivity editor(long id, final int rows) throws Exception {
        final EditPlaylistActivity activity = Robolectric.buildActivity(EditPlaylistActivity.class,
                withPlaylist(EditPlaylistActivity.class, playlist(id))).setup().get();
        // Waits for the expected row count before handing the editor to the test.
        waitUntil(() -> rows(activity, R.id.tv_song).size() == rows);
        // lets a late first refresh of the live list arrive before the test acts on the rows
        settle();
        return activity;
    }

    private static List<String> names(List<CompleteSong> songs) {
        List<String> names = new ArrayList<>();
        for (CompleteSong song : songs) names.add(song.getDisplayName());
        return names;
    }

    private static Intent withPlaylist(Class<?> screen, Playlist playlist) {
        // Screens read the playlist from the "key_playlist" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("key_playlist", playlist);
        return intent;
    }

    // ---------------------------------------------------------------- all playlists

    @Test
    public void allPlaylistsShowsTheEmptyMessageThenTheListAsItChanges() throws Exception {
        // With no playlists stored, the screen must show the empty message.
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> shows(activity, R.string.msg_no_playlist));
        assertEquals(str(R.string.all_playlist), activity.getTitle().toString());

        // Added straight through the store after the screen is up, so the list must refresh from a
        // live query.
        playlistWithSongs("Opening", "intro");
        waitUntil(() -> rows(activity, R.id.tv_name).equals(Arrays.asList("Opening")));
        assertFalse(shows(activity, R.string.msg_no_playlist));
    }

    @Test
    public void createRefusesAnEmptyOrTakenNameAndNeedsMusic() throws Exception {
        // Seeded first so "Opening" is a taken name when the create dialog is used.
        playlistWithSongs("Opening", "intro");
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 1);

        activity.findViewById(R.id.btn_action).performClick();
        settle();
        // The OK button's enabled state follows the name field.
        assertFalse("OK stays off while the name is empty", dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        typeName("Opening");
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickOk();
        waitUntil(() -> shows(activity, R.string.msg_name_already_exists));
        // Still one playlist: the duplicate name was refused without writing.
        assertEquals(1, allPlaylists().size());

        activity.findViewById(R.id.btn_action).performClick();
        settle();
        typeName("Encore");
        clickOk();
        // The device has no music: nothing to pick from.
        waitUntil(() -> shows(activity, R.string.msg_no_music));
    }

    @Test
    public void tappingAPlaylistRenamesDuplicatesAndDeletesIt() throws Exception {
        // Both playlists include "shared", which is one song row by the id rule of
        // playlistWithSongs.
        long kept = playlistWithSongs("Kept", "shared");
        playlistWithSongs("Show", "shared", "solo");
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 2);

        // Row 1 is "Show"; in its action list position 0 renames, 2 deletes and 3 duplicates.
        row(activity, 1).performClick();
        settle();
        chooseItem(0);
        typeName("Late show");
        clickOk();
        waitUntil(() -> rows(activity, R.id.tv_name).contains("Late show"));
        assertTrue(shows(activity, R.string.msg_playlist_renamed));

        row(activity, 1).performClick();
        settle();
        chooseItem(3);
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 3);
        // The copy is the third playlist stored, named after the renamed playlist plus a suffix,
        // and carries both of its songs.
        Playlist copy = allPlaylists().get(2);
        assertTrue(copy.getName().startsWith("Late show "));
        assertEquals(2, songsOf(copy.getRowId()).size());

        // Delete the original and its copy: "solo" is then in no playlist and goes, "shared" stays.
        for (int i = 0; i < 2; i++) {
            // Row 1 is the renamed original on the first pass; after it goes the copy moves into
            // row 1, so the same row is deleted twice.
            row(activity, 1).performClick();
            settle();
            chooseItem(2);
            assertEquals(str(R.string.msg_delete_playlist), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            clickOk();
            // Rows expected after each delete: 2 after the first, 1 after the second.
            final int left = 2 - i;
            waitUntil(() -> rows(activity, R.id.tv_name).size() == left);
        }
        assertEquals(Arrays.asList("Kept"), rows(activity, R.id.tv_name));
        // Removing a playlist also removes songs no longer in any playlist, so only "shared"
        // survives and "Kept" still holds it.
        waitUntil(() -> allSongs().size() == 1);
        assertEquals("shared.mp3", allSongs().get(0).getName());
        assertEquals(1, songsOf(kept).size());
    }

    @Test
    public void longPressOpensThePlaylistAndItsChosenSongComesBack() throws Exception {
        playlistWithSongs("Show", "first", "second");
        ActivityController<AllPlaylistActivity> controller = Robolectric.buildActivity(AllPlaylistActivity.class).setup();
        final AllPlaylistActivity activity = controller.get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 1);

        // Long press opens the playlist screen rather than the action list.
        row(activity, 0).performLongClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Show", ((Playlist) opened.getParcelableExtra("key_playlist")).getName());

        Bundle chosen = new Bundle();
        chosen.putInt("selectedSongIndex", 1);
        // Feeds a result back as if the opened screen returned song index 1; the list screen must
        // finish and pass the index on.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtras(chosen));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("selectedSongIndex", -1));
    }

    // ---------------------------------------------------------------- one playlist

    @Test
    public void playlistShowsItsSongsAndReturnsTheChosenOne() throws Exception {
        long id = playlistWithSongs("Show", "first", "second", "third");
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, withPlaylist(PlaylistActivity.class, playlist(id))).setup().get();
        // Rows appear in the order the songs were added.
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 3);
        assertEquals(Arrays.asList("first", "second", "third"), rows(activity, R.id.tv_name));
        assertEquals("Show", activity.getTitle().toString());

        // Picking a row finishes the screen with RESULT_OK and returns the index, the playlist and
        // the whole song list.
        row(activity, 1).performClick();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("selectedSongIndex", -1));
        assertEquals("Show", ((Playlist) result.getParcelableExtra("selectedPlaylist")).getName());
        ArrayList<CompleteSong> songs = result.getParcelableArrayListExtra("selectedPlaylistSongs");
        assertEquals("second", songs.get(1).getDisplayName());
    }

    @Test
    public void emptyPlaylistSaysSoAndItsButtonOpensTheEditor() throws Exception {
        // No song names, so the playlist is created without entries.
        long id = playlistWithSongs("Empty");
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, withPlaylist(PlaylistActivity.class, playlist(id))).setup().get();
        waitUntil(() -> shows(activity, R.string.msg_empty_playlist_details));

        // On an empty playlist the action button leads to the editor.
        activity.findViewById(R.id.btn_action).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void aNewPlaylistGetsSongsPickedFromTheDeviceAndOpens() throws Exception {
        // Written in this order, yet the picker lists "Overture" first.
        deviceMusic("Walk out.wav", "Overture.wav");
        PlayerHost.Starts starts = new PlayerHost.Starts();
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        activity.findViewById(R.id.btn_action).performClick();
        settle();
        typeName("Encore");
        clickOk();
        // The picker loads asynchronously; two entries mean both device files were found.
        waitUntil(() -> listedSongs() == 2);
        assertEquals(str(R.string.select_songs), dialogTitle());
        assertEquals("Overture", dialog().getListView().getAdapter().getItem(0).toString());
        chooseItem(0);
        chooseItem(1);
        clickOk();

        // Saving and opening the new playlist happen asynchronously after OK, so the test waits
        // for the start request.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), opened.getComponent().getClassName());
        Playlist created = allPlaylists().get(0);
        assertEquals("Encore", created.getName());
        // Stored names drop the file extension.
        assertEquals(Arrays.asList("Overture", "Walk out"), names(songsOf(created.getRowId())));
        // The started intent is rebuilt into the playlist screen to check that it opens on the new
        // playlist.
        final PlaylistActivity shown = Robolectric.buildActivity(PlaylistActivity.class, starts.copyOf(opened)).setup().get();
        waitUntil(() -> rows(shown, R.id.tv_name).size() == 2);
        assertEquals(Arrays.asList("Overture", "Walk out"), rows(shown, R.id.tv_name));
        assertEquals("Encore", shown.getTitle().toString());
    }

    // ---------------------------------------------------------------- edit playlist

    @Test
    public void dragsReorderTheSongsSavedOnDropAndOnBack() throws Exception {
        long id = playlistWithSongs("Show", "a", "b", "c");
        EditPlaylistActivity activity = editor(id, 3);
        RecyclerView recycler = layout(activity);
        ItemTouchHelper helper = null;
        // The drag helper is found among the list's item decorations.
        for (int i = 0; i < recycler.getItemDecorationCount(); i++) {
            if (recycler.getItemDecorationAt(i) instanceof ItemTouchHelper) helper = (ItemTouchHelper) recycler.getItemDecorationAt(i);
        }
        // The callback is private to ItemTouchHelper, so reflection reads it to drive drags
        // without touch events.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        assertTrue(callback.isLongPressDragEnabled());

        // A move alone only changes the on-screen order; the stored order is still a, b, c.
        callback.onMove(recycler, recycler.findViewHolderForAdapterPosition(0), recycler.findViewHolderForAdapterPosition(1));
        assertEquals(Arrays.asList("a", "b", "c"), names(songsOf(id)));
        // Ending the drag, as on drop, writes the new order b, a, c.
        callback.onSelectedChanged(null, ItemTouchHelper.ACTION_STATE_IDLE);
        waitUntil(() -> names(songsOf(id)).equals(Arrays.asList("b", "a", "c")));
        assertEquals(Arrays.asList("b", "a", "c"), rows(activity, R.id.tv_song));

        // Laid out again so view holders match the new order before the next move.
        layout(activity);
        // Moving position 2 onto 1 turns b, a, c into b, c, a; no drop follows, so only leaving
        // with back saves it.
        callback.onMove(recycler, recycler.findViewHolderForAdapterPosition(2), recycler.findViewHolderForAdapterPosition(1));
        activity.onBackPressed();
        waitUntil(() -> names(songsOf(id)).equals(Arrays.asList("b", "c", "a")));
    }

    @Test
    public void songsFromTheDeviceAreAddedAtTheEnd() throws Exception {
        deviceMusic("Finale.wav");
        long id = playlistWithSongs("Show", "a");
        final EditPlaylistActivity activity = editor(id, 1);
        // The action button opens the device-song picker.
        activity.findViewById(R.id.btn_action).performClick();
        waitUntil(() -> listedSongs() == 1);
        // OK stays disabled until at least one song is ticked.
        assertFalse(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        chooseItem(0);
        clickOk();
        // The picked song is appended after the existing entry.
        waitUntil(() -> rows(activity, R.id.tv_song).equals(Arrays.asList("a", "Finale")));
        assertTrue(shows(activity, R.string.msg_songs_added_playlist));
    }

    @Test
    public void oneSongsVolumeDelayNameAndAutoplayAreSaved() throws Exception {
        long id = playlistWithSongs("Show", "a", "b");
        final EditPlaylistActivity activity = editor(id, 2);

        // Row 1's action list: 0 volume, 1 rename, 4 delay; the saved values are checked on both
        // the store and the row.
        row(activity, 1).performClick();
        settle();
        chooseItem(0);
        ((SeekBar) dialog().findViewById(R.id.seek_progress)).setProgress(7);
        assertEquals("70%", ((TextView) dialog().findViewById(R.id.tv_progress)).getText().toString());
        clickOk();
        waitUntil(() -> songsOf(id).get(1).getVolume() == 7);
        waitUntil(() -> ((TextView) row(activity, 1).findViewById(R.id.tv_volume)).getText().toString().equals("70%"));

        row(activity, 1).performClick();
        settle();
        chooseItem(4);
        assertEquals("s", ((TextView) dialog().findViewById(R.id.tv_unit)).getText().toString());
        ((SeekBar) dialog().findViewById(R.id.seek_progress)).setProgress(3);
        assertEquals("3", ((TextView) dialog().findViewById(R.id.tv_progress)).getText().toString());
        clickOk();
        waitUntil(() -> songsOf(id).get(1).getDelay() == 3000);
        waitUntil(() -> ((TextView) row(activity, 1).findViewById(R.id.tv_delay)).getText().toString().equals("3"));

        row(activity, 1).performClick();
        settle();
        chooseItem(1);
        // The rename dialog opens prefilled with the current name.
        assertEquals("b", ((EditText) dialog().findViewById(R.id.et)).getText().toString());
        typeName("Bows");
        clickOk();
        waitUntil(() -> rows(activity, R.id.tv_song).equals(Arrays.asList("a", "Bows")));

        // The first row has no autoplay button.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.btn_autoplay).getVisibility());
        // New entries start with autoplay on; the button turns it off.
        assertTrue(row(activity, 1).findViewById(R.id.btn_autoplay).isSelected());
        // Toggling autoplay saves at once, with no dialog.
        row(activity, 1).findViewById(R.id.btn_autoplay).performClick();
        waitUntil(() -> !songsOf(id).get(1).getAutoPlay());
        waitUntil(() -> !row(activity, 1).findViewById(R.id.btn_autoplay).isSelected());
    }

    @Test
    public void aSongIsDuplicatedAndDeletedOnlyOnYes() throws Exception {
        long id = playlistWithSongs("Show", "a", "b");
        final EditPlaylistActivity activity = editor(id, 2);

        // Action 3 duplicates the entry and appends the copy at the end.
        row(activity, 0).performClick();
        settle();
        chooseItem(3);
        waitUntil(() -> rows(activity, R.id.tv_song).equals(Arrays.asList("a", "b", "a")));

        row(activity, 1).performClick();
        settle();
        chooseItem(2);
        // Answering no to the delete confirmation must leave all three entries.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(3, songsOf(id).size());

        row(activity, 1).performClick();
        settle();
        chooseItem(2);
        clickOk();
        waitUntil(() -> rows(activity, R.id.tv_song).equals(Arrays.asList("a", "a")));
        // "b" is in no playlist now, so its song row goes too.
        waitUntil(() -> allSongs().size() == 1);
    }

    /** The first song's start/end dialog, from its action list. */
    private static void openTimeDialog(EditPlaylistActivity activity) throws Exception {
        // Action 5 of the first row opens the start and end time dialog.
        row(activity, 0).performClick();
        settle();
        chooseItem(5);
    }

    @Test
    public void startAndEndTimesAreCheckedBeforeTheyAreSaved() throws Exception {
        long id = playlistWithSongs("Show", "three minutes");
        final EditPlaylistActivity activity = editor(id, 1);
        openTimeDialog(activity);
        // A 180000 ms track shows as 00:03:00.
        assertEquals("00:03:00", ((TextView) dialog().findViewById(R.id.txt_time)).getText().toString());

        EditText mins = (EditText) dialog().findViewById(R.id.et_mins);
        // Minutes over the allowed range are rejected and leave the field empty.
        mins.setText("75");
        assertEquals("", mins.getText().toString());

        // Each invalid pair must show its own error toast and leave the dialog open: equal times,
        // start at the track length, start past it, end before start, end past the track.
        setTime(0, "0:1:0", 0, "0:1:0");
        assertEquals(str(R.string.err_equal_time), clickDoneForToast());
        setTime(0, "0:3:0", 0, "0:3:30");
        assertEquals(str(R.string.err_start_equals_track_time), clickDoneForToast());
        setTime(0, "0:3:10", 0, "0:3:20");
        assertEquals(str(R.string.err_start_greater_than_track), clickDoneForToast());
        setTime(0, "0:1:0", 0, "0:0:30");
        assertEquals(str(R.string.err_end_less_than_start), clickDoneForToast());
        setTime(0, "0:0:30", 0, "0:3:10");
        assertEquals(str(R.string.err_end_greater_than_track), clickDoneForToast());
        assertTrue(dialog().isShowing());
        // None of the rejected pairs was saved, so the end is still the full track.
        assertEquals(180000, songsOf(id).get(0).getEnd());

        // 0:30 to 2:30 is valid and is saved as 30000 and 150000 ms, closing the dialog without a
        // toast.
        setTime(0, "0:0:30", 0, "0:2:30");
        assertEquals(null, clickDoneForToast());
        assertFalse(dialog().isShowing());
        waitUntil(() -> songsOf(id).get(0).getEnd() == 150000);
        assertEquals(30000, songsOf(id).get(0).getStart());
        assertTrue(shows(activity, R.string.msg_time_updated));
    }

    @Test
    public void theTimeDialogReopensWithTheSavedTimes() throws Exception {
        long id = playlistWithSongs("Show", "three minutes");
        final EditPlaylistActivity activity = editor(id, 1);
        openTimeDialog(activity);
        // Saves 1 to 3 seconds, i.e. 1000 and 3000 ms.
        setTime(0, "0:0:1", 0, "0:0:3");
        assertEquals(null, clickDoneForToast());
        waitUntil(() -> songsOf(id).get(0).getEnd() == 3000);
        settle();

        openTimeDialog(activity);
        List<String> fields = new ArrayList<>();
        for (int field : new int[] {R.id.et_hours, R.id.et_mins, R.id.et_sec, R.id.et_end_hours, R.id.et_end_mins, R.id.et_end_sec}) {
            fields.add(((EditText) dialog().findViewById(field)).getText().toString());
        }
        // Reopened fields show the saved parts without zero padding.
        assertEquals(Arrays.asList("0", "0", "1", "0", "0", "3"), fields);
        EditText endHours = (EditText) dialog().findViewById(R.id.et_end_hours);
        // An emptied field is refilled with "0" when the editor action moves on, so the unchanged
        // times save again.
        endHours.setText("");
        endHours.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("0", endHours.getText().toString());
        assertEquals(null, clickDoneForToast());
        settle();
        assertEquals(1000, songsOf(id).get(0).getStart());
        assertEquals(3000, songsOf(id).get(0).getEnd());
    }

    // ---------------------------------------------------------------- base activity

    @Test
    public void storageIsAskedForOnResumeAndAPermanentNoLeadsToTheAppSettings() throws Exception {
        // Denied before the activity is built so onResume has to ask for storage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        // The request uses code 1124 for the write-storage permission.
        assertEquals(1124, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // A denial answer for that code must lead to the easypermissions app-settings screen.
        activity.onRequestPermissionsResult(1124, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("pub.devrel.easypermissions.AppSettingsDialogHolderActivity", next.getComponent().getClassName());
    }
}
