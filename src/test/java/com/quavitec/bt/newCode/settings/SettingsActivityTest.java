/*
 * Drives the settings screen through its preference fragment by writing list values and letting
 * the main looper run. Each test then checks which lists exist or are enabled, what RemoteSettings
 * reports and what result the activity finishes with. The remote type decides whether the
 * per-remote lists appear at all, and each remote's connection type enables that remote's own
 * options.
 */
package com.quavitec.bt.newCode.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Created per test instance, so every test starts from a freshly set-up activity.
     */
    private final ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
    private final SettingsActivity activity = controller.get();
    private final PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.container);

    private ListPreference list(int key) {
        // Looks the list up by its key string; returns null when that preference is not on the
        // screen.
        return (ListPreference) fragment.findPreference(activity.getString(key));
    }

    private void choose(int key, int value) {
        // Sets the stored value directly instead of going through the list dialog, then drains the
        // looper so any reactions posted to it have run.
        list(key).setValue(activity.getString(value));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void usbRemoteShowsPerRemoteOptionsAndBackReportsTheTypeChange() {
        // With the starting remote type, the per-remote lists are absent.
        assertNull(list(R.string.key_connection_type_first));
        assertEquals("1.0", fragment.findPreference(activity.getString(R.string.key_version_name)).getSummary());

        choose(R.string.key_remote_type, R.string.val_usb);
        assertTrue(RemoteSettings.isUsbRemote(activity));
        // USB adds a first and a second set of per-remote lists; RemoteSettings indexes them from
        // 0, as isShortDuration(activity, 0) below reads the first.
        assertTrue(list(R.string.key_connection_type_second).isEnabled());
        // Vibration and duration are two-way options only.
        assertFalse(list(R.string.key_vibration_type_first).isEnabled());
        choose(R.string.key_connection_type_first, R.string.val_two_way);
        assertTrue(list(R.string.key_vibration_type_first).isEnabled());
        assertTrue(list(R.string.key_long_duration_first).isEnabled());
        // Only the first remote is two-way, so the second remote's duration list stays disabled.
        assertFalse(list(R.string.key_long_duration_second).isEnabled());
        choose(R.string.key_long_duration_first, R.string.val_short_duration);
        assertTrue(RemoteSettings.isShortDuration(activity, 0));
        choose(R.string.key_default_screen, R.string.val_playlist_screen);
        assertTrue(RemoteSettings.isPlaylistDefaultScreen(activity));

        // Switching to Bluetooth removes the per-remote lists again; switching back to USB leaves
        // a type change to report when back is pressed.
        choose(R.string.key_remote_type, R.string.val_bluetooth);
        assertNull(list(R.string.key_connection_type_first));
        choose(R.string.key_remote_type, R.string.val_usb);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("REMOTE_TYPE_CHANGE_KEY", false));
    }

    @Test
    public void backWithoutATypeChangeReportsNone() {
        activity.onBackPressed();
        // The default passed here is true, so this passes only if the result carries the extra set
        // to false.
        assertFalse(shadowOf(activity).getResultIntent().getBooleanExtra("REMOTE_TYPE_CHANGE_KEY", true));
    }

    @Test
    public void connectedUsbRemoteSwitchedToTwoWayFinishesWithTheModeChange() {
        choose(R.string.key_remote_type, R.string.val_usb);
        choose(R.string.key_connection_type_first, R.string.val_two_way);
        // The remote is not connected yet, so a two-way choice for the first remote leaves the
        // activity open.
        assertFalse(activity.isFinishing());

        // Marks remote index 1, the second remote, as connected; a two-way choice for it then
        // finishes the activity with 1 as the mode change value.
        RemoteSettings.setConnected(activity, 1, true);
        choose(R.string.key_connection_type_second, R.string.val_two_way);
        assertTrue(activity.isFinishing());
        assertNotNull(shadowOf(activity).getResultIntent());
        // The -1 default makes a missing extra fail the test.
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("MODE_CHANGE_KEY", -1));
    }
}
