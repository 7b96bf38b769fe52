/*
 * Deferred action that inserts one playlist entry, built from a CompleteSong, at a chosen
 * position.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.PlaylistSong;

import io.reactivex.functions.Action;

import kotlin.collections.CollectionsKt;

final class AddPlaylistSongTask implements Action {
    final CompleteSong song;
    final int position;

    AddPlaylistSongTask(CompleteSong completeSong, int position) {
        this.song = completeSong;
        this.position = position;
    }

    @Override
    public final void run() {
        // Copies the playlist id, song id, display name and duration from the song, adds the
        // position, and inserts the result through insertAll as a one-element list.
        App.Companion.getDatabase().getPlaylistSongDao().insertAll(CollectionsKt.listOf(
                new PlaylistSong(this.song.getPlaylistId(),
                        this.song.getSongId(),
                        this.song.getDisplayName(),
                        this.song.getDuration(),
                        this.position)));
    }
}
