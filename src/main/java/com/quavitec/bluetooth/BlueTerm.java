package com.quavitec.bluetooth;

/**
 * The terminal host an EmulatorView may be initialized with; the player passes none.
 */
public class BlueTerm {
}
