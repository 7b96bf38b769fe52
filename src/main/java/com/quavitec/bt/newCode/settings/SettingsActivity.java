/*
 * Hosts the settings preference screen and reports back to its caller through finishWithResult. It
 * returns either a mode number, when a connected two-way remote's connection type changes, or a
 * flag telling whether the remote type was changed. The remote type at open time and the pending
 * type chosen in the fragment are saved and restored across recreation, so the comparison made on
 * back press stays correct.
 */
package com.quavitec.bt.newCode.settings;

import android.os.Bundle;
import android.view.View;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

public class SettingsActivity extends BaseActivity {

    /**
     * remoteType is the type when the screen first opened; tempRemoteType stays null until the
     * fragment reports a change.
     */
    private String remoteType, tempRemoteType;
    private AppDataProvider dataManager;
    private final String tempRemoteTypeKey = "TEMP_REMOTE_TYPE";

    public void sendModeChange(int mode) {
        Bundle bundle = new Bundle();
        bundle.putInt("MODE_CHANGE_KEY", mode);
        finishWithResult(bundle);
    }

    public void setTempRemoteType(String remoteType) {
        this.tempRemoteType = remoteType;
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // True only when a new type was picked and it differs from the starting one, so picking a
        // type and then switching back gives false.
        bundle.putBoolean("REMOTE_TYPE_CHANGE_KEY", tempRemoteType != null && !tempRemoteType.equals(remoteType));
        finishWithResult(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // On a fresh start the current type is read from RemoteSettings; after recreation the
        // saved starting type is used, so a change made before rotation does not become the new
        // baseline.
        remoteType = savedInstanceState != null ? savedInstanceState.getString(getString(R.string.key_remote_type)) : RemoteSettings.getRemoteType(this);
        tempRemoteType = savedInstanceState != null ? savedInstanceState.getString(tempRemoteTypeKey) : null;
        dataManager = new AppDataProvider(getApplication());

        setupToolbarFromRes(R.string.settings).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getFragmentManager().beginTransaction().replace(R.id.container, new SettingsFragment()).commit();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.key_remote_type), remoteType);
        outState.putString(tempRemoteTypeKey, tempRemoteType);
    }
}
