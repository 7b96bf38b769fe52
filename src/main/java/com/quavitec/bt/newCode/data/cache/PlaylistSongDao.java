/*
 * Declares the playlist-entry writes and queries: entries and their songs are read by playlist id,
 * while a few queries span all playlists.
 */
package com.quavitec.bt.newCode.data.cache;

import io.reactivex.Flowable;
import io.reactivex.Single;

import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import java.util.List;

public interface PlaylistSongDao {


    void delete(PlaylistSong song);

    void insertAll(List<PlaylistSong> entries);

    void updateAll(List<PlaylistSong> playlistSongs);


    Single<List<PlaylistSong>> getEntries(long playlistId);

    Single<List<Long>> getEntryIdsOfSong(long songId);

    /**
     * Returned as a Flowable, so it can deliver more than one list over time, unlike the Single
     * queries, which give one result each.
     */
    Flowable<List<CompleteSong>> observeSongs(long playlistId);

    Single<List<CompleteSong>> getSongsAsync(long playlistId);

    /**
     * The queries below take no playlist id, so their results cannot be narrowed to one
     * playlist.
     */
    Single<List<Long>> getUsedSongIds();

    Single<List<CompleteSong>> getAllSongsAsync();

    Single<List<CompleteSong>> getFirstPlaylistSongs();



}
