/*
 * Builds deferred RxJava chains for two Dropbox operations. The restore chain runs three steps in
 * order. It first names a local data.json in the file repository's directory, then downloads the
 * remote data file into it, then reads the data back through the file repository. An exception in
 * any step ends the Single with an error and skips the later steps. The delete operation removes
 * the remote data file and the songs folder in a single batch request. Nothing reaches the network
 * until the returned Single or Completable is subscribed.
 */
package com.quavitec.bt.newCode.dropbox.sync;

import io.reactivex.Completable;
import io.reactivex.functions.Function;
import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteBatchLaunch;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.DbxException;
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
 * work sits inside the Callable and Function objects passed to the chain.
 */
public class DropboxSync {
        /**
         * This client serves both the download and the batch delete. The constructor rejects null
         * for both fields.
         */
        private final DbxClientV2 dbxClient;
        private final AppDataProvider dataManager;

        public DropboxSync(DbxClientV2 dbxClient, AppDataProvider dataManager) {
                Intrinsics.checkParameterIsNotNull(dbxClient, "mDbxClient");
                Intrinsics.checkParameterIsNotNull(dataManager, "dataManager");
                this.dbxClient = dbxClient;
                this.dataManager = dataManager;
        }

        public final Single<DropboxData> restoreFromDropbox() {
                Single single = Single.fromCallable(new Callable() {
                        public final File getDataFile() {
                                // This only builds a File object. Nothing is created on disk until
                                // the download step opens a stream to it.
                                return new File(DropboxSync.this.dataManager.getFileRepository().getDirPath(), "data.json");
                        }

                        @Override
                        public Object call() {
                                return this.getDataFile();
                        }
                }).flatMap(new Function() {
                        public final Single downloadInto(final File file) {
                                Intrinsics.checkParameterIsNotNull(file, "it");
                                return Single.fromCallable(new Callable() {
                                        public final FileMetadata download() throws DbxException, IOException {
                                                // FileOutputStream truncates any existing local
                                                // data.json. try-with-resources closes the stream
                                                // before the metadata is passed on, so the next step
                                                // runs only after the stream is closed.
                                                try (OutputStream out = new FileOutputStream(file)) {
                                                        // The remote source path comes from FileRepository,
                                                        // and the local file serves only as the download
                                                        // target.
                                                        return DropboxSync.this.dbxClient.files().download(FileRepository.Companion.getDataFilePath()).download(out);
                                                }
                                        }

                                        @Override
                                        public Object call() throws DbxException, IOException {
                                                return download();
                                        }
                                });
                        }

                        @Override
                        public Object apply(Object o) {
                                return downloadInto((File) o);
                        }
                }).flatMap(new Function() {
                        // The metadata is only null-checked. What gets read is decided by the file
                        // repository's readDataFile, not by this value.
                        public final Single readDataFile(FileMetadata metadata) throws IOException {
                                Intrinsics.checkParameterIsNotNull(metadata, "it");
                                return DropboxSync.this.dataManager.getFileRepository().readDataFile();
                        }

                        @Override
                        public Object apply(Object o) throws IOException {
                                return readDataFile((FileMetadata) o);
                        }
                });
                Intrinsics.checkExpressionValueIsNotNull(single, "Single.fromCallable { Fi…leRepository.readFile() }");
                return single;
        }

        public final Completable deleteRemoteData() {
                Completable completable = Completable.fromCallable(new Callable() {
                        public final DeleteBatchLaunch deleteBatch() throws DbxException {
                                // Both paths go into one list, so a single deleteBatch call covers
                                // the data file and the songs folder together.
                                List list = new ArrayList();
                                list.add(new com.dropbox.core.v2.files.DeleteArg(FileRepository.Companion.getDataFilePath()));
                                list.add(new com.dropbox.core.v2.files.DeleteArg(FileRepository.Companion.getSongsDirPath()));
                                // Completable.fromCallable discards the returned
                                // DeleteBatchLaunch. Completion therefore means only that the
                                // batch call returned without throwing, not that its outcome was
                                // inspected.
                                return DropboxSync.this.dbxClient.files().deleteBatch(list);
                        }

                        @Override
                        public Object call() throws DbxException {
                                return deleteBatch();
                        }
                });
                Intrinsics.checkExpressionValueIsNotNull(completable, "Completable.fromCallable…leteBatch(list)\n        }");
                return completable;
        }
}
