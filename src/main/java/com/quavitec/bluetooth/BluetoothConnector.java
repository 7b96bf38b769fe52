package com.quavitec.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Accepts up to seven incoming RFCOMM clients and starts outgoing connections, then sends each
 * write to every connected client. The state is 0 after stop(), 1 while listening, 2 after
 * connect() starts a ConnectThread, and 3 once a connection is up.
 */
public class BluetoothConnector {
    // Serial Port Profile UUID
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    // Member fields
    private final BluetoothAdapter adapter;
    private ArrayList<String> deviceAddresses;

    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state;
    private boolean insecure;
    private Context context;
    private EmulatorView emulatorView;
    private ArrayList<BluetoothSocket> sockets;
    private ArrayList<ConnectedThread> connectedThreads;
    private final Handler handler;

    public BluetoothConnector(Context context, Handler handler, EmulatorView emulatorView) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = 0;
        this.handler = handler;
        this.emulatorView = emulatorView;
        this.context = context;
        insecure = true;
        deviceAddresses = new ArrayList<>();
        connectedThreads = new ArrayList<>();
        sockets = new ArrayList<>();
    }

    /**
     * Every state change is posted to the handler as message 1, with the new state in arg1.
     */
    private synchronized void setState(int state) {
        Log.d("BluetoothReadService", "setState() " + this.state + " -> " + state);
        this.state = state;

        // Give the new state to the Handler so the UI Activity can update
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    private void setListenState() {
        // Update UI title
        setState(1);
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private synchronized void connectionLost() {
        // The connection count lives in AppSettings and is shared across connections. The
        // connected state (3) is kept while other connections remain and the adapter is on.
        // Otherwise the state drops to 0 and the count is reset to 0, so it never stays below zero.
        int count = AppSettings.getInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE");
        count -= 1;
        AppSettings.putInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE", count);

        if (AppSettings.getInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE") > 0 && adapter.isEnabled())
            setState(3);
        else {
            setState(0);
            AppSettings.putInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE", 0);
        }

        // Send a failure message back to the Activity
        Message msg = handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", context.getString(R.string.toast_connection_lost));
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return state;
    }

    /**
     * Start ConnectThreads to initiate connections to a remote device.
     *
     * @param device The BluetoothDevice to connect
     */
    public synchronized void connect(BluetoothDevice device) {
        Log.d("BluetoothReadService", "connect to: " + device);

        // Seven ConnectThreads are started for the same device. The field keeps only the last one,
        // and the state is set to 2 after each start.
        for (int i = 0; i < 7; i++) {
            try {
                connectThread = new ConnectThread(device);
                connectThread.start();
                setState(2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start the ConnectedThread to manage an established connection.
     *
     * @param socket The connected BluetoothSocket
     * @param device The connected BluetoothDevice
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        Log.d("BluetoothReadService", "connected");

        // Every connection, accepted or made, adds one to the shared count.
        int count = AppSettings.getIntValue(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE");
        count += 1;
        AppSettings.putInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE", count);

        // Start the thread to manage the connection and perform transmissions
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        connectedThreads.add(connectedThread);

        // Send the name of the connected device back to the UI Activity
        Message msg = handler.obtainMessage(4);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(3);
    }

    public void setInsecure(boolean insecure) {
        this.insecure = insecure;
    }

    /**
     * Write the data to all connected clients.
     */
    public void write(byte[] out) {
        // The state is checked under the lock for each client, and the loop stops as soon as it is
        // not 3. The write itself runs outside the lock, so a blocking write does not stall other
        // synchronized calls. A failing client is logged and the loop moves on to the next one.
        for (int i = 0; i < connectedThreads.size(); i++) {
            ConnectedThread thread = null;
            try {
                // Synchronize a copy of the ConnectedThread
                synchronized (this) {
                    if (state != 3) return;
                    thread = connectedThreads.get(i);
                }
                // Perform the write unsynchronized
                thread.write(out);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Start AcceptThread to begin a session in listening (server) mode.
     */
    public synchronized void start() {
        Log.d("BluetoothReadService", "start");

        // Start the thread to listen on a BluetoothServerSocket
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setListenState();
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        Log.d("BluetoothReadService", "stop");

        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }

        for (ConnectedThread thread : connectedThreads) {
            thread.cancel();
        }
        connectedThreads.clear();
        connectedThread = null;

        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }

        setState(0);
        // Resets the shared connection count along with the state.
        AppSettings.putInt(context, "TOTAL_CONNECTED_BLUETOOTH_DEVICE", 0);
    }

    /**
     * This thread listens for incoming connections and accepts up to seven
     * clients.
     */
    private class AcceptThread extends Thread {
        // The local server socket
        BluetoothServerSocket serverSocket = null;

        public AcceptThread() {
        }

        public void cancel() {
            Log.d("BluetoothReadService", "cancel " + this);
            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (IOException e) {
                Log.e("BluetoothReadService", "close() of server failed", e);
            }

        }

        @Override
        public void run() {
            Log.d("BluetoothReadService", "BEGIN mAcceptThread" + this);
            setName("AcceptThread");
            BluetoothSocket socket;

            // Accept up to seven incoming connections
            for (int i = 0; i < 7; i++) {
                try {
                    // This is a blocking call and will only return on a
                    // successful connection or an exception
                    if (serverSocket == null) {
                        serverSocket = adapter.listenUsingRfcommWithServiceRecord("BluetoothMulti", sppUuid);
                    }
                    socket = serverSocket.accept();
                    if (socket != null) {
                        String address = socket.getRemoteDevice().getAddress();
                        sockets.add(socket);
                        deviceAddresses.add(address);
                        // connected() is synchronized on the connector, so this waits for any
                        // other call holding that lock.
                        connected(socket, socket.getRemoteDevice());
                    }
                } catch (IOException e) {
                    Log.e("BluetoothReadService", "accept() failed", e);
                    break;
                }
            }

            Log.i("BluetoothReadService", "END mAcceptThread");

        }

    }

    /**
     * This thread runs while attempting to make an outgoing connection with a
     * device. It runs straight through; the connection either succeeds or
     * fails.
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private final BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            BluetoothSocket tmp = null;

            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
                // Insecure mode calls createRfcommSocket through reflection on channel 1, which
                // skips the SDP lookup. Secure mode resolves the channel from the SPP UUID. If
                // either fails, socket stays null, and run() then catches the
                // NullPointerException.
                if (insecure) {
                    tmp = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(device, new Object[]{1});
                } else {
                    tmp = device.createRfcommSocketToServiceRecord(sppUuid);
                }
            } catch (Exception e) {
                Log.e("BluetoothReadService", "create() failed", e);
            }
            socket = tmp;
        }

        public void cancel() {
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e) {
                Log.e("BluetoothReadService", "close() of connect socket failed", e);
            }

        }

        @Override
        public void run() {
            setName("ConnectThread");

            // Always cancel discovery because it will slow down a connection
            adapter.cancelDiscovery();

            // Make a connection to the BluetoothSocket
            try {
                // This is a blocking call and will only return on a
                // successful connection or an exception
                socket.connect();
            } catch (IOException | NullPointerException e) {
                // A failed attempt returns to the listen state rather than 0, unless another attempt
                // is already connected.
                synchronized (BluetoothConnector.this) {
                    if (state != 3) {
                        setListenState();
                    }
                }
                // Close the socket
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e2) {
                    Log.e("BluetoothReadService", "unable to close() socket during connection failure", e2);
                }
                return;
            }

            // Reset the ConnectThread because we're done
            synchronized (BluetoothConnector.this) {
                connectThread = null;
            }

            // Start the connected thread
            connected(socket, device);
        }

    }

    /**
     * This thread runs during a connection with a remote device. It handles all
     * incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream inputStream;
        private final OutputStream outputStream;

        public ConnectedThread(BluetoothSocket socket) {
            Log.d("BluetoothReadService", "create ConnectedThread");
            this.socket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e("BluetoothReadService", "temp sockets not created", e);
            }

            // If getting the streams failed, these are null.
            inputStream = tmpIn;
            outputStream = tmpOut;
        }

        public void cancel() {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothReadService", "close() of connect socket failed", e);
            }

        }

        public void write(byte[] buffer) {
            try {
                outputStream.write(buffer);

                // Share the sent message back to the UI Activity
                handler.obtainMessage(3, buffer.length, -1, buffer).sendToTarget();
            } catch (IOException e) {
                Log.e("BluetoothReadService", "Exception during write", e);
            }

        }

        @Override
        public void run() {
            Log.i("BluetoothReadService", "BEGIN mConnectedThread");
            // One 1024-byte array is reused for every read. emulatorView takes the bytes before the
            // next read; the handler gets a copy, since it handles them later.
            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Read from the InputStream
                    bytes = inputStream.read(buffer);
                    emulatorView.append(buffer, bytes);
                    // Send the obtained bytes to the UI Activity
                    handler.obtainMessage(2, bytes, -1, buffer.clone()).sendToTarget();
                } catch (IOException e) {
                    // Any read error ends the thread and counts as one lost connection; its socket
                    // is closed and it no longer receives writes.
                    Log.e("BluetoothReadService", "disconnected", e);
                    cancel();
                    synchronized (BluetoothConnector.this) {
                        connectedThreads.remove(this);
                    }
                    connectionLost();
                    break;
                }
            }

        }

    }
}
