/*
 * Pairs one AlarmMode with its numeric threshold.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

/**
 * Alarm description and threshold container
 */
public class CTAlarm {

    public AlarmMode alarmMode;
    public double threshold;

    public CTAlarm(AlarmMode alarmMode, double threshold) {
        this.alarmMode = alarmMode;
        this.threshold = threshold;
    }

    /**
     * Wraps the mode in a new AlarmMode, so later edits to the copy's mode fields do not reach the
     * original.
     */
    public CTAlarm(CTAlarm other) {
        this.alarmMode = new AlarmMode(other.alarmMode);
        this.threshold = other.threshold;
    }
}
