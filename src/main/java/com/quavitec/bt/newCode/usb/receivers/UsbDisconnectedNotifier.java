package com.quavitec.bt.newCode.usb.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quavitec.bt.newCode.usb.UsbCallbacks.UsbDeviceListener;

/**
 * Forwards the local <code>USB_DISCONNECTED</code> broadcast to a {@link UsbDeviceListener}.
 */
public class UsbDisconnectedNotifier extends BroadcastReceiver {

	/**
	 * {@link UsbDeviceListener} that recieves information about the disconnected USB device
	 */
	private UsbDeviceListener listener;

	/**
	 * Creates {@link android.content.BroadcastReceiver} instance for receiving information
	 * about the disconnected USB device.
	 * @param listener implementation of {@link UsbDeviceListener} that is notified
	 * when the USB device is disconnected.
	 */
	public UsbDisconnectedNotifier(UsbDeviceListener listener) {
		this.listener = listener;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The action must equal the string UsbDisconnectionReceiver broadcasts, and any other
		// action is ignored. The listener is called without a null check, so the constructor needs
		// a non-null one.
		if ("USB_DISCONNECTED".equals(intent.getAction()))
			listener.onDeviceReset();
	}
}
