/*
 * Selects the averaging mode used in post-processing, normal or smart, mapping device codes 0 and
 * 1 to constants and labels.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum AvgMode implements Indexed, Showable {
    NORMAL(0, R.string.config_post_processing_avg_mode_normal),
    SMART(1, R.string.config_post_processing_avg_mode_smart);
    private static final String TAG = AvgMode.class.getSimpleName();

    private final int code;
    private final int stringId;

    AvgMode(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Searches both constants; any code other than 0 or 1 is logged and yields null.
     */
    public static AvgMode withCode(int code) {
        for (AvgMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Position in the option list; equals the code only because codes follow declaration order.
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
