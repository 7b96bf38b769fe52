/*
 * Runs a polling thread over the serial device's bulk endpoints. It first sends two control
 * transfers and a handshake, then loops every 200 ms, either reading one packet of button data or
 * sending one queued command and waiting for its reply. Read data binds new remote addresses
 * through UsbCommands, is filtered per port and passed to the listener, while per-port timers
 * track idleness and schedule battery checks. Results reach the UI through a main-looper Handler
 * that turns message codes into UsbDataListener calls. Interrupting the thread ends the loop,
 * frees the ports and closes the connection.
 */
package com.quavitec.bt.newCode.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.media.FileRepository;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

import java.util.LinkedList;

// Handles the async commands to the device, and a timer thread to keep track of the progress
public class UsbSerialReader extends Thread {
    private static final String LOG_TAG = "c";

    private Context context;
    private UsbDeviceConnection connection;
    private UsbEndpoint readEndpoint;
    private UsbEndpoint writeEndpoint;
    /**
     * Initialised on the read endpoint in the constructor and closed at the end of run; the reads
     * themselves go through bulkTransfer.
     */
    private UsbRequest request;
    private Handler uiHandler;
    /**
     * Time of the last forwarded message holding an allowed letter; filterDuplicate lets at most
     * one such message through unchanged per second.
     */
    private long lastSendTime;
    /**
     * Commands are sent in FIFO order, one per loop pass while busy is set.
     */
    private LinkedList<String> commandQueue;
    private FileRepository dataRepository;
    private UsbCallbacks.UsbDataListener listener;
    /**
     * Set by enqueueCommand and cleared only when sendCommand empties the queue; while it is set,
     * the loop sends instead of reading.
     */
    private boolean busy;
    private final UsbInterface usbInterface;

    /**
     * Message codes for uiHandler; createHandler maps each one to a single UsbDataListener
     * callback.
     */
    private static final int FAILED = 2, RESET = 1, UPDATE = 0, NOTICE = 3, WARNING = 4, COMPLETED = 5, NONE = 6;
    /**
     * When hasTarget is set, the next data from port targetIndex queues a fixed command sequence,
     * and its acknowledgement leads to a COMPLETED notice; clearTarget sets targetIndex to -1.
     */
    private boolean hasTarget;
    private int targetIndex;

    /**
     * The loop sleeps a fifth of this, 200 ms, and advances the per-port timers by the same step.
     */
    private final int POLL_INTERVAL_MS = 1000;
    /**
     * An active port idle this long is examined by checkTimeout; idle timers wrap at this value
     * plus 400, so they reach it before wrapping.
     */
    private final int ERROR_THRESHOLD_MS = 10000;
    private final int REFRESH_INTERVAL_MS = 600000; //Every 10th minute, check the battery
    /**
     * Per-port state sized by the port count; endpointActive decides which ports advance timers
     * and can time out.
     */
    private boolean[] endpointActive = new boolean[UsbCommands.INSTANCE.getPortCount()];
    private int[] idleTimers = new int[UsbCommands.INSTANCE.getPortCount()];
    private int[] errorCounts = new int[UsbCommands.INSTANCE.getPortCount()];
    private int[] refreshTimers = new int[UsbCommands.INSTANCE.getPortCount()];
    private boolean paused = false;

    /**
     * Uses interface 0, with endpoint 0 for reading and endpoint 1 for writing, and claims the
     * interface with force.
     */
    UsbSerialReader(Context context, UsbDeviceConnection connection,
                    UsbDevice device, UsbCallbacks.UsbDataListener listener, FileRepository dataRepository) {
        this.context = context;
        this.listener = listener;
        this.dataRepository = dataRepository;
        this.busy = false;

        usbInterface = device.getInterface(0);
        readEndpoint = usbInterface.getEndpoint(0);
        writeEndpoint = usbInterface.getEndpoint(1);
        this.connection = connection;
        if (connection != null) {
            connection.claimInterface(usbInterface, true);
        }

        commandQueue = new LinkedList<>();
        request = new UsbRequest();
        // The handler must exist before a failure can be reported to the UI
        createHandler();
        // If the read request cannot be initialised, FAILED is posted with a string id, and cancel
        // interrupts the thread.
        if (!request.initialize(connection, readEndpoint)) {
            sendToUi(FAILED, R.string.unable_to_open_endpoints);
            cancel();
        }
    }

    private void sendToUi(int message, Object data) {
        // obtainMessage stores what and obj, and the handler casts obj to int, so data must be an
        // Integer.
        uiHandler.sendMessage(uiHandler.obtainMessage(message, data));
    }

    private void parseResponse(byte[] response, int index) {
        // Throws when index has no registered address; readResponse loops only over the registered
        // addresses.
        if (UsbCommands.INSTANCE.getAddresses().size() <= index)
            throw new IndexOutOfBoundsException(context.getString(R.string.error_remote_index));

        final String prefix = UsbCommands.INSTANCE.getAddresses().get(index);
        String newData = UsbDataParser.filterByPrefix(response, prefix);
        Log.d(" Parsed Data: ", newData);

        //Reset the idle counters while the remotes are sending data
        if (!UsbDataParser.isValidResponse(response)) {
            idleTimers[0] = idleTimers[1] = 0;
        }
        // Data carrying the marker resets the idle timer, is counted and has the marker stripped
        if (newData.length() > 0 && newData.contains(UsbCommands.INSTANCE.getWattPrefix())) {
            idleTimers[index] = 0;
            errorCounts[index]++;
            newData = newData.replaceAll(UsbCommands.INSTANCE.getWattPrefix(), "");
        }
        if (newData.length() > 0) {
            // For the target remote, incoming data queues four configuration commands to its
            // stored address instead of a listener message; sendCommand calls notifyCompletion
            // once one of them is acknowledged.
            if (hasTarget && index == targetIndex) {
                enqueueCommand(UsbCommands.INSTANCE.buildPowerCommand(RemoteSettings.getRemoteAddress(context, targetIndex)));
                enqueueCommand(UsbCommands.INSTANCE.buildLowerVoltageCommand(RemoteSettings.getRemoteAddress(context, targetIndex)));
                enqueueCommand(UsbCommands.INSTANCE.buildTempCommand(RemoteSettings.getRemoteAddress(context, targetIndex)));
                enqueueCommand(UsbCommands.INSTANCE.buildVibrateCommand(RemoteSettings.getRemoteAddress(context, targetIndex)));
            } else
                listener.onMessage(filterDuplicate(newData));
        }
    }

    // If the endpoint hasn't had any errors or received any values, assume it timed out and reset the endpoint
    private synchronized void checkTimeout(int index) {
        // Once an active port has been idle for 10000 ms, a zero count releases it through
        // resetEndpoint. Otherwise the count is cleared, and the port is released on a later pass
        // unless new data first resets its idle timer or raises the count.
        if (index >= UsbCommands.INSTANCE.getPortCount())
            throw new IndexOutOfBoundsException(context.getString(R.string.error_remote_index));

        if (endpointActive[index] && idleTimers[index] >= ERROR_THRESHOLD_MS) {
            if (errorCounts[index] == 0)
                resetEndpoint(index);
            else
                errorCounts[index] = 0;
        }
    }

    /**
     * Binds a new address: registerAddress gives its port index, then power and watt commands are
     * queued. For two-way remotes, voltage and temperature commands chosen by the stored vibration
     * and duration settings follow; one-way remotes get a single lower-power command.
     */
    private void handleInput(String address) {
        if (!address.isEmpty()) {
            int index = UsbCommands.INSTANCE.registerAddress(address);
            enqueueCommand(UsbCommands.INSTANCE.buildPowerCommand(address));
            enqueueCommand(UsbCommands.INSTANCE.buildWattCommand(address));
            if (RemoteSettings.isTwoWay(context, index)) {
                if (RemoteSettings.isShortVibration(context, index))
                    enqueueCommand(UsbCommands.INSTANCE.buildLowerVoltageCommand(address));
                else
                    enqueueCommand(UsbCommands.INSTANCE.buildVoltageCommand(address));

                if (RemoteSettings.isShortDuration(context, index))
                    enqueueCommand(UsbCommands.INSTANCE.buildLowerTempCommand(address));
                else
                    enqueueCommand(UsbCommands.INSTANCE.buildTempCommand(address));
            } else
                enqueueCommand(UsbCommands.INSTANCE.buildLowerPowerCommand(address));

            //Don't reset the battery timer
            endpointActive[index] = true;

            // UPDATE makes the listener report the port as connected, and the address is then
            // stored for that index.
            sendToUi(UPDATE, index);
            RemoteSettings.setRemoteAddress(context, address, index);
        }
    }

    private String filterDuplicate(String newData) {
        // Only data holding E, A or B is throttled. The first such message more than 1000 ms after
        // the last passes unchanged and restarts the window, while within the window those letters
        // are removed; "3E" arriving 500 ms later becomes "3".
        if (UsbDataParser.containsAllowedChar(newData)) {
            //If its been sending too many messages too quickly, remove any useless data
            if (System.currentTimeMillis() - lastSendTime > 1000) {
                lastSendTime = System.currentTimeMillis();
            } else
                return newData.replaceAll(UsbDataParser.getAllowedChars(), "");
        }
        return newData;
    }

    private synchronized void readResponse() {
        // bulkTransfer with timeout 0 blocks until a packet arrives and reads up to the endpoint's
        // maximum packet size.
        int size = readEndpoint.getMaxPacketSize();
        byte[] response = new byte[size];
        int bytesRead = connection.bulkTransfer(readEndpoint, response, size, 0);
        Log.d(LOG_TAG, "ReadResponse: " + bytesRead);

        //Looks for the code of a remote that is not bound yet
        if (UsbCommands.INSTANCE.hasConnectedPort()) {
            String value = UsbDataParser.extractFirstValue(response);

            // A value that is not yet registered is taken as a new remote's address and bound
            // through handleInput.
            if (!value.isEmpty()) {
                if (UsbCommands.INSTANCE.allPortsFree()) {
                    //Assume a remote is binding when the key is pressed
                    if (!UsbCommands.INSTANCE.hasAddress(value)) {
                        handleInput(value);
                    }
                } else {
                    if (!UsbCommands.INSTANCE.hasAddress(value)) {
                        handleInput(value);
                    }
                }
            }
        }
        int i = 0;
        // getAddresses is read on each pass, so an address bound just above is parsed in the same
        // call.
        while (i < UsbCommands.INSTANCE.getAddresses().size()) {
            parseResponse(response, i++);
        }
    }

    // Releases the port and clears its state
    private synchronized void resetEndpoint(int index) {
        // Also clears the pause flag and any target, so no COMPLETED notice follows for commands
        // queued for a target.
        UsbCommands.INSTANCE.releasePort(index);
        sendToUi(RESET, index);
        endpointActive[index] = false;
        idleTimers[index] = 0;
        errorCounts[index] = 0;
        paused = false;
        clearTarget();
    }

    // Sends the next queued command and waits for its reply
    private synchronized void sendCommand() {
        // Called only while busy is set, so the queue holds at least one command; remove would
        // throw on an empty queue.
        String command = commandQueue.remove();
        Log.i("Command", command);
        connection.bulkTransfer(writeEndpoint, command.getBytes(), command.getBytes().length, 0);
        // Reads at most 50 replies of six bytes, each blocking without a timeout, and stops at the
        // first one that matches.
        byte[] result = new byte[6];

        for (int i = 50; i > 0; i--) {
            // Ports 0 and 1 are kept from timing out while a reply is awaited.
            idleTimers[0] = idleTimers[1] = 0;
            connection.bulkTransfer(readEndpoint, result, result.length, 0);
            Log.d("Write Response", new String(result));
            String response = UsbDataParser.decodeBytes(result);

            //The reply to a battery command carries the voltage after "="
            if (command.contains(UsbCommands.INSTANCE.getBatteryPrefix())) {
                if (response.contains("=")) {
                    String[] parts = response.split("=");
                    try {
                        // A value below 1 posts WARNING for the port taken from the command;
                        // "X=0.8" warns and "X=3.1" does not, and a value that cannot be parsed
                        // ends the wait without a warning.
                        float voltage = Float.parseFloat(parts[1]);
                        if (voltage < 1)
                            sendToUi(WARNING, UsbCommands.INSTANCE.portFromCommand(command));
                        break;
                    } catch (Exception e) {
                        break;
                    }
                }
            } else {
                // Other commands finish on any reply listed in getSentStatus, and the handshake
                // finishes after its first read.
                if ((!response.isEmpty() && UsbCommands.INSTANCE.getSentStatus().contains(response)) || command.equals(UsbCommands.INSTANCE.getHandshakeCommand())) {
                    // An acknowledged off command sets the port's idle timer to the threshold with
                    // a zero count, so checkTimeout releases the port at once; the length check
                    // keeps the index inside the arrays.
                    if (command.contains(UsbCommands.INSTANCE.getOffPrefix())) {
                        int index = UsbCommands.INSTANCE.portFromCommand(command);
                        if (idleTimers.length > index) {
                            Log.i("TAg", "Test");
                            idleTimers[index] = ERROR_THRESHOLD_MS;
                            errorCounts[index] = 0;
                            checkTimeout(index);
                        }
                    }
                    if (hasTarget)
                        notifyCompletion();
                    break;
                }
            }
        }
        // busy stays set while commands remain, so the loop keeps sending before it reads again.
        if (commandQueue.isEmpty())
            busy = false;
    }

    private void notifyCompletion() {
        // Stores the target's connection, vibration and duration settings, then posts COMPLETED
        // and clears the target so the notice is sent once.
        RemoteSettings.setConnectionType(context, true, targetIndex);
        RemoteSettings.setVibrationType(context, false, targetIndex);
        RemoteSettings.setLongDuration(context, true, targetIndex);
        sendToUi(COMPLETED, targetIndex);
        clearTarget();
    }

    private void createHandler() {
        // Bound to the main looper, so listener callbacks run on the UI thread and not on this
        // reader thread; codes without a case are ignored.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    case UPDATE:
                        listener.onRemoteConnected((int) message.obj);
                        break;
                    case RESET:
                        listener.onRemoteDisconnected((int) message.obj);
                        break;
                    case FAILED:
                        listener.onFailed((int) message.obj);
                        break;
                    case NOTICE:
                        listener.onNotice((int) message.obj);
                        break;
                    case WARNING:
                        listener.onWarning((int) message.obj);
                        break;
                    case COMPLETED:
                        listener.onCompleted((int) message.obj);
                        break;
                    case NONE:
                        listener.onDone();
                        break;
                }
            }
        };
    }

    synchronized void clearTarget() {
        // Synchronized with sendCommand and readResponse, so a target change from another thread
        // is not applied in the middle of their work.
        hasTarget = false;
        targetIndex = -1;
    }

    synchronized void setTarget(int targetIndex) {
        this.targetIndex = targetIndex;
        this.hasTarget = true;
    }

    synchronized void enqueueCommand(String command) {
        // Setting busy makes the next loop pass send instead of read.
        busy = true;
        commandQueue.add(command);
    }

    void cancel() {
        // Only sets the interrupt flag; the loop stops at its next isInterrupted check or while
        // sleeping.
        interrupt();
    }

    @Override
    public void run() {
        super.run();

        // Two vendor control transfers are sent before any data moves; their results are only
        // logged.
        int baudRateResponse = connection.controlTransfer(0x40, 0x03, 0x4138, 0, null, 0, 0);
        Log.d(LOG_TAG, "BaudrateResponse: " + baudRateResponse);
        int dataBitsResponse = connection.controlTransfer(0x40, 0x04, 0x0008, 0, null, 0, 0);
        Log.d(LOG_TAG, "dataBitsResponse: " + dataBitsResponse);

        // The handshake is sent synchronously before the loop, so the device has replied or been
        // polled 50 times before any button read.
        enqueueCommand(UsbCommands.INSTANCE.getHandshakeCommand()); //Initial handshake with the device
        sendCommand();

        sendToUi(NOTICE, R.string.switch_on_remote);
        //Instead of a completely timer thread, constantly run request commands
        //(which is interrupted by other methods for their own tasks) and a timer
        while (true) {
            if (isInterrupted()) break;

            //Try to read the last request value
            if (!busy) {
                readResponse();
            } else {
                sendCommand();
            }
            //Check endpoints for errors or timeout
            checkTimeout(0);
            checkTimeout(1);

            try {
                // Each pass sleeps 200 ms; an interrupt during the sleep restores the flag and
                // leaves the loop.
                Thread.sleep(POLL_INTERVAL_MS / 5);

                for (int i = 0; i < UsbCommands.INSTANCE.getPortCount(); i++) {
                    if (endpointActive[i]) {
                        // For example, an idle timer at 10200 becomes 10400 % 10400 = 0, so an
                        // untouched active port is examined at 10000 and 10200 before wrapping.
                        idleTimers[i] = (idleTimers[i] + POLL_INTERVAL_MS / 5) % (ERROR_THRESHOLD_MS + 400);
                        refreshTimers[i] += POLL_INTERVAL_MS / 5;

                        //Check the battery again periodically
                        if (refreshTimers[i] >= REFRESH_INTERVAL_MS) {
                            enqueueCommand(UsbCommands.INSTANCE.buildBatteryCommand(UsbCommands.INSTANCE.getAddresses().get(i)));
                            refreshTimers[i] = 0;
                        }
                    }
                }
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Teardown frees every port and drops queued commands before the request and the connection
        // are closed. The connection cannot be used afterwards.
        for (int i = 0; i < UsbCommands.INSTANCE.getPortCount(); i++) {
            endpointActive[i] = false;
            UsbCommands.INSTANCE.releasePort(i);
        }
        //Drop any pending commands
        commandQueue.clear();
        busy = false;
        request.close();
        connection.releaseInterface(usbInterface);
        connection.close();
    }
}
