/*
 * Lists the values a burst output can carry, each with a device code and a short label.
 * Declaration order differs from code order, since ELECTRONIC_TEMP is last among the temperatures
 * but has code 3, so lookup must search by code. toByte gives the code in the single-byte form.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum BurstValue implements Indexed, Showable {
    NONE(0, R.string.config_output_burst_none),
    PROCESS_TEMP(1, R.string.temperature_type_process_short),
    HEAD_TEMP(2, R.string.temperature_type_head_short),
    EMISSIVITY(5, R.string.config_general_emissivity),
    TRANSMISSION(6, R.string.config_general_transmission),
    ACTUAL_TEMP(7, R.string.temperature_type_actual_short),
    AVARAGE_TEMP(4, R.string.temperature_type_average_short),
    ELECTRONIC_TEMP(3, R.string.temperature_type_electronic_short),
    MV_INPUT(8, R.string.config_output_burst_mv_input),
    MV_VCC(9, R.string.config_output_burst_mv_vcc);

    private static final String TAG = BurstValue.class.getSimpleName();

    private final int code;
    private final int stringId;

    BurstValue(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;
    }

    /**
     * Searches all ten constants; an unknown code is logged and null returned.
     */
    public static BurstValue withCode(int code) {
        for (BurstValue mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Position in declaration order, which differs from the code: EMISSIVITY gives 3 here but 5
     * from getCode.
     */
    @Override
    public int getOrdinal(boolean isMilliAmp) {
        return ordinal();
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * Narrowing cast keeps the low 8 bits; every code here, 0 to 9, fits unchanged.
     */
    public byte toByte() {
        return (byte) code;
    }

    @Override
    public int getStringId() {
        return stringId;
    }
}
