/*
 * Wraps playlist table operations in RxJava types. Writes become deferred Completables or Singles
 * around task objects, while reads come straight from the playlist dao.
 */
package com.quavitec.bt.newCode.data.media;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.repository.PlaylistRepository.ModifiedOnUpdater;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.util.TimeFormatter;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class PlaylistRepository implements ModifiedOnUpdater {
    /**
     * Nothing runs until subscription; RenamePlaylistTask then replaces the row with a fresh
     * Playlist built from the id and name alone.
     */
    public Completable renamePlaylist(long id, String newName) {
        return Completable.fromAction(new RenamePlaylistTask(id, newName));
    }


    @Override
    public Completable updateModifiedOn(Playlist playlist, boolean synced) {
        // The only method here that sets schedulers: the update runs on the io scheduler and
        // completion is delivered on the Android main thread. The other Completables run on
        // whichever thread subscribes.
        return Completable.fromAction(new UpdatePlaylistTask(playlist,
                synced)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Flowable<List<Playlist>> observeAllPlaylists() {
        return App.Companion.getDatabase().getPlaylistDao().getAll();
    }


    public Single<Playlist> getPlaylist(long id) {
        return App.Companion.getDatabase().getPlaylistDao().getById(id);
    }


    /**
     * Only the source playlist's name is used: for "Road", the new name is "Road", then a space,
     * then TimeFormatter's current date and time.
     */
    public Single<Long> createTimestampedPlaylist(Playlist playlist) {
        StringBuilder sb = new StringBuilder();
        sb.append(playlist.getName());
        sb.append(" ");
        sb.append(TimeFormatter.instance.currentDateTime());
        return createPlaylist(sb.toString());
    }


    /**
     * The Single emits the id that the dao's insert returns for the new row.
     */
    public Single<Long> createPlaylist(String name) {
        return Single.fromCallable(new CreatePlaylistTask(
                name));
    }

    public Completable deletePlaylist(Playlist playlist) {
        return Completable.fromAction(new DeletePlaylistTask(playlist));
    }

    public Single<List<Playlist>> getAllPlaylists() {
        return App.Companion.getDatabase().getPlaylistDao().getAllAsync();
    }
}
