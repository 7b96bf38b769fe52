package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import io.reactivex.functions.Action;

import java.util.List;

/**
 * Mutates the caller's PlaylistSong objects before inserting them. The same list can therefore be
 * reused only for this playlist.
 */
final class AddSongsToPlaylistTask implements Action {
    final List songs;
    final long playlistId;

    AddSongsToPlaylistTask(List songs, long playlistId) {
        this.songs = songs;
        this.playlistId = playlistId;
    }

    @Override
    public final void run() {
        // Row ids are reset so the songs are inserted as new rows of the target playlist.
        for (PlaylistSong playlistSong : (List<PlaylistSong>) this.songs) {
            playlistSong.setRowId(0);
            playlistSong.setPlaylistId(this.playlistId);
        }
        App.Companion.getDatabase().getPlaylistSongDao().insertAll(this.songs);
    }
}
