// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.charting.visuals.renderableSeries.data.ISeriesRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.ISeriesInfoProvider;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.data.model.IRange;

public interface IRenderableSeries extends IAttachable {
    IXyDataSeries<?, ?> getDataSeries();
    boolean hasDataSeries();
    String getXAxisId();
    String getYAxisId();
    boolean getIsVisible();
    boolean getIsSelected();
    IRange getXRange();
    IRange getYRange(ICoordinateCalculator xCoordinateCalculator, boolean positiveOnly);
    ISeriesRenderPassData getCurrentRenderPassData();
    IReadWriteLock getDataSeriesLock();
    IReadWriteLock getRenderPassDataLock();
    ISeriesInfoProvider getSeriesInfoProvider();
    void verticalSliceHitTest(HitTestInfo hitTestInfo, float x, float y);
    void draw(Canvas canvas, ICoordinateCalculator xCoordinateCalculator, ICoordinateCalculator yCoordinateCalculator);
    void invalidateElement();
}
