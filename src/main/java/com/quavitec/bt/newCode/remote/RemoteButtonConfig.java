/*
 * Holds one function code for a short press and one for a long press on each of six remote
 * buttons, twelve mutable strings in all. The no-argument constructor fills every slot with a
 * default RemoteFunction code by going through the mask constructor with all bits set. The
 * twelve-argument constructor and every setter reject null, so no field can ever hold null.
 * equals, hashCode and toString cover the twelve fields in the same declaration order, so two
 * configs with the same codes are equal and hash alike.
 */
package com.quavitec.bt.newCode.remote;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteButtonConfig {
    /**
     * Fields come in pairs per button, short press then long press. The button order left, right,
     * up, down, center, side is the one used by every constructor, the mask bits, hashCode, equals
     * and toString.
     */
    private String leftShort;
    private String leftLong;
    private String rightShort;
    private String rightLong;
    private String upShort;
    private String upLong;
    private String downShort;
    private String downLong;
    private String centerShort;
    private String centerLong;
    private String sideShort;
    private String sideLong;

    /**
     * 4095 sets bits 1 through 2048, so all twelve null arguments are replaced before the null
     * checks run. Traced through, the result is leftShort "3", leftLong "7", rightShort "2",
     * rightLong "8", upShort "5", upLong "5", downShort "6", downLong "6", centerShort "1",
     * centerLong "9", sideShort "4" and sideLong "10". The marker argument is never read and only
     * tells this signature apart.
     */
    public RemoteButtonConfig() {
        this(null, null, null, null, null, null, null, null, null, null, null, null, 4095, null);
    }

    /**
     * Every argument is checked before any field is written, so one null throws before anything is
     * assigned. This includes arguments that reach here through the mask constructor with their
     * bit clear, which pass through unchanged.
     */
    public RemoteButtonConfig(String leftShort, String leftLong, String rightShort, String rightLong, String upShort, String upLong, String downShort, String downLong, String centerShort, String centerLong, String sideShort, String sideLong) {
        Intrinsics.checkParameterIsNotNull(leftShort, "leftShort");
        Intrinsics.checkParameterIsNotNull(leftLong, "leftLong");
        Intrinsics.checkParameterIsNotNull(rightShort, "rightShort");
        Intrinsics.checkParameterIsNotNull(rightLong, "rightLong");
        Intrinsics.checkParameterIsNotNull(upShort, "upShort");
        Intrinsics.checkParameterIsNotNull(upLong, "upLong");
        Intrinsics.checkParameterIsNotNull(downShort, "downShort");
        Intrinsics.checkParameterIsNotNull(downLong, "downLong");
        Intrinsics.checkParameterIsNotNull(centerShort, "centerShort");
        Intrinsics.checkParameterIsNotNull(centerLong, "centerLong");
        Intrinsics.checkParameterIsNotNull(sideShort, "sideShort");
        Intrinsics.checkParameterIsNotNull(sideLong, "sideLong");
        this.leftShort = leftShort;
        this.leftLong = leftLong;
        this.rightShort = rightShort;
        this.rightLong = rightLong;
        this.upShort = upShort;
        this.upLong = upLong;
        this.downShort = downShort;
        this.downLong = downLong;
        this.centerShort = centerShort;
        this.centerLong = centerLong;
        this.sideShort = sideShort;
        this.sideLong = sideLong;
    }

    // Each set bit of defaultsMask replaces the matching argument with its default function
    public RemoteButtonConfig(String leftShort, String leftLong, String rightShort, String rightLong, String upShort, String upLong, String downShort, String downLong, String centerShort, String centerLong, String sideShort, String sideLong, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit n replaces the nth argument, in declaration order. For example, defaultsMask = 5
        // (bits 1 and 4) sets leftShort to PREVIOUS "3" and rightShort to NEXT "2" and keeps the
        // other ten arguments. A thirteenth slot would need bit 4096, and the full mask would
        // become 8191.
        this((defaultsMask & 1) != 0 ? RemoteFunction.PREVIOUS.getCode() : leftShort, (defaultsMask & 2) != 0 ? RemoteFunction.BACKWARD.getCode() : leftLong, (defaultsMask & 4) != 0 ? RemoteFunction.NEXT.getCode() : rightShort, (defaultsMask & 8) != 0 ? RemoteFunction.FORWARD.getCode() : rightLong, (defaultsMask & 16) != 0 ? RemoteFunction.VOLUME_UP.getCode() : upShort, (defaultsMask & 32) != 0 ? RemoteFunction.VOLUME_SWEEP_UP.getCode() : upLong, (defaultsMask & 64) != 0 ? RemoteFunction.VOLUME_DOWN.getCode() : downShort, (defaultsMask & 128) != 0 ? RemoteFunction.VOLUME_SWEEP_DOWN.getCode() : downLong, (defaultsMask & 256) != 0 ? RemoteFunction.PLAY.getCode() : centerShort, (defaultsMask & 512) != 0 ? RemoteFunction.TOC.getCode() : centerLong, (defaultsMask & 1024) != 0 ? RemoteFunction.FADE.getCode() : sideShort, (defaultsMask & 2048) != 0 ? RemoteFunction.CROSS_FADE.getCode() : sideLong);
    }

    public final String getLeftShort() {
        return this.leftShort;
    }

    /**
     * Like every setter here, this rejects null and so keeps the no-null-field rule. A config is
     * mutable and its hash follows its fields, so it must not be changed while it serves as a key
     * in a hash-based collection.
     */
    public final void setLeftShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.leftShort = str;
    }

    public final String getLeftLong() {
        return this.leftLong;
    }

    public final void setLeftLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.leftLong = str;
    }

    public final String getRightShort() {
        return this.rightShort;
    }

    public final void setRightShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.rightShort = str;
    }

    public final String getRightLong() {
        return this.rightLong;
    }

    public final void setRightLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.rightLong = str;
    }

    public final String getUpShort() {
        return this.upShort;
    }

    public final void setUpShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.upShort = str;
    }

    public final String getUpLong() {
        return this.upLong;
    }

    public final void setUpLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.upLong = str;
    }

    public final String getDownShort() {
        return this.downShort;
    }

    public final void setDownShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.downShort = str;
    }

    public final String getDownLong() {
        return this.downLong;
    }

    public final void setDownLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.downLong = str;
    }

    public final String getCenterShort() {
        return this.centerShort;
    }

    public final void setCenterShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.centerShort = str;
    }

    public final String getCenterLong() {
        return this.centerLong;
    }

    public final void setCenterLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.centerLong = str;
    }

    public final String getSideShort() {
        return this.sideShort;
    }

    public final void setSideShort(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.sideShort = str;
    }

    public final String getSideLong() {
        return this.sideLong;
    }

    public final void setSideLong(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.sideLong = str;
    }

    @Override
    public String toString() {
        // Output starts with "Remote(" and lists the twelve fields in declaration order. A default
        // config, for example, prints leftShort=3, leftLong=7 and so on.
        return "Remote(leftShort=" + this.leftShort + ", leftLong=" + this.leftLong + ", rightShort=" + this.rightShort + ", rightLong=" + this.rightLong + ", upShort=" + this.upShort + ", upLong=" + this.upLong + ", downShort=" + this.downShort + ", downLong=" + this.downLong + ", centerShort=" + this.centerShort + ", centerLong=" + this.centerLong + ", sideShort=" + this.sideShort + ", sideLong=" + this.sideLong + ")";
    }

    @Override
    public int hashCode() {
        // Folds the field hashes left to right. Each step adds the next field's hash, counting
        // null as 0, and then multiplies the running total by 31. The last field is added without
        // a final multiply, so the result is h1·31^11 + h2·31^10 + … + h12, wrapping silently on
        // int overflow.
        String leftShort = this.leftShort;
        // Ends up holding sideLong's hash, or stays 0 when sideLong is null.
        int i = 0;
        int hashCode = (leftShort != null ? leftShort.hashCode() : 0) * 31;
        String leftLong = this.leftLong;
        int hashCode2 = (hashCode + (leftLong != null ? leftLong.hashCode() : 0)) * 31;
        String rightShort = this.rightShort;
        int hashCode3 = (hashCode2 + (rightShort != null ? rightShort.hashCode() : 0)) * 31;
        String rightLong = this.rightLong;
        int hashCode4 = (hashCode3 + (rightLong != null ? rightLong.hashCode() : 0)) * 31;
        String upShort = this.upShort;
        int hashCode5 = (hashCode4 + (upShort != null ? upShort.hashCode() : 0)) * 31;
        String upLong = this.upLong;
        int hashCode6 = (hashCode5 + (upLong != null ? upLong.hashCode() : 0)) * 31;
        String downShort = this.downShort;
        int hashCode7 = (hashCode6 + (downShort != null ? downShort.hashCode() : 0)) * 31;
        String downLong = this.downLong;
        int hashCode8 = (hashCode7 + (downLong != null ? downLong.hashCode() : 0)) * 31;
        String centerShort = this.centerShort;
        int hashCode9 = (hashCode8 + (centerShort != null ? centerShort.hashCode() : 0)) * 31;
        String centerLong = this.centerLong;
        int hashCode10 = (hashCode9 + (centerLong != null ? centerLong.hashCode() : 0)) * 31;
        String sideShort = this.sideShort;
        int hashCode11 = (hashCode10 + (sideShort != null ? sideShort.hashCode() : 0)) * 31;
        String sideLong = this.sideLong;
        if (sideLong != null) {
            i = sideLong.hashCode();
        }
        return hashCode11 + i;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise obj must be a RemoteButtonConfig, which
        // null fails, and all twelve fields must match under Intrinsics.areEqual, which treats two
        // nulls as equal.
        if (this != obj) {
            if (obj instanceof RemoteButtonConfig) {
                RemoteButtonConfig remoteButtonConfig = (RemoteButtonConfig) obj;
                if (Intrinsics.areEqual(this.leftShort, remoteButtonConfig.leftShort) && Intrinsics.areEqual(this.leftLong, remoteButtonConfig.leftLong) && Intrinsics.areEqual(this.rightShort, remoteButtonConfig.rightShort) && Intrinsics.areEqual(this.rightLong, remoteButtonConfig.rightLong) && Intrinsics.areEqual(this.upShort, remoteButtonConfig.upShort) && Intrinsics.areEqual(this.upLong, remoteButtonConfig.upLong) && Intrinsics.areEqual(this.downShort, remoteButtonConfig.downShort) && Intrinsics.areEqual(this.downLong, remoteButtonConfig.downLong) && Intrinsics.areEqual(this.centerShort, remoteButtonConfig.centerShort) && Intrinsics.areEqual(this.centerLong, remoteButtonConfig.centerLong) && Intrinsics.areEqual(this.sideShort, remoteButtonConfig.sideShort) && Intrinsics.areEqual(this.sideLong, remoteButtonConfig.sideLong)) {
                    return true;
                }
            }
            // Reached for a different type, for null, or for any field that does not match.
            return false;
        }
        return true;
    }
}
