/*
 * Turns raw bytes read from the USB serial device into button values and text, using static,
 * class-synchronized helpers. Replies are read as two-byte key/value pairs, where the key is a
 * digit or capital letter and a zero key ends the data. extractFirstValue takes the first usable
 * value as a remote address, filterByPrefix collects the keys sent by one address, and
 * getValueForCode maps a key to the button function set in RemoteSettings. The only state is the
 * fixed prefix list.
 */
package com.quavitec.bt.newCode.usb;

import android.hardware.usb.UsbDevice;

import com.quavitec.bt.newCode.Application.App;
import com.quavitec.bt.newCode.remote.RemoteButtonConfig;
import com.quavitec.bt.newCode.settings2.RemoteSettings;

public class UsbDataParser {
    /**
     * Used both as a regex character class by getAllowedChars and as plain substrings by
     * containsAllowedChar, so an added entry affects both.
     */
    private static final String[] ALLOWED_PREFIXES = new String[]{"E", "A", "B"};

    public static String getAllowedChars() {
        StringBuilder sb = new StringBuilder("");

        for (String s : ALLOWED_PREFIXES) {
            sb.append(s);
        }
        // With the current prefixes this yields "[EAB]", which UsbSerialReader.filterDuplicate
        // passes to replaceAll to strip those letters.
        return "[" + sb + "]";
    }

    public static String getValueForCode(char code) {
        // The configuration is read again on each call, so a change in RemoteSettings applies to
        // the next code.
        RemoteButtonConfig remoteButtonConfig = RemoteSettings.getRemoteFunctions(App.instance);

        // Digits map to short presses and the letters to long presses of the same buttons; '1' and
        // '2' share the side button, as do 'A' and 'B'. Any other code, such as 'H' or 'W',
        // returns an empty string.
        switch (code) {
            case (0x31): // "1"
            case (0x32): // "2"
                return remoteButtonConfig.getSideShort();
            case (0x33): // "3"
                return remoteButtonConfig.getUpShort();
            case (0x34): // "4"
                return remoteButtonConfig.getLeftShort();
            case (0x35): // "5"
                return remoteButtonConfig.getCenterShort();
            case (0x36): // "6"
                return remoteButtonConfig.getRightShort();
            case (0x37): // "7"
                return remoteButtonConfig.getDownShort();

            case (0x41): // "A"
            case (0x42): // "B"
                return remoteButtonConfig.getSideLong();
            case (0x43): // "C"
                return remoteButtonConfig.getUpLong();
            case (0x44): // "D"
                return remoteButtonConfig.getLeftLong();
            case (0x45): // "E"
                return remoteButtonConfig.getCenterLong();
            case (0x46): // "F"
                return remoteButtonConfig.getRightLong();
            case (0x47): // "G"
                return remoteButtonConfig.getDownLong();
            default:
                return "";
        }
    }

    //Returns the value byte of the first key/value pair in the response
    public static synchronized String extractFirstValue(byte[] response) {
        // Steps two bytes at a time; keys 1 and 96 are filler pairs, and a zero key ends the
        // search with an empty result.
        int i = 0;

        while (i < response.length) {
            byte num = response[i];
            byte letter = response[i + 1];

            //Pairs starting with 1 or "`" are skipped
            if (num != 1 && num != 96) {
                if (num == 0)
                    return "";

                // Accepts a key of '1'-'7', 'A'-'H' or 'W' with a value byte from '0' to 'z'. For
                // example, {0x01, 0x00, '3', 'K'} skips the first pair and returns "K".
                if (((num > 48 && num < 56)  //Characters 49-55 (1-7)
                        || (num > 64 && num < 73)
                        || num == 87) //W
                        && (letter >= 48 && letter <= 122)) {
                    return Character.toString((char) letter);
                }
            }
            i += 2;
        }
        return "";
    }

    //Collects the keys whose value byte matches the first character of the address
    public static synchronized String filterByPrefix(byte[] response, String expectedAddress) {
        StringBuilder sb = new StringBuilder("");
        // Only the first character of the address is compared, so the address must not be empty.
        byte prefixLetter = (byte) expectedAddress.charAt(0);

        int i = 0;
        while (i < response.length) {
            byte num = response[i];
            byte letter = response[i + 1];

            //Pairs starting with 1 or "`" are skipped
            if (num != 1 && num != 96) {
                if (num == 0)
                    break;

                // Here the letter range ends at 'G'. For {'3','K','5','K','4','M'} and an address
                // starting with 'K', the result is "35".
                if (((num > 48 && num < 56)  //Characters 49-55 (1-7)
                        || (num > 64 && num < 72)
                        || num == 87) //W
                        && letter == prefixLetter) {
                    sb.append(Character.toString((char) num));
                }
            }
            i += 2;
        }
        return sb.toString();
    }


    public static boolean isTargetDevice(UsbDevice device) {
        // Identifies the serial device only by this vendor and product id pair.
        return device.getVendorId() == 1027 && device.getProductId() == 24577;
    }

    public static boolean containsAllowedChar(String newData) {
        for (String prefix : ALLOWED_PREFIXES) {
            if (newData.contains(prefix))
                return true;
        }
        return false;
    }

    /**
     * Returns false as soon as any byte is '1'-'7' or 'A'-'G', that is, when the buffer holds
     * button keys; a buffer of only filler or zeros returns true.
     */
    public static synchronized boolean isValidResponse(byte[] response) {
        for (byte aResponse : response) {
            if ((aResponse > 48 && aResponse < 56)
                    || (aResponse > 64 && aResponse < 72)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds text up to the first zero byte and drops 0x01 and '`' bytes; {'O','K',0x00,'X'} gives
     * "OK".
     */
    public static String decodeBytes(byte[] response) {
        StringBuilder stringBuilder = new StringBuilder("");

        for (byte aResponse : response) {
            //The bytes 0x01 and "`" are skipped
            if (aResponse != 0x01 && aResponse != 0x60) {
                if (aResponse == 0x0)
                    return stringBuilder.toString();

                stringBuilder.append(Character.toString((char) aResponse));
            }
        }
        return stringBuilder.toString();
    }
}
