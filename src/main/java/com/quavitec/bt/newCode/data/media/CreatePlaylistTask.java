package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.concurrent.Callable;

/**
 * Inserts a playlist with the given name and returns the DAO insert result.
 */
final class CreatePlaylistTask implements Callable<Long> {
    final String name;

    CreatePlaylistTask(String name) {
        this.name = name;
    }

    // Mask 12 leaves the last two constructor arguments at their default values.
    @Override
    public final Long call() {
        return App.Companion.getDatabase().getPlaylistDao().insert(new Playlist(0, this.name, false, 0, 12, null));
    }
}
