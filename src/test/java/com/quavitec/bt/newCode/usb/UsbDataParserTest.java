/*
 * Checks how receiver packets are read and how key codes map to saved functions. As the assertions
 * require, the first two bytes are dropped, the rest is read as key-then-address pairs up to the
 * first zero, and a key's function comes from what RemoteSettings holds.
 */
package com.quavitec.bt.newCode.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavitec.bt.newCode.remote.RemoteButtonConfig;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsbDataParserTest {

    @Test
    public void statusBytesAreDroppedAndPairsReadPerAddress() {
        // FTDI status bytes, then [key][address] pairs, then the unused rest of the packet
        byte[] packet = {0x01, 0x60, 'W', 'b', '4', 'a', 'E', 'b', 0, 0, '7', 'b'};
        assertEquals("b", UsbDataParser.extractFirstValue(packet));
        // The pairs are W-b, 4-a and E-b, so address a yields 4 and address b yields WE; the 7-b
        // after the zeros is never read.
        assertEquals("4", UsbDataParser.filterByPrefix(packet, "a"));
        assertEquals("WE", UsbDataParser.filterByPrefix(packet, "b"));
        assertEquals("", UsbDataParser.filterByPrefix(packet, "-1"));
        assertEquals("", UsbDataParser.extractFirstValue(new byte[]{0x01, 0x60, 0, 0}));
        // A packet that starts with key data is not a valid response, while one whose first data
        // byte is + is.
        assertFalse(UsbDataParser.isValidResponse(packet));
        assertTrue(UsbDataParser.isValidResponse(new byte[]{0x01, 0x60, '+', 0}));
        assertEquals("=0.8", UsbDataParser.decodeBytes(new byte[]{0x01, 0x60, '=', '0', '.', '8', 0, 'x'}));
    }

    @Test
    public void keysMapToTheSavedShortAndLongFunctions() {
        RemoteButtonConfig config = new RemoteButtonConfig();
        config.setSideShort("7");
        config.setDownLong("");
        // Saved first because getValueForCode is expected to read the setup from RemoteSettings.
        RemoteSettings.setRemoteFunctions(RuntimeEnvironment.getApplication(), config);
        assertEquals("7", UsbDataParser.getValueForCode('1'));
        assertEquals("7", UsbDataParser.getValueForCode('2'));
        assertEquals("5", UsbDataParser.getValueForCode('3'));
        assertEquals("10", UsbDataParser.getValueForCode('B'));
        assertEquals("", UsbDataParser.getValueForCode('G'));
        assertEquals("6", UsbDataParser.getValueForCode('7'));
        assertEquals("", UsbDataParser.getValueForCode('W'));
    }
}
