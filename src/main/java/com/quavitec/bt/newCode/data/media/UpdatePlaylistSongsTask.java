/*
 * Deferred action that maps the CompleteSong items with SongMapper.toModels and updates them all
 * in one dao call.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.SongMapper;

import io.reactivex.functions.Action;

import java.util.List;

final class UpdatePlaylistSongsTask implements Action {
    final List songs;

    UpdatePlaylistSongsTask(List songs) {
        this.songs = songs;
    }

    @Override
    public final void run() {
        App.Companion.getDatabase().getPlaylistSongDao().updateAll(SongMapper.INSTANCE.toModels(this.songs));
    }
}
