package com.quavitec.bt.newCode.usb.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.quavitec.bt.newCode.usb.UsbCallbacks.UsbDeviceListener;

/**
 * {@link android.content.BroadcastReceiver} for receiving <code>USB_PERMISSION</code> intent
 * and parsing one when some device was plugged via USB.
 */
public class UsbPermissionReceiver extends BroadcastReceiver {

	/**
	 * Intent filter for listening only USB_PERMISSION intent
	 */
	IntentFilter permissionFilter = new IntentFilter("USB_PERMISSION");

	/**
	 * {@link UsbDeviceListener} that recieves information about plugged USB device
	 */
	private UsbDeviceListener listener;

	/**
	 * Creates {@link android.content.BroadcastReceiver} instance for receiving information
	 * about the plugged USB device.
	 * @param listener implementation of {@link UsbDeviceListener} that recieves information
	 * about plugged USB device.
	 */
	public UsbPermissionReceiver(UsbDeviceListener listener) {
		this.listener = listener;

	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if ("USB_PERMISSION".equals(intent.getAction())) {
			// Locks on this receiver instance, so calls into the listener from overlapping
			// deliveries to the same instance run one at a time.
			synchronized (this) {
				UsbDevice device =
						intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// An absent permission extra counts as denied. A grant that arrives without a
				// device is also treated as denied.
				if (intent.getBooleanExtra(
						UsbManager.EXTRA_PERMISSION_GRANTED, false)
						&& device != null) {
					listener.onDeviceChanged(context, true, device);
				} else {
					// On denial the device is passed as null, so listeners must not use it when
					// the flag is false.
					listener.onDeviceChanged(context, false, null);
				}
			}
		}
	}
}
