/*
 * Groups an input's settings: its InputMode, the percentTMin and percentTMax values, the Alarm
 * attached to the input and the external analog input limits; every reference is stored uncopied.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.InputMode;

public final class Input {
    public final double percentTMin, percentTMax;
    public final Alarm alarm;
    public final ExtAnalogInput extAnalogInput;
    public final InputMode mode;

    public Input(final InputMode mode, final double percentTMin, final double percentTMax, final Alarm alarm, final ExtAnalogInput extAnalogInput) {
        this.mode = mode;
        this.percentTMin = percentTMin;
        this.percentTMax = percentTMax;
        this.alarm = alarm;
        this.extAnalogInput = extAnalogInput;
    }
}
