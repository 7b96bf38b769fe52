/*
 * Defines the contracts that connect the USB reader thread, the Android USB and broadcast
 * services, and the screen that shows each remote's status. UsbDataListener receives events keyed
 * either by a remote slot index or by a string resource id. UsbManagerHelper wraps device lookup,
 * opening connections, registering receivers and requesting permission. UsbChannelView pairs the
 * display methods with a RequestHandler for UsbDeviceListener.
 */
package com.quavitec.bt.newCode.usb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import com.quavitec.bt.newCode.callbacks.RequestHandler;
import com.quavitec.bt.newCode.usb.receivers.UsbPermissionReceiver;

import java.util.HashMap;

public interface UsbCallbacks {
    /**
     * UsbSerialReader calls these from its main-looper handler, so they run on the UI thread;
     * index arguments are remote port slots and messageId arguments are string resource ids.
     */
    interface UsbDataListener {
        void onMessage(String data);

        void onRemoteConnected(int index);

        void onRemoteDisconnected(int index);

        void onNotice(int messageId);

        void onWarning(int index);

        void onCompleted(int index);

        void onFailed(int messageId);

        void onDone();
    }

    interface UsbManagerHelper {
        /**
         * Returns the connection that the reader thread claims and later closes, so the caller
         * must not close it while that thread runs.
         */
        UsbDeviceConnection openConnection(UsbDevice device);

        HashMap<String, UsbDevice> getDeviceMap();

        void unregisterReceiver(BroadcastReceiver receiver);

        void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean useLocal);

        void sendBroadcastIntent(Intent intent, boolean useLocal);

        void requestPermission(UsbDevice device, UsbPermissionReceiver permissionReceiver, Intent action, IntentFilter filter);
    }

    /**
     * permissionGranted tells whether the user allowed the app to use the device.
     */
    interface UsbDeviceListener {
        void onDeviceChanged(Context context, boolean permissionGranted, UsbDevice device);

        void onDeviceReset();
    }

    interface UsbChannelView extends RequestHandler<UsbCallbacks.UsbDeviceListener> {
        void showRemoteConnected(int index);

        void showError(int messageId);

        void showRemoteDisconnected(int index);

        void showLowBattery(int index);

        void showPairingCompleted(int index);

        void showNotice(int messageId);

        void showWarning();

        void hideWarning();

        void showStatus();
    }
}
