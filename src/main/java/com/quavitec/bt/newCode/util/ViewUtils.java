package com.quavitec.bt.newCode.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.state.NetworkUtils;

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

    /**
     * The same for a view of the activity's screen.
     */
    public static void setTextOrHide(Activity activity, int id, String text, boolean gone) {
        setTextOrHide(activity.getWindow().getDecorView(), id, text, gone);
    }

    /**
     * A volume kept in tenths (0 to 10) as the 0 to 1 scale MediaPlayer takes.
     */
    public static Float tenthsToFloat(int tenths) {
        return tenths / 10f;
    }

    /**
     * True when a network is connected; otherwise false, after telling the user when showMessage.
     */
    public static boolean isNetworkAvailable(Context context, boolean showMessage) {
        boolean connected = NetworkUtils.isConnected(context);
        if (!connected && showMessage) {
            Toast.makeText(context, R.string.msg_no_network, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
