package com.quavitec.bluetooth;

import android.content.Context;
import android.view.View;

/**
 * Receives the bytes the Bluetooth remote sends and, once a service is set, hands each key to it.
 */
public class EmulatorView extends View {
    private final boolean keysToService;
    private BlueTerm host;
    private ArduinoService service;

    public EmulatorView(Context context, boolean keysToService) {
        super(context);
        this.keysToService = keysToService;
    }

    public void initialize(BlueTerm host) {
        this.host = host;
    }

    public void setService(ArduinoService service) {
        this.service = service;
    }

    /**
     * Called from the connection's reading thread with the first length bytes of buffer.
     */
    public void append(byte[] buffer, int length) {
        if (!keysToService || service == null) {
            return;
        }
        for (int i = 0; i < length; i++) {
            service.sendKey((char) buffer[i]);
        }
    }
}
