package com.quavitec.bt.dropbox;

import android.os.Bundle;

import com.quavitec.bluetooth.AppSettings;
import com.quavitec.bt.newCode.BaseActivity;

/**
 * Base of the Dropbox screens: builds the Dropbox client from the stored access token, then hands
 * over to the screen.
 */
public abstract class DropBoxBaseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DropboxClientFactory.init(AppSettings.getAccessToken(this));
        onClientReady();
    }

    protected void onClientReady() {
        initPresenter();
    }

    protected void initPresenter() {
    }

    public void displayMessage(String message) {
        showToast(message);
    }
}
