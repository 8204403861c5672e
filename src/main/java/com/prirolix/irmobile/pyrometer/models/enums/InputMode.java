/*
 * Lists input modes with a device code, a label, and separate positions in the milliamp and
 * millivolt option lists. values(boolean) builds each list and getOrdinal returns a constant's
 * index in the chosen one; -1 marks a mode absent from that list.
 */
package com.prirolix.irmobile.pyrometer.models.enums;

import android.util.Log;

import com.prirolix.irmobile.R;

public enum InputMode implements Indexed, Showable {
    COMMUNICATION(1, 4, 7, R.string.config_communication),
    ALARM_OUTPUT(2, 7, 8, R.string.config_input_mode_alarm_output),
    ALARM_WITH_INDICATION_ABOVE_LEVEL(3, 8, 9, R.string.config_input_mode_alarm_output_with_indication),
    VALID_CONTROL_HIGH_ACTIVE(4, 0, 2, R.string.config_input_mode_valid_high),
    VALID_CONTROL_LOW_ACTIVE(5, 1, 3, R.string.config_input_mode_valid_low),
    EXT_HOLD_RISING_EDGE(6, 2, 4, R.string.config_input_mode_ext_hold_rising),
    EXT_HOLD_FALLING_EDGE(7, 3, 5, R.string.config_input_mode_ext_hold_falling),
    PERCENT_OF_RANGE(8, 9, 10, R.string.config_percent_of_range),
    RESET_HOLD_ACTIVE_LOW(9, 5, -1, R.string.config_input_mode_reset_hold_active_low),
    RESET_HOLD_ACTIVE_HIGH(10, 6, -1, R.string.config_input_mode_reset_hold_active_high),
    EXT_ANALOG_EMISSIVITY(11, -1, 0, R.string.config_input_mode_ext_analog_emissivity),
    EXT_ANALOG_AMBIENT(12, -1, 1, R.string.config_input_mode_ext_analog_ambient),
    AUTOMATIC_EMISSIVITY_CORRECTION(13, -1, 6, R.string.config_input_mode_auto_emissivity_correction);

    private static final String TAG = InputMode.class.getSimpleName();

    private final int code;
    private final int stringId;
    /**
     * Index in values(true), or -1 when absent: COMMUNICATION is at index 4.
     */
    private final int mAOrdinal;
    /**
     * Index in values(false), or -1 when absent: both reset-hold modes are missing here.
     */
    private final int mVOrdinal;

    InputMode(int code, int mAOrdinal, int mVOrdinal, int stringId) {
        this.code = code;
        this.mAOrdinal = mAOrdinal;
        this.mVOrdinal = mVOrdinal;
        this.stringId = stringId;
    }

    /**
     * Searches all thirteen constants; an unknown code is logged and null returned.
     */
    public static InputMode withCode(int code) {
        for (InputMode mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        Log.e(TAG, "Unknown code " + code);
        return null;
    }


    /**
     * The order of each array must match the ordinal fields: values(true)[7] is ALARM_OUTPUT,
     * whose mAOrdinal is 7, and values(false)[7] is COMMUNICATION, whose mVOrdinal is 7. A new
     * array is built on each call.
     */
    public static InputMode[] values(boolean isMilliAmp) {
        if (isMilliAmp) {
            return new InputMode[]{VALID_CONTROL_HIGH_ACTIVE, VALID_CONTROL_LOW_ACTIVE, EXT_HOLD_RISING_EDGE, EXT_HOLD_FALLING_EDGE, COMMUNICATION, RESET_HOLD_ACTIVE_LOW, RESET_HOLD_ACTIVE_HIGH, ALARM_OUTPUT, ALARM_WITH_INDICATION_ABOVE_LEVEL,PERCENT_OF_RANGE};
        } else {
            return new InputMode[]{EXT_ANALOG_EMISSIVITY, EXT_ANALOG_AMBIENT, VALID_CONTROL_HIGH_ACTIVE, VALID_CONTROL_LOW_ACTIVE, EXT_HOLD_RISING_EDGE, EXT_HOLD_FALLING_EDGE, AUTOMATIC_EMISSIVITY_CORRECTION, COMMUNICATION, ALARM_OUTPUT, ALARM_WITH_INDICATION_ABOVE_LEVEL,PERCENT_OF_RANGE};
        }
    }

    /**
     * Returns -1 for a mode not offered in that list, e.g. EXT_ANALOG_AMBIENT with true.
     */
    @Override
    public int getOrdinal(boolean isMilliAmp) {
        return isMilliAmp ? mAOrdinal : mVOrdinal;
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
