package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.pyrometer.models.enums.CTv2OutputMode;

/**
 * Holds the configuration of a single CT output: mode, source, scales, fail-safe flags and alarm.
 */

public class CTv2Output {
    /**
     * Immutable bundle describing one output: its mode, temperature source, normal scale, a second
     * scale used for fail-safe, min and max fail-safe switches, and an attached alarm. The
     * constructor stores each argument as given.
     */
    public final CTv2OutputMode mode;
    public final CTAlarmSource source;
    public final CTv2OutputScale scale;
    /**
     * A second CTv2OutputScale kept apart from the normal scale, so the two ranges can be set
     * independently.
     */
    public final CTv2OutputScale failSafeScale;
    public final boolean minFailSafeActive;
    public final boolean maxFailSafeActive;
    public final CTv2Alarm alarm;

    public CTv2Output(
            final CTv2OutputMode mode,
            final CTAlarmSource source,
            final CTv2OutputScale scale,
            final CTv2OutputScale failSafeScale,
            final boolean minFailSafeActive,
            final boolean maxFailSafeActive,
            final CTv2Alarm alarm
    ) {
        this.mode = mode;
        this.source = source;
        this.scale = scale;
        this.failSafeScale = failSafeScale;
        this.minFailSafeActive = minFailSafeActive;
        this.maxFailSafeActive = maxFailSafeActive;
        this.alarm = alarm;
    }
}
