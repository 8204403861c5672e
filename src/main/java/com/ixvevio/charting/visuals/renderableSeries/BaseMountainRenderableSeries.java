/*
 * Holds the styling shared by mountain, or filled area, series on top of the XY series base: an
 * area brush and a digital-line flag. Both properties use invalidateElementCallback, so setting
 * either requests a redraw. Theme line and fill styles are applied as weak values. The area brush
 * also supplies the series colour.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.INearestPointProvider;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyBoolean;
import com.ixvevio.drawing.common.BrushStyle;

public abstract class BaseMountainRenderableSeries extends XyRenderableSeriesBase
{
    protected final SmartProperty<BrushStyle> areaStyleProperty;
    protected final SmartPropertyBoolean isDigitalLineProperty;

    protected BaseMountainRenderableSeries(XyRenderPassData passData, IHitProvider hitProvider,
            INearestPointProvider nearestPointProvider)
    {
        super(passData, hitProvider, nearestPointProvider);

        // Created without an initial value, so getAreaStyle can return null until a theme or the
        // setter supplies a brush.
        areaStyleProperty = new SmartProperty<BrushStyle>(invalidateElementCallback);
        isDigitalLineProperty = new SmartPropertyBoolean(invalidateElementCallback);
    }

    @Override
    public int getSeriesColor()
    {
        final BrushStyle areaStyle = getAreaStyle();
        // A series with no area brush reports opaque white as its colour.
        return areaStyle != null ? areaStyle.getColor() : 0xFFFFFFFF;
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider)
    {
        super.applyThemeProvider(themeProvider);

        // Theme styles are stored as weak values, separate from the strong values that
        // setAreaStyle and the stroke setter store.
        strokeStyleProperty.setWeakValue(themeProvider.getDefaultMountainLineStyle());
        areaStyleProperty.setWeakValue(themeProvider.getDefaultMountainFillStyle());
    }

    public final BrushStyle getAreaStyle()
    {
        return areaStyleProperty.getValue();
    }

    public final void setAreaStyle(BrushStyle value)
    {
        areaStyleProperty.setStrongValue(value);
    }

    public final boolean isDigitalLine()
    {
        return isDigitalLineProperty.getValue();
    }

    public final void setIsDigitalLine(boolean value)
    {
        isDigitalLineProperty.setStrongValue(value);
    }
}
