/*
 * Works in two steps across the activity's lifecycle. onCreate sends the user to the Dropbox
 * sign-in when no token is stored. onResume, which runs again on return, picks up the token the
 * SDK then holds. Once a token is stored the activity hands over and closes.
 */
package com.quavitec.bt.newCode.dropbox.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.quavitec.bluetooth.AppSettings;
import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.newCode.BaseActivity;
import com.quavitec.bt.newCode.dropbox.sync.download.DownloadService;
import com.quavitec.bt.newCode.dropbox.sync.upload.UploadActivity;

/**
 * Signs the user in to Dropbox through the SDK's own sign-in, keeps the token, then goes on to the
 * backup (extra "isUpload" true) or the restore.
 */
public class DropBoxLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drop_box_login);
        ((TextView) findViewById(Resources.Id.tv_message1)).setText(R.string.msg_dropbox_login);
        if (AppSettings.getDropboxToken(this) == null) {
            Auth.startOAuth2Authentication(this, getString(R.string.dropbox_app_key));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The SDK's token is copied only when none is stored, so an existing token is kept.
        if (AppSettings.getDropboxToken(this) == null && Auth.getOAuth2Token() != null) {
            AppSettings.setDropboxToken(this, Auth.getOAuth2Token());
        }
        if (AppSettings.getDropboxToken(this) != null) {
            if (getIntent().getBooleanExtra("isUpload", false)) {
                launchActivity(UploadActivity.class);
            } else {
                startService(new Intent(this, DownloadService.class));
            }
            // Finishing only once a token exists keeps the screen open when the sign-in was left
            // without one.
            finish();
        }
    }
}
