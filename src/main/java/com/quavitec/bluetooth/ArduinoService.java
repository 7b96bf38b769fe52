package com.quavitec.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.quavitec.bt.newCode.usb.UsbDataParser;

/**
 * Bound service that turns remote commands into the player's "BUTTON_WAS_PRESSED" broadcast, the
 * same one the USB remote sends (extra "BUTTON": 1 play, 2 next, 3 previous, 5 volume up, 6 volume
 * down). The Bluetooth remote's keys reach it through EmulatorView.
 */
public class ArduinoService extends Service {
    private final IBinder binder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public ArduinoService getService() {
            return ArduinoService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void sendPlay() {
        sendButton("1");
    }

    public void sendNext() {
        sendButton("2");
    }

    public void sendPrevious() {
        sendButton("3");
    }

    public void sendVolumeUp() {
        sendButton("5");
    }

    public void sendVolumeDown() {
        sendButton("6");
    }

    /**
     * The remote's action (side) button: whatever function the user gave it.
     */
    public void sendAction() {
        sendKey('1');
    }

    /**
     * A key byte the remote sent, read through the user's remote button setup.
     */
    void sendKey(char key) {
        sendButton(UsbDataParser.getValueForCode(key));
    }

    private void sendButton(String code) {
        if (code.isEmpty()) {
            return;
        }
        Intent intent = new Intent("BUTTON_WAS_PRESSED");
        intent.setPackage(getPackageName());
        intent.putExtra("BUTTON", code);
        sendBroadcast(intent);
    }
}
