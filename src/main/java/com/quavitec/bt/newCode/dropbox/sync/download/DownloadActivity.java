package com.quavitec.bt.newCode.dropbox.sync.download;

import android.os.Bundle;

import com.quavitec.bt.dropbox.DropBoxBaseActivity;

/**
 * All Dropbox client setup is inherited from DropBoxBaseActivity, and this class adds no behaviour
 * of its own.
 */
public final class DownloadActivity extends DropBoxBaseActivity {
    @Override
    protected void onClientReady() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }
}
