/*
 * Holds the fail-safe Boundary chosen for the IR measurement and for the ambient measurement.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.pyrometer.models.enums.Boundary;

public class FailSafe {
    public final Boundary irFailsafeBoundary;
    public final Boundary ambientFailsafeBoundary;

    /**
     * Shares the same two Boundary references; the fields are final, so the copy cannot change
     * afterwards.
     */
    public FailSafe(FailSafe other) {
        irFailsafeBoundary = other.irFailsafeBoundary;
        ambientFailsafeBoundary = other.ambientFailsafeBoundary;
    }

    public FailSafe(Boundary irFailsafeBoundary, Boundary ambientFailsafeBoundary) {
        this.irFailsafeBoundary = irFailsafeBoundary;
        this.ambientFailsafeBoundary = ambientFailsafeBoundary;
    }

}
