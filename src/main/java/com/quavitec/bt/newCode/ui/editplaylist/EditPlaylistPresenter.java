package com.quavitec.bt.newCode.ui.editplaylist;

import android.util.Log;

import a.b.b.b_2;
import a.b.d.a_2;
import a.b.d.d_2;

import b.a.h;
import b.d.b.f;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.local.DataSources;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Every write to the playlist's songs is chained through transformer before it is scheduled.
 */
public final class EditPlaylistPresenter implements EditPlaylistContract.AutoplayPresenter {
    private final AppDataProvider dataManager;
    private final Playlist playlist;
    private final EditPlaylistContract.EditPlaylistView view;
    // Playlist update chained after every change to its songs
    private final a.b.b_2 transformer;
    /**
     * Holds the load subscriptions so dispose() can end them.
     */
    private b_2 disposables;
    private final String tag;

    public EditPlaylistPresenter(@NotNull AppDataProvider dataManager,
                                 @NotNull Playlist playlist,
                                 @NotNull EditPlaylistContract.EditPlaylistView view) {
        f.b(dataManager, "dataManager");
        f.b(playlist, "playlist");
        f.b(view, "view");
        this.dataManager = dataManager;
        this.playlist = playlist;
        this.view = view;
        this.disposables = new b_2();
        this.tag = "EditPlaylistPresenter";
        // Kotlin default-argument call: the boolean flag is left at its default
        this.transformer = DataSources.PlaylistStore.DefaultImpls.updateModifiedOn$default(
                this.dataManager.getPlaylistStore(), this.playlist, false, 2, null);
    }

    public final void loadSongs() {
        this.disposables.a(this.dataManager.getRepository().b()
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new d_2<List<Song>>() {
                    public final void a(List<Song> list) {
                        // An empty media list shows a message instead, so showAllSongs only
                        // receives at least one song.
                        if (list.size() == 0) {
                            view.handleRequest(R.string.msg_no_music);
                            return;
                        }
                        EditPlaylistContract.EditPlaylistView editPlaylistView = view;
                        f.a(list, "it");
                        editPlaylistView.showAllSongs(list);
                    }
                }, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't fetch songs from media store", throwable, R.string.something_went_wrong);
                    }
                })
        );
    }

    public final void loadPlaylistSongs() {
        this.disposables.a(this.dataManager.getConverter().a(this.playlist.getRowId())
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new d_2<List<CompleteSong>>() {
                    public final void a(List<CompleteSong> list) {
                        EditPlaylistContract.EditPlaylistView editPlaylistView = view;
                        f.a(list, "it");
                        editPlaylistView.showPlaylistSongs(list);
                    }
                }, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't fetch songs from PlaylistSong Table", throwable, R.string.something_went_wrong);
                    }
                }, SilentAction.INSTANCE)
        );
    }

    /**
     * A failed save shows nothing to the user; success only writes a log line.
     */
    public final void saveOrder(@NotNull List<CompleteSong> songs) {
        f.b(songs, "songs");
        this.dataManager.getConverter().a(songs)
                .b(this.transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
                    public final void a() {
                        Log.i(tag, "Ordering saved.");
                    }
                }, SilentErrorConsumer.INSTANCE);
    }

    public final void addSongsToPlaylist(@NotNull final List<Song> songs,
                                         @NotNull final List<CompleteSong> playlistSongs) {
        f.b(songs, "songs");
        f.b(playlistSongs, "playlistSongs");
        // Songs are written to the repository first; linking them to the playlist starts only
        // after that completes, and a failure there skips the linking step entirely.
        this.dataManager.getRepository().a(songs)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
                    public final void a() {
                        dataManager.getConverter().a(playlist.getRowId(), songs, playlistSongs)
                                .b(transformer)
                                .b(a.b.g.a_2.a())
                                .a(a.b.a.b.a_2.a())
                                .a(new a_2() {
                                    public final void a() {
                                        view.handleRequest(R.string.msg_songs_added_playlist);
                                    }
                                }, new d_2<Throwable>() {
                                    public final void a(Throwable throwable) {
                                        EditPlaylistPresenter.this.logError("Couldn't add songs to playlistSong table", throwable, R.string.something_went_wrong);
                                    }
                                });
                    }
                }, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't add songs to Song table", throwable, R.string.something_went_wrong);
                    }
                });
    }

    public final void deleteSong(@NotNull final CompleteSong song) {
        f.b(song, "song");
        this.dataManager.getConverter().b(song)
                .b(this.transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
                    public final void a() {
                        // The user is told of the deletion before the follow-up lookup, so a
                        // failure in that lookup is only logged, with idRes 0.
                        view.handleRequest(R.string.msg_song_deleted);
                        dataManager.getConverter().b(song.getSongId())
                                .b(a.b.g.a_2.a())
                                .a(a.b.a.b.a_2.a())
                                .a(new d_2<List<Long>>() {
                                    public final void a(List<Long> list) {
                                        // The song is handed to the repository only when the
                                        // lookup by its song id returns no ids; a non-empty list
                                        // leaves it in place. The outcome of that call is not
                                        // observed.
                                        if (list.isEmpty()) {
                                            dataManager.getRepository().a(song)
                                                    .b(a.b.g.a_2.a())
                                                    .a(a.b.a.b.a_2.a())
                                                    .b();
                                        }
                                    }
                                }, new d_2<Throwable>() {
                                    public final void a(Throwable throwable) {
                                        EditPlaylistPresenter.this.logError("Could not get songs by songId! Deletion from Song Table failed", throwable, 0);
                                    }
                                });
                    }
                }, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        EditPlaylistPresenter.this.logError("Couldn't delete Song", throwable, R.string.something_went_wrong);
                    }
                });
    }

    public final void updateVolume(@NotNull final CompleteSong song,
                                   final int volume) {
        f.b(song, "song");
        // Volume is accepted only in 0..10 inclusive; anything else logs, shows the generic error
        // and leaves the song unchanged.
        if (volume > 10 || volume < 0) {
            logError("invalid volume " + volume, null, R.string.something_went_wrong);
        } else {
            // The song object is changed before the write, so it keeps the new volume even if the
            // write fails.
            song.setVolume(volume);
            this.dataManager.getConverter().a(h.b(song))
                    .b(this.transformer)
                    .b(a.b.g.a_2.a())
                    .a(a.b.a.b.a_2.a())
                    .a(new a_2() {
                        public final void a() {
                            view.handleRequest(R.string.msg_custom_volume_saved);
                        }
                    }, new d_2<Throwable>() {
                        public final void a(Throwable throwable) {
                            EditPlaylistPresenter.this.logError("Couldn't update songs", throwable, R.string.something_went_wrong);
                        }
                    });
        }
    }

    public final void updateTime(@NotNull final CompleteSong song,
                                 final long start,
                                 final long end) {
        f.b(song, "song");
        // start and end are not checked against each other or the song length; they are stored as
        // given.
        song.setStart(start);
        song.setEnd(end);
        this.dataManager.getConverter().a(h.b(song))
                .b(transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
            public final void a() {
                view.handleRequest(R.string.msg_time_updated);
            }
        }, new d_2<Throwable>() {
            public final void a(Throwable throwable) {
                logError("Couldn't update song", throwable, R.string.something_went_wrong);
            }
        });
    }

    public final void updateDelay(@NotNull final CompleteSong song,
                                  final int delay) {
        f.b(song, "song");
        // Delay is taken in whole seconds, 0..10 inclusive, and stored in milliseconds, e.g. 4
        // becomes 4000, the unit the adapter divides by 1000.
        if (delay > 10 || delay < 0) {
            logError("invalid delay " + delay, null, R.string.something_went_wrong);
        } else {
            song.setDelay(((long) delay) * ((long) 1000));
            this.dataManager.getConverter().a(h.b(song))
                    .b(this.transformer)
                    .b(a.b.g.a_2.a())
                    .a(a.b.a.b.a_2.a())
                    .a(new a_2() {
                        public final void a() {
                            view.handleRequest(R.string.msg_delay_updated);
                        }
                    }, new d_2<Throwable>() {
                        public final void a(Throwable throwable) {
                            EditPlaylistPresenter.this.logError("Couldn't update song", throwable, R.string.something_went_wrong);
                        }
                    });
        }
    }

    public final void renamePlaylist(@NotNull final CompleteSong song,
                                     @NotNull String name) {
        f.b(song, "song");
        f.b(name, "name");
        // Only this song's display name is changed and written; the Playlist object is not
        // touched.
        song.setDisplayName(name);
        this.dataManager.getConverter().a(h.b(song))
                .b(transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
            public final void a() {
                view.handleRequest(R.string.msg_playlist_renamed);
            }
        }, new d_2<Throwable>() {
            public final void a(Throwable throwable) {
                logError("Couldn't update songs", throwable, R.string.something_went_wrong);
            }
        });
    }

    public final void duplicateSong(@NotNull final CompleteSong song,
                                    int position) {
        f.b(song, "song");
        // position is passed on without any range check.
        this.dataManager.getConverter().a(song, position)
                .b(transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(new a_2() {
                    public final void a() {
                        view.handleRequest(R.string.msg_song_duplicated);
                    }
                }, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        logError("Couldn't duplicate song", throwable, R.string.something_went_wrong);
                    }
                });
    }

    /**
     * The message is always logged at info level and again at error level when a throwable is
     * given. An idRes of 0 or below shows nothing to the user.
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

    public void dispose() {
        // Ends the subscriptions held in disposables; writes started by the other methods are not
        // included.
        disposables.c();
    }

    @Override
    public void onAutoplayChanged(@NotNull CompleteSong completeSong, boolean autoPlay) {
        f.b(completeSong, "completeSong");
        // Set before the write, so the adapter row shows the new state only once it is bound
        // again.
        completeSong.setAutoPlay(autoPlay);
        this.dataManager.getConverter()
                .a(h.b(completeSong))
                .b(this.transformer)
                .b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a())
                .a(SilentCompletion.INSTANCE, new d_2<Throwable>() {
                    public final void a(Throwable throwable) {
                        logError("Couldn't update song", throwable, R.string.something_went_wrong);
                    }
                });
    }
}
