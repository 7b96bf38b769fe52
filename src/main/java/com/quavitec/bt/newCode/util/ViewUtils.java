package com.quavitec.bt.newCode.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/**
 * Small helpers for filling views.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Shows text in the TextView with the given id under root; empty text hides it instead,
     * as GONE when gone is set, else INVISIBLE.
     */
    public static void setTextOrHide(View root, int id, String text, boolean gone) {
        TextView view = (TextView) root.findViewById(id);
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(gone ? View.GONE : View.INVISIBLE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A blank field is given "0".
     */
    public static void setZeroIfEmpty(TextView view) {
        if (TextUtils.isEmpty(view.getText().toString().trim())) {
            view.setText("0");
        }
    }

    /**
     * Null, empty or only white space.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * 70 gives "70%".
     */
    public static String formatPercent(int percent) {
        return percent + "%";
    }

    public static String formatPercent(float percent) {
        return String.format(Locale.getDefault(), "%.0f%%", percent);
    }
}
