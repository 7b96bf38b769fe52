/*
 * Deferred action that stamps a playlist with the current time and a sync flag, then updates its
 * row.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.Playlist;

import io.reactivex.functions.Action;

final class UpdatePlaylistTask implements Action {
    final Playlist playlist;
    final boolean synced;

    UpdatePlaylistTask(Playlist playlist, boolean synced) {
        this.playlist = playlist;
        this.synced = synced;
    }

    @Override
    public final void run() {
        // The passed Playlist itself is modified, so the caller's object carries the new time and
        // flag even if the update then fails.
        this.playlist.setModifiedOn(System.currentTimeMillis());
        this.playlist.setSynced(this.synced);
        App.Companion.getDatabase().getPlaylistDao().update(this.playlist);
    }
}
