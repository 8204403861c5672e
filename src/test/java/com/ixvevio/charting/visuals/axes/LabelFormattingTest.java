/*
 * Checks how label formatters turn values into text under Robolectric. Numeric, scientific,
 * logarithmic, date and trade-chart formatters are updated from an axis's formatting properties
 * and then asked for tick or cursor labels. Scientific forms return Spanned text whose exponent
 * carries a SuperscriptSpan, which the helper reads back. The trade-chart tests add a
 * CategoryDateAxis and a line series to a surface, so the labels follow the spacing of the data.
 */
package com.ixvevio.charting.visuals.axes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.SuperscriptSpan;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.numerics.labelProviders.DateLabelFormatter;
import com.ixvevio.charting.numerics.labelProviders.LogarithmicNumericLabelFormatter;
import com.ixvevio.charting.numerics.labelProviders.NumericLabelFormatter;
import com.ixvevio.charting.numerics.labelProviders.TradeChartAxisLabelFormatter;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LabelFormattingTest {

    /**
     * Takes the first SuperscriptSpan only, so the text must be Spanned and carry at least one
     * span. A plain String fails the cast, and text with no span fails the array index.
     */
    private static String superscriptOf(CharSequence text) {
        final Spanned spanned = (Spanned) text;
        final SuperscriptSpan span = spanned.getSpans(0, text.length(), SuperscriptSpan.class)[0];
        return text.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString();
    }

    @Test
    public void numericAxisLabelsItsTicksWithTheAxisPatternOrUpToThreeDecimals() {
        final NumericAxis axis = new NumericAxis(RuntimeEnvironment.getApplication());
        // A range of 0..1 measures into six ticks 0.2 apart; with no pattern set, whole numbers
        // show no decimals.
        axis.setVisibleRange(new DoubleRange(0.0, 1.0));

        axis.measure();
        assertArrayEquals(new Object[]{"0", "0.2", "0.4", "0.6", "0.8", "1"},
                axis.getLabelProvider().getFormattedTickLabels().stream().map(CharSequence::toString).toArray());
        // With no cursor pattern, a cursor value is cut to three decimals: 1 / 3 becomes 0.333.
        assertEquals("0.333", axis.formatCursorText(1 / 3.0).toString());

        axis.textFormattingProperty.setStrongValue("0.00");
        // The axis must be measured again before the new pattern reaches its tick labels.
        axis.measure();
        assertEquals("0.20", axis.getLabelProvider().getFormattedTickLabels().get(1).toString());
        assertEquals("the cursor format falls back to the tick format", "0.33", axis.formatCursorText(1 / 3.0).toString());
    }

    @Test
    public void scientificNotationRaisesTheExponent() {
        final NumericAxis axis = new NumericAxis(RuntimeEnvironment.getApplication());
        axis.textFormattingProperty.setStrongValue("0.0E0");
        // The formatter reads the axis only when update is called, so each change of notation
        // below is followed by update.
        final NumericLabelFormatter formatter = new NumericLabelFormatter();

        axis.scientificNotationProperty.setStrongValue(ScientificNotation.Normalized);
        formatter.update(axis);
        final CharSequence normalized = formatter.formatLabel(1500.0);
        // toString drops the span, so the superscript exponent shows as plain digits after x10.
        assertEquals("1.5x103", normalized.toString());
        assertEquals("3", superscriptOf(normalized));

        axis.scientificNotationProperty.setStrongValue(ScientificNotation.E);
        formatter.update(axis);
        assertEquals("1.5E3", formatter.formatLabel(1500.0).toString());
    }

    @Test
    public void logarithmicBaseNotationShowsMantissaBaseAndExponent() {
        final LogarithmicNumericAxis axis = new LogarithmicNumericAxis(RuntimeEnvironment.getApplication());
        axis.scientificNotationProperty.setStrongValue(ScientificNotation.LogarithmicBase);
        // The plus sign in the pattern carries into the exponent, so 1000 shows +3.
        axis.textFormattingProperty.setStrongValue("0.0E+0");
        axis.cursorTextFormattingProperty.setStrongValue("0E0");
        final LogarithmicNumericLabelFormatter formatter = new LogarithmicNumericLabelFormatter();
        formatter.update(axis);

        final CharSequence label = formatter.formatLabel(1000.0);
        assertEquals("1.0x10+3", label.toString());
        assertEquals("+3", superscriptOf(label));
        // The cursor pattern 0E0 has no decimal places, so 0.01 gives 1x10-2 with the minus kept.
        assertEquals("1x10-2", formatter.formatCursorLabel(0.01).toString());
        // values between powers keep their mantissa
        assertEquals("2.0x10+3", formatter.formatLabel(2000.0).toString());
        assertEquals("5.0x10-2", formatter.formatLabel(0.05).toString());
    }

    @Test
    public void dateAxisLabelsUseItsFormattingWithTheDefaultDayMonthYear() {
        final DateAxis axis = new DateAxis(RuntimeEnvironment.getApplication());
        final DateLabelFormatter formatter = new DateLabelFormatter(Locale.US, TimeZone.getTimeZone("UTC"));
        // 86,400,000 ms is one day and 3,600,000 ms is one hour, so the instant is 01:00 UTC on 2
        // January 1970.
        final Date date = new Date(86_400_000L + 3_600_000L);

        formatter.update(axis);
        // Before any pattern is set, the label shows day, short month and year.
        assertEquals("02 Jan 1970", formatter.formatLabel(date).toString());

        axis.textFormattingProperty.setStrongValue("HH:mm");
        axis.cursorTextFormattingProperty.setStrongValue("dd.MM HH:mm");
        formatter.update(axis);
        // The tick and cursor patterns apply separately: HH:mm gives 01:00 and dd.MM HH:mm gives
        // 02.01 01:00.
        assertEquals("01:00", formatter.formatLabel(date).toString());
        assertEquals("02.01 01:00", formatter.formatCursorLabel(date).toString());
    }

    @Test
    public void tradeChartLabelsShowYearsOverLongSpansAndTimesWithinADay() {
        final IxveVioSurface surface = new IxveVioSurface(RuntimeEnvironment.getApplication());
        final CategoryDateAxis axis = new CategoryDateAxis(RuntimeEnvironment.getApplication());
        surface.getXAxes().add(axis);
        // The builder must be initialised before instance() is used.
        IxveVioBuilder.init(RuntimeEnvironment.getApplication());
        final IXyDataSeries<Date, Double> monthly = IxveVioBuilder.instance().newXyDataSeries(Date.class, Double.class).build();
        // Thirty points a month apart, starting at 10:00 on 15 January 2020.
        final Calendar calendar = new GregorianCalendar(2020, Calendar.JANUARY, 15, 10, 0);
        for (int i = 0; i < 30; i++) {
            monthly.append(calendar.getTime(), 1.0);
            calendar.add(Calendar.MONTH, 1);
        }
        surface.getRenderableSeries().add(IxveVioBuilder.instance().newLineSeries().withDataSeries(monthly).build());

        // Bars 0, 5 .. 25 of 30 months from January 2020.
        axis.setVisibleRange(new DoubleRange(0.0, 29.0));
        axis.measure();
        // Trace: bars 0, 5, 10, 15, 20 and 25 fall in January 2020, June 2020, November 2020,
        // April 2021, September 2021 and February 2022. Over this span only the year is shown.
        assertArrayEquals(new Object[]{"2020", "2020", "2020", "2021", "2021", "2022"},
                axis.getLabelProvider().getFormattedTickLabels().stream().map(CharSequence::toString).toArray());

        final IXyDataSeries<Date, Double> intraday = IxveVioBuilder.instance().newXyDataSeries(Date.class, Double.class).build();
        // Points are 300,000 ms (five minutes) apart from 10:00, so bar 5 is 10:25.
        for (int i = 0; i < 30; i++)
            intraday.append(new Date(new GregorianCalendar(2020, Calendar.JANUARY, 15, 10, 0).getTimeInMillis() + i * 300_000L), 1.0);
        // Replacing the series changes the spacing the next measure sees, so the same axis now
        // labels times of day.
        surface.getRenderableSeries().set(0, IxveVioBuilder.instance().newLineSeries().withDataSeries(intraday).build());
        axis.measure();
        assertEquals("10:25", axis.getLabelProvider().getFormattedTickLabels().get(1).toString());
    }

    @Test
    public void tradeChartLabelsOverWeeksShowTheMonthOnItsFirstDay() {
        final IxveVioSurface surface = new IxveVioSurface(RuntimeEnvironment.getApplication());
        final CategoryDateAxis axis = new CategoryDateAxis(RuntimeEnvironment.getApplication());
        surface.getXAxes().add(axis);
        IxveVioBuilder.init(RuntimeEnvironment.getApplication());
        final IXyDataSeries<Date, Double> daily = IxveVioBuilder.instance().newXyDataSeries(Date.class, Double.class).build();
        // Thirty daily points from Monday 20 January 2020 cross into February.
        final Calendar calendar = new GregorianCalendar(2020, Calendar.JANUARY, 20);
        for (int i = 0; i < 30; i++) {
            daily.append(calendar.getTime(), 1.0);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        surface.getRenderableSeries().add(IxveVioBuilder.instance().newLineSeries().withDataSeries(daily).build());
        axis.setVisibleRange(new DoubleRange(0.0, 29.0));
        axis.measure();
        // The default zone is the one GregorianCalendar used to build the dates, so no day shifts.
        final TradeChartAxisLabelFormatter formatter = new TradeChartAxisLabelFormatter(Locale.US, TimeZone.getDefault());
        formatter.update(axis);

        // Monday 27 January and Saturday 1 February 2020.
        assertEquals("27 Jan", formatter.formatLabel(new GregorianCalendar(2020, Calendar.JANUARY, 27).getTime()).toString());
        // On the first day of a month only the month name is shown.
        assertEquals("Feb", formatter.formatLabel(new GregorianCalendar(2020, Calendar.FEBRUARY, 1).getTime()).toString());
    }

    @Test
    public void axisTooltipShowsTheCursorLabelOfItsAxis() {
        final NumericAxis axis = new NumericAxis(RuntimeEnvironment.getApplication());
        axis.setAxisId("Temperature");
        axis.textFormattingProperty.setStrongValue("0");
        axis.cursorTextFormattingProperty.setStrongValue("0.0");
        axis.measure();
        // AxisInfo wraps the axis so the tooltip can read its id and its formatted values.
        final AxisTooltip tooltip = new AxisTooltip(RuntimeEnvironment.getApplication(), new AxisInfo(axis));

        // Trace with 21.56: the cursor pattern 0.0 gives the text 21.6, and the tick pattern 0
        // gives the formatted value 22.
        tooltip.update(21.56);

        assertEquals("21.6", tooltip.getText().toString());
        assertEquals("22", tooltip.getAxisInfo().axisFormattedDataValue.toString());
        assertEquals("Temperature", tooltip.getAxisInfo().axisId);
        tooltip.clear();
        // clear resets the info, leaving no axis id.
        assertEquals(null, tooltip.getAxisInfo().axisId);
    }
}
