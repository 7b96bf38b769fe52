package com.quavitec.bt.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.quavitec.stubs.dropbox.LocalDropboxRequestor;

import java.io.File;

/**
 * Holds the one Dropbox client, built from the stored access token. When the stand-in's folder
 * setting is given, the client talks to the local stand-in instead of Dropbox's server.
 */
public class DropboxClientFactory {

    private static DbxClientV2 client;

    public static void init(String accessToken) {
        DbxRequestConfig.Builder config = DbxRequestConfig.newBuilder("bt-music-player");
        String folder = System.getProperty(LocalDropboxRequestor.FOLDER_SETTING);
        if (folder != null) {
            config.withHttpRequestor(new LocalDropboxRequestor(new File(folder)));
        }
        client = new DbxClientV2(config.build(), accessToken);
    }

    public static DbxClientV2 getClient() {
        return client;
    }
}
