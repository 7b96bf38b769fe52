/*
 * Lists the functions a remote button can take, each with the string code that RemoteButtonConfig
 * stores. VOLUME_UP and VOLUME_SWEEP_UP share "5", and VOLUME_DOWN and VOLUME_SWEEP_DOWN share
 * "6", so a stored code alone cannot tell either pair apart.
 */
package com.quavitec.bt.newCode.remote;

import kotlin.jvm.internal.Intrinsics;

public enum RemoteFunction {
    No_FUNCTION(""),
    PLAY("1"),
    NEXT("2"),
    PREVIOUS("3"),
    FADE("4"),
    VOLUME_UP("5"),
    VOLUME_DOWN("6"),
    VOLUME_SWEEP_UP("5"),
    VOLUME_SWEEP_DOWN("6"),
    BACKWARD("7"),
    FORWARD("8"),
    TOC("9"),
    CROSS_FADE("10")
    ;

    private final String code;

    RemoteFunction(final String code) {
        Intrinsics.checkParameterIsNotNull(code, "desc");
        this.code = code;
    }

    public final String getCode() {
        return code;
    }
}
