/*
 * Drives the player's Bluetooth remote under Robolectric: picking a paired remote, turning its key
 * presses into player commands, retrying a lost link every five seconds, and keeping live links
 * when one client drops or later attempts fail. Tests start the app through PlayerHost and reach
 * private state of the player and BluetoothConnector by reflection through field. Connection work
 * runs on real threads, so results are polled with PlayerHost.settle and waitFor, and passTime
 * advances the main looper's clock in small steps. The static connected flag is reset before each
 * test, and its connect threads are joined after it, so one test's attempts cannot reach the next.
 */
package com.quavitec.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.preference.PreferenceManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.quavitec.stubs.BluetoothRemoteStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * The Bluetooth adapter, devices, sockets and main looper are Robolectric shadows the tests
 * configure.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothRemoteTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Holds the WAV files a test writes; it is removed after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void noRemoteConnectedYet() {
        // Static in the player: a fresh app process starts without a connection.
        BTMusicPlayerActivity.bluetoothRemoteConnected = false;
    }

    @After
    public void attemptsStillUnderWayEndHere() throws InterruptedException {
        // A player's connection attempts report to it in this test, not to the next one's bluetoothRemoteConnected.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Connect threads are found by their nested class name; each gets up to 5 s to end.
            if (thread.getClass().getName().endsWith("$ConnectThread")) {
                thread.join(5000);
            }
        }
        // Runs what those threads posted to the main looper, so their reports land while this test
        // still runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void remoteOnPicksThePairedRemoteAndConnects() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(remote).setName("Remote");
        // The one bonded device becomes the only row of the paired list.
        shadowOf(adapter).setBondedDevices(Collections.singleton(remote));
        BTMusicPlayerActivity player = PlayerHost.start(new Intent(app, Loading.class));

        player.findViewById(R.id.remote_on).performClick();
        Intent opening = shadowOf(player).getNextStartedActivityForResult().intent;
        Activity openingActivity = Robolectric.buildActivity(OpeningBluetooth.class, opening).setup().get();
        Intent list = shadowOf(openingActivity).getNextStartedActivityForResult().intent;
        DeviceListActivity devices = Robolectric.buildActivity(DeviceListActivity.class, list).setup().get();
        ListView paired = devices.findViewById(Resources.Id.paired_devices);
        // Makes the ListView build its rows, so getChildAt(0) exists.
        shadowOf(paired).populateItems();
        paired.performItemClick(paired.getChildAt(0), 0, 0);
        assertTrue(devices.isFinishing());
        Intent address = shadowOf(devices).getResultIntent();
        assertEquals("00:11:22:33:44:55", address.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        // Results go back in reverse order of opening: the list's to OpeningBluetooth, then that
        // screen's to the player.
        shadowOf(openingActivity).receiveResult(list, Activity.RESULT_OK, address);
        Intent back = shadowOf(openingActivity).getResultIntent();
        shadowOf(player).receiveResult(opening, Activity.RESULT_OK, back);

        // Fails if settle reports the connected flag never turned true.
        assertTrue(PlayerHost.settle(() -> BTMusicPlayerActivity.bluetoothRemoteConnected));
        assertEquals(R.drawable.remote_green, shadowOf(player.findViewById(R.id.remote_on).getBackground()).getCreatedFromResId());
        // The chosen address is kept as lastBtDevice for the next start.
        assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(app).getString("lastBtDevice", ""));
    }

    @Test
    public void theRemotesKeysBecomeThePlayersCommands() throws Exception {
        PlayerHost.addPlaylist("Act one", 1, Arrays.asList(PlayerHost.writeWav(folder.getRoot(), "Intro.wav", 6),
                PlayerHost.writeWav(folder.getRoot(), "Song.wav", 6)));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The remote was picked before: the player connects to it at start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastBtDevice", "00:11:22:33:44:55").commit();
        // A saved lastBtDevice makes the player connect at start; the wait also covers the first
        // song's title appearing.
        BTMusicPlayerActivity player = PlayerHost.start(new Intent(app, Loading.class));
        TextView title = player.findViewById(R.id.songTitle);
        assertTrue(PlayerHost.settle(() -> BTMusicPlayerActivity.bluetoothRemoteConnected && "Intro".equals(title.getText().toString())));

        // Bytes fed into the first link's input stream arrive as the remote's key presses.
        BluetoothRemoteStandIn remote = new BluetoothRemoteStandIn(shadowOf(firstLink(player)).getInputStreamFeeder());
        // '6' is asserted to move from Intro to Song; '5' below to stop playback.
        remote.press('6');
        assertTrue(PlayerHost.settle(() -> "Song".equals(title.getText().toString())));
        remote.press('5');
        assertTrue(PlayerHost.settle(() -> !BTMusicPlayerActivity.songPlayer.isPlaying()));
    }

    @Test
    public void theLostRemoteIsRetriedEveryFiveSecondsUntilItIsBack() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lastBtDevice", "00:11:22:33:44:55").commit();
        BTMusicPlayerActivity player = PlayerHost.start(new Intent(app, Loading.class));
        assertTrue(PlayerHost.settle(() -> BTMusicPlayerActivity.bluetoothRemoteConnected));

        // Bluetooth goes off and the connection drops once every attempt has ended: the retries fail until it is on again.
        attemptsStillUnderWayEndHere();
        shadowOf(adapter).setEnabled(false);
        ((BluetoothConnector) field(player, "bluetoothConnector")).stop();
        assertTrue(PlayerHost.settle(() -> !BTMusicPlayerActivity.bluetoothRemoteConnected));
        // The stored count of connected devices falls back to 0.
        assertEquals(0, AppSettings.getIntValue(app, "TOTAL_CONNECTED_BLUETOOTH_DEVICE"));
        assertEquals(R.drawable.remote_red, shadowOf(player.findViewById(R.id.remote_on).getBackground()).getCreatedFromResId());
        // The reconnector is pending on the player's main handler.
        assertTrue(player.mainHandler.hasCallbacks(player.bluetoothReconnector));
        // 5100 ms is just past one 5 s interval: one retry runs, fails and posts itself again.
        passTime(5100);
        assertFalse(BTMusicPlayerActivity.bluetoothRemoteConnected);
        assertTrue(player.mainHandler.hasCallbacks(player.bluetoothReconnector));

        shadowOf(adapter).setEnabled(true);
        // With the adapter back on, the next retry connects and nothing stays pending.
        passTime(5100);
        assertTrue(PlayerHost.settle(() -> BTMusicPlayerActivity.bluetoothRemoteConnected));
        assertEquals(R.drawable.remote_green, shadowOf(player.findViewById(R.id.remote_on).getBackground()).getCreatedFromResId());
        assertFalse(player.mainHandler.hasCallbacks(player.bluetoothReconnector));
    }

    @Test
    public void aClientThatLeavesLeavesTheOthersConnectedUntilStop() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Handler handler = new Handler(Looper.getMainLooper());
        // Built directly, with no player, reporting to a main-looper handler the test can inspect.
        BluetoothConnector connector = new BluetoothConnector(app, handler, new EmulatorView(app, true));
        // Stopped before its thread opened the server socket, then started again.
        connector.start();
        connector.stop();
        // Start, stop, start: the second start must still open a server socket.
        connector.start();
        Object accept = field(connector, "acceptThread");
        // Up to 500 checks 10 ms apart, about 5 s, for the accept thread's server socket.
        for (int i = 0; i < 500 && field(accept, "serverSocket") == null; i++) {
            Thread.sleep(10);
        }
        BluetoothServerSocket server = (BluetoothServerSocket) field(accept, "serverSocket");
        // Two devices connect to the server, each giving one entry in connectedThreads.
        BluetoothSocket first = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        BluetoothSocket second = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:66"));
        List<?> links = (List<?>) field(connector, "connectedThreads");
        waitFor(() -> links.size() == 2);

        // The second remote sends a key and is gone: its end of the pipe is dead, so the phone's read fails.
        Thread gone = new Thread(() -> {
            try {
                // The dead pipe may make the press itself fail; that error is ignored, as only the
                // phone's side is checked.
                new BluetoothRemoteStandIn(shadowOf(second).getInputStreamFeeder()).press('1');
            } catch (IOException ignored) {
            }
        });
        gone.start();
        gone.join();
        // Polls until the connector has posted a message with what 5 to the handler.
        waitFor(() -> handler.hasMessages(5));
        // The connector's state stays 3 after one of its two links dropped.
        assertEquals(3, connector.getState());
        connector.write(new byte[]{'7'});
        // A write reaches the remaining link: one byte waits in its output sink.
        assertEquals(1, shadowOf(first).getOutputStreamSink().available());

        connector.stop();
        assertFalse(first.isConnected());
        // stop closes the remaining socket and empties the list.
        assertTrue(links.isEmpty());
    }

    @Test
    public void attemptsThatFailAfterOneConnectedLeaveItConnected() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice("00:11:22:33:44:55");
        // The first attempt connects; the later ones share the secure socket, which waits, then fails.
        BluetoothSocket shared = remote.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // connect on this socket waits; closing it below releases the waiting attempts with a
        // failure.
        shadowOf(shared).blockConnect();
        // A one-element array lets the anonymous handler reach the connector built in the same
        // expression.
        BluetoothConnector[] connector = new BluetoothConnector[1];
        connector[0] = new BluetoothConnector(app, new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message message, long uptimeMillis) {
                // A message with what 1 and arg1 2 switches the connector to secure sockets, so
                // attempts from then on use the shared, blocked socket.
                if (message.what == 1 && message.arg1 == 2) {
                    connector[0].setInsecure(false);
                }
                // The message is still delivered as usual.
                return super.sendMessageAtTime(message, uptimeMillis);
            }
        }, new EmulatorView(app, true));
        connector[0].connect(remote);
        // Snapshot of the connect threads right after connect, so the test can join them later.
        List<Thread> attempts = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().endsWith("$ConnectThread")).collect(Collectors.toList());
        waitFor(() -> connector[0].getState() == 3);
        // Closing releases the blocked attempts so they fail and end.
        shared.close();
        for (Thread attempt : attempts) {
            attempt.join(5000);
        }
        // Their failures must not move the connector out of state 3.
        assertEquals(3, connector[0].getState());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 checks 10 ms apart, about 5 s; the assert after it fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void passTime(long millis) throws InterruptedException {
        // 5100 ms takes 319 steps of 16 ms, 5104 ms of looper time; the 1 ms sleep lets the
        // connection threads run between steps.
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            Thread.sleep(1);
        }
    }

    /** The socket of the first connection the player's BluetoothConnector keeps open. */
    private static BluetoothSocket firstLink(BTMusicPlayerActivity player) throws Exception {
        // Reflection path: player's bluetoothConnector, its connectedThreads list, the first
        // thread's socket; an empty list throws.
        Object connector = field(player, "bluetoothConnector");
        Object thread = ((List<?>) field(connector, "connectedThreads")).get(0);
        return (BluetoothSocket) field(thread, "socket");
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields of the object's own class, not of its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
