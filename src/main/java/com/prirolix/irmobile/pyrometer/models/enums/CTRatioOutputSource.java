/*
 * Lists the seven values an output can carry on a ratio device, each with a device code and
 * display string. Codes 0 to 6 follow declaration order, so ordinal and code agree.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum CTRatioOutputSource implements Indexed, Showable {
    TEMP_RATIO(0, R.string.temperature_type_ratio),
    TEMP_RATIO_T2(1, R.string.temperature_type_ratio_t2),
    TEMP_RATIO_T1(2, R.string.temperature_type_ratio_t1),
    ATTENUATION(3, R.string.temperature_type_attenuation),
    TEMP_HEAD(4, R.string.temperature_type_head),
    TEMP_BOX(5, R.string.temperature_type_box),
    PROCESS_VALUE(6, R.string.temperature_type_process);

    private static final String TAG = CTRatioOutputSource.class.getSimpleName();

    private final int code;
    private final int stringId;

    CTRatioOutputSource(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Searches all constants; an unknown code such as 7 is logged and null returned, so callers
     * must check for null.
     */
    public static CTRatioOutputSource withCode(int code) {
        for (CTRatioOutputSource mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Matches getCode only while codes stay in declaration order; reordering the constants would
     * separate the two.
     */
    @Override
    public int getOrdinal(boolean isMilliAmp) {
        return ordinal();
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public int getStringId() {
        return stringId;
    }

}
