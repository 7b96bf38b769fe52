/*
 * Exposes playlist entry operations as RxJava types. Writes are deferred Completables around task
 * classes that call the playlist song dao when subscribed. Reads return the dao's own types:
 * Flowables for observed lists and Singles for one-off queries. No scheduler is set here, so the
 * subscriber decides the thread.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.repository.PlaylistRepository.PlaylistSongAdder;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class PlaylistSongRepository implements PlaylistSongAdder {

    /**
     * AddSongsToPlaylistTask changes the given PlaylistSong objects, zeroing each row id and
     * setting the target playlist id, so the caller's list is modified once this completes.
     */
    public Completable copySongsToPlaylist(long playlistId, List<PlaylistSong> songs) {
        return Completable.fromAction(new AddSongsToPlaylistTask(
                songs,
                playlistId));
    }

    /**
     * playlistSongs is read only to find the highest existing sequence; if it is empty, -1 is
     * passed to the mapper as the base.
     */
    @Override
    public Completable addSongsToPlaylist(long playlistId, List<Song> songs,
                                          List<CompleteSong> playlistSongs) {
        return Completable.fromAction(new InsertOrderedSongsTask(
                playlistSongs,
                songs,
                playlistId));
    }

    /**
     * Delegates with a one-element list, so single and bulk updates go through the same task.
     */
    public Completable updatePlaylistSong(CompleteSong song) {
        return updatePlaylistSongs(CollectionsKt.listOf(song));
    }

    /**
     * The position is stored as given on the new row; this call does not renumber the playlist's
     * other entries.
     */
    public Completable insertPlaylistSongAt(CompleteSong playlistSong, int position) {
        return Completable.fromAction(new AddPlaylistSongTask(
                playlistSong,
                position));
    }

    public Completable updatePlaylistSongs(List<CompleteSong> songs) {
        return Completable.fromAction(new UpdatePlaylistSongsTask(
                songs));
    }

    public Flowable<List<CompleteSong>> observePlaylistSongs(long playlistId) {
        return App.Companion.getDatabase().getPlaylistSongDao().observeSongs(playlistId);
    }

    public Single<List<CompleteSong>> getAllPlaylistSongs() {
        return App.Companion.getDatabase().getPlaylistSongDao().getAllSongsAsync();
    }

    public Completable removePlaylistSong(CompleteSong song) {
        return Completable.fromAction(new DeletePlaylistSongTask(
                song));
    }

    public Single<List<Long>> getUsedSongIds() {
        return App.Companion.getDatabase().getPlaylistSongDao().getUsedSongIds();
    }

    public Single<List<Long>> getEntryIdsOfSong(long songId) {
        return App.Companion.getDatabase().getPlaylistSongDao().getEntryIdsOfSong(songId);
    }

    public Single<List<CompleteSong>> getFirstPlaylistEntries() {
        return App.Companion.getDatabase().getPlaylistSongDao().getFirstPlaylistSongs();
    }

    public Single<List<CompleteSong>> getPlaylistEntries(long playlistId) {
        return App.Companion.getDatabase().getPlaylistSongDao().getSongsAsync(playlistId);
    }

    public Single<List<PlaylistSong>> getPlaylistSongs(long playlistId) {
        return App.Companion.getDatabase().getPlaylistSongDao().getEntries(playlistId);
    }
}
