/*
 * Gives reactive access to songs from two sources: the app's own database through the song DAO,
 * and the device's MediaStore audio table. Delete, insert and delete-not-in are wrapped in task
 * objects and handed to Completable or Single fromCallable, so no database work happens until
 * something subscribes. getAllSongs is the exception: it queries MediaStore as soon as it is
 * called and only wraps the finished list.
 */
package com.quavitec.bt.newCode.data.media;

import io.reactivex.Completable;
import io.reactivex.Single;

import android.app.Application;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.MediaColumns;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.List;

public final class LocalSongRepository {

    private final Application application;

    public LocalSongRepository(Application context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.application = context;
    }

    public Completable delete(CompleteSong song) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        // fromCallable defers the delete, so calling delete() alone touches nothing, and each
        // subscription runs the task again.
        Completable provider = Completable.fromCallable(new DeleteSongTask(song));
        Intrinsics.checkExpressionValueIsNotNull(provider, "Completable.fromCallable…mpleteSongToSong(song)) }");
        return provider;
    }

    public Completable insertSongs(List<Song> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        Completable provider = Completable.fromCallable(new InsertSongsTask(songs));
        Intrinsics.checkExpressionValueIsNotNull(provider, "Completable.fromCallable…ao().insertSongs(songs) }");
        return provider;
    }

    /**
     * Reads the app database through the DAO, unlike getAllSongs, which scans MediaStore.
     */
    public Single<List<Song>> getSongs() {
        return App.Companion.getDatabase().getSongDao().getAllSongs();
    }



    public Single<List<Song>> getAllSongs() {

        List<Song> songs = new ArrayList<>();

        // A null projection returns every column. The selection keeps only rows whose is_music
        // value is above 0, so non-music audio is skipped.
        Cursor music = application.getContentResolver()
                .query(Media.EXTERNAL_CONTENT_URI, null, "is_music > ?", new String[] { "0" }, null);
        // A null cursor leaves songs empty, so the Single still emits, with an empty list.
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

        // Single.just holds the list built above, so re-subscribing emits the same list and does
        // not query MediaStore again.
        Single<List<Song>> single = Single.just(songs);
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.just(songs)");
        return single;
    }

    /**
     * The given ids go straight to getSongDao().deleteSongsNotIn, and the Integer carried back is
     * that call's int result.
     */
    public Single<Integer> deleteSongsNotIn(List<Long> list) {
        Intrinsics.checkParameterIsNotNull(list, "list");
        Single<Integer> single = Single.fromCallable(new DeleteSongsNotInTask(list));
        Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Ap….deleteSongsNotIn(list) }");
        return single;
    }
}
