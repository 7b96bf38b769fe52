/*
 * Implements the USB helper for a view by delegating to its Activity. It lists and opens USB
 * devices, requests device permission, and registers, unregisters and sends broadcasts either
 * system-wide or through LocalBroadcastManager. The UsbManager is fetched only in getDeviceMap, so
 * that call must come before openConnection or requestPermission.
 */
package com.quavitec.bt.newCode.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import com.quavitec.bt.newCode.usb.receivers.UsbPermissionReceiver;

import java.util.HashMap;

public class UsbConnector implements UsbCallbacks.UsbManagerHelper {
    private UsbCallbacks.UsbChannelView owner;
    /**
     * Set by getDeviceMap and reused by openConnection and requestPermission.
     */
    private UsbManager usbManager;

    public UsbConnector(UsbCallbacks.UsbChannelView view) {
        this.owner = view;
    }

    @Override
    public UsbDeviceConnection openConnection(UsbDevice device) {

        // UsbManager.openDevice returns null when the device cannot be opened, and that null is
        // passed back unchanged.
        return usbManager.openDevice(device);
    }

    @Override
    public HashMap<String, UsbDevice> getDeviceMap() {
        // Returns null when the service is unavailable.
        usbManager = (UsbManager) owner.getActivity().getSystemService(Context.USB_SERVICE);
        return (usbManager != null) ? usbManager.getDeviceList() : null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver it does not
        // hold. In that case the receiver is removed from the registry that registerReceiver uses
        // when useLocal is true.
        try {
            owner.getActivity().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            android.support.v4.content.LocalBroadcastManager.getInstance(owner.getActivity()).unregisterReceiver(receiver);
        }
    }

    /**
     * useLocal picks the in-process LocalBroadcastManager instead of the Activity;
     * unregisterReceiver handles either choice.
     */
    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter, boolean useLocal) {
        if(useLocal) android.support.v4.content.LocalBroadcastManager.getInstance(owner.getActivity())
                .registerReceiver(receiver, filter);
        else owner.getActivity().registerReceiver(receiver, filter);
    }

    /**
     * A receiver gets this intent only if it was registered with the same useLocal choice.
     */
    @Override
    public void sendBroadcastIntent(Intent intent, boolean useLocal) {
        if (useLocal) {
            android.support.v4.content.LocalBroadcastManager.getInstance(owner.getActivity()).sendBroadcast(intent);
        } else {
            owner.getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void requestPermission(UsbDevice usbDevice, UsbPermissionReceiver permissionReceiver,
                                  Intent actionIntent, IntentFilter filter) {
        // The permission result comes back as a broadcast of actionIntent, so the receiver is
        // registered on the Activity, not locally, before the request is made.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(owner.getActivity(), 0,
                actionIntent, 0);
        owner.getActivity().registerReceiver(permissionReceiver, filter);
        usbManager.requestPermission(usbDevice, permissionIntent);
    }
}
