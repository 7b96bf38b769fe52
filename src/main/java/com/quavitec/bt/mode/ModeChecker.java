/*
 * Keeps the owned SKUs as a string set in its own private preferences file and answers whether the
 * one paid item is among them.
 */
package com.quavitec.bt.mode;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Set;

/** The paid mode: on once Google Play reports the keyboard-remote item owned (BillingHelper records it). */
public class ModeChecker {

    private static final String SKU = "live.show.control.remote";
    private static final String PREFS = "billing";
    private static final String KEY_OWNED = "owned_skus";

    private final Context context;

    public ModeChecker(Context context) {
        this.context = context;
    }

    public boolean isPurchased() {
        // With nothing stored the empty set is read, so the mode stays off until a query has
        // recorded the item.
        return prefs(context).getStringSet(KEY_OWNED, Collections.<String>emptySet()).contains(SKU);
    }

    public static void setOwnedSkus(Context context, Set<String> skus) {
        prefs(context).edit().putStringSet(KEY_OWNED, skus).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
