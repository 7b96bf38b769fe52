package com.quavitec.bt.newCode.dropbox.sync.upload;

import a.b.d.e;
import a.b.j;
import a.b.n;

import android.util.Log;

import b.d.b.f;

import com.dropbox.core.e.b.ae;
import com.dropbox.core.e.b.aq;
import com.dropbox.core.e.b.s;
import com.dropbox.core.g;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.local.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.DropboxData;
import com.quavitec.bt.newCode.dropbox.sync.DropboxSync;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * It decides which songs to add to and delete from Dropbox, uploads the playlist data file, then
 * passes the songs to add to the view. dbxClient3 and dataManager3 hold the same objects passed to
 * super.
 */
public final class UploadPresenter extends DropboxSync {
    private final com.dropbox.core.e.a_2 dbxClient3;
    private final UploadContract.UploadView view;
    private final a.b.b.b_2 disposables;
    private final String TAG;
    private final ArrayList<Song> songsToAdd;
    private final ArrayList<Song> songsToDelete;
    private final AppDataProvider dataManager3;


    /**
     * The remote backup is compared with local songs by rowId to fill songsToAdd and
     * songsToDelete.
     */
    public void syncSongs() {
        restoreFromDropbox().b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2<DropboxData>() {
            @Override
            public final void a(DropboxData data) {
                // Local songs are keyed by rowId. Each remote song found here is removed, so only
                // local-only songs remain. For example, local {1,2,3} and remote {2,4} gives
                // delete {4} and add {1,3}.
                HashMap map = new HashMap();
                dataManager3.getRepository().getSongs().b(a.b.g.a_2.a())
                        .a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2() {
                    @Override
                    public void a(Object o) {
                        a((List) o);
                    }

                    public final void a(List<Song> songsList) {
                        Iterator<Song> songIterator = songsList.iterator();

                        while (songIterator.hasNext()) {
                            Song song = songIterator.next();
                            map.put(song.getRowId(), song);
                        }

                        // When the backup is missing or holds no songs, every local song is queued
                        // for upload.
                        if (data != null && data.getAllSongs() != null && !data.getAllSongs().isEmpty()) {
                            // Backup made by this device: remove remote songs that are gone locally
                            if (dataManager3.getPlaylistSongStore().getDeviceId().equals(data.getDeviceId())) {
                                Iterator<Song> remoteIterator = data.getAllSongs().iterator();

                                while (remoteIterator.hasNext()) {
                                    Song it = remoteIterator.next();
                                    if (!map.containsKey(it.getRowId())) {
                                        songsToDelete.add(it);
                                    } else {
                                        map.remove(it.getRowId());
                                    }
                                }

                                songsToAdd.addAll(map.values());
                                // Deletion runs without asking, since the backup came from this
                                // device. Its completion continues into uploadPlaylistJson.
                                deleteSongsFromDropbox();
                            } else {
                                // A backup from another device is replaced wholesale: every remote
                                // song is queued for deletion and every local song for upload.
                                // Nothing is deleted until the user confirms in showWarning.
                                songsToDelete.addAll(data.getAllSongs());
                                songsToAdd.addAll(map.values());
                                view.showWarning();
                            }
                        } else {
                            songsToAdd.addAll(map.values());
                            if (!songsToAdd.isEmpty()) {
                                uploadPlaylistJson();
                            } else {
                                f.a(songsList, "it");
                                if (!songsList.isEmpty()) {
                                    uploadPlaylistJson();
                                }

                                // With nothing local and no remote songs, the screen reports
                                // synced and closes.
                                view.handleRequest(R.string.msg_playlist_synced);
                                view.close();
                            }
                        }
                    }
                }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                    @Override
                    public final void a(Throwable throwable) {
                        f.a(throwable, "it");
                        // A failure in either fetch reports through showError, which ends in
                        // showFailure.
                        showError("Could not fetch songs from db", throwable, R.string.something_went_wrong);
                    }
                }));
            }
        }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
                f.a(throwable, "it");
                showError("Could not fetch json from Dropbox", throwable, R.string.something_went_wrong);
            }
        }));
    }

    /**
     * It issues one delete per song in songsToDelete, using base directory + "/" + name, the same
     * path UploadService uploads to. The completion callback runs uploadPlaylistJson, and an error
     * goes to showError.
     */
    public void deleteSongsFromDropbox() {
        disposables.a(j.a((Iterable) songsToDelete).a((e) (new e() {
            public final j a(final Song it) {
                f.b(it, "it");
                return j.a((Callable) new Callable() {
                    public final ae a() throws g {
                        return dbxClient3.a().b(FileRepository.Companion.getBaseDirectory() + "/" + it
                                .getName());
                    }

                    @Override
                    public Object call() throws g {
                        return a();
                    }
                });
            }

            @Override
            public Object a(Object o) {
                return a((Song) o);
            }
        })).b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2<ae>() {
            @Override
            public final void a(ae it) {
                // Each successful delete is only logged.
                Log.d(TAG, it.a() + " deleted");
            }
        }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
                f.a(throwable, "it");
                showError("Could not delete songs from dropbox.", throwable, R.string.something_went_wrong);
            }
        }), (a.b.d.a_2) (new a.b.d.a_2() {
            @Override
            public final void a() {
                uploadPlaylistJson();
            }
        })));
    }


    /**
     * Songs, playlists and playlist-song links are read in a chain, each starting in the previous
     * one's callback, so writeDataFile gets all three filled.
     */
    public void uploadPlaylistJson() {
        // These lists are filled by the callbacks below before writeDataFile reads them.
        final ArrayList allSongs = new ArrayList();
        final ArrayList playlists = new ArrayList();
        this.dataManager3.getRepository().getSongs().b(a.b.g.a_2.a())
                .a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2() {
            @Override
            public void a(Object o) {
                a((List) o);
            }

            public final void a(List<Song> songsList) {
                allSongs.addAll(songsList);
                dataManager3.getPlaylistStore().getAllPlaylists().b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a())
                        .a((a.b.d.d_2) (new a.b.d.d_2() {
                    @Override
                    public void a(Object o) {
                        a((List) o);
                    }

                    public final void a(List<Playlist> playlistList) {
                        playlists.addAll(playlistList);
                        dataManager3.getConverter().getPlaylistSongs().b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a())
                                .a((a.b.d.d_2) (new a.b.d.d_2() {
                            @Override
                            public void a(Object o) throws Exception {
                                a((List) o);
                            }

                            public final void a(List<PlaylistSong> it) throws Exception {
                                FileRepository fileRepository = dataManager3.getPlaylistSongStore();
                                List savedSongs = allSongs;
                                List savedPlaylists = playlists;
                                f.a(it, "it");
                                // The data file is written from the three lists, and its stream is
                                // uploaded to FileRepository.Companion.getDirPath().
                                final FileInputStream inputStream = fileRepository.writeDataFile(savedSongs, savedPlaylists, it);
                                n.a((Callable) new Callable() {
                                    public final s a() throws Exception {
                                        return dbxClient3.a().e(FileRepository.Companion.getDirPath()).a(aq.b).a((InputStream) inputStream);
                                    }

                                    @Override
                                    public Object call() throws Exception {
                                        return a();
                                    }
                                }).b(a.b.g.a_2.a()).a(a.b.a.b.a_2.a()).a((a.b.d.d_2) (new a.b.d.d_2<s>() {
                                    @Override
                                    public final void a(s it) {
                                        // Playlists are marked with updateModifiedOn(..., true)
                                        // only after the data file upload succeeds.
                                        Iterator playlistIterator = playlists.iterator();

                                        while (playlistIterator.hasNext()) {
                                            Playlist list = (Playlist) playlistIterator.next();
                                            dataManager3.getPlaylistStore().updateModifiedOn(list, true).a((a.b.d.a_2) (new a.b.d.a_2() {
                                                @Override
                                                public final void a() {
                                                    Log.d(TAG, "Status updated");
                                                }
                                            }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                                                @Override
                                                public final void a(Throwable throwable) {
                                                    f.a(throwable, "it");
                                                    // A stringRes of 0 logs the failure and calls
                                                    // showFailure without a user message.
                                                    showError("Could not update sync status", throwable, 0);
                                                }
                                            }));
                                        }

                                        // When there are songs to add, the view starts
                                        // UploadService with this same list. Otherwise the screen
                                        // reports synced and closes.
                                        if (!songsToAdd.isEmpty()) {
                                            view.handleRequest(R.string.msg_upload_started);
                                            view.startUpload(songsToAdd);
                                        } else {
                                            view.handleRequest(R.string.msg_playlist_synced);
                                            view.close();
                                        }

                                    }
                                }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                                    @Override
                                    public final void a(Throwable throwable) {
                                        f.a(throwable, "it");
                                        showError("could not upload json file", throwable, R.string.something_went_wrong);
                                    }
                                }));
                            }
                        }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                            @Override
                            public final void a(Throwable throwable) {
                                f.a(throwable, "it");
                                showError("could not fetch playlist songs from db", throwable, R.string.something_went_wrong);
                            }
                        }));
                    }
                }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
                    @Override
                    public final void a(Throwable throwable) {
                        f.a(throwable, "it");
                        showError("could not fetch playlist from db", throwable, R.string.something_went_wrong);
                    }
                }));
            }
        }), (a.b.d.d_2) (new a.b.d.d_2<Throwable>() {
            @Override
            public final void a(Throwable throwable) {
                f.a(throwable, "it");
                showError("could not fetch songs from db", throwable, R.string.something_went_wrong);
            }
        }));
    }

    // A stringRes of 0 skips the user message
    private final void showError(String msg, Throwable t, int stringRes) {
        Log.i(this.TAG, msg);
        Log.e(this.TAG, t.getMessage(), t);
        if (stringRes != 0) {
            this.view.handleRequest(stringRes);
        }

        // showFailure runs for every error, whatever stringRes is.
        this.view.showFailure();
    }

    /**
     * songsToAdd and songsToDelete start empty, and the shown code only ever adds to them.
     */
    public UploadPresenter(com.dropbox.core.e.a_2 dbxClient, AppDataProvider dataManager, UploadContract.UploadView view) {
        super(dbxClient, dataManager);
        this.dbxClient3 = dbxClient;
        this.dataManager3 = dataManager;
        this.view = view;
        this.TAG = "UploadPresenter";
        this.disposables = new a.b.b.b_2();
        this.songsToAdd = new ArrayList<>();
        this.songsToDelete = new ArrayList<>();
    }
}
