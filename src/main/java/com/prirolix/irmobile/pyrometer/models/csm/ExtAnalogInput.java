/*
 * Immutable limits for the external analog input: an emissivity range and an ambient temperature
 * range, each stored as given without checking that the minimum does not exceed the maximum.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

public final class ExtAnalogInput {
    public final double minEmissivity, maxEmissivity, minAmbientTemperature, maxAmbientTemperature;

    public ExtAnalogInput(final double minEmissivity, final double maxEmissivity, final double minAmbientTemperature, final double maxAmbientTemperature) {
        this.minEmissivity          = minEmissivity;
        this.maxEmissivity          = maxEmissivity;
        this.minAmbientTemperature  = minAmbientTemperature;
        this.maxAmbientTemperature  = maxAmbientTemperature;
    }
}
