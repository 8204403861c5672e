/*
 * Immutable pair of the ratio output's source and its output scale.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.pyrometer.models.csm.OutputScale;
import com.prirolix.irmobile.pyrometer.models.enums.CTRatioOutputSource;

public final class CTRatioOutput {
    public final CTRatioOutputSource source;
    public final OutputScale scale;

    public CTRatioOutput(CTRatioOutputSource source, OutputScale scale) {
        this.source = source;
        this.scale = scale;
    }
}
