/*
 * Lists the calls UploadPresenter makes on its screen: start the upload, close, warn before
 * replacing another device's backup, and report failure.
 */
package com.quavitec.bt.newCode.dropbox.sync.upload;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.data.model.Song;

import java.util.ArrayList;

public interface UploadContract {
    interface UploadView extends RequestHandler<Object> {
        void startUpload(ArrayList<Song> songsToBeAdded);

        void close();

        void showWarning();

        void showFailure();
    }
}
