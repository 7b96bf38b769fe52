/*
 * Coordinates one USB serial connection for a view and tracks which remote ports are connected.
 * connect finds the first supported device and asks for permission. The result arrives in
 * onDeviceChanged, which on success registers a local disconnect receiver and starts a
 * UsbSerialReader. The reader reports back through the listener methods, which update portStates,
 * the persisted RemoteSettings and the view, and turn incoming characters into button broadcasts.
 * init must be called first, since every path uses the view and connector it sets; onDeviceReset
 * tears the connection down.
 */
package com.quavitec.bt.newCode.usb;

import android.arch.lifecycle.ViewModel;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.settings2.RemoteSettings;
import com.quavitec.bt.newCode.usb.receivers.UsbDisconnectedNotifier;
import com.quavitec.bt.newCode.usb.receivers.UsbPermissionReceiver;

import java.util.HashMap;

public class UsbPresenter extends ViewModel implements UsbCallbacks.UsbDataListener, UsbCallbacks.UsbDeviceListener {
    private final static String TAG = "UsbPresenter";
    private UsbSerialReader connectionThread;
    /**
     * One flag per port slot in UsbCommands; index 0 is the first remote and index 1 the second.
     */
    private boolean[] portStates = new boolean[UsbCommands.INSTANCE.getPortCount()];

    /**
     * Set by connect(Context) and cleared by onDeviceReset; the no-argument connect refuses to run
     * while it is true.
     */
    private boolean connected;
    private UsbDevice connectedDevice;
    private UsbCallbacks.UsbChannelView view;
    private UsbCallbacks.UsbManagerHelper connector;
    private AppDataProvider dataManager;
    private UsbPermissionReceiver permissionReceiver;
    private UsbDisconnectedNotifier disconnectReceiver;

    @Override
    public void onDone() {
        view.showStatus();
    }

    @Override
    public void onRemoteConnected(int index) {
        // index must be a valid port (0 or 1 here), or this array write throws before settings or
        // view change.
        portStates[index] = true;

        RemoteSettings.setConnected(App.instance, index, true);
        view.showRemoteConnected(index);
    }

    public void connect(Context context) {
        connected = true;
        disconnectReceiver = new UsbDisconnectedNotifier(this);
        // Registered locally, so only a local "USB_DISCONNECTED" broadcast reaches it;
        // onDeviceReset unregisters it.
        connector.registerReceiver(disconnectReceiver,
                new IntentFilter("USB_DISCONNECTED"), true);
        view.showWarning();
        startConnectionThread(context);
    }

    @Override
    public void onDeviceChanged(Context context, boolean permissionGranted, UsbDevice device) {
        // Drops the permission receiver first, whatever the outcome; it was registered on the
        // Activity, which is where unregisterReceiver tries first.
        connector.unregisterReceiver(permissionReceiver);
        this.connectedDevice = device;
        if (permissionGranted) {
            connect(context);
        } else {
            view.showError(R.string.permission_required_to_connect);
        }
    }

    public void init(UsbCallbacks.UsbChannelView view, UsbCallbacks.UsbManagerHelper connector, AppDataProvider dataManager) {
        this.view = view;
        this.connector = connector;
        this.dataManager = dataManager;
    }

    @Override
    public void onMessage(String message) {
        Log.d("RESPONSE: ", message);
        // Each character becomes its own broadcast, sent system-wide, so a two-character message
        // yields two "BUTTON_WAS_PRESSED" intents in order.
        for (int i = 0; i < message.length(); i++) {
            Intent buttonIntent = new Intent();
            buttonIntent.setAction("BUTTON_WAS_PRESSED");
            buttonIntent.putExtra("BUTTON", UsbDataParser.getValueForCode(message.charAt(i)));
            connector.sendBroadcastIntent(buttonIntent, false);
        }
    }


    @Override
    public void onRemoteDisconnected(int index) {
        portStates[index] = false;

        RemoteSettings.setConnected(App.instance, index, false);
        view.showRemoteDisconnected(index);
    }

    public void startConnectionThread(Context context) {
        // connectedDevice comes from onDeviceChanged; the connection is opened through the
        // connector, whose UsbManager was fetched during connect().
        if (connectedDevice == null) {
            view.showError(R.string.could_not_connect_device);
            return;
        }
        connectionThread = new UsbSerialReader(context, connector.openConnection(connectedDevice), connectedDevice, this, dataManager.getFileRepository());

        connectionThread.start();
    }

    public void sendCommand(String command) {
        // Needs a connection thread already started by startConnectionThread.
        connectionThread.enqueueCommand(command);
    }

    public void connect() {
        if (connected) {
            view.showError(R.string.device_already_connected);
            return;
        }
        // This also makes the connector fetch its UsbManager, which the later permission and open
        // calls use.
        HashMap<String, UsbDevice> devices = connector.getDeviceMap();
        if (devices == null || devices.size() == 0) {
            view.showError(R.string.no_device_connected);
        } else {
            for (UsbDevice device : devices.values()) {
                // Only the first matching device is used and the rest are ignored; no match leads
                // to unsupported_device.
                if (UsbDataParser.isTargetDevice(device)) {
                    permissionReceiver = new UsbPermissionReceiver(this);
                    connector.requestPermission(device, permissionReceiver, new Intent("USB_PERMISSION"),
                            new IntentFilter("USB_PERMISSION"));
                    return;
                }
            }
            view.showError(R.string.unsupported_device);
        }
    }

    @Override
    public void onWarning(int index) {
        view.showLowBattery(index);
    }

    public void cancelPairing() {
        if (connectionThread != null) {
            connectionThread.clearTarget();
        }
    }

    @Override
    public void onCompleted(int index) {
        view.showPairingCompleted(index);
    }


    @Override
    public void onFailed(int errorMessageId) {
        // Tears down before the error is shown, so any port disconnect updates reach the view
        // before the error does.
        onDeviceReset();
        view.showError(errorMessageId);
    }

    public boolean isDeviceConnected() {
        return connected;
    }


    @Override
    public void onNotice(int noticeMessageId) {
        view.showNotice(noticeMessageId);
    }

    public boolean isFirstRemoteConnected() {
        return portStates[0];
    }


    public void startPairing(int index) {
        // Pairing is requested only for a port marked connected; for any other port the call does
        // nothing.
        if (portStates[index]) {
            connectionThread.setTarget(index);
        }
    }

    public boolean isSecondRemoteConnected() {
        return portStates[1];
    }

    public boolean isRemoteConnected() {

        for (boolean isOpen : portStates) {
            if (isOpen) return true;
        }
        return false;
    }

    @Override
    public void onDeviceReset() {
        if (!connected) return;
        connector.unregisterReceiver(disconnectReceiver);
        // Both ports are then marked disconnected, each updating settings and the view, and
        // connected is cleared only when a reader thread exists.
        if (connectionThread != null) {
            connectionThread.cancel();
            onRemoteDisconnected(0);
            onRemoteDisconnected(1);
            Log.d(TAG, "usbDeviceDisconnected()");
            connected = false;
            view.hideWarning();
        }
    }

    /**
     * The player's name for tearing the connection down, as an unplugged receiver does.
     */
    public void disconnect() {
        onDeviceReset();
    }
}
