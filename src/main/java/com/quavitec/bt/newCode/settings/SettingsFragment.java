/*
 * Shows the app preferences, adding or removing the two remote categories according to the remote
 * type and enabling each remote's connection, vibration and long-duration items. While resumed it
 * listens for preference changes. A remote type change is passed to SettingsActivity as the
 * pending type and the categories are redrawn. A connection type change on a connected two-way USB
 * remote ends the activity with that remote's index; otherwise enabled states are refreshed. The
 * fragment casts its activity to SettingsActivity, so it must be hosted there. The version name
 * goes into a summary, or its section is removed if the package lookup fails.
 */
package com.quavitec.bt.newCode.settings;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static final String TAG = "a";

    private PreferenceCategory remoteFirstCategory, remoteSecondCategory;

    /**
     * When the type is neither USB nor Bluetooth, the screen is left as it is.
     */
    private void updateCategories() {
        if(RemoteSettings.isUsbRemote(getActivity())) {
            // The category objects are kept in fields from onCreate, so categories removed for a
            // Bluetooth remote can be added back later.
            getPreferenceScreen().addPreference(remoteFirstCategory);
            getPreferenceScreen().addPreference(remoteSecondCategory);
            // Enabled states are refreshed only in the USB case, because otherwise the categories
            // are not on screen.
            updateEnabledStates();
        }
        else if(RemoteSettings.isBluetoothRemote(getActivity())){
            getPreferenceScreen().removePreference(remoteFirstCategory);
            getPreferenceScreen().removePreference(remoteSecondCategory);
        }
    }

    private void updateEnabledStates() {
        findPreference(getString(R.string.key_connection_type_first)).setEnabled(RemoteSettings.isUsbRemote(getActivity()));
        // Vibration and long duration need a USB remote whose first unit (index 0) is two-way; the
        // second-remote items below use index 1.
        findPreference(getString(R.string.key_vibration_type_first)).setEnabled(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isTwoWay(getActivity(), 0));
        findPreference(getString(R.string.key_long_duration_first)).setEnabled(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isTwoWay(getActivity(), 0));
        findPreference(getString(R.string.key_connection_type_second)).setEnabled(RemoteSettings.isUsbRemote(getActivity()));
        findPreference(getString(R.string.key_vibration_type_second)).setEnabled(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isTwoWay(getActivity(), 1));
        findPreference(getString(R.string.key_long_duration_second)).setEnabled(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isTwoWay(getActivity(), 1));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.app_preferences);

        remoteFirstCategory = (PreferenceCategory) findPreference(getString(R.string.key_remote_first_category));
        remoteSecondCategory = (PreferenceCategory) findPreference(getString(R.string.key_remote_second_category));

        // get values initially
        updateCategories();
        // get and display version
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            findPreference(getString(R.string.key_version_name)).setSummary(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            getPreferenceScreen().removePreference(findPreference(getString(R.string.key_verion_details)));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so preference changes are handled only while
        // the fragment is in the foreground.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "SharedPreferenceChange");
        // handle remote type change
        if(key.equals(getString(R.string.key_remote_type))) {
            ((SettingsActivity)getActivity()).setTempRemoteType(sharedPreferences.getString(key, ""));
            updateCategories();
        }
        // handle connection type change
        else if(key.equals(getString(R.string.key_connection_type_first))) {
            // A mode change ends the activity at once, which is why enabled states are only
            // refreshed in the other branch.
            if(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isConnected(getActivity(), 0) && RemoteSettings.isTwoWay(getActivity(), 0)) {
                ((SettingsActivity)getActivity()).sendModeChange(0);
            }
            else {
                updateEnabledStates();
            }
        }
        else if(key.equals(getString(R.string.key_connection_type_second))) {
            if(RemoteSettings.isUsbRemote(getActivity()) && RemoteSettings.isConnected(getActivity(), 1) && RemoteSettings.isTwoWay(getActivity(), 1)) {
                ((SettingsActivity)getActivity()).sendModeChange(1);
            }
            else {
                updateEnabledStates();
            }
        }
    }
}
