/*
 * Lists LED behaviours, from off and alarm to aiming, self-diagnostic and percent of range, with
 * device codes 0 to 5 in declaration order and display strings.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum LEDMode implements Indexed, Showable {
    OFF(0, R.string.common_off),
    ALARM(1, R.string.config_led_alarm),
    AIMING_MINIMUM(2, R.string.config_led_mode_aiming_min),
    AIMING_MAXIMUM(3, R.string.config_led_mode_aiming_max),
    SELF_DIAGNOSTIC(4, R.string.config_led_mode_self_diagnostic),
    PERCENT(5, R.string.config_percent_of_range);

    private static final String TAG = LEDMode.class.getSimpleName();

    private final int code;
    private final int stringId;

    LEDMode(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Searches all six constants; an unknown code is logged and null returned, so callers must
     * check for null.
     */
    public static LEDMode withCode(int code) {
        for (LEDMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }


    /**
     * Equals the code only while codes stay in declaration order.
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
