/*
 * Bundles an output's mode, its OutputScale and its alarm; all three references are stored as
 * given.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.enums.OutputMode;

public final class Output {
    public final OutputMode mode;
    public final OutputScale scale;
    public final Alarm alarm;

    public Output(final OutputMode mode, final OutputScale scale, final Alarm alarm) {
        this.mode = mode;
        this.scale = scale;
        this.alarm = alarm;
    }
}
