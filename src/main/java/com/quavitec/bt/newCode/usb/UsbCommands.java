/*
 * Keeps a process-wide table of remote addresses in a fixed number of port slots and builds the
 * text commands sent to those remotes. A command is a one-character prefix followed by the
 * address, and every builder first checks that the address is non-blank and registered, throwing
 * otherwise. Callers register an address to claim the lowest free slot, use its index as the port,
 * and release that slot when done. portFromCommand maps a two-character command back to the slot
 * index. All state is static and shared through INSTANCE.
 */
package com.quavitec.bt.newCode.usb;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

public final class UsbCommands {

    public static final UsbCommands INSTANCE;

    private final static int PORT_COUNT = 2;
    /**
     * One entry per port, filled with EMPTY_ADDRESS by the static block; a slot is free exactly
     * when it holds that marker.
     */
    private static String[] addresses;
    public final int getPortCount(){
        return PORT_COUNT;
    }
    /**
     * Free-slot marker; an address equal to it would look like a free slot to every check here.
     */
    private final static String EMPTY_ADDRESS = "-1";
    private final static String HANDSHAKE_COMMAND = "+";
    private final static String SENT_STATUS = "SENT";
    private final static String VOLTAGE_PREFIX = "V";
    private final static String VOLTAGE_PREFIX_LOWER = "v";
    private final static String TEMP_PREFIX = "T";
    private final static String TEMP_PREFIX_LOWER = "t";
    private final static String VIBRATE_PREFIX = "1";
    private final static String POWER_PREFIX = "P";
    private final static String POWER_PREFIX_LOWER = "p";
    private final static String AMPERE_PREFIX = "A";
    private final static String WATT_PREFIX = "W";
    private final static String BATTERY_PREFIX = "B";
    private final static String OFF_PREFIX = "D";

    public final String getBatteryPrefix() {

        return BATTERY_PREFIX;
    }

    public final String getWattPrefix() {

        return WATT_PREFIX;
    }

    public final String getOffPrefix() {

        return OFF_PREFIX;
    }

    public final String getSentStatus() {

        return SENT_STATUS;
    }

    public final String getHandshakeCommand() {

        return HANDSHAKE_COMMAND;
    }

    /**
     * Each builder validates the address before building. For example buildTempCommand("ab")
     * returns "Tab", and an invalid or unregistered address throws instead.
     */
    public final String buildTempCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return TEMP_PREFIX + address;
    }

    /**
     * Scans from index 0 and returns the first free slot. With ["ab", "-1"] it returns 1; with
     * both slots taken it throws IndexOutOfBoundsException reading "Already connected to 2
     * remotes."
     */
    private final int findFreeSlot() {
        int firstFreeIndex = -1;
        for (int index : ArraysKt.getIndices(addresses)) {
            if (Intrinsics.areEqual(addresses[index], EMPTY_ADDRESS)) {
                firstFreeIndex = index;
                break;
            }
        }
        if (firstFreeIndex < 0) {
            throw new IndexOutOfBoundsException("Already connected to " + PORT_COUNT + " remotes.");
        }
        return firstFreeIndex;
    }

    /**
     * Blank means empty or whitespace only, so " " is rejected while "a" passes.
     */
    private final void requireValidAddress(String address) {
        if (StringsKt.isBlank(address)) {
            throw new IllegalArgumentException("Invalid address is passed.");
        }
    }

    /**
     * Throws IllegalArgumentException both for a blank address and for one that is in no slot.
     */
    private final void ensureRegistered(String address) {
        requireValidAddress(address);
        if (addresses.length > 0 && ArraysKt.contains(addresses, address)) {
            return;
        }
        throw new IllegalArgumentException("Address is not registered.");
    }

    /**
     * Unlike the builders, it does no validation and never throws; it only reports membership.
     */
    public final boolean hasAddress(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        return ArraysKt.contains(addresses, address);
    }

    /**
     * Lists every slot in order, with free slots included as EMPTY_ADDRESS.
     */
    public final List<String> getAddresses() {
        return ArraysKt.toList(addresses);
    }

    /**
     * ensureRegistered runs first, so this never returns -1; an unknown address throws instead.
     */
    public final int indexOfAddress(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return ArraysKt.indexOf(addresses, address);
    }

    /**
     * The free slot is looked up before validation, so with all slots taken even a blank address
     * gets IndexOutOfBoundsException. Duplicates are not checked: registering "a" twice fills slot
     * 0 and then slot 1.
     */
    public final int registerAddress(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        int index = findFreeSlot();
        requireValidAddress(address);
        addresses[index] = address;
        return index;
    }

    /**
     * releasePort(1) sets slot 1 back to EMPTY_ADDRESS, while releasePort(2) throws
     * IndexOutOfBoundsException; releasing a slot that is already free changes nothing.
     */
    public final void releasePort(int index) {
        if (addresses.length > index) {
            addresses[index] = EMPTY_ADDRESS;
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns true while at least one slot is free: one occupied slot gives 1 < 2, so true, and
     * two occupied slots give false.
     */
    public final boolean hasConnectedPort() {
        int count = 0;
        for (String address : addresses) {
            if (!Intrinsics.areEqual(address, EMPTY_ADDRESS)) {
                count++;
            }
        }
        return count < PORT_COUNT;
    }

    public final boolean allPortsFree() {
        for (String address : addresses) {
            if (!Intrinsics.areEqual(address, EMPTY_ADDRESS)) return false;
        }
        return true;
    }

    /**
     * Only single-character addresses can match: "Ta" looks up "a", while "Tab" fails the length
     * check and throws.
     */
    public final int portFromCommand(String command) {
        Intrinsics.checkParameterIsNotNull(command, "command");
        if (command.length() != 2) {
            throw new IllegalArgumentException("Invalid command passed.");
        } else {
            String address = command.substring(1, 2);
            Intrinsics.checkExpressionValueIsNotNull(address, "(this as java.lang.Strin…ing(startIndex, endIndex)");
            return indexOfAddress(address);
        }
    }

    private UsbCommands() {
    }

    public final String buildLowerTempCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return TEMP_PREFIX_LOWER + address;
    }

    public final String buildVoltageCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return VOLTAGE_PREFIX + address;
    }

    public final String buildLowerVoltageCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return VOLTAGE_PREFIX_LOWER + address;
    }


    public final String buildPowerCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return POWER_PREFIX + address;
    }

    public final String buildLowerPowerCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return POWER_PREFIX_LOWER + address;
    }

    public final String buildVibrateCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return VIBRATE_PREFIX + address;
    }

    public final String buildWattCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return WATT_PREFIX + address;
    }

    public final String buildBatteryCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return BATTERY_PREFIX + address;
    }


    public final String buildOffCommand(String address) {
        Intrinsics.checkParameterIsNotNull(address, "address");
        ensureRegistered(address);
        return OFF_PREFIX + address;
    }

    static {
        // Runs once at class load, so every slot starts free before any caller can register.
        INSTANCE = new UsbCommands();
        addresses = new String[PORT_COUNT];

        for (int index = 0; index < addresses.length; ++index) {
            addresses[index] = EMPTY_ADDRESS;
        }
    }
}
