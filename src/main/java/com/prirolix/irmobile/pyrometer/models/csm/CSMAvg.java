/*
 * Extends the averaging time and mode with a smart threshold; the copy constructor reuses Avg's
 * copy constructor for the inherited fields, then copies the threshold.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.Avg;
import com.prirolix.irmobile.pyrometer.models.enums.AvgMode;

public class CSMAvg extends Avg {
    public final double smartThreshold;

    public CSMAvg(final double time, final AvgMode avgMode, final double smartThreshold) {
        super(time, avgMode);
        this.smartThreshold = smartThreshold;
    }

    public CSMAvg(final CSMAvg avg) {
        super(avg);
        this.smartThreshold = avg.smartThreshold;
    }
}
