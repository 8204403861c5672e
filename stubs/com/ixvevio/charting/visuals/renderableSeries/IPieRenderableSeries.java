// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;

import com.ixvevio.charting.SizingMode;
import com.ixvevio.charting.model.PieSegmentCollection;
import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.charting.visuals.ISciPieChartSurface;
import com.ixvevio.charting.visuals.PieChartLayoutState;
import com.ixvevio.charting.visuals.renderableSeries.data.IPieDonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IPieSeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.PieHitTestInfo;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.framework.IAttachable;

public interface IPieRenderableSeries extends IAttachable, IThemeable {
    Context getContext();
    IServiceContainer getServices();
    ISciPieChartSurface getParentSurface();
    IPieDonutRenderPassData getCurrentRenderPassData();
    PieSegmentCollection getSegmentsCollection();
    PieSegmentCollection getSelectedSegmentsCollection();
    boolean hasSegments();
    IPieSeriesInfoProvider getSeriesInfoProvider();
    void setSeriesInfoProvider(IPieSeriesInfoProvider value);
    String getSeriesName();
    void setSeriesName(String value);
    boolean getIsVisible();
    void setIsVisible(boolean value);
    boolean getIsSelected();
    void setIsSelected(boolean value);
    boolean getDrawLabels();
    void setDrawLabels(boolean value);
    float getStartAngle();
    void setStartAngle(float value);
    float getHeight();
    void setHeight(float value);
    SizingMode getHeightSizingMode();
    void setHeightSizingMode(SizingMode value);
    float getSelectedSegmentOffset();
    void setSelectedSegmentOffset(float value);
    float getSegmentSpacing();
    void setSegmentSpacing(float value);
    float getScale();
    void setScale(float value);
    boolean isValidForUpdate();
    boolean isValidForDrawing();
    void updateLayoutPassData(PieChartLayoutState layoutState);
    void onDraw(Canvas canvas);
    void hitTest(PieHitTestInfo hitTestInfo, float x, float y);
    void animate(long duration);
    void animate(long duration, TimeInterpolator interpolator);
    void invalidateElement();
    void invalidateLayout();
    void addIsVisibleChangeListener(PieRenderableSeriesChangeListener listener);
    void removeIsVisibleChangeListener(PieRenderableSeriesChangeListener listener);
    void addIsSelectedChangeListener(PieRenderableSeriesChangeListener listener);
    void removeIsSelectedChangeListener(PieRenderableSeriesChangeListener listener);
}
