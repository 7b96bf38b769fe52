package com.quavitec.bt.newCode.dropbox.sync.download;

import java.util.ArrayList;

public interface DownloadContract {

        /**
         * Results come through two separate methods: a boolean flag and the list of received
         * paths.
         */
        public interface DownloadCallback {
                public void onFlagReceived(boolean flag);

                public void onPathsReceived(ArrayList<String> paths);
        }

}
