/*
 * Immutable gain and offset pair; the copy constructor duplicates both double values from another
 * Calibration, so nothing mutable is shared.
 */
package com.prirolix.irmobile.pyrometer.models;

public final class Calibration {

    public final double gain;
    public final double offset;

    public Calibration(final double gain, final double offset) {
        this.gain = gain;
        this.offset = offset;
    }

    public Calibration(final Calibration calibration) {
        this.gain   = calibration.gain;
        this.offset = calibration.offset;
    }
}
