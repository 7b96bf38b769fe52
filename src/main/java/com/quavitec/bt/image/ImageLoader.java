/*
 * Routes each URI either to a resource lookup or to ImageView's own URI loading.
 */
package com.quavitec.bt.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Shows images given by URI; "drawable://<resource id>" names one of the app's drawables.
 */
public class ImageLoader {
    private static final String DRAWABLE_SCHEME = "drawable";
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void displayImage(Uri uri, ImageView imageView) {
        if (DRAWABLE_SCHEME.equals(uri.getScheme())) {
            imageView.setImageResource(Integer.parseInt(uri.getAuthority()));
        } else {
            imageView.setImageURI(uri);
        }
    }
}
