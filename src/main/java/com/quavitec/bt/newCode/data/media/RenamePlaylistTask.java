/*
 * Deferred action that renames a playlist by updating its row with a newly built Playlist.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.Playlist;

import io.reactivex.functions.Action;

final class RenamePlaylistTask implements Action {
    final long playlistId;
    final String newName;

    RenamePlaylistTask(long id, String name) {
        this.playlistId = id;
        this.newName = name;
    }

    @Override
    public final void run() {
        // Only the id, the name, false and the current time in milliseconds are passed, so any
        // other fields take the constructor's defaults.
        App.Companion.getDatabase().getPlaylistDao().update(new Playlist(this.playlistId, this.newName, false, System.currentTimeMillis()));
    }
}
