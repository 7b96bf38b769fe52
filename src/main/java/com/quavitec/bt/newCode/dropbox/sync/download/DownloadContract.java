package com.quavitec.bt.newCode.dropbox.sync.download;

import java.util.ArrayList;

public interface DownloadContract {

        /**
         * Results come through two separate methods: the end, with a failed flag, and the list of
         * received paths.
         */
        public interface DownloadCallback {
                public void onFinished(boolean failed);

                public void onPathsReceived(ArrayList<String> paths);
        }

}
