/*
 * Holds a burst's BurstValue entries and a delay; the boxed Double allows a null delay, and the
 * array is stored uncopied.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.BurstValue;

public final class Burst {
    public final BurstValue[] entries;
    public final Double       delay;

    public Burst(final BurstValue[] entries, final Double delay) {
        this.entries = entries;
        this.delay = delay;
    }
}
