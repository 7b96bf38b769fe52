/*
 * Wraps the song DAO's insertSongs call in a Callable, so the insert happens only when call()
 * runs. call() returns Unit.INSTANCE because the insert yields no value.
 */
package com.quavitec.bt.newCode.data.media;

import kotlin.Unit;

import com.quavitec.bt.newCode.Application.App;

import java.util.List;
import java.util.concurrent.Callable;

final class InsertSongsTask implements Callable<Object> {
    final List songs;

    InsertSongsTask(List list) {
        this.songs = list;
    }

    public final void doInsertSongs() {
        App.Companion.getDatabase().getSongDao().insertSongs(this.songs);
    }

    @Override
    public final Object call() {
        doInsertSongs();
        return Unit.INSTANCE;
    }
}
