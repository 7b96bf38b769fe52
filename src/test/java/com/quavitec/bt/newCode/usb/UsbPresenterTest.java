/*
 * Drives UsbPresenter end to end against FtdiReceiverStandIn, a receiver connection that records
 * the commands written to it. connect() attaches the device to the shadow UsbManager, asks the
 * presenter to connect and answers the USB_PERMISSION broadcast. bind() has the receiver report a
 * key press so the presenter claims a remote slot. Every view call lands in shown and every
 * BUTTON_WAS_PRESSED extra lands in buttons, so tests assert on those lists and on the recorded
 * commands. Results arrive asynchronously, so tests poll while idling the main looper.
 */
package com.quavitec.bt.newCode.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.quavitec.bluetooth.R;
import com.quavitec.bt.newCode.data.AppDataProvider;
import com.quavitec.bt.newCode.remote.RemoteButtonConfig;
import com.quavitec.bt.newCode.settings2.RemoteSettings;
import com.quavitec.stubs.FtdiReceiverStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UsbPresenterTest {

    /**
     * Built through setup() so it is resumed. It supplies strings, the USB service and the
     * broadcasts the test sends and receives.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final UsbManager usbManager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
    /**
     * Device and connection form one pair: setUp's connector hands out this receiver only for this
     * exact device object.
     */
    private final UsbDevice device = FtdiReceiverStandIn.createDevice();
    private final FtdiReceiverStandIn receiver = new FtdiReceiverStandIn(device);
    /**
     * Each view call appends one entry. Error and notice calls store the resolved string, so tests
     * compare against getString.
     */
    private final List<String> shown = new ArrayList<>();
    /**
     * The BUTTON extra of every BUTTON_WAS_PRESSED broadcast, in arrival order.
     */
    private final List<String> buttons = new ArrayList<>();
    private final UsbPresenter presenter = new UsbPresenter();

    /** What the player screen shows, one entry per call. */
    private class Screen implements UsbCallbacks.UsbChannelView {
        public void showRemoteConnected(int index) { shown.add("connected " + index); }
        public void showError(int message) { shown.add(activity.getString(message)); }
        public void showRemoteDisconnected(int index) { shown.add("disconnected " + index); }
        public void showLowBattery(int index) { shown.add("low battery " + index); }
        public void showPairingCompleted(int index) { shown.add("paired " + index); }
        public void showNotice(int message) { shown.add(activity.getString(message)); }
        public void showWarning() { shown.add("showWarning"); }
        public void hideWarning() { shown.add("hideWarning"); }
        public void showStatus() { }
        public void handleRequest(int requestCode) { }
        public Activity getActivity() { return activity; }
    }

    @Before
    public void setUp() {
        Screen screen = new Screen();
        // openConnection is overridden so the known device yields the recording receiver, while
        // any other device takes the superclass path.
        presenter.init(screen, new UsbConnector(screen) {
            @Override
            public UsbDeviceConnection openConnection(UsbDevice usbDevice) {
                return usbDevice == device ? receiver : super.openConnection(usbDevice);
            }
        }, new AppDataProvider(activity.getApplication()));
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                buttons.add(intent.getStringExtra("BUTTON"));
            }
        }, new IntentFilter("BUTTON_WAS_PRESSED"));
    }

    @After
    public void tearDown() {
        presenter.disconnect();
        // UsbCommands.INSTANCE is one shared object, so each test waits until all its ports are
        // free; otherwise a slot bound here would carry into the next test.
        waitFor(() -> UsbCommands.INSTANCE.allPortsFree());
    }

    /**
     * Polls every 20 ms for up to 15 s, idling the main looper each round so posted work and
     * broadcasts run. A timeout fails with the shown list in its message.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; shown " + shown, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void connect() {
        // The true argument gives the app permission for this device in the shadow UsbManager.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        presenter.connect();
        // Runs the presenter's posted main-thread work before the permission answer is broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // The system's answer to the permission request
        activity.sendBroadcast(new Intent("USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // The switch_on_remote notice marks the end of connecting; by then the receiver is open
        // and configured and has been sent +.
        waitFor(() -> shown.contains(activity.getString(R.string.switch_on_remote)));
    }

    private void bind(char key, char address, int index) {
        receiver.press(key, address);
        // The connect step sends one command (+), binding slot 0 adds three (Pa Wa pa) and binding
        // slot 1 adds four (Pb Wb Vb Tb). The count therefore reaches 4 for index 0 and 8 for
        // index 1.
        waitFor(() -> shown.contains("connected " + index) && receiver.getCommands().size() >= 4 + index * 4);
    }

    @Test
    public void connectFindsTheReceiverAndOpensItOnGrant() {
        presenter.connect();
        // With no device attached, connect reports no_device_connected.
        assertEquals(activity.getString(R.string.no_device_connected), shown.get(0));
        // A device without the receiver's vendor and product ids must be reported as unsupported.
        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x1234, 0x5678, 0, 0, 0, null, null, "1",
                new android.hardware.usb.UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return null;
                    }
                });
        shadowOf(usbManager).addOrUpdateUsbDevice(other, true);
        presenter.connect();
        assertEquals(activity.getString(R.string.unsupported_device), shown.get(1));
        // Removed so the later connect sees only the receiver.
        shadowOf(usbManager).removeUsbDevice(other);

        connect();
        assertTrue(presenter.isDeviceConnected());
        assertTrue(receiver.isOpen());
        assertTrue(receiver.isConfigured());
        // Opening sends exactly one command, +, before any remote is bound.
        assertEquals(Arrays.asList("+"), receiver.getCommands());
        // A second connect while the receiver is open only reports device_already_connected.
        presenter.connect();
        assertTrue(shown.contains(activity.getString(R.string.device_already_connected)));
    }

    @Test
    public void firstKeyPressBindsTheRemoteAndSendsItsSetup() {
        connect();
        bind('5', 'a', 0);
        assertTrue(presenter.isFirstRemoteConnected());
        assertFalse(presenter.isSecondRemoteConnected());
        assertEquals("a", RemoteSettings.getRemoteAddress(activity, 0));
        assertTrue(RemoteSettings.isConnected(activity, 0));
        // Binding slot 0 to address a sends P, W and p, each followed by the address.
        assertEquals(Arrays.asList("+", "Pa", "Wa", "pa"), receiver.getCommands());

        // A two-way remote gets its vibration and duration modes instead of one-way.
        RemoteSettings.setConnectionType(activity, true, 1);
        RemoteSettings.setVibrationType(activity, true, 1);
        bind('1', 'b', 1);
        assertEquals(Arrays.asList("Pb", "Wb", "Vb", "Tb"), receiver.getCommands().subList(4, 8));
        assertTrue(presenter.isSecondRemoteConnected());
    }

    @Test
    public void keyPressesBecomeButtonBroadcastsOfTheSavedSetup() {
        RemoteButtonConfig config = new RemoteButtonConfig();
        config.setLeftShort("9");
        config.setLeftLong("10");
        RemoteSettings.setRemoteFunctions(activity, config);
        connect();
        bind('5', 'a', 0);
        // The binding press itself also broadcasts: key 5 gives 1 under this setup.
        waitFor(() -> buttons.size() == 1);
        receiver.press('4', 'a');
        waitFor(() -> buttons.size() == 2);
        receiver.press('D', 'a');
        waitFor(() -> buttons.size() == 3);
        // A key from an address no slot holds and a keep-alive are no presses.
        receiver.press('W', 'a');
        receiver.press('3', 'z');
        receiver.press('C', 'a');
        // W and the z press go out before C. Reaching four broadcasts with C's value last
        // therefore shows they added none.
        waitFor(() -> buttons.size() == 4);
        // With left short 9 and left long 10 saved, key 4 gives 9 and D gives 10; the binding
        // press 5 gave 1, and C gave 5.
        assertEquals(Arrays.asList("1", "9", "10", "5"), buttons);
    }

    @Test
    public void silentRemoteIsReleasedAndLowBatteryWarns() {
        connect();
        bind('5', 'a', 0);
        // The battery reads 2.9 and then 0.8. Only the second reading may warn, and the count
        // check below shows the first gave no low-battery entry.
        receiver.setBattery('a', 2.9f);
        presenter.sendCommand(UsbCommands.INSTANCE.buildBatteryCommand("a"));
        receiver.setBattery('a', 0.8f);
        presenter.sendCommand(UsbCommands.INSTANCE.buildBatteryCommand("a"));
        waitFor(() -> shown.contains("low battery 0"));
        assertEquals(1, shown.stream().filter(s -> s.startsWith("low battery")).count());

        // Fourteen keep-alives 800 ms apart, about 11 s in all, must keep slot 0 bound; the
        // release may only come after they stop.
        for (int i = 0; i < 14; i++) {
            receiver.press('W', 'a');
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(shown.contains("disconnected 0"));
        waitFor(() -> shown.contains("disconnected 0"));
        assertFalse(presenter.isFirstRemoteConnected());
        assertFalse(RemoteSettings.isConnected(activity, 0));
        // Releasing the only bound remote leaves every port in UsbCommands free.
        assertTrue(UsbCommands.INSTANCE.allPortsFree());
    }

    @Test
    public void commandsReachTheRemoteAndPairingMakesItTwoWay() {
        connect();
        bind('5', 'a', 0);
        // The voltage and lower-temp commands for a reach the receiver as Va and ta; waiting for
        // ta shows both were sent in order.
        presenter.sendCommand(UsbCommands.INSTANCE.buildVoltageCommand("a"));
        presenter.sendCommand(UsbCommands.INSTANCE.buildLowerTempCommand("a"));
        waitFor(() -> receiver.getCommands().contains("ta"));

        presenter.startPairing(0);
        receiver.press('5', 'a');
        // In pairing mode the next press pairs the remote. After Va and ta the receiver gets Pa,
        // va, Ta and 1a, and slot 0 is stored as two-way.
        waitFor(() -> shown.contains("paired 0"));
        assertTrue(RemoteSettings.isTwoWay(activity, 0));
        waitFor(() -> receiver.getCommands().contains("1a"));
        assertEquals(Arrays.asList("Va", "ta", "Pa", "va", "Ta", "1a"), receiver.getCommands().subList(4, 10));
        // Still the single broadcast from binding, so the press made during pairing is not a
        // button press.
        assertEquals(1, buttons.size());

        presenter.startPairing(0);
        // After cancelPairing the same press counts as an ordinary button press again.
        presenter.cancelPairing();
        receiver.press('5', 'a');
        waitFor(() -> buttons.size() == 2);

        // Switching the remote off releases it at once.
        presenter.sendCommand(UsbCommands.INSTANCE.buildOffCommand("a"));
        waitFor(() -> shown.contains("disconnected 0"));
    }

    @Test
    public void commandsForAnAddressNoSlotHoldsAreRefused() {
        connect();
        bind('5', 'a', 0);
        assertEquals(0, UsbCommands.INSTANCE.indexOfAddress("a"));
        // indexOfAddress gives the slot holding an address. An address no slot holds throws, and
        // so does building a command for it.
        assertThrows(IllegalArgumentException.class, () -> UsbCommands.INSTANCE.indexOfAddress("z"));
        assertThrows(IllegalArgumentException.class, () -> UsbCommands.INSTANCE.buildBatteryCommand("z"));
    }

    @Test
    public void unpluggingResetsThePresenter() {
        connect();
        bind('5', 'a', 0);
        // On the detach broadcast the presenter must close the connection, hide the warning and
        // mark slot 0 disconnected in settings.
        activity.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        waitFor(() -> !receiver.isOpen());
        assertFalse(presenter.isDeviceConnected());
        assertFalse(presenter.isRemoteConnected());
        assertTrue(shown.contains("hideWarning"));
        assertFalse(RemoteSettings.isConnected(activity, 0));
    }
}
