// Stand-in for the device's media store (see the class comment).
package com.quavitec.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Locale;

/**
 * STAND-IN for the device's media store (MediaStore.Audio.Media, authority "media"), which the
 * Android host here does not have (Robolectric's own media provider starts empty). Register it, in
 * place of that one, with Robolectric.setupContentProvider(AudioMediaProvider.class, AUTHORITY).
 * Each query scans the public Music folder
 * and serves one row (_id, _display_name, duration, _data, is_music, date_added, mime_type) per
 * audio file found there (date_added: the file's time, in seconds);
 * the duration is read from the file itself. Ids stay the same for a file while the process runs.
 */
public class AudioMediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String[] AUDIO = {".wav", ".mp3", ".m4a", ".aac", ".ogg", ".flac", ".wma"};

    private SQLiteDatabase db;

    private FileNameMap mimeTypes;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        mimeTypes = URLConnection.getFileNameMap();
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
                + " duration INTEGER, _data TEXT UNIQUE, is_music INTEGER, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
        Cursor known = db.query("audio", new String[] {"_data"}, null, null, null, null, null);
        while (known.moveToNext()) {
            if (!new File(known.getString(0)).isFile()) {
                db.delete("audio", "_data = ?", new String[] {known.getString(0)});
            }
        }
        known.close();
        if (files != null) {
            for (File file : files) {
                // Only files directly in the Music folder are seen, not its subfolders, whereas
                // the real media store indexes audio in other folders too.
                if (file.isFile() && isAudio(file.getName())) {
                    ContentValues row = new ContentValues();
                    row.put("_display_name", file.getName());
                    row.put("duration", durationOf(file));
                    row.put("_data", file.getAbsolutePath());
                    row.put("is_music", 1);
                    row.put("date_added", file.lastModified() / 1000);
                    row.put("mime_type", mimeTypes.getContentTypeFor(file.getName()));
                    if (db.update("audio", row, "_data = ?", new String[] {file.getAbsolutePath()}) == 0) {
                        db.insert("audio", null, row);
                    }
                }
            }
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    private static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.US);
        for (String extension : AUDIO) {
            if (lower.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /** Milliseconds: from the RIFF header for WAV files, else from the platform's retriever. */
    static long durationOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (new String(head, 0, 4, "US-ASCII").equals("RIFF") && new String(head, 8, 4, "US-ASCII").equals("WAVE")) {
                long byteRate = 0;
                while (in.getFilePointer() + 8 <= in.length()) {
                    byte[] chunk = new byte[8];
                    in.readFully(chunk);
                    long size = littleEndian(chunk, 4);
                    String id = new String(chunk, 0, 4, "US-ASCII");
                    if (id.equals("fmt ")) {
                        byte[] fmt = new byte[16];
                        in.readFully(fmt);
                        byteRate = littleEndian(fmt, 8);
                        in.seek(in.getFilePointer() + size - 16);
                    } else if (id.equals("data")) {
                        return byteRate == 0 ? 0 : size * 1000 / byteRate;
                    } else {
                        in.seek(in.getFilePointer() + size);
                    }
                }
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(file.getAbsolutePath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException | IOException e) {
            return 0;
        }
    }

    private static long littleEndian(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFFL) | (bytes[offset + 1] & 0xFFL) << 8
                | (bytes[offset + 2] & 0xFFL) << 16 | (bytes[offset + 3] & 0xFFL) << 24;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/audio";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("The stand-in media store is read from the Music folder");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The stand-in media store is read from the Music folder");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The stand-in media store is read from the Music folder");
    }
}
