/*
 * Post-processes text from the simple decimal formatter so that everything after the first 'e' or
 * 'E' is superscript; in normalized mode the marker itself becomes "x10". Text without a marker is
 * returned unchanged.
 */
package com.ixvevio.charting.numerics.labelProviders;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import com.ixvevio.charting.visuals.axes.NumericAxis;

public class ScientificNumericLabelFormatter<T extends NumericAxis> extends SimpleNumericLabelFormatter<T> {

    private final boolean normalized;

    public ScientificNumericLabelFormatter(boolean normalized) {
        this.normalized = normalized;
    }

    @Override
    public CharSequence formatLabel(Comparable dataValues) {
        final CharSequence text = super.formatLabel(dataValues);
        return applySuperscript(text, normalized);
    }

    private static CharSequence applySuperscript(CharSequence text, boolean normalized) {
        final int exponentIndex = indexOfExponent(text);

        if (exponentIndex == -1)
            return text;

        final SpannableStringBuilder s = new SpannableStringBuilder();

        // For "1.5E3", the text before is "1.5" and the text after is "3".
        CharSequence textBefore = text.subSequence(0, exponentIndex);
        CharSequence textAfter = text.subSequence(exponentIndex + 1, text.length());

        CharSequence marker;

        if (normalized) {
            marker = "x10";
        } else {
            marker = String.valueOf(text.charAt(exponentIndex));
        }

        // Normalized mode yields "1.5x10" followed by "3"; otherwise the original "E" is kept,
        // giving "1.5E3".
        s.append(textBefore).append(marker).append(textAfter);

        // In normalized mode the superscript spans offsets 6 to 7, covering only the exponent
        // digits.
        int expStart = textBefore.length() + marker.length();
        int expEnd = expStart + textAfter.length();

        s.setSpan(new SuperscriptSpan(), expStart, expEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Returns the first 'e' or 'E' in either case, scanning from the start.
     */
    private static int indexOfExponent(CharSequence text) {
        final int length = text.length();

        for (int i = 0; i < length; ++i) {
            char c = text.charAt(i);

            if (c == 'e' || c == 'E')
                return i;
        }

        return -1;
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataValues) {
        final CharSequence text = super.formatCursorLabel(dataValues);
        return applySuperscript(text, normalized);
    }
}
