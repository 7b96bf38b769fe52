/*
 * Fills two lists and ends with the tapped row's address as the result: paired devices are listed
 * at once, and unbonded devices are added as discovery reports them. Both lists share one click
 * handler, which reads the address back from the row text, so every row is built as name, newline,
 * address. Discovery starts only from the scan button and is stopped on a tap or when the screen
 * is destroyed.
 */
package com.quavitec.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and, after a scan, the devices found. A tap returns the device's
 * address as EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> newDevices;

    /**
     * Bonded devices are skipped because the paired list already shows them, and the first
     * unbonded device found also reveals the new-devices heading.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    findViewById(Resources.Id.title_new_devices).setVisibility(View.VISIBLE);
                    newDevices.add(device.getName() + "\n" + device.getAddress());
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener deviceClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Discovery is stopped as soon as a choice is made rather than left running until
            // onDestroy.
            bluetoothAdapter.cancelDiscovery();
            String info = ((TextView) view).getText().toString();
            Intent result = new Intent();
            // A Bluetooth address is 17 characters, as in 00:11:22:33:44:55, so the last 17
            // characters of the row are the address whatever the name's length.
            result.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
            setResult(RESULT_OK, result);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        // Set first so that leaving with Back, without a tap, reports RESULT_CANCELED to the
        // caller.
        setResult(RESULT_CANCELED);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ArrayAdapter<String> paired = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        newDevices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView pairedList = findViewById(Resources.Id.paired_devices);
        pairedList.setAdapter(paired);
        pairedList.setOnItemClickListener(deviceClick);
        ListView newList = findViewById(Resources.Id.new_devices);
        newList.setAdapter(newDevices);
        newList.setOnItemClickListener(deviceClick);

        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            paired.add(device.getName() + "\n" + device.getAddress());
        }
        // The paired heading is hidden when no device is bonded.
        findViewById(Resources.Id.title_paired_devices)
                .setVisibility(paired.isEmpty() ? View.GONE : View.VISIBLE);

        // Registered here and unregistered in onDestroy, so found devices are only delivered while
        // the screen exists.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        findViewById(Resources.Id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button hides itself after one press, and a scan already in progress is
                // cancelled first so discovery starts again.
                v.setVisibility(View.GONE);
                if (bluetoothAdapter.isDiscovering()) {
                    bluetoothAdapter.cancelDiscovery();
                }
                bluetoothAdapter.startDiscovery();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }
}
