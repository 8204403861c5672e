/*
 * Formats dates for a date axis with two SimpleDateFormat instances, one for tick labels and one
 * for cursor labels. update() copies the axis's text and cursor patterns into them, defaulting the
 * label pattern to "dd MMM yyyy" and the cursor pattern to the label pattern.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.DateAxis;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class DateLabelFormatter implements ILabelFormatter<DateAxis> {

    private final SimpleDateFormat labelFormat;
    private final SimpleDateFormat cursorFormat;

    /**
     * Both formats use the default locale and the default time zone.
     */
    public DateLabelFormatter() {
        this(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()), new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()));
    }

    public DateLabelFormatter(Locale locale, TimeZone timeZone) {
        this(
                DateFormats.create("dd MMM yyyy", locale, timeZone),
                DateFormats.create("dd MMM yyyy", locale, timeZone));
    }

    /**
     * update() changes these instances with applyPattern; if one instance is passed for both
     * roles, the cursor pattern applied last governs both.
     */
    public DateLabelFormatter(SimpleDateFormat labelFormat, SimpleDateFormat cursorFormat) {
        this.labelFormat = labelFormat;
        this.cursorFormat = cursorFormat;
    }

    @Override
    public void update(DateAxis axis) {
        String textFormattting = axis.getTextFormatting();
        String cursorFormatting = axis.getCursorTextFormatting();

        if (StringUtil.isNullOrEmpty(textFormattting))
            textFormattting = "dd MMM yyyy";

        // The fallback comes after the label default, so when both patterns are empty both become
        // "dd MMM yyyy".
        if (StringUtil.isNullOrEmpty(cursorFormatting)) {
            cursorFormatting = textFormattting;
        }

        labelFormat.applyPattern(textFormattting);
        cursorFormat.applyPattern(cursorFormatting);
    }

    @Override
    public CharSequence formatLabel(Comparable dateTime) {
        return labelFormat.format(ComparableUtil.toDate(dateTime));
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dateTime) {
        return cursorFormat.format(ComparableUtil.toDate(dateTime));
    }
}
