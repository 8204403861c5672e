/*
 * Lists the temperature readings an alarm can watch, each with a device code, a display string and
 * a threshold byte, and turns device codes back into constants. Codes do not follow declaration
 * order: AVERAGE_TEMP is second but has code 3.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum AlarmSource implements Indexed, Showable {
    PROCESS_TEMP(0, R.string.temperature_type_process, (byte) 0),
    AVERAGE_TEMP(3, R.string.temperature_type_average, (byte) 1),
    HEAD_TEMP(1, R.string.temperature_type_head, (byte) 2),
    ELECTRONIC_TEMP(2, R.string.temperature_type_electronic, (byte) 3);
    private static final String TAG = AlarmSource.class.getSimpleName();
    /**
     * Threshold values run 0 to 3 in declaration order, matching ordinal rather than code;
     * HEAD_TEMP has threshold 2 but code 1.
     */
    public final byte threshold;
    private final int code;
    private final int stringId;

    AlarmSource(int code, int stringId, byte threshold) {
        this.code = code;
        this.stringId = stringId;
        this.threshold = threshold;
    }

    /**
     * Searches all four constants; an unmatched code is logged and null is returned, so callers
     * must check for null.
     */
    public static AlarmSource withCode(int code) {
        for (AlarmSource mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Declaration position, not the device code: AVERAGE_TEMP gives 1 here but 3 from getCode.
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
