/*
 * Deferred action that deletes the given Playlist through the playlist dao when a Completable
 * built from it is subscribed; the object is passed on unchanged.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.Playlist;

import io.reactivex.functions.Action;

final class DeletePlaylistTask implements Action {
    final Playlist playlist;

    DeletePlaylistTask(Playlist playlist) {
        this.playlist = playlist;
    }

    @Override
    public final void run() {
        App.Companion.getDatabase().getPlaylistDao().delete(this.playlist);
    }
}
