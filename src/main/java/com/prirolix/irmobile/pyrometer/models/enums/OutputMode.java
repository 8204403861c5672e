/*
 * Lists output modes with device codes 0 to 4 in declaration order and display strings, and offers
 * a short list holding only the first two for limited devices.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum OutputMode implements Indexed, Showable {
    COMMUNICATION(0, R.string.config_communication),
    BURST(1, R.string.config_output_burst),
    ALARM(2, R.string.config_alarm),
    MV(3, R.string.config_output_mv),
    MV_MAX_1_V(4, R.string.config_output_mv_max_1v);

    private static final String TAG = OutputMode.class.getSimpleName();

    private final int code;
    private final int stringId;

    OutputMode(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Searches all five constants; an unknown code is logged and null returned.
     */
    public static OutputMode withCode(int code) {
        for (OutputMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }

    /**
     * With small set, only COMMUNICATION and BURST are offered; their ordinals 0 and 1 are also
     * their indices in the short list, so getOrdinal stays valid for either list.
     */
    public static OutputMode[] values(boolean small) {
        return small ? new OutputMode[]{COMMUNICATION, BURST} : values();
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
