/*
 * Holds two ranges as final doubles with no validation: temperature minTemp..maxTemp and signal
 * minSignal..maxSignal.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

public final class OutputScale {
    public final double minTemp, maxTemp, minSignal, maxSignal;

    public OutputScale(final double minTemp, final double maxTemp, final double minSignal, final double maxSignal) {
        this.minTemp   = minTemp;
        this.maxTemp   = maxTemp;
        this.minSignal = minSignal;
        this.maxSignal = maxSignal;
    }
}
