/*
 * Turns the system USB detach broadcast into an app-local USB_DISCONNECTED broadcast, but only for
 * a device that UsbDataParser.isTargetDevice accepts; UsbDisconnectedNotifier checks for that
 * action.
 */
package com.quavitec.bt.newCode.usb.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.support.v4.content.LocalBroadcastManager;

import com.quavitec.bt.newCode.usb.UsbDataParser;

/**
 * {@link android.content.BroadcastReceiver} for receiving <code>android.hardware.usb.action.USB_DEVICE_DETACHED</code> intent
 * when the target USB device was disconnected from Android-based device.
 */
public class UsbDisconnectionReceiver extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The device extra is read before the action check and may be null, so the condition tests
		// it before isTargetDevice gets it.
		UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())
				&& device != null && UsbDataParser.isTargetDevice(device)) {
			// The local broadcast carries no extras, so receivers learn only that a target device
			// left, not which one.
			Intent usbDisconnectedIntent = new Intent("USB_DISCONNECTED");
			LocalBroadcastManager.getInstance(context).sendBroadcast(usbDisconnectedIntent);
		}
	}
}
