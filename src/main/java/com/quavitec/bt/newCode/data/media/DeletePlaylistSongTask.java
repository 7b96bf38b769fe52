/*
 * Deferred action that removes one playlist entry when a Completable built from it is subscribed.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.SongMapper;
import com.quavitec.bt.newCode.data.model.CompleteSong;

import io.reactivex.functions.Action;

final class DeletePlaylistSongTask implements Action {
    final CompleteSong song;

    DeletePlaylistSongTask(CompleteSong completeSong) {
        this.song = completeSong;
    }

    @Override
    public final void run() {
        // The CompleteSong is first converted with SongMapper.toModel, and that mapped model, not
        // the CompleteSong itself, is what the dao deletes.
        App.Companion.getDatabase().getPlaylistSongDao().delete(SongMapper.INSTANCE.toModel(this.song));
    }
}
