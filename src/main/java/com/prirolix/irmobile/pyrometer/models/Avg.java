/*
 * Immutable pair of an averaging time and an AvgMode; the copy constructor copies both fields from
 * another instance.
 */
package com.prirolix.irmobile.pyrometer.models;

import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;

public class Avg {

    public final double time;
    public final AvgMode mode;

    public Avg(final double time, final AvgMode mode) {
        this.time = time;
        this.mode = mode;
    }

    public Avg(final Avg avg) {
        this.time = avg.time;
        this.mode = avg.mode;
    }
}
