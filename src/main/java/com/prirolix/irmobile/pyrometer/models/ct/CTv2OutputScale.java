/*
 * Immutable linear range that maps minTemp to maxTemp onto a signal range, kept separately as an
 * MA pair and an MV pair.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

public final class CTv2OutputScale {
    public final double minTemp;
    public final double maxTemp;
    public final double minSignalMA;
    public final double maxSignalMA;
    public final double minSignalMV;
    public final double maxSignalMV;


    public CTv2OutputScale(double minTemp, double maxTemp, double minSignalMA, double maxSignalMA, double minSignalMV, double maxSignalMV) {
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.minSignalMA = minSignalMA;
        this.maxSignalMA = maxSignalMA;
        this.minSignalMV = minSignalMV;
        this.maxSignalMV = maxSignalMV;
    }
}
