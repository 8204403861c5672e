/*
 * Formats logarithmic-axis values as mantissa, "x", base and a superscript exponent. update()
 * reads the base and splits each axis pattern at its exponent marker into a mantissa pattern and
 * an exponent pattern. Label and cursor text keep separate format pairs. For example, with pattern
 * "0.0E+0" and base 10, the value 2000 becomes "2.0x10+3" with "+3" raised.
 */
package com.ixvevio.charting.numerics.labelProviders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import com.ixvevio.charting.visuals.axes.LogarithmicNumericAxis;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.DoubleUtil;

import java.text.DecimalFormat;

public class LogBaseNumericLabelFormatter implements ILabelFormatter<LogarithmicNumericAxis> {

    /**
     * Shows the base with no fraction digits, so base 2 prints "2"; base e is labelled "E"
     * instead.
     */
    private final DecimalFormat baseFormat = new DecimalFormat("0");

    private final DecimalFormat exponentFormat = new DecimalFormat();
    private final DecimalFormat mantissaFormat = new DecimalFormat();

    private final DecimalFormat cursorExponentFormat = new DecimalFormat();
    private final DecimalFormat cursorMantissaFormat = new DecimalFormat();

    private double base;
    private String baseLabel;

    private static char[] exponentMarkers = new char[]{'e', 'E'};

    /**
     * Looks for 'e' first and then 'E', so a pattern containing both splits at the 'e' even when
     * it comes later; returns -1 when neither is present.
     */
    private static int indexOfExponent(String pattern) {
        for (int i = 0; i < exponentMarkers.length; ++i) {
            int markerIndex = pattern.indexOf(exponentMarkers[i]);

            if (markerIndex != -1) {
                return markerIndex;
            }
        }

        return -1;
    }

    @Override
    public void update(LogarithmicNumericAxis axis) {
        this.base = axis.getLogarithmicBase();

        this.baseLabel = Double.compare(this.base, Math.E) == 0 ? "E" : baseFormat.format(base);

        applyPatterns(axis.getTextFormatting(), mantissaFormat, exponentFormat);
        applyPatterns(axis.getCursorTextFormatting(), cursorMantissaFormat, cursorExponentFormat);
    }

    /**
     * The pattern must contain an exponent marker: with none, the index is -1 and substring
     * throws.
     */
    private static void applyPatterns(String basePattern, DecimalFormat mantissaFormat, DecimalFormat exponentFormat) {
        int exponentMarkerIndex = indexOfExponent(basePattern);

        String mantissaPattern = basePattern.substring(0, exponentMarkerIndex);
        String exponentPattern = basePattern.substring(exponentMarkerIndex + 1);

        mantissaFormat.applyPattern(mantissaPattern);

        if (exponentPattern.startsWith("+")) {
            // An exponent pattern "+0" becomes "+0;-0". Without the explicit negative part,
            // DecimalFormat would print -2 as "-+2" instead of "-2".
            exponentFormat.applyPattern(String.format("%s;%s", exponentPattern, exponentPattern.replace('+', '-')));
        } else {
            exponentFormat.applyPattern(exponentPattern);
        }
    }

    @Override
    public CharSequence formatLabel(Comparable dataValues) {
        return formatWithBase(dataValues, mantissaFormat, exponentFormat, base, baseLabel);
    }

    private static CharSequence formatWithBase(Comparable dataValue, DecimalFormat mantissaFormat, DecimalFormat exponentFormat, double base, String baseLabel) {
        // Negative values keep their sign in the mantissa, since only the logarithm uses the
        // absolute value: -2000 gives mantissa -2 and exponent 3.
        final double dataValueDouble = ComparableUtil.toDouble(dataValue);

        // The exponent is floored, with a small allowance for the rounding of log: in base 10, 2000
        // gives exponent 3 and mantissa 2, and 1000 exponent 3 and mantissa 1.
        final double exponent = Math.floor(DoubleUtil.log(Math.abs(dataValueDouble), base) + 1e-9);
        final double mantissa = dataValueDouble / Math.pow(base, exponent);

        String mantissaStr = mantissaFormat.format(mantissa) + "x";
        String exponentStr = exponentFormat.format(exponent);

        SpannableStringBuilder s = new SpannableStringBuilder();
        s.append(mantissaStr)
                .append(baseLabel)
                .append(exponentStr);

        // The superscript covers only the exponent text; for "2.0x" and "10" it starts at offset
        // 6.
        int expStart = mantissaStr.length() + baseLabel.length();
        int expEnd = expStart + exponentStr.length();

        s.setSpan(new SuperscriptSpan(), expStart, expEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataValues) {
        return formatWithBase(dataValues, cursorMantissaFormat, cursorExponentFormat, base, baseLabel);
    }
}
