package com.quavitec.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Locale;

/**
 * Static accessors over the default SharedPreferences, plus the player's time helpers (used through
 * an instance).
 */
public class AppSettings {
    private static final String KEY_TOC_SONG_PATH = "TOC_SONG_PATH";
    private static final String KEY_TOC_SONG_TITLE = "TOC_SONG_TITLE";
    private static final String KEY_KEEP_SCREEN_ON = "KEEP_SCREEN_ON";
    private static final String KEY_DROPBOX_TOKEN = "DROPBOX_ACCESS_TOKEN";

    /**
     * Returns -1 when nothing is stored under the key.
     */
    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, -1);
    }

    /**
     * Same store as getInt, but returns 0 when nothing is stored under the key.
     */
    public static int getIntValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Returns "" when no TOC song is set.
     */
    public static String getTocSongPath(Context context) {
        return getPreferences(context).getString(KEY_TOC_SONG_PATH, "");
    }

    public static void setTocSongPath(Context context, String path) {
        getPreferences(context).edit().putString(KEY_TOC_SONG_PATH, path).apply();
    }

    public static String getTocSongTitle(Context context) {
        return getPreferences(context).getString(KEY_TOC_SONG_TITLE, "");
    }

    public static void setTocSongTitle(Context context, String title) {
        getPreferences(context).edit().putString(KEY_TOC_SONG_TITLE, title).apply();
    }

    public static boolean isKeepScreenOn(Context context) {
        return getPreferences(context).getBoolean(KEY_KEEP_SCREEN_ON, false);
    }

    public static void setKeepScreenOn(Context context, boolean keepScreenOn) {
        getPreferences(context).edit().putBoolean(KEY_KEEP_SCREEN_ON, keepScreenOn).apply();
    }

    /**
     * The Dropbox access token; null until the login has stored one.
     */
    public static String getDropboxToken(Context context) {
        return getPreferences(context).getString(KEY_DROPBOX_TOKEN, null);
    }

    public static String getAccessToken(Context context) {
        return getDropboxToken(context);
    }

    public static void setDropboxToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_DROPBOX_TOKEN, token).apply();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Milliseconds as "m:ss", or "h:mm:ss" from one hour on.
     */
    public String formatTime(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Position as a percentage (0-100) of the duration; 0 when the duration is unknown.
     */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0)
            return 0;
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A percentage (0-100) of the duration back to milliseconds.
     */
    public int progressToTimer(int progress, int totalDuration) {
        return (int) ((long) progress * totalDuration / 100);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
