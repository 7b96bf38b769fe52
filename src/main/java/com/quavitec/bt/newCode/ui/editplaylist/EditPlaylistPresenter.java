/*
 * Drives the playlist editing screen. It loads the full song library and the playlist's own songs
 * on background threads and hands them to the view on the main thread. Each edit (order, volume,
 * delay, time, name, autoplay, duplicate, add, delete) becomes a repository write followed by the
 * playlist's modified-on update. Results reach the view as string resource ids through
 * handleRequest, and failures go through logError, which logs and may show a message. Only the two
 * load subscriptions are kept in the composite, so dispose() stops those streams while writes
 * already started run on.
 */
package com.quavitec.bt.newCode.ui.editplaylist;

import android.util.Log;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.repository.PlaylistRepository;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Every write to the playlist's songs is chained through modifiedOnUpdate before it is scheduled.
 */
public final class EditPlaylistPresenter implements EditPlaylistContract.AutoplayPresenter {
    /**
     * Looked up on every call for the repository the operation needs; nothing from it is cached
     * here.
     */
    private final AppDataProvider dataManager;
    /**
     * Playlist being edited; its row id keys the playlist-song query and the add-to-playlist
     * write.
     */
    private final Playlist playlist;
    private final EditPlaylistContract.EditPlaylistView view;
    // Playlist update chained after every change to its songs
    private final Completable modifiedOnUpdate;
    /**
     * Holds only the load subscriptions; dispose() clears it rather than disposing it, so it can
     * take new subscriptions afterwards.
     */
    private CompositeDisposable disposables;
    /**
     * Log tag for every message written by logError and saveOrder.
     */
    private final String tag;

    public EditPlaylistPresenter(@NotNull AppDataProvider dataManager,
                                 @NotNull Playlist playlist,
                                 @NotNull EditPlaylistContract.EditPlaylistView view) {
        // Each check throws at once on a null argument, before any field is assigned.
        Intrinsics.checkParameterIsNotNull(dataManager, "dataManager");
        Intrinsics.checkParameterIsNotNull(playlist, "playlist");
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.dataManager = dataManager;
        this.playlist = playlist;
        this.view = view;
        this.disposables = new CompositeDisposable();
        this.tag = "EditPlaylistPresenter";
        // Kotlin default-argument call: the boolean flag is left at its default
        this.modifiedOnUpdate = PlaylistRepository.ModifiedOnUpdater.ModifiedOnUpdaterDefaults.updateModifiedOn$default(
                this.dataManager.getPlaylistStore(), this.playlist, false, 2, null);
    }

    /**
     * Fetches every song from the library repository. An empty result shows the no-music message
     * instead of a list, and an error shows the generic failure message.
     */
    public final void loadSongs() {
        this.disposables.add(this.dataManager.getRepository().getAllSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Song>>() {
                    public final void accept(List<Song> list) {
                        // showAllSongs is only ever called with at least one song.
                        if (list.size() == 0) {
                            view.handleRequest(R.string.msg_no_music);
                            return;
                        }
                        Intrinsics.checkExpressionValueIsNotNull(list, "it");
                        view.showAllSongs(list);
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't fetch songs from media store", throwable, R.string.something_went_wrong);
                    }
                })
        );
    }

    /**
     * Subscribes to the playlist's songs by row id and passes each emitted list straight to the
     * view; completion is ignored through SilentAction.
     */
    public final void loadPlaylistSongs() {
        this.disposables.add(this.dataManager.getPlaylistSongRepository().observePlaylistSongs(this.playlist.getRowId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<CompleteSong>>() {
                    public final void accept(List<CompleteSong> list) {
                        Intrinsics.checkExpressionValueIsNotNull(list, "it");
                        view.showPlaylistSongs(list);
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't fetch songs from PlaylistSong Table", throwable, R.string.something_went_wrong);
                    }
                }, SilentAction.INSTANCE)
        );
    }

    /**
     * Writes the given songs back through updatePlaylistSongs, then updates modified-on. Success
     * is only logged and any error is dropped by SilentErrorConsumer, so the user sees nothing
     * either way.
     */
    public final void saveOrder(@NotNull List<CompleteSong> songs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        this.dataManager.getPlaylistSongRepository().updatePlaylistSongs(songs)
                .andThen(this.modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    public final void run() {
                        Log.i(tag, "Ordering saved.");
                    }
                }, SilentErrorConsumer.INSTANCE);
    }

    /**
     * Adds songs in two steps: they are first inserted into the song table, and only when that
     * completes are they linked to this playlist. A failed insert never touches the playlist and
     * reports its own error.
     */
    public final void addSongsToPlaylist(@NotNull final List<Song> songs,
                                         @NotNull final List<CompleteSong> playlistSongs) {
        Intrinsics.checkParameterIsNotNull(songs, "songs");
        Intrinsics.checkParameterIsNotNull(playlistSongs, "playlistSongs");
        this.dataManager.getRepository().insertSongs(songs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    public final void run() {
                        // playlistSongs is passed through to the repository alongside the new
                        // songs; this second write is chained with modifiedOnUpdate and its
                        // success shows the songs-added message.
                        dataManager.getPlaylistSongRepository().addSongsToPlaylist(playlist.getRowId(), songs, playlistSongs)
                                .andThen(modifiedOnUpdate)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action() {
                                    public final void run() {
                                        view.handleRequest(R.string.msg_songs_added_playlist);
                                    }
                                }, new Consumer<Throwable>() {
                                    public final void accept(Throwable throwable) {
                                        EditPlaylistPresenter.this.logError("Couldn't add songs to playlistSong table", throwable, R.string.something_went_wrong);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't add songs to Song table", throwable, R.string.something_went_wrong);
                    }
                });
    }

    /**
     * Removes one playlist entry, then deletes the song itself once no entry refers to its song
     * id. For example, a song listed in two playlists still has one entry id left after this
     * removal, so its song row stays; with zero left it is deleted.
     */
    public final void deleteSong(@NotNull final CompleteSong song) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        this.dataManager.getPlaylistSongRepository().removePlaylistSong(song)
                .andThen(this.modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    public final void run() {
                        // The deleted message appears as soon as the entry and modified-on writes
                        // finish, before the song-table cleanup runs.
                        view.handleRequest(R.string.msg_song_deleted);
                        dataManager.getPlaylistSongRepository().getEntryIdsOfSong(song.getSongId())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<Long>>() {
                                    public final void accept(List<Long> list) {
                                        if (list.isEmpty()) {
                                            dataManager.getRepository().delete(song)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe();
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    public final void accept(Throwable throwable) {
                                        // An id of 0 logs this failure without showing the user a
                                        // message; the entry removal has already succeeded at this
                                        // point.
                                        EditPlaylistPresenter.this.logError("Could not get songs by songId! Deletion from Song Table failed", throwable, 0);
                                    }
                                });
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't delete Song", throwable, R.string.something_went_wrong);
                    }
                });
    }

    /**
     * Accepts volume levels 0 to 10 inclusive; anything else is logged with a null throwable and
     * shows the generic error without writing. The adapter displays the level times ten, so 7
     * shows as 70 percent.
     */
    public final void updateVolume(@NotNull final CompleteSong song,
                                   final int volume) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        if (volume > 10 || volume < 0) {
            logError("invalid volume " + volume, null, R.string.something_went_wrong);
        } else {
            // The passed object is changed in place before the write, so the same instance carries
            // the new level whether or not the write succeeds.
            song.setVolume(volume);
            this.dataManager.getPlaylistSongRepository().updatePlaylistSongs(CollectionsKt.listOf(song))
                    .andThen(this.modifiedOnUpdate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        public final void run() {
                            view.handleRequest(R.string.msg_custom_volume_saved);
                        }
                    }, new Consumer<Throwable>() {
                        public final void accept(Throwable throwable) {
                            EditPlaylistPresenter.this.logError("Couldn't update songs", throwable, R.string.something_went_wrong);
                        }
                    });
        }
    }

    /**
     * Stores start and end as given, with no range or order check, then persists the song and
     * updates modified-on.
     */
    public final void updateTime(@NotNull final CompleteSong song,
                                 final long start,
                                 final long end) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        song.setStart(start);
        song.setEnd(end);
        this.dataManager.getPlaylistSongRepository().updatePlaylistSongs(CollectionsKt.listOf(song))
                .andThen(modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
            public final void run() {
                view.handleRequest(R.string.msg_time_updated);
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                logError("Couldn't update song", throwable, R.string.something_went_wrong);
            }
        });
    }

    /**
     * Takes the delay in whole seconds, 0 to 10, and stores it in milliseconds: 3 becomes 3000,
     * which the adapter divides back to 3. Values outside the range are rejected as volume is.
     */
    public final void updateDelay(@NotNull final CompleteSong song,
                                  final int delay) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        if (delay > 10 || delay < 0) {
            logError("invalid delay " + delay, null, R.string.something_went_wrong);
        } else {
            song.setDelay(delay * 1000L);
            this.dataManager.getPlaylistSongRepository().updatePlaylistSongs(CollectionsKt.listOf(song))
                    .andThen(this.modifiedOnUpdate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        public final void run() {
                            view.handleRequest(R.string.msg_delay_updated);
                        }
                    }, new Consumer<Throwable>() {
                        public final void accept(Throwable throwable) {
                            EditPlaylistPresenter.this.logError("Couldn't update song", throwable, R.string.something_went_wrong);
                        }
                    });
        }
    }

    /**
     * Sets the display name in place and persists it through the same single-song update path as
     * volume and delay.
     */
    public final void renameSong(@NotNull final CompleteSong song,
                                 @NotNull String name) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        Intrinsics.checkParameterIsNotNull(name, "name");
        song.setDisplayName(name);
        this.dataManager.getPlaylistSongRepository().updatePlaylistSongs(CollectionsKt.listOf(song))
                .andThen(modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
            public final void run() {
                view.handleRequest(R.string.msg_playlist_renamed);
            }
        }, new Consumer<Throwable>() {
            public final void accept(Throwable throwable) {
                logError("Couldn't update songs", throwable, R.string.something_went_wrong);
            }
        });
    }

    /**
     * Asks the repository to insert the song at the given position in the playlist; the position
     * is passed on unchecked.
     */
    public final void duplicateSong(@NotNull final CompleteSong song,
                                    int position) {
        Intrinsics.checkParameterIsNotNull(song, "song");
        this.dataManager.getPlaylistSongRepository().insertPlaylistSongAt(song, position)
                .andThen(modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    public final void run() {
                        view.handleRequest(R.string.msg_song_duplicated);
                    }
                }, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        logError("Couldn't duplicate song", throwable, R.string.something_went_wrong);
                    }
                });
    }

    /**
     * Every message goes to the info log; when a throwable is given, the same text is also logged
     * at error level, without the throwable itself. Only a positive idRes reaches the view, so 0
     * means log only.
     */
    private final void logError(String message,
                                Throwable throwable,
                                int idRes) {
        Log.i(this.tag, message);
        if (throwable != null) {
            Log.e(this.tag, message);
        }
        if (idRes > 0) {
            this.view.handleRequest(idRes);
        }
    }

    /**
     * clear() disposes the tracked load streams but leaves the composite usable, so loadSongs or
     * loadPlaylistSongs may subscribe again after this.
     */
    public void dispose() {
        disposables.clear();
    }

    @Override
    public void onAutoplayChanged(@NotNull CompleteSong completeSong, boolean autoPlay) {
        // Writes the new autoplay flag the same way as the other single-song edits; success is
        // silent and only failure reaches the view.
        Intrinsics.checkParameterIsNotNull(completeSong, "completeSong");
        completeSong.setAutoPlay(autoPlay);
        this.dataManager.getPlaylistSongRepository()
                .updatePlaylistSongs(CollectionsKt.listOf(completeSong))
                .andThen(this.modifiedOnUpdate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SilentCompletion.INSTANCE, new Consumer<Throwable>() {
                    public final void accept(Throwable throwable) {
                        logError("Couldn't update song", throwable, R.string.something_went_wrong);
                    }
                });
    }
}
