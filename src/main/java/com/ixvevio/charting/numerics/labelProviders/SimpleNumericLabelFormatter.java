/*
 * Formats numbers with two DecimalFormats whose patterns come from the axis on each update. An
 * empty label pattern defaults to "0.###", and an empty cursor pattern falls back to the label
 * pattern.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.StringUtil;

import java.text.DecimalFormat;

public class SimpleNumericLabelFormatter<T extends NumericAxis> implements ILabelFormatter<T> {

    /**
     * Until update runs, both formats use DecimalFormat's default pattern for the default locale.
     */
    private final DecimalFormat labelFormat = new DecimalFormat();
    private final DecimalFormat cursorLabelFormat = new DecimalFormat();

    @Override
    public void update(T axis) {
        String textFormattting = axis.getTextFormatting();
        String cursorFormatting = axis.getCursorTextFormatting();

        if (StringUtil.isNullOrEmpty(textFormattting)) {
            // Shows up to three fraction digits and drops trailing zeros: 2.50 gives "2.5", and
            // 1.23456 gives "1.235".
            textFormattting = "0.###";
        }

        if (StringUtil.isNullOrEmpty(cursorFormatting)) {
            cursorFormatting = textFormattting;
        }

        labelFormat.applyPattern(textFormattting);
        cursorLabelFormat.applyPattern(cursorFormatting);
    }

    @Override
    public CharSequence formatLabel(Comparable dataValue) {
        return labelFormat.format(ComparableUtil.toDouble(dataValue));
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataValue) {
        return cursorLabelFormat.format(ComparableUtil.toDouble(dataValue));
    }
}
