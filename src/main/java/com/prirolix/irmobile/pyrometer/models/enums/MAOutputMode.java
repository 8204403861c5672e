/*
 * Chooses whether the milliamp output is normal or used as an alarm, mapping codes 0 and 1 to
 * constants and display strings.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum MAOutputMode implements Indexed, Showable {
    Normal(0, R.string.config_ma_output),
    Alarm(1, R.string.config_alarm);

    private static final String TAG = MAOutputMode.class.getSimpleName();

    private final int code;
    private final int stringId;

    MAOutputMode(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Any code other than 0 or 1 is logged and yields null.
     */
    public static MAOutputMode withCode(int code) {
        for (MAOutputMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Same as the code, since both constants follow declaration order.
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
