/*
 * Wraps the song DAO's deleteSongsNotIn call in a Callable, so the deletion runs only when call()
 * runs. call() returns the DAO's int result boxed as an Object.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;

import java.util.List;
import java.util.concurrent.Callable;

final class DeleteSongsNotInTask implements Callable {
    final List list;

    DeleteSongsNotInTask(List list) {
        this.list = list;
    }

    public final int doDeleteSongsNotIn() {
        return App.Companion.getDatabase().getSongDao().deleteSongsNotIn(this.list);
    }

    @Override
    public final Object call() {
        return doDeleteSongsNotIn();
    }
}
