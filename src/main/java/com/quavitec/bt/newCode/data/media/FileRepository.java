/*
 * Keeps the app's storage folder and reads and writes a data.json file in it. The constructor
 * reads the device id and resolves dirPath through initDirectory, so every later data-file path is
 * built on that folder. writeDataFile serialises songs, playlists and playlist entries together
 * with the device id through toJson into one JSON object, and returns a stream over the written
 * file. readDataFile parses the same file back into a DropboxData. The static path pieces can also
 * be reached through the Companion.
 */
package com.quavitec.bt.newCode.data.media;

import android.app.Application;
import android.os.Environment;
import android.provider.Settings;

import com.google.gson.Gson;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.model.CompleteSong;
import com.quavitec.bt.newCode.data.model.Playlist;
import com.quavitec.bt.newCode.data.model.Song;
import com.quavitec.bt.newCode.dropbox.DropboxData;

import io.reactivex.Single;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.io.ConstantsKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class FileRepository {
    private static final String pathSeparator = "/";

    private static String songsDirPath = "/All Songs";

    private final String deviceId;
    /**
     * readDataFile appends this directly to dirPath, so it carries its own leading slash;
     * writeDataFile builds the same file name with File.separator instead.
     */
    private static String dataFilePath = "/data.json";

    private final Application context;

    /**
     * Empty string when the folder could not be created; the data-file paths then resolve to
     * "/data.json" at the filesystem root.
     */
    private String dirPath;

    private final String tag = "FileRepository";

    public static final Companion Companion = new Companion();

    public FileRepository(Application context) {
        this.context = context;
        // ANDROID_ID is read once and embedded in every JSON produced by toJson.
        this.deviceId = Settings.Secure.getString(this.context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Must run before either data-file method, because both build their path from dirPath.
        initDirectory();
    }

    // Each set bit in mask replaces the matching list argument with an empty list.
    public static FileInputStream writeDataFile$default(FileRepository repository, List songs, List playlist,
                                                        List playlistSongs, int mask, Object marker) throws Throwable {
        // Example: mask 5 (bits 1 and 4) writes empty song and entry lists but keeps the given
        // playlists; marker is ignored.
        return repository.writeDataFile((mask & 1) != 0 ? CollectionsKt.emptyList() : songs,
                (mask & 2) != 0 ? CollectionsKt.emptyList() : playlist,
                (mask & 4) != 0 ? CollectionsKt.emptyList() : playlistSongs);
    }

    public static final String getDataFilePath() {
        return dataFilePath;
    }

    public static final String getSongsDirPath() {
        return songsDirPath;
    }

    public final String getDirPath() {
        return dirPath;
    }

    /**
     * Built from songsDirPath only, not from dirPath, so getSongPath("a.mp3") returns "/All
     * Songs/a.mp3".
     */
    public final String getSongPath(String fileName) {
        StringBuilder sb = new StringBuilder();
        sb.append(songsDirPath);
        sb.append(pathSeparator);
        sb.append(fileName);
        return sb.toString();
    }

    public final String getDeviceId() {
        return deviceId;
    }

    /**
     * A new Gson instance is created on each call, and the device id read in the constructor
     * becomes the fourth field of DropboxData.
     */
    public final String toJson(List<Song> songs, List<Playlist> playlist, List<CompleteSong> playlistSongs) {
        return new Gson().toJson(new DropboxData(songs, playlist, playlistSongs, deviceId));
    }


    public final void initDirectory() {
        String state = Environment.getExternalStorageState();
        // Spaces are removed from the app name, so a name such as "My App" gives the folder
        // "MyApp".
        String directoryName = new Regex(" ").replace(context.getString(R.string.app_name), "");
        File folder;
        // Any state containing "mounted", which includes a read-only mount, selects external
        // storage; any other state puts the folder under the app's private files directory.
        if (StringsKt.contains(state, "mounted", false)) {
            folder = new File(Environment.getExternalStorageDirectory().toString()
                    + File.separator + directoryName);
        } else {
            folder = new File(context.getFilesDir().toString()
                    + File.separator + directoryName);
        }
        String absolutePath;
        // mkdir creates only the last path segment; if it fails, dirPath falls back to the empty
        // string and no exception is thrown.
        if (!folder.exists()) {
            if (folder.mkdir()) {
                absolutePath = folder.getAbsolutePath();
            } else {
                absolutePath = "";
            }
        } else {
            absolutePath = folder.getAbsolutePath();
        }
        this.dirPath = absolutePath;
    }


    /**
     * The file is read and parsed eagerly, so a missing or unreadable file throws IOException from
     * this call itself before any Single exists; the returned Single only emits the value that was
     * already parsed.
     */
    public final Single<DropboxData> readDataFile() throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.dirPath);
        sb.append(dataFilePath);
        File file = new File(sb.toString());
        Reader inputStreamReader = new InputStreamReader(new FileInputStream(file), Charsets.UTF_8);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, ConstantsKt.DEFAULT_BUFFER_SIZE);
        // Holds the read failure so closeFinally can attach any close error to it as suppressed,
        // instead of hiding the original error.
        Throwable th2 = null;
        String json;
        try {
            json = TextStreamsKt.readText(bufferedReader);
        } catch (Throwable th) {
            th2 = th;
            throw th;
        } finally {
            CloseableKt.closeFinally(bufferedReader, th2);
        }
        // If the file is empty, Gson returns null, and Single.just rejects that null with a
        // NullPointerException.
        return Single.just(new Gson().fromJson(json, DropboxData.class));
    }




    public final FileInputStream writeDataFile(List<Song> songs,
                                               List<Playlist> playlist,
                                               List<CompleteSong> playlistSongs)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(this.dirPath).append(File.separator).append("data.json");
        File file = new File(sb.toString());
        // The delete result is not checked; if an old file survives, createNewFile returns false
        // and the method ends in the IOException below.
        file.delete();

        if (file.createNewFile()) {
            PrintWriter printWriter = new PrintWriter(
                    new BufferedWriter(
                            new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8),
                            ConstantsKt.DEFAULT_BUFFER_SIZE));
            Throwable e = null;
            try {
                try {
                    // The whole JSON text is written in one print, and closeFinally flushes and
                    // closes the writer chain before the file is reopened for reading.
                    printWriter.print(toJson(songs, playlist, playlistSongs));
                } catch (Throwable th) {
                    e = th;
                    throw th;
                }
            } finally {
                CloseableKt.closeFinally(printWriter, e);
            }
            // A new stream positioned at the start of the written file; the caller owns it and has
            // to close it.
            return new FileInputStream(file);
        }
        throw new IOException("Could not create File");
    }

    /**
     * The shared public Music directory, which depends neither on dirPath nor on the mount check
     * in initDirectory.
     */
    public final File getMusicDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
    }

    /**
     * Static accessors for the two path constants, matching the static getters on the outer class.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getDataFilePath() {
            return FileRepository.getDataFilePath();
        }

        public final String getSongsDirPath() {
            return FileRepository.getSongsDirPath();
        }
    }
}
