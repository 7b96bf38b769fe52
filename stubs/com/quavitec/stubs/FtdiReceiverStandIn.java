// Stand-in for the USB remotes' FTDI receiver (see the class comment).
package com.quavitec.stubs;

import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the FTDI USB-serial receiver (vendor 0x0403, product 0x6001) of the wireless remotes,
 * at the USB connection: it takes the control requests and bulk transfers UsbSerialReader makes and
 * plays the receiver's side of the protocol. Every read starts with FTDI's two status bytes; written
 * commands are answered "SENT", battery queries ("B" + address) with "=" and the remote's voltage; key
 * presses and keep-alives a remote sends (press) come in as [key][address] pairs, one pair per read.
 */
public class FtdiReceiverStandIn extends UsbDeviceConnection {
    private static final byte[] STATUS = {0x01, 0x60};
    private static final int SET_BAUD_RATE = 0x03, SET_DATA = 0x04;

    private final LinkedList<byte[]> incoming = new LinkedList<>();
    private final LinkedList<byte[]> replies = new LinkedList<>();
    private final List<String> commands = new ArrayList<>();
    private final Map<Character, Float> batteries = new HashMap<>();
    private int baudDivisor = -1, dataSetting = -1;
    private boolean claimed, closed;

    public FtdiReceiverStandIn(UsbDevice device) {
        super(device);
    }

    /** The receiver as the USB host lists it: one interface with a bulk IN and a bulk OUT endpoint. */
    public static UsbDevice createDevice() {
        UsbInterface serial = new UsbInterface(0, 0, "FT232R USB UART", 0xff, 0xff, 0xff);
        serial.setEndpoints(new Parcelable[]{
                new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 45);
        configuration.setInterfaces(new Parcelable[]{serial});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0403, 0x6001, 0, 0, 0, "FTDI",
                "FT232R USB UART", "6.00", new UsbConfiguration[]{configuration}, "A50285BI",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "A50285BI";
            }
        });
    }

    /** A remote at this address sends a key: '1'..'7' short press, 'A'..'G' long press, 'W' keep-alive. */
    public synchronized void press(char key, char address) {
        incoming.add(new byte[]{(byte) key, (byte) address});
    }

    /** The battery voltage the remote at this address reports; 3.0 V until set. */
    public synchronized void setBattery(char address, float volts) {
        batteries.put(address, volts);
    }

    /** The commands written to the receiver so far, in order. */
    public synchronized List<String> getCommands() {
        return new ArrayList<>(commands);
    }

    /** True once the port was set to 9600 baud (divisor 0x4138) and 8N1 (0x0008). */
    public synchronized boolean isConfigured() {
        return baudDivisor == 0x4138 && dataSetting == 0x0008;
    }

    public synchronized boolean isOpen() {
        return claimed && !closed;
    }

    @Override
    public synchronized boolean claimInterface(UsbInterface intf, boolean force) {
        claimed = true;
        return true;
    }

    @Override
    public synchronized boolean releaseInterface(UsbInterface intf) {
        claimed = false;
        return true;
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    @Override
    public synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        if (request == SET_BAUD_RATE) baudDivisor = value;
        else if (request == SET_DATA) dataSetting = value;
        return 0;
    }

    @Override
    public synchronized int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (closed) return -1;
        if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
            String command = new String(buffer, 0, length);
            commands.add(command);
            if (command.startsWith("B") && command.length() == 2) {
                Float volts = batteries.get(command.charAt(1));
                replies.add(String.format(Locale.US, "=%.1f", volts == null ? 3.0f : volts).getBytes());
            } else {
                replies.add("SENT".getBytes());
            }
            return length;
        }
        byte[] data = !replies.isEmpty() ? replies.remove() : !incoming.isEmpty() ? incoming.remove() : new byte[0];
        int count = Math.min(length, STATUS.length + data.length);
        for (int i = 0; i < count; i++) {
            buffer[i] = i < STATUS.length ? STATUS[i] : data[i - STATUS.length];
        }
        return count;
    }
}
