/*
 * Lists the three ratio temperatures usable as process source, each with a device code, display
 * string and threshold byte. Code, threshold and ordinal all run 0, 1, 2 together.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum CTRatioProcessSource implements Indexed, Showable {
    RATIO_TEMP(0, R.string.temperature_type_ratio, (byte) 0),
    RATIO_T2_TEMP(1, R.string.temperature_type_ratio_t2, (byte) 1),
    RATIO_T1_TEMP(2, R.string.temperature_type_ratio_t1, (byte) 2);
    /**
     * Log lines from withCode carry this literal tag, the same text AlarmSource derives from its
     * class name, so filtering by that tag shows both.
     */
    private static final String TAG = "AlarmSource";

    public final byte threshold;

    private final int code;
    private final int stringId;

    CTRatioProcessSource(int code, int stringId, byte threshold) {
        this.code = code;
        this.stringId = stringId;
        this.threshold = threshold;

    }

    /**
     * An unknown code is logged under the tag above and null is returned.
     */
    public static CTRatioProcessSource withCode(int code) {
        for (CTRatioProcessSource mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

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
