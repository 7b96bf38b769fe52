/*
 * Runs the playlist screen's data work. Each method starts an RxJava chain on the io scheduler,
 * handles the result on the main thread, and reports to the view through a show method or
 * handleRequest with a string resource id; failures go through logError. Making a playlist takes
 * three calls in order: createPlaylist stores the name and keeps the new row id in
 * currentPlaylist, then loadSongs shows songs to choose from, then addSongsToPlaylist stores and
 * links the chosen songs and hands the playlist to the view. dispose() clears the subscriptions
 * held in disposables, which come from loadAllPlaylists, createPlaylist and loadSongs.
 */
package com.quavitec.bt.newCode.ui.allplaylist;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.text.TextUtils;
import android.util.Log;

import kotlin.jvm.internal.Ref;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.repository.PlaylistRepository;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.List;

public final class PlaylistPresenter {

    /**
     * Gives access to the playlist store, the song repository and the playlist-song repository
     * used below.
     */
    private final AppDataProvider dataManager;

    /**
     * Receives results; handleRequest takes a string resource id to show to the user.
     */
    private final PlaylistContract.PlaylistView view;

    private final String tag = "AllPlaylistPresenter";

    /**
     * Holds subscriptions so dispose() can cancel them together.
     */
    private CompositeDisposable disposables;

    // Playlist being created; it has no row id until it is stored
    private final Playlist currentPlaylist = new Playlist(-1L, "", false, 0L, 8, null);
    /**
     * Built once in the constructor and appended with andThen after a rename and after linking
     * songs, so it runs only after that first step completes.
     */
    private final Completable modifiedOnUpdate;


    public PlaylistPresenter(AppDataProvider dataManager, PlaylistContract.PlaylistView view) {

        this.dataManager = dataManager;
        this.view = view;


        // Created before any load method can add to it.
        disposables = new CompositeDisposable();
        // currentPlaylist is already set here, because field initializers run before the
        // constructor body.
        modifiedOnUpdate = PlaylistRepository.ModifiedOnUpdater.ModifiedOnUpdaterDefaults.updateModifiedOn$default(dataManager.getPlaylistStore(), currentPlaylist, false, 2, null);
    }

    /**
     * String.valueOf turns a null exception message into the text "null" for the log; a resId of 0
     * means log only and tell the user nothing.
     */
    private void logError(String message, Throwable t, int resId) {
        Log.i(tag, message);
        Log.e(tag, String.valueOf(t.getMessage()));
        if (resId != 0) view.handleRequest(resId);
    }

    /**
     * Each list the store emits goes to showPlaylists, so the view is refreshed on every emission;
     * EmptyAction makes completion a no-op.
     */
    public final void loadAllPlaylists() {
        disposables.add(dataManager.getPlaylistStore().observeAllPlaylists()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<List<Playlist>>() {
            @Override
            public void accept(List<Playlist> playlists)
            {
              view.showPlaylists(playlists);
            }
         }, (new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
               PlaylistPresenter.this.logError("Couldn't get all playlist", it, R.string.something_went_wrong);
            }
         }), EmptyAction.INSTANCE));
    }


    /**
     * Deletes the playlist, tells the user, and only then runs a second chain for song cleanup, so
     * the cleanup never runs if the delete fails.
     */
    public void deletePlaylist(final Playlist playlist) {

        final String MSG_DELETE_FAILED = "Couldn't delete Playlist.";

        this.dataManager.getPlaylistStore().deletePlaylist(playlist).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action() {
                    @Override
                    public void run() {
                                view.handleRequest(R.string.msg_playlist_deleted);
                                // remove the songs that no playlist uses any more
                                dataManager.getPlaylistSongRepository().getUsedSongIds()
                                .flatMap(new Function<List<Long>, Single<Integer>>() {
                                    @Override
                                    public Single<Integer> apply(List<Long> songIds) {
                                        return dataManager.getRepository().deleteSongsNotIn(songIds);
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                                    @Override
                                    public final void accept(Integer it) {
                                        // it is the count returned by deleteSongsNotIn.
                                        Log.i(tag, "Songs deleted from song table: " + it);
                                    }

                                }, (new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(Throwable it) {
                                        // Passes 0 so the user, who has already seen the delete
                                        // message, gets no error for this cleanup.
                                        logError("Could not delete songs from Song table.", it, 0);
                                    }
                                }));
                    }
                }, (new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable it) {
                                logError(MSG_DELETE_FAILED, it, R.string.something_went_wrong);
                            }
                        }));
    }

    public void renamePlaylist(Playlist playlist, final String newname) {

        final String MSG_RENAME_FAILED = "Playlist couldn't be renamed";
        // The rename runs by row id, then modifiedOnUpdate; the success message appears only after
        // both complete, and a failure in either goes to the same handler.
        dataManager.getPlaylistStore().renamePlaylist(playlist.getRowId(), newname).andThen(modifiedOnUpdate)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new Action() {
            @Override
            public final void run() {
                view.handleRequest(R.string.msg_playlist_renamed);
            }
                }), (new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                logError(MSG_RENAME_FAILED, it, R.string.something_went_wrong);
            }
                        }));
    }

    public void createPlaylist(final String name) {

        final String MSG_CREATE_FAILED = "Couldn't create playlist";

        // TextUtils.isEmpty is true for null and for "", so a name made only of spaces still
        // passes to the store.
        if (TextUtils.isEmpty(name))
        {
            this.view.handleRequest(R.string.msg_empty_playlist);
            return;
        }
        else
        {
            this.disposables.add(this.dataManager.getPlaylistStore().createPlaylist(name)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public final void accept(Long rowId) {
                            // Keeps the new row id and name for addSongsToPlaylist, then opens
                            // song selection only once the playlist exists.
                            currentPlaylist.replace(rowId.longValue(),name);
                            loadSongs();
                        }
                    }, (new Consumer<Throwable>() {
                        @Override
                        public final void accept(Throwable it) {
                            currentPlaylist.clear();
                            // Every failure is shown to the user as msg_name_already_exists,
                            // whatever its cause.
                            logError(MSG_CREATE_FAILED, it, R.string.msg_name_already_exists);
                        }
                    })));
        }
    }

    public void addSongsToPlaylist(final List<Song>songs) {

        final String MSG_SONGS_NOT_STORED = "Couldn't add songs to Song table";
        final String MSG_SONGS_NOT_LINKED = "Couldn't add songs to playlistSong table";

        // The request is refused with a generic error while currentPlaylist.isEmpty() holds, so
        // songs are linked only to the playlist held there.
        if (currentPlaylist.isEmpty()) {
            Log.e(tag, "createdPlaylist is not initialized.");
            view.handleRequest(R.string.something_went_wrong);
        } else {
            // Songs are inserted into the song table first, so their rows exist before the
            // playlist-song links that point at them are written.
            dataManager.getRepository().insertSongs(songs)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() {
                            // Links the songs to currentPlaylist's row id, then runs
                            // modifiedOnUpdate before reporting success.
                            PlaylistRepository.PlaylistSongAdder.PlaylistSongAdderDefaults.addSongsToPlaylist$default(dataManager.getPlaylistSongRepository(),
                                    currentPlaylist.getRowId(), songs, null, 4, null)
                                    .andThen(modifiedOnUpdate)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread()).subscribe((new Action() {
                                @Override
                                public void run() {
                                    // showPlaylist is called before clear() runs on the same
                                    // object, so the view gets it while it still holds the stored
                                    // row id and name.
                                    view.showPlaylist(currentPlaylist);
                                    currentPlaylist.clear();
                                }
                            }), (new Consumer<Throwable>() {
                                @Override
                                public final void accept(Throwable it) {
                                    // On either failure currentPlaylist is left as it is.
                                    logError(MSG_SONGS_NOT_LINKED, it,
                                            R.string.something_went_wrong);
                                }
                            }));
                        }

                    }, (new Consumer<Throwable>() {
                                @Override
                                public final void accept(Throwable it) {
                                    logError(MSG_SONGS_NOT_STORED, it,
                                            R.string.something_went_wrong);
                                }
                            })
        );
        }
    }

    /**
     * Called by createPlaylist after the playlist is stored; an empty song list or a failure
     * clears currentPlaylist, while a non-empty list goes to showSongs for selection.
     */
    public void loadSongs() {

        final String MSG_LOAD_SONGS_FAILED = "Couldn't fetch songs from media store";

        this.disposables.add(this.dataManager.getRepository().getAllSongs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Song>>() {
                    @Override
                    public void accept(List<Song> songs) {
                        // With no songs nothing can be added, so the user is told and the pending
                        // playlist is dropped.
                        if (songs.size() == 0) {
                            view.handleRequest(R.string.msg_no_music);
                            currentPlaylist.clear();
                        } else {
                            view.showSongs(songs);
                        }
                    }
                }, (new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable it) {
                                logError(MSG_LOAD_SONGS_FAILED, it, R.string.something_went_wrong);
                                currentPlaylist.clear();
                            }
                        })));
    }


    /**
     * Copies a playlist in three nested steps, each starting only when the one before succeeds:
     * create the timestamped copy and get its row id, read the source's PlaylistSong entries by
     * its row id, then copy those entries to the copy's id. A failure at any step stops the later
     * ones and shows a generic error.
     */
    public void duplicatePlaylist(final Playlist playlist) {

        final String MSG_COPY_FAILED = "Couldn't duplicate playlist";
        final String MSG_READ_SONGS_FAILED = "Couldn't fetch list of PlaylistSong from PlaylistSong Table";
        final String MSG_LINK_SONGS_FAILED = "Couldn't add songs to PlaylistSong Table";

        // row id of the copy, set once it has been inserted
        final Ref.LongRef idRef = new Ref.LongRef();
        this.dataManager.getPlaylistStore().createTimestampedPlaylist(playlist).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public final void accept(Long copyId) {
                idRef.element = copyId.longValue();
                dataManager.getPlaylistSongRepository().getPlaylistSongs(playlist.getRowId())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<List<PlaylistSong>>() {

                            @Override
                            public void accept(List<PlaylistSong> songs) {
                                // Copies to the new playlist's row id, read from idRef, while the
                                // entries were read by the source's row id.
                                dataManager.getPlaylistSongRepository().copySongsToPlaylist(idRef.element, songs)
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action() {
                                                @Override
                                                public final void run() {
                                                    view.handleRequest(R.string.msg_duplication_complete);
                                                }
                                            }, (new Consumer<Throwable>() {
                                                @Override
                                                public final void accept(Throwable it) {
                                                    logError(MSG_LINK_SONGS_FAILED, it, R.string.something_went_wrong);
                                                }
                                                    }));
                            }
                        }, (new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable it) {
                               logError(MSG_READ_SONGS_FAILED, it, R.string.something_went_wrong);
                            }
                }));
            }
        }, (new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable it) {
                logError(MSG_COPY_FAILED, it, R.string.something_went_wrong);
            }
        }));
    }

    /**
     * clear() disposes the held subscriptions but keeps the CompositeDisposable usable, so the
     * presenter can add new ones afterwards.
     */
    public void dispose() {
        this.disposables.clear();
    }


    }
