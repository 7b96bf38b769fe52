package com.quavitec.bt.newCode.dropbox.sync;

import a.b.b_2;
import a.b.d.e;
import a.b.n;

import b.d.b.f;

import com.dropbox.core.e.a_2;
import com.dropbox.core.e.b.h;
import com.dropbox.core.e.b.s;
import com.dropbox.core.g;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.dropbox.DropboxData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Restores and deletes the app's data on Dropbox through the given client. The network and file
 * work sits inside the Callable and e objects passed to the chain.
 */
public class DropboxSync {
        private final a_2 dbxClient;
        private final AppDataProvider dataManager;

        public DropboxSync(a_2 mDbxClient, AppDataProvider dataManager) {
                f.b(mDbxClient, "mDbxClient");
                f.b(dataManager, "dataManager");
                this.dbxClient = mDbxClient;
                this.dataManager = dataManager;
        }

        /**
         * Three steps in order: choose data.json in the playlist store's directory, download the
         * remote data file into it, then read that local file. The read ignores the returned
         * metadata and depends only on the download having finished first, or it would read the
         * old file.
         */
        public final n<DropboxData> restoreFromDropbox() {
                n single = a.b.n.a((Callable)new Callable() {
                        public final File getDataFile() {
                                return new File(DropboxSync.this.dataManager.getPlaylistSongStore().getDirPath(), "data.json");
                        }

                        @Override
                        public Object call() {
                                return this.getDataFile();
                        }
                }).a((e)new e() {
                        public final a.b.n a(final File file) {
                                f.b(file, "it");
                                return a.b.n.a((Callable)new Callable() {
                                        public final s download() throws g, IOException {
                                                // FileOutputStream creates or truncates the local
                                                // file, so the previous local data is gone as soon
                                                // as this runs, even if the download then fails.
                                                return (s) DropboxSync.this.dbxClient.a().c(FileRepository.Companion.getDataFilePath()).a((OutputStream)new FileOutputStream(file));
                                        }

                                        @Override
                                        public Object call() throws g, IOException {
                                                return download();
                                        }
                                });
                        }

                        @Override
                        public Object a(Object o) {
                                return a((File) o);
                        }
                }).a((e)new e() {
                        public final a.b.n a(s metadata) throws IOException {
                                f.b(metadata, "it");
                                return DropboxSync.this.dataManager.getPlaylistSongStore().readDataFile();
                        }

                        @Override
                        public Object a(Object o) throws IOException {
                                return a((s) o);
                        }
                });
                f.a((Object)single, "Single.fromCallable { Fi…leRepository.readFile() }");
                return single;
        }

        /**
         * Removes the remote data file and the backup file together in one batch request, whose
         * result is what call() returns.
         */
        public final b_2 deleteRemoteData() {
                b_2 completable = b_2.a((Callable)new Callable() {
                        public final h deleteBatch() throws g {
                                List list = new ArrayList();
                                list.add(new com.dropbox.core.e.b.f(FileRepository.Companion.getDataFilePath()));
                                list.add(new com.dropbox.core.e.b.f(FileRepository.Companion.getBackupFilePath()));
                                return DropboxSync.this.dbxClient.a().a(list);
                        }

                        @Override
                        public Object call() throws g {
                                return deleteBatch();
                        }
                });
                f.a((Object)completable, "Completable.fromCallable…leteBatch(list)\n        }");
                return completable;
        }
}
