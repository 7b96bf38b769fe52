/*
 * Compares the backup data read from Dropbox with the songs in the local database to choose which
 * songs to upload and which remote songs to remove. syncSongs makes that choice and then deletes
 * at once, asks the view to warn first, or goes straight to uploadPlaylistJson. A fully successful
 * deleteSongsFromDropbox ends in uploadPlaylistJson. That method writes and uploads the data file,
 * calls updateModifiedOn for each playlist, then either starts the song upload on the view or
 * closes it. songsToAdd and songsToDelete are the state these steps share, and every failure goes
 * through showError, which ends in view.showFailure.
 */
package com.quavitec.bt.newCode.dropbox.sync.upload;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.CompleteSong;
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
 * passes the songs to add to the view. dbxClient and dataManager hold the same objects passed to
 * super.
 */
public final class UploadPresenter extends DropboxSync {
    private final DbxClientV2 dbxClient;
    private final UploadContract.UploadView view;
    /**
     * Holds only the subscription made in deleteSongsFromDropbox.
     */
    private final CompositeDisposable disposables;
    private final String TAG;
    /**
     * Local songs to upload, filled by syncSongs and handed to view.startUpload at the end of
     * uploadPlaylistJson.
     */
    private final ArrayList<Song> songsToAdd;
    /**
     * Remote songs to remove, filled by syncSongs and read by deleteSongsFromDropbox, which may
     * run later from the warning dialog.
     */
    private final ArrayList<Song> songsToDelete;
    private final AppDataProvider dataManager;


    /**
     * The Dropbox read runs on the io scheduler, and both it and the local song query deliver on
     * the main thread, so the list fields are only touched there.
     */
    public void syncSongs() {
        restoreFromDropbox().onErrorResumeNext(this::emptyIfNotFound).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<DropboxData>() {
            @Override
            public final void accept(DropboxData data) {
                // Keyed by row id, so local and remote songs are matched by getRowId rather than
                // by name or path.
                HashMap localSongs = new HashMap();
                dataManager.getRepository().getSongs().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onSongs((List) o);
                    }

                    public final void onSongs(List<Song> songsList) {
                        Iterator<Song> songIterator = songsList.iterator();

                        while (songIterator.hasNext()) {
                            Song song = songIterator.next();
                            localSongs.put(song.getRowId(), song);
                        }

                        // The remote list counts only when it is present and has songs; a null or
                        // empty one takes the same branch as a first backup.
                        if (data != null && data.getAllSongs() != null && !data.getAllSongs().isEmpty()) {
                            // Backup made by this device: remove remote songs that are gone locally
                            if (dataManager.getFileRepository().getDeviceId().equals(data.getDeviceId())) {
                                // Remote songs missing locally go to songsToDelete, and the rest
                                // are removed from localSongs, leaving only new local songs. For
                                // example, remote row ids 1, 2, 3 and local 2, 3, 4 give
                                // songsToDelete {1} and songsToAdd {4}.
                                Iterator<Song> remoteIterator = data.getAllSongs().iterator();

                                while (remoteIterator.hasNext()) {
                                    Song remote = remoteIterator.next();
                                    if (!localSongs.containsKey(remote.getRowId())) {
                                        songsToDelete.add(remote);
                                    } else {
                                        localSongs.remove(remote.getRowId());
                                    }
                                }

                                songsToAdd.addAll(localSongs.values());
                                // Deletion goes ahead without asking and continues into
                                // uploadPlaylistJson once every delete has succeeded.
                                deleteSongsFromDropbox();
                            } else {
                                // A backup with a different device id is replaced as a whole:
                                // every remote song is queued for deletion and every local song
                                // for upload, but nothing happens until the user answers the
                                // warning.
                                songsToDelete.addAll(data.getAllSongs());
                                songsToAdd.addAll(localSongs.values());
                                view.showWarning();
                            }
                        } else {
                            // There is nothing remote to delete, so every local song is new. When
                            // there are some, uploadPlaylistJson runs and later passes them on;
                            // when there are none, the view reports the playlists as synced and
                            // closes.
                            songsToAdd.addAll(localSongs.values());
                            if (!songsToAdd.isEmpty()) {
                                uploadPlaylistJson();
                            } else {
                                Intrinsics.checkExpressionValueIsNotNull(songsList, "it");
                                if (!songsList.isEmpty()) {
                                    uploadPlaylistJson();
                                }

                                view.handleRequest(R.string.msg_playlist_synced);
                                view.close();
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                        showError("Could not fetch songs from db", throwable, R.string.something_went_wrong);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                showError("Could not fetch json from Dropbox", throwable, R.string.something_went_wrong);
            }
        });
    }

    /**
     * Deletes each queued song at the songs directory path plus its name, with the calls running
     * on the io scheduler. With an empty queue the stream completes at once and goes straight to
     * uploadPlaylistJson. The first failed delete ends the stream through showError, so the
     * completion action, and with it the data-file upload, does not run.
     */
    public void deleteSongsFromDropbox() {
        disposables.add(Observable.fromIterable(songsToDelete).flatMap(new Function() {
            public final Observable deleteSong(final Song song) {
                Intrinsics.checkParameterIsNotNull(song, "it");
                return Observable.fromCallable(new Callable() {
                    public final Metadata delete() throws DbxException {
                        // The remote path is built from the song's name, the same way
                        // UploadService builds it, so a song is found only under the name it was
                        // uploaded with.
                        return dbxClient.files().delete(FileRepository.Companion.getSongsDirPath() + "/" + song
                                .getName());
                    }

                    @Override
                    public Object call() throws DbxException {
                        return delete();
                    }
                });
            }

            @Override
            public Object apply(Object o) {
                return deleteSong((Song) o);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Metadata>() {
            @Override
            public final void accept(Metadata deleted) {
                Log.d(TAG, deleted.getName() + " deleted");
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                showError("Could not delete songs from dropbox.", throwable, R.string.something_went_wrong);
            }
        }, new Action() {
            // Runs only after every queued delete has succeeded.
            @Override
            public final void run() {
                uploadPlaylistJson();
            }
        }));
    }


    /**
     * Reads all songs, then all playlists, then all playlist songs. Each query starts only in the
     * previous one's callback and runs on the io scheduler, so all three lists are complete before
     * the data file is written. allSongs and playlists hold the first two results so the innermost
     * callback can reach them. Any failed step goes to showError with its own log message, and the
     * later steps do not run.
     */
    public void uploadPlaylistJson() {
        final ArrayList allSongs = new ArrayList();
        final ArrayList playlists = new ArrayList();
        this.dataManager.getRepository().getSongs().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object o) {
                onSongs((List) o);
            }

            public final void onSongs(List<Song> songsList) {
                allSongs.addAll(songsList);
                dataManager.getPlaylistStore().getAllPlaylists().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        onPlaylists((List) o);
                    }

                    public final void onPlaylists(List<Playlist> playlistList) {
                        playlists.addAll(playlistList);
                        dataManager.getPlaylistSongRepository().getAllPlaylistSongs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                onPlaylistSongs((List) o);
                            }

                            public final void onPlaylistSongs(List<CompleteSong> playlistSongs) throws Exception {
                                FileRepository fileRepository = dataManager.getFileRepository();
                                Intrinsics.checkExpressionValueIsNotNull(playlistSongs, "it");
                                // The data file is written from the three lists, and its stream is
                                // uploaded to FileRepository.Companion.getDataFilePath().
                                final FileInputStream inputStream = fileRepository.writeDataFile(allSongs, playlists, playlistSongs);
                                // The upload runs on the io scheduler with OVERWRITE, replacing
                                // the data file of an earlier sync. The try-with-resources closes
                                // the file stream whether the upload succeeds or throws.
                                Single.fromCallable(new Callable() {
                                    public final FileMetadata upload() throws Exception {
                                        try (InputStream in = inputStream) {
                                            return dbxClient.files().uploadBuilder(FileRepository.Companion.getDataFilePath()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
                                        }
                                    }

                                    @Override
                                    public Object call() throws Exception {
                                        return upload();
                                    }
                                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<FileMetadata>() {
                                    @Override
                                    public final void accept(FileMetadata uploaded) {
                                        // Each playlist gets updateModifiedOn(list, true) in a
                                        // subscription kept outside disposables, and the branch
                                        // below does not wait for them. A failed update only logs
                                        // and calls showFailure, because a stringRes of 0 skips
                                        // the message.
                                        Iterator playlistIterator = playlists.iterator();

                                        while (playlistIterator.hasNext()) {
                                            Playlist list = (Playlist) playlistIterator.next();
                                            dataManager.getPlaylistStore().updateModifiedOn(list, true).subscribe(new Action() {
                                                @Override
                                                public final void run() {
                                                    Log.d(TAG, "Status updated");
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public final void accept(Throwable throwable) {
                                                    Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                                                    showError("Could not update sync status", throwable, 0);
                                                }
                                            });
                                        }

                                        // Songs still to upload go to the view, which hands them
                                        // to UploadService; with none left, the sync ends here.
                                        if (!songsToAdd.isEmpty()) {
                                            view.handleRequest(R.string.msg_upload_started);
                                            view.startUpload(songsToAdd);
                                        } else {
                                            view.handleRequest(R.string.msg_playlist_synced);
                                            view.close();
                                        }

                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public final void accept(Throwable throwable) {
                                        Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                                        showError("could not upload json file", throwable, R.string.something_went_wrong);
                                    }
                                });
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public final void accept(Throwable throwable) {
                                Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                                showError("could not fetch playlist songs from db", throwable, R.string.something_went_wrong);
                            }
                        });
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public final void accept(Throwable throwable) {
                        Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                        showError("could not fetch playlist from db", throwable, R.string.something_went_wrong);
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                Intrinsics.checkExpressionValueIsNotNull(throwable, "it");
                showError("could not fetch songs from db", throwable, R.string.something_went_wrong);
            }
        });
    }

    // A stringRes of 0 skips the user message
    private final void showError(String msg, Throwable t, int stringRes) {
        Log.i(this.TAG, msg);
        Log.e(this.TAG, t.getMessage(), t);
        if (stringRes != 0) {
            this.view.handleRequest(stringRes);
        }

        // showFailure follows every error, so the view reports failure and, on UploadActivity,
        // finishes even when no message was shown.
        this.view.showFailure();
    }

    // With nothing on Dropbox yet (a first backup) the data file is not found: go on as with an
    // empty backup.
    private Single<DropboxData> emptyIfNotFound(Throwable error) {
        if (error instanceof DownloadErrorException && ((DownloadErrorException) error).errorValue.isPath()
                && ((DownloadErrorException) error).errorValue.getPathValue().isNotFound()) {
            // Empty lists send syncSongs into its branch for no remote songs, so a first backup
            // uploads all local songs.
            return Single.just(new DropboxData(new ArrayList<Song>(), new ArrayList<Playlist>(), new ArrayList<CompleteSong>(), ""));
        }
        // Any other error passes on to the error consumer in syncSongs, which reports it through
        // showError.
        return Single.error(error);
    }

    /**
     * The song queues start empty here, and no method of this class clears them.
     */
    public UploadPresenter(DbxClientV2 dbxClient, AppDataProvider dataManager, UploadContract.UploadView view) {
        super(dbxClient, dataManager);
        this.dbxClient = dbxClient;
        this.dataManager = dataManager;
        this.view = view;
        this.TAG = "UploadPresenter";
        this.disposables = new CompositeDisposable();
        this.songsToAdd = new ArrayList<>();
        this.songsToDelete = new ArrayList<>();
    }
}
