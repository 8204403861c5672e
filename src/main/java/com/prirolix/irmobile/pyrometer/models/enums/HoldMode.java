/*
 * Lists hold modes, each with a device code, a label and two flags describing it. OFF and
 * VALLEYHOLD both have false for both flags, so the flags alone cannot tell them apart; use the
 * constant or its code.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum HoldMode implements Indexed, Showable {
    OFF(0, false, false, R.string.common_off),
    PEAKHOLD(1, false, true, R.string.config_post_processing_hold_mode_peak_hold),
    VALLEYHOLD(2, false, false, R.string.config_post_processing_hold_mode_valley_hold),
    ADV_PEAKHOLD(3, true, true, R.string.config_post_processing_hold_mode_adv_peak_hold),
    ADV_VALLEYHOLD(4, true, false, R.string.config_post_processing_hold_mode_adv_valley_hold);

    private static final String TAG = HoldMode.class.getSimpleName();

    private final int code;
    private final int stringId;
    /**
     * Set only in the constructor, so each constant's flags stay fixed.
     */
    private boolean isAdv;
    private boolean isPeak;

    HoldMode(int code, boolean isAdv, boolean isPeak, int stringId) {
        this.code = code;
        this.isAdv = isAdv;
        this.isPeak = isPeak;
        this.stringId = stringId;

    }

    /**
     * Searches all five constants; an unknown code is logged and null returned.
     */
    public static HoldMode withCode(int code) {
        for (HoldMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }


    /**
     * Equals the code since codes 0 to 4 follow declaration order.
     */
    @Override
    public int getOrdinal(boolean isMilliAmp) {
        return ordinal();
    }

    @Override
    public int getCode() {
        return code;
    }

    /**
     * True only for ADV_PEAKHOLD and ADV_VALLEYHOLD.
     */
    public boolean isAdv() {
        return isAdv;
    }

    /**
     * True for PEAKHOLD and ADV_PEAKHOLD; false for OFF as well as the valley modes.
     */
    public boolean isPeak() {
        return isPeak;
    }

    @Override
    public int getStringId() {
        return stringId;
    }
}
