/*
 * Chooses where the ambient temperature comes from, the head or a fixed value. HEAD_TEMPERATURE is
 * declared first but has code 1, so ordinal and code are swapped for both constants.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import com.prirolix.irmobile.R;

import java.io.IOException;

public enum AmbientTempSource implements Indexed, Showable {
    HEAD_TEMPERATURE(1, R.string.config_general_ambient_temp_source_head),
    FIXED(0, R.string.config_general_ambient_temp_source_fixed);

    private static final String TAG = AmbientTempSource.class.getSimpleName();

    private final int code;
    private final int stringId;

    AmbientTempSource(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;

    }

    /**
     * Unlike AlarmSource.withCode, an unknown code throws IOException instead of returning null.
     */
    public static AmbientTempSource withCode(int code) throws IOException {
        for (AmbientTempSource mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        throw new IOException("Unknown code " + code);
    }

    /**
     * HEAD_TEMPERATURE yields 0 here while its code is 1.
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
