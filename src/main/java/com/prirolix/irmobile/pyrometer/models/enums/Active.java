/*
 * Maps an on/off setting between a boolean, an integer device code and a display string resource,
 * serving both Indexed and Showable callers.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import com.prirolix.irmobile.R;

public enum Active implements Indexed, Showable {
    OFF(0, R.string.common_off),
    ON(1, R.string.common_on);

    private final int code;
    private final int stringId;

    Active(int code, int stringId) {
        this.code = code;
        this.stringId = stringId;
    }

    public static Active withBoolean(boolean b) {
        return b ? ON : OFF;
    }


    /**
     * Only 0 yields OFF; every other code, such as 1 or 7, yields ON, so this lookup never returns
     * null.
     */
    public static Active withCode(int code) {
        if (code == 0) {
            return OFF;
        } else {
            return ON;
        }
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
