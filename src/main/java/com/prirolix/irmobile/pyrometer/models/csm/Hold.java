/*
 * Mutable hold settings: a time, an advanced threshold and hysteresis, and a HoldMode. The fields
 * are public and non-final, so the copy constructor gives an independent snapshot that later edits
 * to either object do not affect.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.HoldMode;

public final class Hold {
    public double time, advThreshold, advHysteresis;
    public HoldMode mode;

    public Hold(final Hold hold) {
        this.time           = hold.time;
        this.advThreshold   = hold.advThreshold;
        this.advHysteresis  = hold.advHysteresis;
        this.mode           = hold.mode;
    }

    public Hold(final double time, final double advThreshold, final double advHysteresis, final HoldMode mode) {
        this.time           = time;
        this.advThreshold   = advThreshold;
        this.advHysteresis  = advHysteresis;
        this.mode           = mode;
    }
}
