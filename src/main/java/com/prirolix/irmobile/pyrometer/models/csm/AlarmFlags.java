/*
 * Packs alarm flags into an int with bit values 1 active, 2 normally closed, 4 aiming valley and 8
 * difference mode. Instances come from a raw int or from booleans, and toInt returns the packed
 * value.
 */
package com.prirolix.irmobile.pyrometer.models.csm;

import com.prirolix.irmobile.pyrometer.models.ct.AlarmMode;

public final class AlarmFlags {
    public static final int ACTIVE               = 0x01,
                            NORMALLY_CLOSED      = 0x02,
                            AIMING_VALLEY        = 0x04,
                            DIFFERENCE_MODE      = 0x08;
    private final int flags;

    public AlarmFlags(final int flags) {
        this.flags = flags;
    }

    /**
     * Always sets active and clears aiming valley; for example (true, false) packs to 1 + 2 = 3.
     */
    public AlarmFlags(final boolean normallyClosed, final boolean differenceMode) {
        this(true, normallyClosed, false, differenceMode);
    }

    public AlarmFlags(final boolean isActive, final boolean isNormallyClosed, final boolean aimingValley, final boolean isDifferenceMode) {
        // Each flag is a distinct bit, so adding equals OR-ing; all four true gives 15.
        this.flags = (isActive ? ACTIVE : 0) + (isNormallyClosed ? NORMALLY_CLOSED : 0) + (aimingValley ? AIMING_VALLEY : 0) + (isDifferenceMode ? DIFFERENCE_MODE : 0);
    }

    public int toInt() {
        return flags;
    }

    public boolean isActive() {
        return (flags & ACTIVE) != 0;
    }

    public boolean isNormallyClosed() {
        return (flags & NORMALLY_CLOSED) != 0;
    }

    public AlarmMode.Normally isNormally() {
        return isNormallyClosed() ? AlarmMode.Normally.CLOSED : AlarmMode.Normally.OPEN;
    }

    public boolean isDifferenceMode() {
        return (flags & DIFFERENCE_MODE) != 0;
    }
}
