package com.quavitec.bt.newCode.data.media;

import a.b.b_2;
import a.b.n;

import android.app.Application;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;

import b.d.b.f;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads songs from the device media store and reads or writes them in the app database. Each write
 * is packaged as a Callable task, so the database call happens inside call(), not when these
 * methods return.
 */
public final class LocalSongRepository {

    private final Application application;

    public LocalSongRepository(Application context) {
        f.b(context, "context");
        this.application = context;
    }

    public b_2 insertSong(CompleteSong song) {
        f.b(song, "song");
        b_2 provider = b_2.a((Callable) new InsertSongTask(song));
        f.a(provider, "Completable.fromCallable…mpleteSongToSong(song)) }");
        return provider;
    }

    public b_2 insertSongs(List<Song> songs) {
        f.b(songs, "songs");
        b_2 provider = b_2.a((Callable) new InsertSongsTask(songs));
        f.a(provider, "Completable.fromCallable…ao().insertSongs(songs) }");
        return provider;
    }

    public n<List<Song>> getSongsFromDb() {
        return App.Companion.getDatabase().songDao().getAllSongs();
    }



    /**
     * The media store query runs right here, when this method is called, and the full list is
     * built before it is returned. Only rows with is_music above zero are read, and a null cursor
     * gives an empty list.
     */
    public n<List<Song>> getDeviceSongs() {

        List<Song> songs = new ArrayList<>();

        Cursor music = application.getContentResolver()
                .query(Media.EXTERNAL_CONTENT_URI, null, "is_music > ?", new String[] { "0" }, null);
        if (music != null) {
            while (music.moveToNext()) {

                long id = music.getLong(music.getColumnIndex(BaseColumns._ID));
                String displayName = music.getString(music.getColumnIndex(MediaColumns.DISPLAY_NAME));
                long duration = music.getLong(music.getColumnIndex(AudioColumns.DURATION));
                String path = music.getString(music.getColumnIndex(AudioColumns.DATA));
                Song song = new Song(id, displayName, duration, path);
                songs.add(song);

            }
            music.close();
        }

        n<List<Song>> single = n.a(songs);
        f.a(single, "Single.just(songs)");
        return single;
    }

    /**
     * The given ids go straight to songDao().deleteSongsNotIn, and the Integer carried back is
     * that call's int result.
     */
    public n<Integer> deleteSongsNotIn(List<Long> list) {
        f.b(list, "list");
        n<Integer> single = n.a((Callable) new DeleteSongsNotInTask(list));
        f.a(single, "Single.fromCallable { Ap….deleteSongsNotIn(list) }");
        return single;
    }
}
