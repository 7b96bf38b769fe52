/*
 * Exercises the data layer through AppDataProvider: device songs found through the media provider,
 * songs, playlists and their numbered entries in the database, and the backup data file. Helpers
 * subscribe on the io scheduler and block. Completables also idle the main looper while waiting,
 * because parts of their work come back on it. Playlists are built through playlistWith, which
 * numbers entries from zero, and entries are read back as the first emission of the live playlist
 * query.
 */
package com.quavitec.bt.newCode.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.DropboxData;
import com.quavitec.stubs.AudioMediaProvider;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.observers.BaseTestConsumer;
import io.reactivex.subscribers.TestSubscriber;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private AppDataProvider data;
    private final Song a = new Song(11, "a.wav", 1000, "/m/a.wav");
    private final Song b = new Song(12, "b.wav", 2000, "/m/b.wav");
    private final Song c = new Song(13, "c.wav", 3000, "/m/c.wav");

    @Before
    public void setUp() {
        // A fixed ANDROID_ID gives the file repository a known device id, which the data-file test
        // checks.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        data = new AppDataProvider(RuntimeEnvironment.getApplication());
    }

    /**
     * Blocks the test thread for the Single's value while the work runs on io, off the main
     * thread.
     */
    private static <T> T get(Single<T> single) {
        return single.subscribeOn(Schedulers.io()).blockingGet();
    }

    /** Runs on io; results that come back on the main thread are let through by idling it. */
    private static void run(Completable completable) {
        TestObserver<Void> observer = completable.subscribeOn(Schedulers.io()).test();
        while (!observer.isTerminated()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test with the error if the Completable ended with one.
        observer.assertComplete();
    }

    /**
     * Creates the playlist, stores the songs, then adds them as entries; the empty list passed as
     * existing entries makes numbering start at 0.
     */
    private long playlistWith(String name, Song... songs) {
        long id = get(data.getPlaylistStore().createPlaylist(name));
        run(data.getRepository().insertSongs(Arrays.asList(songs))
                .andThen(data.getPlaylistSongRepository().addSongsToPlaylist(id, Arrays.asList(songs), new ArrayList<>())));
        return id;
    }

    private List<CompleteSong> entries(long playlistId) {
        // blockingFirst takes only the first emission of the live query, which is the playlist's
        // entries at the time of the call.
        return data.getPlaylistSongRepository().observePlaylistSongs(playlistId).subscribeOn(Schedulers.io()).blockingFirst();
    }

    private static List<Integer> sequences(List<CompleteSong> list) {
        List<Integer> result = new ArrayList<>();
        for (CompleteSong song : list) {
            result.add(song.getSequence());
        }
        return result;
    }

    @Test
    public void deviceSongsAreTheAudioFilesInTheMusicFolder() throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // 8 kHz, 8-bit mono: 2000 bytes of samples are 250 ms
        byte[] samples = new byte[2000];
        // A 44-byte PCM header: RIFF size 36 plus the data length, a 16-byte fmt chunk with format
        // 1, one channel, 8000 samples per second, a byte rate of 8000 (8000 × 1 channel × 1
        // byte), block align 1 and 8 bits, then the data chunk.
        ByteBuffer wav = ByteBuffer.allocate(44 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples.length).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1)
                .putShort((short) 8).put("data".getBytes()).putInt(samples.length).put(samples);
        try (FileOutputStream out = new FileOutputStream(new File(music, "Intro.wav"))) {
            out.write(wav.array());
        }
        // A non-audio file next to the WAV must not be listed, so exactly one song comes back.
        new File(music, "notes.txt").createNewFile();
        // Registers the media provider under its authority so the repository's audio query has
        // something to answer it.
        Robolectric.setupContentProvider(AudioMediaProvider.class, AudioMediaProvider.AUTHORITY);

        List<Song> songs = get(data.getRepository().getAllSongs());

        assertEquals(1, songs.size());
        assertEquals("Intro.wav", songs.get(0).getName());
        assertEquals(250, songs.get(0).getDuration());
        assertEquals(new File(music, "Intro.wav").getAbsolutePath(), songs.get(0).getPath());
    }

    @Test
    public void deletingASongTakesItsPlaylistEntriesWithIt() {
        long id = playlistWith("Show", a, b);
        CompleteSong first = entries(id).get(0);

        // Deleting through an entry removes song a together with its entry, leaving b and b's
        // entry in the playlist.
        run(data.getRepository().delete(first));

        assertEquals(Collections.singletonList(b), get(data.getRepository().getSongs()));
        assertEquals(1, entries(id).size());
        assertEquals(b.getRowId(), entries(id).get(0).getSongId());
    }

    @Test
    public void songsNoPlaylistUsesAreDeleted() {
        playlistWith("Show", a);
        run(data.getRepository().insertSongs(Arrays.asList(b, c)));

        List<Long> used = get(data.getPlaylistSongRepository().getUsedSongIds());
        // Only a is used by a playlist, so b and c go and the call reports 2 deleted.
        assertEquals(2, (int) get(data.getRepository().deleteSongsNotIn(used)));

        assertEquals(Collections.singletonList(a), get(data.getRepository().getSongs()));
    }

    @Test
    public void playlistsAreCreatedRenamedDuplicatedMarkedAndDeleted() {
        TestSubscriber<List<Playlist>> live = data.getPlaylistStore().observeAllPlaylists().subscribeOn(Schedulers.io()).test();
        // Waits for the first emission, taken before any playlist exists and checked below to be
        // empty.
        live.awaitCount(1);
        long id = playlistWith("Show", a, b);
        run(data.getPlaylistStore().renamePlaylist(id, "Gala"));
        Playlist gala = get(data.getPlaylistStore().getPlaylist(id));
        assertEquals("Gala", gala.getName());

        // Passing true marks the playlist as synced, which the next read confirms.
        run(data.getPlaylistStore().updateModifiedOn(gala, true));
        assertTrue(get(data.getPlaylistStore().getPlaylist(id)).isSynced());

        // The copy gets the original's name plus a suffix, and once filled through
        // copySongsToPlaylist it has the same sequence numbers.
        long copy = get(data.getPlaylistStore().createTimestampedPlaylist(gala));
        run(data.getPlaylistSongRepository().copySongsToPlaylist(copy, get(data.getPlaylistSongRepository().getPlaylistSongs(id))));
        assertTrue(get(data.getPlaylistStore().getPlaylist(copy)).getName().startsWith("Gala "));
        assertEquals(sequences(entries(id)), sequences(entries(copy)));
        assertEquals(2, entries(id).size());

        run(data.getPlaylistStore().deletePlaylist(gala));
        List<Playlist> all = get(data.getPlaylistStore().getAllPlaylists());
        assertEquals(1, all.size());
        assertEquals(copy, all.get(0).getRowId());
        assertEquals(0, live.values().get(0).size());
        // The live query follows the changes (Room may fold several into one emission).
        for (int i = 0; i < 250 && !live.values().get(live.valueCount() - 1).equals(all); i++) {
            live.awaitCount(live.valueCount() + 1, BaseTestConsumer.TestWaitStrategy.SLEEP_1MS, 20);
        }
        assertEquals(all, live.values().get(live.valueCount() - 1));
    }

    @Test
    public void entriesOfAnEmptyPlaylistAreNumberedFromZeroAndNewOnesFollowTheHighest() {
        long id = playlistWith("Show", a, b);
        assertEquals(Arrays.asList(0, 1), sequences(entries(id)));

        // Passing the current entries lets the new entry follow the highest sequence, 1, with 2.
        run(data.getRepository().insertSongs(Collections.singletonList(c))
                .andThen(data.getPlaylistSongRepository().addSongsToPlaylist(id, Collections.singletonList(c), entries(id))));

        assertEquals(Arrays.asList(0, 1, 2), sequences(entries(id)));
    }

    @Test
    public void entriesAreInsertedUpdatedRemovedAndReadInSequenceOrder() {
        long show = playlistWith("Show", a, b);
        long other = playlistWith("Other", c);
        List<CompleteSong> list = entries(show);
        CompleteSong first = list.get(0);
        // The first entry moves from sequence 0 to 5; c is then inserted at 4, so the order read
        // back is b (1), c (4), then the renamed first entry (5).
        first.setSequence(5);
        first.setVolume(3);
        first.setDisplayName("Opening");
        run(data.getPlaylistSongRepository().updatePlaylistSongs(Collections.singletonList(first)));
        run(data.getPlaylistSongRepository().insertPlaylistSongAt(new CompleteSong(0, c.getRowId(), show, "c", true, 0, 8, 0, 0, 0, "c.wav", 3000, "/m/c.wav", "Show"), 4));

        List<CompleteSong> now = entries(show);
        assertEquals(Arrays.asList(1, 4, 5), sequences(now));
        assertEquals("c", now.get(1).getDisplayName());
        assertEquals("Opening", now.get(2).getDisplayName());
        assertEquals(3, now.get(2).getVolume());
        // Show, created first, is the playlist whose entries this query returns.
        assertEquals(now, get(data.getPlaylistSongRepository().getFirstPlaylistEntries()));
        // Four entries in all, three in Show and one in Other; c appears in both playlists, hence
        // two entry ids.
        assertEquals(4, get(data.getPlaylistSongRepository().getAllPlaylistSongs()).size());
        assertEquals(2, get(data.getPlaylistSongRepository().getEntryIdsOfSong(c.getRowId())).size());
        assertEquals(1, entries(other).size());

        // Removing c's entry leaves the other sequence numbers as they were, without closing the
        // gap.
        run(data.getPlaylistSongRepository().removePlaylistSong(now.get(1)));
        assertEquals(Arrays.asList(1, 5), sequences(get(data.getPlaylistSongRepository().getPlaylistEntries(show))));
    }

    @Test
    public void theDataFileIsReadBackEqual() throws Throwable {
        long id = playlistWith("Show", a);
        List<Song> songs = get(data.getRepository().getSongs());
        List<Playlist> playlists = get(data.getPlaylistStore().getAllPlaylists());
        List<CompleteSong> entries = get(data.getPlaylistSongRepository().getAllPlaylistSongs());

        // The value writeDataFile returns is closed before the file is read back.
        data.getFileRepository().writeDataFile(songs, playlists, entries).close();
        DropboxData read = data.getFileRepository().readDataFile().blockingGet();

        assertEquals(new DropboxData(songs, playlists, entries, data.getFileRepository().getDeviceId()), read);
        assertEquals("device-1", read.getDeviceId());
        assertTrue(new File(data.getFileRepository().getDirPath(), "data.json").isFile());
        // Remote paths are rooted at the backup folder: the data file at its top and songs under
        // "All Songs".
        assertEquals("/data.json", FileRepository.Companion.getDataFilePath());
        assertEquals("/All Songs/a.wav", data.getFileRepository().getSongPath("a.wav"));
        assertEquals(id, playlists.get(0).getRowId());
    }
}
