// Stand-in for the Bluetooth remote (see the class comment).
package com.quavitec.stubs;

import java.io.IOException;
import java.io.OutputStream;

/**
 * STAND-IN for the Bluetooth remote (a serial-port-profile device), which the host here does not
 * have. The host's Bluetooth (Robolectric's shadows) gives the adapter, the paired device and the
 * socket the app connects; this plays the remote at the far end of that socket: it is handed the
 * stream that carries bytes from the remote to the phone and sends on it the key bytes it is told
 * a user pressed, one byte per press ('1' to '7' short presses, 'A' to 'G' long ones, as the
 * remote's receiver protocol names its keys).
 */
public class BluetoothRemoteStandIn {
    private final OutputStream toPhone;

    public BluetoothRemoteStandIn(OutputStream toPhone) {
        this.toPhone = toPhone;
    }

    public synchronized void press(char key) throws IOException {
        toPhone.write(key);
        toPhone.flush();
    }
}
