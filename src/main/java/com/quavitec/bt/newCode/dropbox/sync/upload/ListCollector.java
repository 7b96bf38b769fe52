/*
 * Gathers the lists that an RxJava subscription emits into an ArrayList the caller owns, appending
 * every element of each list. A value that is not a List fails the cast in accept.
 */
package com.quavitec.bt.newCode.dropbox.sync.upload;

import io.reactivex.functions.Consumer;

import com.quavitec.bt.newCode.data.model.Playlist;

import java.util.ArrayList;
import java.util.List;

final class ListCollector<T> implements Consumer {
    private final ArrayList list;

    ListCollector(ArrayList list) {
        this.list = list;
    }

    @Override
    public void accept(Object value) {
        appendAll((List) value);
    }

    public final void appendAll(List<Playlist> playlists) {
        this.list.addAll(playlists);
    }
}
