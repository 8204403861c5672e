/*
 * Lists the fail-safe behaviours an output channel can take, each with a device code and label,
 * where each code equals the constant's position.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import com.prirolix.irmobile.R;

public enum Boundary implements Indexed, Showable {
    ALWAYS_HIGH(0, R.string.config_output_channel_fail_safe_always_high),
    UNDER_HIGH_OVER_LOW(1, R.string.config_output_channel_fail_safe_under_high_over_low),
    ALWAYS_LOW(2, R.string.config_output_channel_fail_safe_always_low),
    OVER_LOW_UNDER_HIGH(3, R.string.config_output_channel_fail_safe_under_low_over_high),
    ;
    private final int index;
    private final int stringId;

    Boundary(int index, int stringId) {
        this.index = index;
        this.stringId = stringId;
    }

    @Override
    public int getOrdinal(boolean isMilliAmp) {
        return ordinal();
    }

    @Override
    public int getCode() {
        return index;
    }

    /**
     * Indexes values() directly, which works only while codes 0 to 3 match declaration order; a
     * code outside that range throws ArrayIndexOutOfBoundsException instead of returning null.
     */
    public static Boundary withCode(int idx) {
        return Boundary.values()[idx];
    }

    @Override
    public int getStringId() {
        return stringId;
    }
}
