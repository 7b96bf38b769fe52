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
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.ui.allplaylist.AllPlaylistActivity;
import com.quavitec.bt.newCode.ui.editplaylist.EditPlaylistActivity;
import com.quavitec.bt.newCode.ui.playlist.PlaylistActivity;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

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

@RunWith(RobolectricTestRunner.class)
public class PlaylistScreensTest {

    private AppDataProvider data;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        data = new AppDataProvider(RuntimeEnvironment.getApplication());
    }

    // ---------------------------------------------------------------- helpers

    private static <T> T io(Callable<T> work) {
        return Single.fromCallable(work).subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Lets the io work and the main-thread callbacks run until the check holds. */
    private static void waitUntil(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (check.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not reached");
    }

    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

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

    private static RecyclerView layout(Activity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        return recycler;
    }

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

    private static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return (AlertDialog) d;
    }

    private static void chooseItem(int position) throws Exception {
        AlertDialog d = dialog();
        d.getListView().performItemClick(null, position, position);
        settle();
    }

    private static void clickOk() throws Exception {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void typeName(String name) throws Exception {
        ((EditText) dialog().findViewById(R.id.et)).setText(name);
    }

    private long playlistWithSongs(String name, String... songNames) {
        long id = data.getPlaylistStore().createPlaylist(name).subscribeOn(Schedulers.io()).blockingGet();
        List<Song> songs = new ArrayList<>();
        for (String songName : songNames) {
            long songId = Math.abs((long) songName.hashCode());
            songs.add(new Song(songId, songName + ".mp3", 180000, "/music/" + songName + ".mp3"));
        }
        data.getRepository().insertSongs(songs).subscribeOn(Schedulers.io()).blockingAwait();
        data.getConverter().addSongsToPlaylist(id, songs, new ArrayList<CompleteSong>())
                .subscribeOn(Schedulers.io()).blockingAwait();
        return id;
    }

    private Playlist playlist(long id) {
        return data.getPlaylistStore().getPlaylist(id).subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<CompleteSong> songsOf(long id) {
        return data.getConverter().getPlaylistEntries(id).subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<Playlist> allPlaylists() {
        return data.getPlaylistStore().getAllPlaylists().subscribeOn(Schedulers.io()).blockingGet();
    }

    private List<Song> allSongs() {
        return data.getRepository().getSongs().subscribeOn(Schedulers.io()).blockingGet();
    }

    private static Intent withPlaylist(Class<?> screen, Playlist playlist) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("key_playlist", playlist);
        return intent;
    }

    // ---------------------------------------------------------------- all playlists

    @Test
    public void allPlaylistsShowsTheEmptyMessageThenTheListAsItChanges() throws Exception {
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> shows(activity, R.string.msg_no_playlist));
        assertEquals(str(R.string.all_playlist), activity.getTitle().toString());

        playlistWithSongs("Opening", "intro");
        waitUntil(() -> rows(activity, R.id.tv_name).equals(Arrays.asList("Opening")));
        assertFalse(shows(activity, R.string.msg_no_playlist));
    }

    @Test
    public void createRefusesAnEmptyOrTakenNameAndNeedsMusic() throws Exception {
        playlistWithSongs("Opening", "intro");
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 1);

        activity.findViewById(R.id.btn_action).performClick();
        settle();
        assertFalse("OK stays off while the name is empty", dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        typeName("Opening");
        assertTrue(dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickOk();
        waitUntil(() -> shows(activity, R.string.msg_name_already_exists));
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
        long kept = playlistWithSongs("Kept", "shared");
        playlistWithSongs("Show", "shared", "solo");
        final AllPlaylistActivity activity = Robolectric.buildActivity(AllPlaylistActivity.class).setup().get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 2);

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
        Playlist copy = allPlaylists().get(2);
        assertTrue(copy.getName().startsWith("Late show "));
        assertEquals(2, songsOf(copy.getRowId()).size());

        // Delete the original and its copy: "solo" is then in no playlist and goes, "shared" stays.
        for (int i = 0; i < 2; i++) {
            row(activity, 1).performClick();
            settle();
            chooseItem(2);
            assertEquals(str(R.string.msg_delete_playlist), ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
            clickOk();
            final int left = 2 - i;
            waitUntil(() -> rows(activity, R.id.tv_name).size() == left);
        }
        assertEquals(Arrays.asList("Kept"), rows(activity, R.id.tv_name));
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

        row(activity, 0).performLongClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Show", ((Playlist) opened.getParcelableExtra("key_playlist")).getName());

        Bundle chosen = new Bundle();
        chosen.putInt("selectedSongIndex", 1);
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent().putExtras(chosen));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("selectedSongIndex", -1));
    }

    // ---------------------------------------------------------------- one playlist

    @Test
    public void playlistShowsItsSongsAndReturnsTheChosenOne() throws Exception {
        long id = playlistWithSongs("Show", "first", "second", "third");
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, withPlaylist(PlaylistActivity.class, playlist(id))).setup().get();
        waitUntil(() -> rows(activity, R.id.tv_name).size() == 3);
        assertEquals(Arrays.asList("first", "second", "third"), rows(activity, R.id.tv_name));
        assertEquals("Show", activity.getTitle().toString());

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
        long id = playlistWithSongs("Empty");
        final PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, withPlaylist(PlaylistActivity.class, playlist(id))).setup().get();
        waitUntil(() -> shows(activity, R.string.msg_empty_playlist_details));

        activity.findViewById(R.id.btn_action).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditPlaylistActivity.class.getName(), opened.getComponent().getClassName());
    }
}
