/*
 * Lists the advanced hold settings (off, peak, valley), each with a numeric code and a display
 * string.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.enums.Indexed;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;

public enum CTAdvHoldMode implements Indexed, Showable{
    OFF(0, R.string.common_off),
    ADV_PEAK_HOLD(1, R.string.config_post_processing_hold_mode_adv_peak_hold),
    ADV_VALLEY_HOLD(2, R.string.config_post_processing_hold_mode_adv_valley_hold);

    private final int code;

    private final int stringId;

    CTAdvHoldMode(int code, int stringId){
        this.code = code;
        this.stringId = stringId;
    }

    @Override
    public int getOrdinal(boolean isPyrodata) {
        return ordinal();
    }

    @Override
    public int getCode(){
        return code;
    }

    @Override
    public int getStringId() {
        return stringId;
    }

    /**
     * Indexes values() directly, which works only because each code equals its ordinal (0, 1, 2);
     * any other code throws ArrayIndexOutOfBoundsException.
     */
    public static CTAdvHoldMode withCode(int code){
        return values()[code];
    }

    /**
     * True for both ADV_PEAK_HOLD and ADV_VALLEY_HOLD.
     */
    public boolean isAdv(){
        return !equals(OFF);
    }
}
