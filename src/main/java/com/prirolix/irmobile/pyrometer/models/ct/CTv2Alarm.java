/*
 * Immutable record of one alarm: its source and threshold with hysteresis, separate off/on values
 * in the MA and MV pairs, the relay contact sense, and a diffMode flag.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

/**
 * Container for the variables describing a single CT output alarm.
 */
public class CTv2Alarm {
    public final CTAlarmSource source;
    public final double threshold;
    public final double hysteresis;
    public final double offMA;
    public final double onMA;
    public final double offMV;
    public final double onMV;
    public final AlarmMode.Normally normally;
    public final boolean diffMode;

    public CTv2Alarm(CTAlarmSource source, double threshold, double hysteresis, double offMA, double onMA, double offMV, double onMV, AlarmMode.Normally normally, boolean diffMode) {
        this.source = source;
        this.threshold = threshold;
        this.hysteresis = hysteresis;
        this.offMA = offMA;
        this.onMA = onMA;
        this.offMV = offMV;
        this.onMV = onMV;
        this.normally = normally;
        this.diffMode = diffMode;
    }
}
