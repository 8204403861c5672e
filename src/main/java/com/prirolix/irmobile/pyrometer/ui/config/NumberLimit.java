package com.prirolix.irmobile.pyrometer.ui.config;

import com.prirolix.irmobile.pyrometer.ParamId;
import com.prirolix.irmobile.pyrometer.type.Pyrometer;

import java.io.Serializable;

/**
 * NumberLimit stores information about numbers that can be entered in pyrometer
 * configuration like the maximum and minimum number values and the format.
 * Can be passed through the {@link android.app.DialogFragment}
 * {@link com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker.NumberInputFragment} in order to
 * display number pickers.
 */
public class NumberLimit implements Serializable {
    public final double minValue;
    public final double maxValue;
    public final int fractionDigits;
    public final int intDigits;
    public final boolean onlyPositive;

    public NumberLimit(final double minValue, final double maxValue, final int fractionDigits) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.fractionDigits = fractionDigits;

        // Counts the digits before the decimal point. For example, 1030 takes 4 divisions to fall
        // below 1, giving 4. A max below 1 gives 0.
        int count = 0;
        double max = maxValue;
        while (max >= 1) {
            count++;
            max = max / 10;
        }
        intDigits = count;
        // Zero counts as positive, so a minimum of 0 allows no negative input.
        this.onlyPositive = minValue >= 0;
    }

    /**
     * Creates a {@link NumberLimit} depending on a parameter ID; the parameter group of the
     * parameter creates it.
     *
     * @param paramId   The parameter ID.
     * @param pyrometer The current {@link Pyrometer}.
     * @return {@link NumberLimit} delegated by the {@link ParamId} and the {@link Pyrometer}.
     */
    static NumberLimit create(final ParamId paramId, final Pyrometer pyrometer) {
        // The pyrometer must hold a group for the parameter's group ID, since the result is used
        // directly.
        return pyrometer.getParameterGroup(paramId.parameterGroupId).createNumberLimit(paramId, pyrometer.getModelInfo());
    }
}
