// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.numerics.labelProviders.ILabelProvider;
import com.ixvevio.charting.numerics.tickProviders.ITickCoordinatesProvider;
import com.ixvevio.charting.numerics.tickProviders.ITickProvider;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.data.model.IRange;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IAssetManager2D;

public interface IAxis extends IAttachable {
    String getAxisId();
    void setAxisId(String axisId);
    boolean isXAxis();
    boolean isHorizontalAxis();
    AxisAlignment getAxisAlignment();
    void setAxisAlignment(AxisAlignment axisAlignment);
    IRange getVisibleRange();
    void setVisibleRange(IRange visibleRange);
    IRange getVisibleRangeLimit();
    void setVisibleRangeLimit(IRange visibleRangeLimit);
    void setGrowBy(IRange<Double> growBy);
    void setAutoRange(AutoRange autoRange);
    void setMinimalZoomConstrain(Comparable minimalZoomConstrain);
    CharSequence getAxisTitle();
    void setAxisTitle(CharSequence axisTitle);
    FontStyle getTitleStyle();
    void setTitleStyle(FontStyle titleStyle);
    int getAxisTitleGravity();
    void setAxisTitleGravity(int gravity);
    void setAxisTitleOrientation(AxisTitleOrientation orientation);
    FontStyle getTickLabelStyle();
    AxisTickLabelStyle getAxisTickLabelStyle();
    boolean getDrawLabels();
    boolean getIsLabelCullingEnabled();
    boolean getAutoFitMarginalLabels();
    float getAxisOffset();
    ILabelProvider getLabelProvider();
    ITickProvider getTickProvider();
    ITickCoordinatesProvider getTickCoordinatesProvider();
    ICoordinateCalculator getCurrentCoordinateCalculator();
    IAxisInteractivityHelper getCurrentInteractivityHelper();
    CharSequence formatText(Comparable value);
    CharSequence formatCursorText(Comparable value);
    // Render pass, in this order: fit to data, measure, arrange, draw.
    void updateAutoRange();
    // Returns the thickness the axis needs: height of a horizontal axis, width of a vertical one.
    int measure();
    void arrange(Rect axisRect, Rect plotRect);
    void draw(Canvas canvas, IAssetManager2D assetManager);
}
