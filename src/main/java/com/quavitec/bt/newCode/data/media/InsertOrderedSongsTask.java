/*
 * Deferred action that turns plain songs into playlist entries and uses the playlist's existing
 * entries only to compute a starting sequence.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.SongMapper;

import io.reactivex.functions.Action;

import java.util.List;

final class InsertOrderedSongsTask implements Action {
    final List playlistSongs;
    final List songs;
    final long playlistId;

    InsertOrderedSongsTask(List playlistSongs, List songs, long playlistId) {
        this.playlistSongs = playlistSongs;
        this.songs = songs;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        // Stays -1 when the playlist has no entries, so maxSequence is never called on an empty
        // list.
        int maxSequence = -1;
        if (this.playlistSongs.size() > 0) {
            maxSequence = SongMapper.INSTANCE.maxSequence(this.playlistSongs);
        }
        App.Companion.getDatabase().getPlaylistSongDao().insertAll(SongMapper.INSTANCE.toPlaylistModels(this.songs, this.playlistId, maxSequence));
    }
}
