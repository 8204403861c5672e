/*
 * Immutable LED settings: the mode, the percent_Tmin and percent_Tmax values, the aiming
 * hysteresis and reset time, and the LED's alarm, which is held by reference.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.LEDMode;

public final class Led {
    public final LEDMode mode;
    public final double  percent_Tmin, percent_Tmax, aimingHysteresis, aimingResetTime;
    public final Alarm alarm;

    public Led(final LEDMode mode, final double percent_Tmin, final double percent_Tmax, final double aimingHysteresis, final double aimingResetTime, final Alarm alarm) {
        this.mode             = mode;
        this.percent_Tmin     = percent_Tmin;
        this.percent_Tmax     = percent_Tmax;
        this.aimingHysteresis = aimingHysteresis;
        this.aimingResetTime  = aimingResetTime;
        this.alarm            = alarm;
    }
}
