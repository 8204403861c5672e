/*
 * Decodes the inherited model word into a CT model type, a laser flag, two time-unit flags and a
 * display description. The constructor copies the base ModelInfo and then decodes at once, so the
 * derived fields always match the copied word. Equality and hashing use only the model word.
 */
package com.prirolix.irmobile.pyrometer.models.ct;

import com.prirolix.irmobile.pyrometer.models.ModelInfo;

import java.util.Objects;

public class CTModelInfo extends ModelInfo{
    private static final String TAG = "CTModelInfo";

    public ModelType modelType;


    public boolean hasLaser;

    public boolean newBoard;

    public boolean Servo;

    public boolean time_in_ms;

    public boolean isTime_in_10ms;

    public boolean AlHyst;

    public boolean SlopeEpsAna;

    public boolean PinHoldReset;

    public boolean hasModelFlag2;

    public String description;

    public CTModelInfo(ModelInfo modelInfo) {
        super(modelInfo);
        readModelInfo();
    }

    /**
     * The high byte of the model word selects the model type, the low bits are feature flags.
     */
    public void readModelInfo() {
        // For example, word 0x0403 shifts to 4, giving M2; its bits 0 and 1 set hasLaser and
        // time_in_ms, bit 2 is clear, and the description becomes "LASER-M2".
        switch (modelWord >> 8) {
            case 0:
                modelType = ModelType.LT;
                break;
            case 2:
                modelType = ModelType.G5;
                break;
            case 4:
                modelType = ModelType.M2;
                break;
            case 6:
                modelType = ModelType.M3;
                break;
            default:
                modelType = ModelType.UNKNOWN;
                break;
        }
        hasLaser = (modelWord & 1) > 0;
        time_in_ms = (modelWord & 2) > 0;
        isTime_in_10ms = (modelWord & 4) > 0;
        // readModelInfo sets only this field and the four fields above it; the other boolean flags
        // keep whatever value they already had.
        description = (hasLaser ? "LASER-" : "") + modelType.toString();
    }

    @Override
    public boolean hasLaser() {
        return hasLaser;
    }

    @Override
    public boolean equals(Object o) {
        if(!(o instanceof CTModelInfo)){
            return false;
        }
        return modelWord == ((CTModelInfo) o).modelWord;
    }
    @Override
    public int hashCode() {
        return Objects.hash(modelWord);
    }

    public String getTitle() {
        return "CT";
    }
}
