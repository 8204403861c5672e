/*
 * Per-source fail-safe settings for process, average, head and electronic temperature, each
 * pairing an Active state with an OutputScale.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.Active;

public class FailSafe {
    public final Active processTempActive, averageTempActive, headTempActive, electronicTempActive;
    public final OutputScale processTempScale, averageTempScale, headTempScale, electronicTempScale;

    /**
     * Parameters alternate active and scale per source in process, average, head, electronic
     * order, unlike the fields, which list all actives then all scales; swapped arguments of the
     * same type still compile.
     */
    public FailSafe(final Active processTempActive, final OutputScale processTempScale, final Active averageTempActive, final OutputScale averageTempScale,
                    final Active headTempActive, final OutputScale headTempScale, final Active electronicTempActive, final OutputScale electronicTempScale) {
        this.processTempActive    = processTempActive;
        this.processTempScale     = processTempScale;
        this.averageTempActive    = averageTempActive;
        this.averageTempScale     = averageTempScale;
        this.headTempActive       = headTempActive;
        this.headTempScale        = headTempScale;
        this.electronicTempActive = electronicTempActive;
        this.electronicTempScale  = electronicTempScale;
    }
}
