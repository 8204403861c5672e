/*
 * Holds hold-time settings: a valley time and a peak time, plus the advanced hold mode with its
 * threshold and hysteresis. getHoldMode merges these into one HoldMode, and zero is treated as
 * "not set" for either time.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.pyrometer.models.enums.HoldMode;

public class CTHold {

    public CTHold(CTHold other) {
        valleyTime = other.valleyTime;
        peakTime = other.peakTime;
        advHoldMode = other.advHoldMode;
        advThreshold = other.advThreshold;
        advHysteresis = other.advHysteresis;
    }

    public double valleyTime;
    public double peakTime;
    public double advThreshold;
    public double advHysteresis;

    public CTAdvHoldMode advHoldMode;

    /**
     * Returns the peak time when it is non-zero and otherwise the valley time, which is 0 when
     * hold is off.
     */
    public double getHoldTime(){
        return peakTime == 0 ? valleyTime : peakTime;
    }

    public CTHold(double valleyTime, double peakTime, CTAdvHoldMode advHoldMode, double advThreshold, double advHysteresis) {
        this.valleyTime = valleyTime;
        this.peakTime = peakTime;
        this.advHoldMode = advHoldMode;
        this.advThreshold = advThreshold;
        this.advHysteresis = advHysteresis;
    }

    /**
     * advHoldMode must be non-null, because it is read before the zero checks. For example, valley
     * 0, peak 2.5 and ADV_PEAK_HOLD gives ADV_PEAKHOLD; valley 1, peak 0 and OFF gives VALLEYHOLD.
     */
    public HoldMode getHoldMode(){
        boolean adv = advHoldMode.isAdv();
        if(valleyTime == 0 && peakTime == 0){
            return HoldMode.OFF;
        }
        if(valleyTime != 0){
            if(peakTime != 0){
                throw new IllegalStateException("Peak and valley time shouldn't be non-zero at the same time");
            }
            return adv ? HoldMode.ADV_VALLEYHOLD : HoldMode.VALLEYHOLD;
        } else {
            return adv ? HoldMode.ADV_PEAKHOLD : HoldMode.PEAKHOLD;
        }
    }
}
