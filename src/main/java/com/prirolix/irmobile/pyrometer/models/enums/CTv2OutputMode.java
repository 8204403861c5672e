/*
 * Enumerates output channel modes, off, analog and alarm in both milliamp and millivolt forms,
 * plus TCK, with device codes 0 to 5 in declaration order and display strings.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum CTv2OutputMode implements Indexed, Showable {
    OFF(0, R.string.common_off),
    ANALOG_MA(1, R.string.config_output_channel_mode_analog_ma),
    ANALOG_MV(2, R.string.config_output_channel_mode_analog_mv),
    ALARM_MA(3, R.string.config_output_channel_mode_alarm_ma),
    ALARM_MV(4, R.string.config_output_channel_mode_alarm_mv),
    TCK(5, R.string.config_output_channel_signal_mode_4);

    private static final String TAG = CTv2OutputMode.class.getSimpleName();

    private final int code;
    private final int stringId;

    CTv2OutputMode(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;
    }

    /**
     * Searches all six constants; any code outside 0 to 5 is logged and yields null.
     */
    public static CTv2OutputMode withCode(int code) {
        for (CTv2OutputMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * Equals the code only because codes follow declaration order.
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
