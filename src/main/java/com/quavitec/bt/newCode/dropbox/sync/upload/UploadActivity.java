/*
 * Hosts the Dropbox upload screen. Once the presenter is built it starts syncing, and the screen
 * then shows messages, a warning dialog or a failure as the presenter asks. When songs must be
 * uploaded, it hands them to UploadService through an intent and finishes, so the long upload runs
 * outside the activity. The presenter field is set only in initPresenter, and the dialog reaches
 * it through presenterOf.
 */
package com.quavitec.bt.newCode.dropbox.sync.upload;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import com.quavitec.bluetooth.R;
import com.quavitec.bluetooth.Resources;
import com.quavitec.bt.dropbox.DropBoxBaseActivity;
import com.quavitec.bt.dropbox.DropboxClientFactory;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;
import java.util.HashMap;

public final class UploadActivity extends DropBoxBaseActivity implements UploadContract.UploadView {

    private UploadPresenter presenter;

    /**
     * Gives the dialog listener the presenter, throwing an uninitialized-property exception if
     * initPresenter has not yet set it.
     */
    public static final UploadPresenter presenterOf(UploadActivity activity) {
        UploadPresenter presenter = activity.presenter;
        if (presenter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
        }
        return presenter;
    }

    @Override
    public void startUpload(ArrayList<Song> songsToBeAdded) {
        Intrinsics.checkParameterIsNotNull(songsToBeAdded, "songsToBeAdded");
        // The "songsList" key must match the one UploadService reads in onHandleIntent; the list
        // travels as parcelables.
        Intent intent = new Intent(this, UploadService.class);
        intent.putParcelableArrayListExtra("songsList", songsToBeAdded);
        this.startService(intent);
        this.finish();
    }

    @Override
    protected void initPresenter() {
        com.dropbox.core.v2.DbxClientV2 client = DropboxClientFactory.getClient();
        Intrinsics.checkExpressionValueIsNotNull(client, "DropboxClientFactory.getClient()");
        Application application = this.getApplication();
        Intrinsics.checkExpressionValueIsNotNull(application, "application");
        AppDataProvider dataManager = new AppDataProvider(application);
        // Building the presenter starts the sync at once, so every view callback below may arrive
        // after this method returns, on the main thread where the presenter observes.
        this.presenter = new UploadPresenter(client, dataManager, this);
        presenter.syncSongs();
    }

    @Override
    public void handleRequest(int reqCode) {
        this.showMessage(reqCode);
    }

    @Override
    public void close() {
        this.finish();
    }

    @Override
    public void showWarning() {
        (new android.support.v7.app.AlertDialog.Builder(this)).setTitle(R.string.warning).setMessage(this.getString(R.string.msg_upload_warning)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                UploadActivity.presenterOf(UploadActivity.this).deleteSongsFromDropbox();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UploadActivity.this.finish();
            }
        }).create().show();
    }

    @Override
    public void showFailure() {
        this.displayMessage("FAILED");
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_drop_box_login);
        TextView messageView = (TextView) this.findCachedView(Resources.Id.tv_message1);
        Intrinsics.checkExpressionValueIsNotNull(messageView, "tv_message1");
        messageView.setText(this.getString(R.string.msg_upload_started));
    }

    /**
     * Looks up a view by id once and keeps it in a map created on first use; a null lookup is
     * stored but, being null, is looked up again on the next call.
     */
    public View findCachedView(int key) {
        View view;
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View) this.viewCache.get(key);
        if (cached == null) {
            view = this.findViewById(key);
            this.viewCache.put(key, view);
        } else {
            view = cached;
        }

        return view;
    }

    private HashMap viewCache;
}
