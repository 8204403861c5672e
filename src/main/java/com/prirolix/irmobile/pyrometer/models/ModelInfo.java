/*
 * Describes a pyrometer model from a packed model word, a temperature range, optional flag words
 * and head temperature limits. The query methods decode the word: bit 0 chooses mV versus mA, and
 * everything above the low byte is compared whole against family codes. The flag queries read only
 * the first element of modelFlags.
 */
package com.prirolix.irmobile.pyrometer.models;

import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

public class ModelInfo {

    /**
     * Family codes are compared with modelWord shifted right by 8, so 0x24 matches words
     * 0x2400..0x24FF; any bits above that make every family test fail.
     */
    private final int MODEL_WORD_MV                = 0x01;
    private final int MODEL_CT_RATIO               = 0x10;
    private final int MODEL_CT_XM                  = 0x24;
    private final int MODEL_CT_LT                  = 0x40;
    private final int MODEL_CS_VISION              = 0x80;
    private final int MODEL_FLAG_0_HAS_LASER       = 0x01;
    private final int MODEL_FLAG_0_HIGH_ACCURACY   = 0x02;

    public final int modelWord;
    public final float minTemp;
    public final float maxTemp;
    public final float minHeadTemp;
    public final float maxHeadTemp;
    public final int[] modelFlags;

    public String[] modelStrings;
    public String description;

    public ModelInfo(final int modelWord, final float minTemp, final float maxTemp) {
        // The short form leaves modelFlags null, so hasLaser and isHS return false, and it sets
        // both head limits to zero.
        this(modelWord, minTemp, maxTemp, null, 0.0F, 0.0F);
    }

    public ModelInfo(final ModelInfo modelInfo) {
        this.modelWord    = modelInfo.modelWord;
        this.minTemp      = modelInfo.minTemp;
        this.maxTemp      = modelInfo.maxTemp;
        // Both arrays are cloned so the copy shares no array with the source, while description,
        // an immutable String, is shared.
        this.modelFlags   = modelInfo.modelFlags == null ? null : modelInfo.modelFlags.clone();
        this.minHeadTemp  = modelInfo.minHeadTemp;
        this.maxHeadTemp  = modelInfo.maxHeadTemp;
        this.modelStrings = modelInfo.modelStrings == null ? null : modelInfo.modelStrings.clone();
        this.description  = modelInfo.description;
    }

    public ModelInfo(final int modelWord, final float minTemp, final float maxTemp, final int[] modelFlags, final float minHeadTemp, final float maxHeadTemp) {
        this.modelWord    = modelWord;
        this.minTemp      = minTemp;
        this.maxTemp      = maxTemp;
        this.modelFlags   = modelFlags;
        this.minHeadTemp  = minHeadTemp;
        this.maxHeadTemp  = maxHeadTemp;
    }

    public boolean isMV() {
        return (modelWord & MODEL_WORD_MV) != 0;
    }

    public boolean isMA() {
        return !isMV();
    }

    public boolean isCSvision() {
        return (modelWord >> 8) == MODEL_CS_VISION;
    }

    public boolean isRatio() {
        return (modelWord >> 8) == MODEL_CT_RATIO;
    }

    public boolean isCTxM() { return ((modelWord >> 8) == MODEL_CT_XM || (modelWord >> 8) == MODEL_CT_LT); }

    public boolean hasLaser() {
        // The array length is not checked, so a non-null but empty modelFlags throws
        // ArrayIndexOutOfBoundsException here and in isHS.
        return (modelFlags != null && (modelFlags[0] & MODEL_FLAG_0_HAS_LASER) != 0);
    }

    public boolean isHS() {
        return (modelFlags != null && (modelFlags[0] & MODEL_FLAG_0_HIGH_ACCURACY) != 0);
    }

    public String getTemperatureRangeString(final FormatProvider formatProvider) {
        // Joins the two limits, minimum first, with two dots, each formatted by the provider as a
        // signed temperature.
        return formatProvider.format(minTemp, NumberFormat.TEMPERATURE_WITH_SIGN) + ".." + formatProvider.format(maxTemp, NumberFormat.TEMPERATURE_WITH_SIGN);
    }
}
