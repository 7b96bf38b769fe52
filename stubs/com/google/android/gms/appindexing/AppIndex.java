// Stand-in for Play services App Indexing (not to be had here): ending an action only records it
// in the log, and only through a connected client built with AppIndex.API.
package com.google.android.gms.appindexing;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final Api API = new Api("AppIndex.API");
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static final class AppIndexApi {
        public boolean end(GoogleApiClient client, Action action) {
            if (!client.isConnected() || !client.hasApi(API)) {
                return false;
            }
            Log.i("AppIndex", "end " + action);
            return true;
        }
    }
}
