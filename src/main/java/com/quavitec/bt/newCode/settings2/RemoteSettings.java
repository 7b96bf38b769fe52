/*
 * Reads and writes remote-control settings in the app's default SharedPreferences, taking every
 * key and stored value from string resources, so stored values must match those resources exactly.
 * Global settings cover the remote type, the default screen and the button-function mapping.
 * Per-remote settings (address, connected flag, connection type, vibration type, duration) use
 * index 0 for the first remote's keys and any other index for the second. Most per-remote
 * accessors first call checkIndex against the USB port count, but the connected-flag pair does
 * not. Each getter supplies a default when its key is absent, and each is-method compares a
 * getter's result to one resource value.
 */
package com.quavitec.bt.newCode.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.remote.RemoteButtonConfig;
import com.quavitec.bt.newCode.usb.UsbCommands;

public class RemoteSettings {
    /**
     * The remote type defaults to the Bluetooth value (see getRemoteType), so with nothing stored
     * this returns false and isBluetoothRemote returns true.
     */
    public static boolean isUsbRemote(Context context) {
        return getRemoteType(context).equals(context.getString(R.string.val_usb));
    }

    public static boolean isBluetoothRemote(Context context) {
        return getRemoteType(context).equals(context.getString(R.string.val_bluetooth));
    }

    /**
     * With nothing stored, getConnectionType yields the one-way value, so this is false and
     * isOneWay is true. checkIndex runs first and can throw.
     */
    public static boolean isTwoWay(Context context, int index) {
        return getConnectionType(context, index).equals(context.getString(R.string.val_two_way));
    }

    public static boolean isOneWay(Context context, int index) {
        return getConnectionType(context, index).equals(context.getString(R.string.val_one_way));
    }

    /**
     * Any stored value other than the short-vibration text gives false, including the long one. An
     * absent key defaults to short.
     */
    public static boolean isShortVibration(Context context, int index) {
        return getVibrationType(context, index).equals(context.getString(R.string.val_short_vibration));
    }

    /**
     * Reads the key that setLongDuration writes. It is true only when the short-duration value was
     * stored, because the getter defaults to the long one.
     */
    public static boolean isShortDuration(Context context, int index) {
        return getLongDuration(context, index).equals(context.getString(R.string.val_short_duration));
    }

    public static boolean isPlaylistDefaultScreen(Context context) {
        // An absent key defaults to the player screen, so the playlist screen is the default only
        // after it has been stored.
        String defaultScreen = getPreferences(context).getString(context.getString(R.string.key_default_screen), context.getString(R.string.val_player_screen));
        return defaultScreen.equals(context.getString(R.string.val_playlist_screen));
    }

    public static String getRemoteAddress(Context context, int index) {
        checkIndex(context, index);
        SharedPreferences prefs = getPreferences(context);
        String key = context.getString(index == 0 ? R.string.key_first_remote_address :
                R.string.key_second_remote_address);
        // Returns null when no address was ever saved for this remote.
        return prefs.getString(key, null);
    }

    public static boolean isConnected(Context context, int index) {
        // There is no port-count check here, so any index other than 0 reads the second remote's
        // flag. Unset flags read false.
        SharedPreferences prefs = getPreferences(context);
        String key = context.getString(index == 0 ? R.string.key_first_remote_connected :
                R.string.key_second_remote_connected);
        return prefs.getBoolean(key, false);
    }

    /**
     * Only an upper bound is enforced. With a port count of 1, index 1 throws and index 0 passes.
     * Negative indices pass and, in the callers, select the second remote's keys.
     */
    private static void checkIndex(Context context, int index) {
        if (index >= UsbCommands.INSTANCE.getPortCount()) {
            throw new IndexOutOfBoundsException(context.getString(R.string.error_remote_index));
        }
    }

    public static void setRemoteAddress(Context context, String address, int index) {
        checkIndex(context, index);
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        String key = context.getString(index == 0 ? R.string.key_first_remote_address :
                R.string.key_second_remote_address);
        // apply writes asynchronously. Passing a null address removes the key, so getRemoteAddress
        // returns null again.
        editor.putString(key, address).apply();
    }

    public static void setConnected(Context context, int index, boolean connected) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        String key = context.getString(index == 0 ? R.string.key_first_remote_connected :
                R.string.key_second_remote_connected);
        editor.putBoolean(key, connected).apply();
    }

    public static void setConnectionType(Context context, boolean twoWay, int index) {
        checkIndex(context, index);
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        String key = context.getString(index == 0 ? R.string.key_connection_type_first :
                R.string.key_connection_type_second);
        String value = context.getString(twoWay ? R.string.val_two_way : R.string.val_one_way);
        // commit writes synchronously, unlike the apply used by the other setters, and its success
        // result is ignored.
        editor.putString(key, value).commit();
    }

    public static void setVibrationType(Context context, boolean longVibration, int index) {
        checkIndex(context, index);
        String type = context.getString(
                longVibration ? R.string.val_long_vibration : R.string.val_short_vibration);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = context.getString(index == 0 ? R.string.key_vibration_type_first :
                R.string.key_vibration_type_second);
        editor.putString(key, type).apply();
    }

    /**
     * The flag is named shortDuration: true stores the short-duration value and false the long
     * one, which isShortDuration later reads back.
     */
    public static void setLongDuration(Context context, boolean shortDuration, int index) {
        checkIndex(context, index);
        String duration = context.getString(
                shortDuration ? R.string.val_short_duration : R.string.val_long_duration);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        String key = context.getString(index == 0 ? R.string.key_long_duration_first :
                R.string.key_long_duration_second);
        editor.putString(key, duration).apply();
    }

    public static void setRemoteFunctions(Context context, RemoteButtonConfig config) {
        SharedPreferences.Editor editor = getPreferencesEditor(context);
        String key = context.getString(R.string.key_remote_functions);
        // The config is stored as Gson JSON under one global key, and getRemoteFunctions reverses
        // this, so RemoteButtonConfig's fields must stay Gson-serializable.
        editor.putString(key, new Gson().toJson(config)).apply();
    }

    public static String getRemoteType(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getString(context.getString(R.string.key_remote_type), context.getString(R.string.val_bluetooth));
    }

    public static String getConnectionType(Context context, int index) {
        checkIndex(context, index);
        SharedPreferences prefs = getPreferences(context);
        String key = context.getString(index == 0 ? R.string.key_connection_type_first :
                R.string.key_connection_type_second);
        return prefs.getString(key, context.getString(R.string.val_one_way));
    }

    public static String getVibrationType(Context context, int index) {
        checkIndex(context, index);
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(context.getString(index == 0 ? R.string.key_vibration_type_first :
                R.string.key_vibration_type_second), context.getString(R.string.val_short_vibration));
    }

    public static String getLongDuration(Context context, int index) {
        checkIndex(context, index);
        SharedPreferences preferences = getPreferences(context);
        return preferences.getString(context.getString(index == 0 ? R.string.key_long_duration_first :
                R.string.key_long_duration_second), context.getString(R.string.val_long_duration));
    }

    public static RemoteButtonConfig getRemoteFunctions(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The empty default marks a config that was never saved, and that case returns a fresh
        // default config instead of parsing.
        String json = preferences.getString(context.getString(R.string.key_remote_functions), "");
        if (json.isEmpty()) {
            return new RemoteButtonConfig();
        }
        return new Gson().fromJson(json, RemoteButtonConfig.class);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Every accessor goes through the app-wide default preferences file, so these keys share
        // it with any other default-preference settings.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor getPreferencesEditor(Context context) {
        // Each call creates a new editor, so each setter writes only its own single key.
        return PreferenceManager.getDefaultSharedPreferences(context).edit();
    }
}
