/*
 * Adds the shared state of column-style series on top of the XY series base: a fill brush, a
 * texture mapping mode for that brush and a data point width that defaults to 0.4. Every one of
 * these properties is wired to invalidateElementCallback, so changing any of them requests a
 * redraw. Theme defaults for fill and stroke are stored as weak values, separate from the strong
 * values the public setters store. The x range is adjusted for the data point width and the y
 * range is widened to include the zero line, so axis ranging always leaves room for full columns.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.INearestPointProvider;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyDouble;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.numerics.math.IMath;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.TextureMappingMode;

public abstract class BaseColumnRenderableSeries extends XyRenderableSeriesBase
{
    protected final SmartProperty<BrushStyle> fillBrushStyleProperty;
    protected final SmartProperty<TextureMappingMode> fillBrushMappingModeProperty;

    protected final SmartPropertyDouble dataPointWidthProperty;

    protected BaseColumnRenderableSeries(XyRenderPassData passData, IHitProvider hitProvider, INearestPointProvider nearestPointProvider)
    {
        super(passData, hitProvider, nearestPointProvider);

        fillBrushStyleProperty = new SmartProperty<BrushStyle>(invalidateElementCallback, new SolidBrushStyle(0xFFFFFFFF));
        fillBrushMappingModeProperty = new SmartProperty<TextureMappingMode>(invalidateElementCallback, TextureMappingMode.PerPrimitive);
        dataPointWidthProperty = new SmartPropertyDouble(invalidateElementCallback, 0.4);
    }

    public final BrushStyle getFillBrushStyle()
    {
        return fillBrushStyleProperty.getValue();
    }

    public final void setFillBrushStyle(BrushStyle value)
    {
        fillBrushStyleProperty.setStrongValue(value);
    }

    public final TextureMappingMode getFillBrushMappingMode()
    {
        return fillBrushMappingModeProperty.getValue();
    }

    public final void setFillBrushMappingMode(TextureMappingMode value)
    {
        fillBrushMappingModeProperty.setStrongValue(value);
    }

    public final double getDataPointWidth()
    {
        return dataPointWidthProperty.getValue();
    }

    public final void setDataPointWidth(double value)
    {
        dataPointWidthProperty.setStrongValue(value);
    }

    @Override
    public int getSeriesColor()
    {
        final BrushStyle fillBrush = getFillBrushStyle();
        // A null fill falls back to opaque white, the same colour as the fill property's default.
        return fillBrush != null ? fillBrush.getColor() : 0xFFFFFFFF;
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider)
    {
        super.applyThemeProvider(themeProvider);

        // Theme defaults go in as weak values, kept separate from the strong values that
        // setFillBrushStyle and the stroke setter store.
        fillBrushStyleProperty.setWeakValue(themeProvider.getDefaultColumnFillStyle());
        strokeStyleProperty.setWeakValue(themeProvider.getDefaultColumnLineStyle());
    }

    @Override
    public IRange getXRange()
    {
        final IRange xRange = super.getXRange();
        final int count = getDataSeries().getCount();

        // DrawingHelper gets the range, the point count and the width and adjusts the range object
        // in place, so the range returned is the one from the base call after adjustment.
        DrawingHelper.adjustRangeForDataPointWidth(xRange, count, getDataPointWidth());

        return xRange;
    }

    @Override
    public IRange getYRange(ICoordinateCalculator xcc, boolean earlyBound)
    {
        IRange yRange = super.getYRange(xcc, earlyBound);
        // Keeps the zero line inside the y range so columns always have their base on screen.
        includeZeroLine(yRange);
        return yRange;
    }

    private <TY extends Comparable<TY>> void includeZeroLine(IRange<TY> range)
    {
        final IMath<TY> math = range.getMath();

        // The zero line value is turned into the range's own value type through its IMath, so the
        // comparisons work for whatever type the range holds.
        final TY zeroLineY = math.fromDouble(getZeroLineY());

        // Only widens the range: a range of 5..20 with a zero line at 0 becomes 0..20, a range of
        // -10..-2 becomes -10..0, and -3..8 is left unchanged.
        range.setMinMax(math.min(range.getMin(), zeroLineY), math.max(range.getMax(), zeroLineY));
    }
}
