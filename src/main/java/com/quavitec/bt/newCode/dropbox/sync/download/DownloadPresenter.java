/*
 * Mirrors remote Dropbox sync data into the local song and playlist stores as one chain.
 * downloadSongs indexes stored songs by name in songsMap, loads the remote data into syncData,
 * downloads each remote song whose name is not yet stored and records each file name in
 * downloadedNames. insertSongs reloads the stored songs, inserts the downloaded ones and calls
 * syncPlaylists, which creates missing playlists, rebuilds existing ones and then starts
 * uploadPlaylists. syncData must be set before syncPlaylists runs, and every song a playlist entry
 * names must already be in songsMap. Steps hand off through nested RxJava callbacks, and failures
 * end in logError.
 */
package com.quavitec.bt.newCode.dropbox.sync.download;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.PlaylistSong;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.DropboxData;
import com.quavitec.bt.newCode.dropbox.sync.DropboxSync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Pulls remote sync data down, downloads songs missing from the local media store, then rebuilds
 * playlists and re-uploads the data file. Any logged error reports true through onFinished; a
 * finished upload reports false.
 */
public final class DownloadPresenter extends DropboxSync {

  /**
   * Remote data loaded by downloadSongs or set through setSyncData. It is null until then, and
   * getSyncData and syncPlaylists throw an uninitialized-property exception if they read it while
   * it is still null.
   */
  public DropboxData syncData;
  private final DbxClientV2 dbxClient;
  private final AppDataProvider dataManager;
  private final DownloadContract.DownloadCallback view;
  private final String tag = "DownloadPresenter";
  private final CompositeDisposable disposables;

  /**
   * Stored songs keyed by Song name, filled by downloadSongs and refreshed by insertSongs.
   * CompleteSong original names and downloaded file names are looked up here, and a name that is
   * not found ends in a NullPointerException.
   */
  private final HashMap<String, Song> songsMap;

  /**
   * File names returned by each finished download, which insertSongs turns back into Songs through
   * songsMap. Because it is a set, a name recorded twice is inserted once.
   */
  private final HashSet<String> downloadedNames;

  public DownloadPresenter(DbxClientV2 dbxClient, AppDataProvider dataManager, DownloadContract.DownloadCallback view) {
    super(dbxClient, dataManager);
    // Null arguments are rejected by the Kotlin intrinsic check before any field is stored; the
    // quoted names only appear in the exception message.
    Intrinsics.checkParameterIsNotNull(dbxClient, "mDbxClient");
    Intrinsics.checkParameterIsNotNull(dataManager, "dataManager");
    Intrinsics.checkParameterIsNotNull(view, "view");
    this.dbxClient = dbxClient;
    this.dataManager = dataManager;
    this.view = view;
    disposables = new CompositeDisposable();
    songsMap = new HashMap();
    downloadedNames = new HashSet();
  }


  /**
   * Logs the message at info level and the error text at error level, then reports failure through
   * view.onFinished(true). Every failing callback in the chain routes here, so one run can report
   * failure more than once, and nothing here cancels the other requests already issued.
   */
  private final void logError(String message, Throwable error) {
    Log.i(tag, message);
    if (error != null) {
      Log.e(tag, String.valueOf(error.getMessage()));
    }

    view.onFinished(true);
  }


  /**
   * Makes local playlists match syncData, matching playlists only by name. Remote playlists with
   * no stored namesake are created with their entries. Those already stored are rebuilt in a
   * temporary playlist that then takes the original's place. Ends by starting the upload of the
   * resulting local state.
   */
  private final void syncPlaylists() {
    final ArrayList playlists = new ArrayList();
    // ListAppender adds the emitted playlists to the playlists list, which the loop below reads to
    // index stored playlists by name.
    dataManager.getPlaylistStore().getAllPlaylists().subscribe(new ListAppender(playlists), new Consumer() {
      @Override
      public void accept(Object value) {
        this.onError((Throwable) value);
      }

      public final void onError(Throwable error) {
        DownloadPresenter.logErrorFor(DownloadPresenter.this, "Could not fetch playlist.", error);
      }
    });
    // Later puts overwrite earlier ones, so of two stored playlists sharing a name only the last
    // is kept here and later deleted as the original.
    final android.support.v4.util.ArrayMap playlistsByName = new android.support.v4.util.ArrayMap();
    Iterator storedIterator = playlists.iterator();

    while (storedIterator.hasNext()) {
      Playlist stored = (Playlist) storedIterator.next();
      playlistsByName.put(stored.getName(), stored);
    }

    ArrayList newPlaylists = new ArrayList();
    ArrayList existingPlaylists = new ArrayList();
    DropboxData data = this.syncData;
    if (data == null) {
      Intrinsics.throwUninitializedPropertyAccessException("data");
    }

    Iterator remoteIterator = data.getPlaylist().iterator();

    // Example: stored names {Rock, Jazz} and remote names {Rock, Pop} give newPlaylists [Pop] and
    // existingPlaylists [Rock]. Stored Jazz is left untouched, because nothing here deletes
    // playlists that are missing remotely.
    while (remoteIterator.hasNext()) {
      Playlist remote = (Playlist) remoteIterator.next();
      if (!playlistsByName.containsKey(remote.getName())) {
        newPlaylists.add(remote);
      } else {
        existingPlaylists.add(remote);
      }
    }

    Iterator newIterator = newPlaylists.iterator();

    while (newIterator.hasNext()) {
      final Playlist playlist = (Playlist) newIterator.next();
      dataManager.getPlaylistStore().createPlaylist(playlist.getName()).subscribe(new Consumer() {
        @Override
        public void accept(Object value) {
          this.onCreated((Long) value);
        }

        // Runs with the new playlist's row id. It collects every CompleteSong whose playlist name
        // matches, resolves its original name through songsMap and builds one PlaylistSong
        // carrying the entry's display name, autoplay, delay, volume, start, end and sequence.
        public final void onCreated(Long id) {
          ArrayList playListSongs = new ArrayList();
          // A set, so a song used twice in one playlist is inserted once while both of its
          // PlaylistSong rows are kept.
          final HashSet songs = new HashSet();
          Iterator completeSongIterator = DownloadPresenter.this.getSyncData().getCompleteSongs().iterator();

          while (completeSongIterator.hasNext()) {
            CompleteSong completeSong = (CompleteSong) completeSongIterator.next();
            if (completeSong.getPlaylistName().equals(playlist.getName())) {
              Song song = (Song) getSongsMap(DownloadPresenter.this).get(completeSong.getOriginalName());
              // A CompleteSong whose original name is not in songsMap throws here, inside the
              // create callback.
              if (song == null) {
                Intrinsics.throwNpe();
              }


              songs.add(song);
              long songId = song.getRowId();
              Intrinsics.checkExpressionValueIsNotNull(id, "it");
              long playlistId = id;
              String displayName = completeSong.getDisplayName();
              boolean playWhenReady = completeSong.getAutoPlay();
              long delay = completeSong.getDelay();
              int volume = completeSong.getVolume();
              long start = completeSong.getStart();
              long end = completeSong.getEnd();
              int sequence = completeSong.getSequence();
              playListSongs.add(new PlaylistSong(0L, songId, playlistId, displayName, playWhenReady, delay, volume, start, end, sequence));
            }
          }

          final Completable insertSongs = getDataManager(DownloadPresenter.this).getRepository().insertSongs(CollectionsKt.toList(songs));
          final CompletableSource addPlaylistSongs = getDataManager(DownloadPresenter.this).getPlaylistSongRepository().copySongsToPlaylist(id, playListSongs);
          // andThen stores the songs before the playlist rows that refer to them by row id are
          // copied.
          insertSongs.andThen(addPlaylistSongs).subscribe(new Action() {
            @Override
            public final void run() {
              // nothing left to do once the songs are stored
            }
          }, new Consumer() {
            @Override
            public void accept(Object value) {
              this.onError((Throwable) value);
            }

            public final void onError(Throwable error) {
              logErrorFor(DownloadPresenter.this, "New playlist Could not insert songs in playlistSong Table", error);
            }
          });
        }
      }, new Consumer() {
        @Override
        public void accept(Object value) {
          this.onError((Throwable) value);
        }

        public final void onError(Throwable error) {
          logErrorFor(DownloadPresenter.this, "Could not insert playlist", error);
        }
      });
    }


    // update changed playlists: the songs go into a temporary playlist that replaces the original once filled
    Iterator existingIterator = existingPlaylists.iterator();

    while (existingIterator.hasNext()) {
      final Playlist playlist = (Playlist) existingIterator.next();
      // Example: an existing playlist Rock is first rebuilt as Rock[UCBT_TEMP_PLAYLIST], so the
      // original keeps its content until the new one is filled.
      dataManager.getPlaylistStore().createPlaylist(playlist.getName() + "[UCBT_TEMP_PLAYLIST]").subscribe(new Consumer() {
        @Override
        public void accept(Object value) {
          this.onCreated((Long) value);
        }

        // Builds the entries the same way as for new playlists, but the rows point at the
        // temporary playlist's id.
        public final void onCreated(final Long id) {
          ArrayList playListSongs = new ArrayList();
          final HashSet songs = new HashSet();
          Iterator completeSongIterator = DownloadPresenter.this.getSyncData().getCompleteSongs().iterator();

          while (completeSongIterator.hasNext()) {
            CompleteSong completeSong = (CompleteSong) completeSongIterator.next();
            if (completeSong.getPlaylistName().equals(playlist.getName())) {
              Song song = (Song) getSongsMap(DownloadPresenter.this).get(completeSong.getOriginalName());
              if (song == null) {
                Intrinsics.throwNpe();
              }


              songs.add(song);
              long songId = song.getRowId();
              Intrinsics.checkExpressionValueIsNotNull(id, "it");
              long playlistId = id;
              String displayName = completeSong.getDisplayName();
              boolean playWhenReady = completeSong.getAutoPlay();
              long delay = completeSong.getDelay();
              int volume = completeSong.getVolume();
              long start = completeSong.getStart();
              long end = completeSong.getEnd();
              int sequence = completeSong.getSequence();
              playListSongs.add(new PlaylistSong(0L, songId, playlistId, displayName, playWhenReady, delay, volume, start, end, sequence));
            }
          }

          final Completable insertSongs = getDataManager(DownloadPresenter.this).getRepository().insertSongs(CollectionsKt.toList(songs));
          final CompletableSource addPlaylistSongs = getDataManager(DownloadPresenter.this).getPlaylistSongRepository().copySongsToPlaylist(id, playListSongs);
          // Only after the songs and rows are stored is the old playlist deleted and the temporary
          // one renamed to the original name.
          insertSongs.andThen(addPlaylistSongs).subscribe(new Action() {
            @Override
            public final void run() {
              // delete old playlist
              Playlist olderPlaylist = (Playlist) playlistsByName.get(playlist.getName());
              if (olderPlaylist == null) {
                Intrinsics.throwNpe();
              }

              // The delete and the rename are subscribed one after the other, and neither waits
              // for the other to finish.
              getDataManager(DownloadPresenter.this).getPlaylistStore().deletePlaylist(olderPlaylist).subscribe(new Action() {
                @Override
                public final void run() {
                  Log.d(DownloadPresenter.getTag(DownloadPresenter.this), "Original Playlist deleted");
                }
              }, new Consumer() {
                @Override
                public void accept(Object value) {
                  this.onError((Throwable) value);
                }

                public final void onError(Throwable error) {
                  logErrorFor(DownloadPresenter.this, "Could not delete playlist", error);
                }
              });
              getDataManager(DownloadPresenter.this).getPlaylistStore().renamePlaylist(id, playlist.getName()).subscribe(new Action() {
                @Override
                public final void run() {
                  Log.d(DownloadPresenter.getTag(DownloadPresenter.this), "Playlist name updated");
                }
              }, new Consumer() {
                @Override
                public void accept(Object value) {
                  this.onError((Throwable) value);
                }

                public final void onError(Throwable error) {
                  logErrorFor(DownloadPresenter.this, "Could not update playlist name.", error);
                }
              });
            }
          }, new Consumer() {
            @Override
            public void accept(Object value) {
              this.onError((Throwable) value);
            }

            public final void onError(Throwable error) {
              logErrorFor(DownloadPresenter.this, "Existing playlist Could not insert songs in playlistSong Table", error);
            }
          });
        }
      }, new Consumer() {
        @Override
        public void accept(Object value) {
          this.onError((Throwable) value);
        }

        public final void onError(Throwable error) {
          logErrorFor(DownloadPresenter.this, "Could not insert playlist", error);
        }
      });
    }

    // Called once the loops have issued every create request; it is not chained to their
    // completion callbacks.
    this.uploadPlaylists();
  }

  // writes songs, playlists and playlist songs to the data file and uploads it
  private final void uploadPlaylists() {
    // Takes three snapshots in sequence: all songs, all playlists, then all playlist songs. Each
    // is fetched on the io scheduler and handled on the Android main thread, and each fetch starts
    // from the previous one's callback, so the data file is written only once all three lists are
    // filled.
    final ArrayList songs = new ArrayList();
    final ArrayList playlists = new ArrayList();
    dataManager.getRepository().getSongs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
      @Override
      public void accept(Object value) {
        this.onSongs((List) value);
      }

      public final void onSongs(List storedSongs) {
        songs.addAll(storedSongs);
        getDataManager(DownloadPresenter.this).getPlaylistStore().getAllPlaylists().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
          @Override
          public void accept(Object value) {
            this.onPlaylists((List) value);
          }

          public final void onPlaylists(List storedPlaylists) {
            playlists.addAll(storedPlaylists);
            getDataManager(DownloadPresenter.this).getPlaylistSongRepository().getAllPlaylistSongs().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
              @Override
              public void accept(Object value) throws Exception {
                this.onPlaylistSongs((List) value);
              }

              public final void onPlaylistSongs(List playlistSongs) throws Exception {
                FileRepository fileRepository = getDataManager(DownloadPresenter.this).getFileRepository();
                Intrinsics.checkExpressionValueIsNotNull(playlistSongs, "it");
                // writeDataFile receives the three lists and returns a stream over the written
                // file, which the upload below consumes.
                final FileInputStream stream = fileRepository.writeDataFile(songs, playlists, playlistSongs);



                Single.fromCallable(new Callable() {
                  @Override
                  public Object call() throws Exception {
                    return this.upload();
                  }

                  public final FileMetadata upload() throws Exception {
                    // try-with-resources closes the stream once the upload finishes or throws.
                    try (InputStream in = stream) {
                      // OVERWRITE replaces whatever file is already at the data file path instead
                      // of failing or renaming on conflict.
                      return dbxClient.files().uploadBuilder(FileRepository.Companion.getDataFilePath()).withMode(WriteMode.OVERWRITE).uploadAndFinish(in);
                    }
                  }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                  @Override
                  public void accept(Object value) {
                    this.onUploaded((FileMetadata) value);
                  }

                  public final void onUploaded(FileMetadata uploaded) {

                    // After a successful upload, each collected playlist is marked through
                    // updateModifiedOn with true. These updates are only issued, and
                    // onFinished(false) follows without waiting for them.
                    Iterator playlistIterator = playlists.iterator();
                    while (playlistIterator.hasNext()) {
                      Playlist list = (Playlist) playlistIterator.next();
                      getDataManager(DownloadPresenter.this).getPlaylistStore().updateModifiedOn(list, true).subscribe(new Action() {
                        @Override
                        public final void run() {
                        }
                      }, new Consumer() {
                        @Override
                        public void accept(Object value) {
                          this.onError((Throwable) value);
                        }

                        public final void onError(Throwable error) {
                          logErrorFor(DownloadPresenter.this, "Could not update sync status", error);
                        }
                      });
                    }

                    view.onFinished(false);
                  }
                }, new Consumer() {
                  @Override
                  public void accept(Object value) {
                    this.onError((Throwable) value);
                  }

                  public final void onError(Throwable error) {
                    logErrorFor(DownloadPresenter.this, "could not upload json file", error);
                  }
                });
              }
            }, new Consumer() {
              @Override
              public void accept(Object value) {
                this.onError((Throwable) value);
              }

              public final void onError(Throwable error) {
                logErrorFor(DownloadPresenter.this, "could not fetch playlist songs from db", error);
              }
            });
          }
        }, new Consumer() {
          @Override
          public void accept(Object value) {
            this.onError((Throwable) value);
          }

          public final void onError(Throwable error) {
            logErrorFor(DownloadPresenter.this, "could not fetch playlist from db", error);
          }
        });
      }
    }, new Consumer() {
      @Override
      public void accept(Object value) {
        this.onError((Throwable) value);
      }

      public final void onError(Throwable error) {
        logErrorFor(DownloadPresenter.this, "could not fetch songs from db", error);
      }
    });
  }


  /**
   * Rejects null; downloadSongs calls this with the restored remote data.
   */
  public final void setSyncData(DropboxData data) {
    Intrinsics.checkParameterIsNotNull(data, "<set-?>");

    this.syncData = data;
  }

  public final DropboxData getSyncData() {
    DropboxData data = this.syncData;
    if (data == null) {
      Intrinsics.throwUninitializedPropertyAccessException("data");
    }

    return data;
  }


  /**
   * Entry point of the sync. It indexes stored songs, restores the remote data and downloads each
   * remote song not stored under the same name. When the stream completes, it either hands the
   * downloaded paths to the view or, if nothing was downloaded, goes straight to insertSongs. On
   * the path branch this class does not call insertSongs itself.
   */
  public void downloadSongs() {
    final ArrayList downloadedPaths = new ArrayList();
    dataManager.getRepository().getAllSongs().subscribe(new Consumer() {
      @Override
      public void accept(Object value) {
        this.onSongs((List) value);
      }

      public final void onSongs(List storedSongs) {

        Iterator songIterator = storedSongs.iterator();

        while (songIterator.hasNext()) {
          Song song = (Song) songIterator.next();
          getSongsMap(DownloadPresenter.this).put(song.getName(), song);
        }
        // Tracked in disposables; the other subscriptions in this class are not added to it.
        getDisposables(DownloadPresenter.this).add(
            DownloadPresenter.this.restoreFromDropbox()
                .flatMapObservable(new Function() {
                  // Stores the restored data in syncData as a side effect, which syncPlaylists
                  // depends on later, and then emits each remote song one by one.
                  public final Observable emitSongs(DropboxData data) {
                    Intrinsics.checkParameterIsNotNull(data, "it");
                    DownloadPresenter.this.setSyncData(data);
                    return Observable.fromIterable(data.getAllSongs());
                  }

                  @Override
                  public Object apply(Object value) {
                    return this.emitSongs((DropboxData) value);
                  }
                })
                .filter(new Predicate<Song>() {
                  @Override
                  public final boolean test(Song song) {
                    Intrinsics.checkParameterIsNotNull(song, "it");
                    // Keeps only songs whose name is not already stored. Example: stored {a.mp3}
                    // and remote {a.mp3, b.mp3} let only b.mp3 through.
                    return !getSongsMap(DownloadPresenter.this).containsKey(song.getName());
                  }
                })
                .flatMapSingle(new Function() {
                  public final Single downloadSong(final Song song) {
                    Intrinsics.checkParameterIsNotNull(song, "it");
                    return Single.fromCallable(new Callable() {
                      @Override
                      public Object call() throws DbxException, IOException {
                        return this.download();
                      }

                      public final FileMetadata download() throws DbxException, IOException {
                        String name = song.getName();
                        // The name comes from the remote data, so the target is checked to stay
                        // inside the music directory before anything is written. A failing check
                        // throws IOException, which reaches the error consumer and ends the whole
                        // stream, so later songs are not downloaded.
                        File target = new File(getDataManager(DownloadPresenter.this).getFileRepository().getMusicDirectory(), name);
                        File musicDirectory = new File(String.valueOf(getDataManager(DownloadPresenter.this).getFileRepository().getMusicDirectory()));
                        if (!isInsideDirectory(musicDirectory, target)) {
                          throw new IOException("Song name points outside the music directory: " + name);
                        }
                        try (OutputStream out = new FileOutputStream(target)) {
                          // The Dropbox download writes the file body to out and returns the
                          // file's metadata, whose name is recorded below.
                          return dbxClient.files().download(getDataManager(DownloadPresenter.this).getFileRepository().getSongPath(name))
                              .download(out);
                        }
                      }
                    });
                  }

                  @Override
                  public Object apply(Object value) {
                    return this.downloadSong((Song) value);
                  }
                })
                .subscribe(new Consumer() {
                  @Override
                  public void accept(Object value) {
                    this.onDownloaded((FileMetadata) value);
                  }

                  // Records the name for insertSongs, and a path made of the music directory, a
                  // slash and the file name, for the view.
                  public final void onDownloaded(FileMetadata downloaded) {
                    getDownloadedNames(DownloadPresenter.this).add(downloaded.getName());
                    downloadedPaths.add(getDataManager(DownloadPresenter.this).getFileRepository().getMusicDirectory() + "/" + downloaded.getName());
                    Log.d(getTag(DownloadPresenter.this), "Downloaded: " + downloaded.getName());
                  }
                }, new Consumer() {
                  @Override
                  public void accept(Object value) {
                    this.onError((Throwable) value);
                  }

                  public final void onError(Throwable error) {
                    logErrorFor(DownloadPresenter.this, "Could not fetch Json data from dropbox.", error);
                  }
                }, new Action() {
                  @Override
                  public final void run() {
                    // Empty means every remote song was already stored, so songs and playlists are
                    // synced without involving the view.
                    if (!downloadedPaths.isEmpty()) {
                      view.onPathsReceived(downloadedPaths);
                    } else {
                      insertSongs();
                    }
                  }
                })
        );
      }
    }, new Consumer() {
      @Override
      public void accept(Object value) {
        this.onError((Throwable) value);
      }

      public final void onError(Throwable error) {
        logErrorFor(DownloadPresenter.this, "Could not fetch songs from DB", error);
      }
    });
  }


  public void logTagOnly() {
    Log.i("Tag", "");
  }

  /**
   * Refreshes songsMap from the store, resolves every name in downloadedNames to its Song and
   * inserts those songs, then moves on to syncPlaylists on success. A downloaded name with no
   * stored Song throws a NullPointerException inside this callback.
   */
  public void insertSongs() {
    dataManager.getRepository().getAllSongs().subscribe(new Consumer() {
      @Override
      public void accept(Object value) {
        this.onSongs((List) value);
      }

      public final void onSongs(List<Song> storedSongs) {

        for (Song song : storedSongs) {
          getSongsMap(DownloadPresenter.this).put(song.getName(), song);
        }

        Log.d(getTag(DownloadPresenter.this), "songsMap updated.");
        ArrayList songsToInsert = new ArrayList();

        for (String name : (HashSet<String>) getDownloadedNames(DownloadPresenter.this)) {
          Object song = getSongsMap(DownloadPresenter.this).get(name);
          if (song == null) {
            Intrinsics.throwNpe();
          }
          songsToInsert.add(song);
        }

        getDataManager(DownloadPresenter.this)
            .getRepository()
            .insertSongs(songsToInsert)
            .subscribe(new Action() {
              @Override
              public final void run() {
                runPlaylistSync(DownloadPresenter.this);
              }
            }, new Consumer() {
              @Override
              public void accept(Object value) {
                this.onError((Throwable) value);
              }

              public final void onError(Throwable error) {
                logErrorFor(DownloadPresenter.this, "Cannot insert songs in song table", error);
              }
            });
      }
    }, new Consumer() {
      @Override
      public void accept(Object value) {
        this.onError((Throwable) value);
      }

      public final void onError(Throwable error) {
        logErrorFor(DownloadPresenter.this, "Could not fetch songs from media store.", error);
      }
    });
  }


  /**
   * Public static route into logError, which the anonymous callbacks call with the presenter
   * instance.
   */
  public static final void logErrorFor(DownloadPresenter presenter, String message, Throwable error) {
    presenter.logError(message, error);
  }

  /**
   * Compares canonical paths, so .. segments and symbolic links are resolved before the check. The
   * separator is appended so that a sibling sharing a prefix fails: base /music gives prefix
   * /music/, which matches /music/a.mp3 but not /music2/a.mp3. A base already ending in a
   * separator, such as /, is used as is, and the directory itself never matches.
   */
  private static boolean isInsideDirectory(File directory, File target) throws IOException {
    String basePath = directory.getCanonicalPath();
    String targetPath = target.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return targetPath.startsWith(prefix);
  }

  /**
   * These static accessors hand the presenter's private fields and syncPlaylists to the anonymous
   * callbacks, which call them with DownloadPresenter.this.
   */
  public static final CompositeDisposable getDisposables(DownloadPresenter presenter) {
    return presenter.disposables;
  }

  public static final DbxClientV2 getDbxClient(DownloadPresenter presenter) {
    return presenter.dbxClient;
  }

  public static final AppDataProvider getDataManager(DownloadPresenter presenter) {
    return presenter.dataManager;
  }

  public static final HashSet getDownloadedNames(DownloadPresenter presenter) {
    return presenter.downloadedNames;
  }

  public static final String getTag(DownloadPresenter presenter) {
    return presenter.tag;
  }

  public static final DownloadContract.DownloadCallback getView(DownloadPresenter presenter) {
    return presenter.view;
  }

  /**
   * Starts playlist sync; insertSongs calls it once the downloaded songs are stored.
   */
  public static final void runPlaylistSync(DownloadPresenter presenter) {
    presenter.syncPlaylists();
  }

  public static final HashMap getSongsMap(DownloadPresenter presenter) {
    return presenter.songsMap;
  }


}
