package com.quavitec.bt.newCode.data.media;

import kotlin.Unit;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.SongMapper;
import com.quavitec.bt.newCode.data.model.CompleteSong;

import java.util.concurrent.Callable;

/**
 * The CompleteSong is mapped with SongMapper and deleted only when call() runs, so the mapping
 * sees the song's state at that moment.
 */
final class DeleteSongTask implements Callable<Object> {
    final CompleteSong song;

    DeleteSongTask(CompleteSong completeSong) {
        this.song = completeSong;
    }

    public final void doDeleteSong() {
        App.Companion.getDatabase().getSongDao().deleteSong(SongMapper.INSTANCE.toEntity(this.song));
    }

    @Override
    public final Object call() {
        doDeleteSong();
        return Unit.INSTANCE;
    }
}
