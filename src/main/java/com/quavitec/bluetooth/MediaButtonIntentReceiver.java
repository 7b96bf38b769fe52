/*
 * Filters the system's media button intents down to the keys it knows and re-sends each press as
 * an app-internal command broadcast, dropping anything else.
 */
package com.quavitec.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns a media button press into the player's "BUTTON_WAS_PRESSED" broadcast, with the code the
 * player's receiver handles (1 play/pause, 2 next, 3 previous, 7 backward, 8 forward).
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key-down event is used, so a press followed by its release sends one command,
        // not two.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        String button;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_PLAY:
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            // The headset hook, the single button of wired headsets, is treated as play/pause.
            case KeyEvent.KEYCODE_HEADSETHOOK:
                button = "1";
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                button = "2";
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                button = "3";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = "7";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = "8";
                break;
            // Any other key is ignored and no broadcast is sent.
            default:
                return;
        }
        Intent command = new Intent("BUTTON_WAS_PRESSED");
        // setPackage limits delivery to receivers inside this app.
        command.setPackage(context.getPackageName());
        command.putExtra("BUTTON", button);
        context.sendBroadcast(command);
    }
}
