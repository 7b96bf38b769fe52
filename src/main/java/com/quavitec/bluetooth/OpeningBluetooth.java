/*
 * Runs as a short chain of activities for results: the system's enable-Bluetooth prompt when
 * needed, then the device list, ending with whatever result that chain produced.
 */
package com.quavitec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns Bluetooth on if needed, then lets the user pick the remote in DeviceListActivity and
 * returns its address (DeviceListActivity.EXTRA_DEVICE_ADDRESS) to the caller.
 */
public class OpeningBluetooth extends Activity {
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_PICK_DEVICE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter there is nothing to pick, so the caller gets RESULT_CANCELED
        // at once.
        if (adapter == null) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (!adapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            pickDevice();
        }
    }

    private void pickDevice() {
        startActivityForResult(new Intent(this, DeviceListActivity.class), REQUEST_PICK_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            pickDevice();
            return;
        }
        // Reached for a declined enable request, whose cancelled result is passed on, and for the
        // device pick, whose result code and address extra are returned unchanged.
        setResult(resultCode, data);
        finish();
    }
}
