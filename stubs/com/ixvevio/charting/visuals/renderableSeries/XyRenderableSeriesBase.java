// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.charting.utility.DefaultReadWriteLock;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.charting.visuals.axes.AxisBase;
import com.ixvevio.charting.visuals.renderableSeries.data.XyRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.INearestPointProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.ISeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.SeriesTooltip;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.ISmartList;
import com.ixvevio.data.numerics.SearchMode;
import com.ixvevio.drawing.common.PenStyle;

import java.util.List;

// An XY series: its data series, the axes it is drawn on, and the pixel coordinates of the last
// frame. It is its own series info provider, with one tooltip.
public abstract class XyRenderableSeriesBase implements IRenderableSeries, IThemeable, ISeriesInfoProvider {
    protected final InvalidateElementListener invalidateElementCallback = new InvalidateElementListener(this);
    protected final SmartProperty<PenStyle> strokeStyleProperty = new SmartProperty<>(invalidateElementCallback);

    private final XyRenderPassData renderPassData;
    private final IReadWriteLock renderPassDataLock = new DefaultReadWriteLock();
    private final Runnable dataChangedListener = this::invalidateElement;
    private IXyDataSeries<?, ?> dataSeries;
    private String xAxisId = AxisBase.DEFAULT_AXIS_ID;
    private String yAxisId = AxisBase.DEFAULT_AXIS_ID;
    private IIxveVioSurface parentSurface;
    private SeriesTooltip tooltip;

    // The hit and nearest-point providers are markers here: hit tests are done by the series.
    protected XyRenderableSeriesBase(XyRenderPassData renderPassData, IHitProvider hitProvider, INearestPointProvider nearestPointProvider) {
        this.renderPassData = renderPassData;
    }

    public abstract int getSeriesColor();

    protected abstract void internalDraw(Canvas canvas, XyRenderPassData renderPassData);

    @Override
    public IXyDataSeries<?, ?> getDataSeries() {
        return dataSeries;
    }

    public void setDataSeries(IXyDataSeries<?, ?> dataSeries) {
        if (parentSurface != null && this.dataSeries != null)
            this.dataSeries.removeChangeListener(dataChangedListener);
        this.dataSeries = dataSeries;
        if (parentSurface != null && dataSeries != null)
            dataSeries.addChangeListener(dataChangedListener);
    }

    @Override
    public boolean hasDataSeries() {
        return dataSeries != null;
    }

    @Override
    public String getXAxisId() {
        return xAxisId;
    }

    @Override
    public String getYAxisId() {
        return yAxisId;
    }

    public void setYAxisId(String yAxisId) {
        this.yAxisId = yAxisId;
    }

    // Visibility and selection are not switchable in this stand-in: series are always visible and
    // never selected.
    @Override
    public boolean getIsVisible() {
        return true;
    }

    @Override
    public boolean getIsSelected() {
        return false;
    }

    // A fresh range each call, so callers may widen it.
    @Override
    public IRange getXRange() {
        return dataSeries.getXRange();
    }

    @Override
    public IRange getYRange(ICoordinateCalculator xCoordinateCalculator, boolean positiveOnly) {
        return dataSeries.getWindowedYRange(xCoordinateCalculator, positiveOnly);
    }

    public double getZeroLineY() {
        return 0;
    }

    @Override
    public XyRenderPassData getCurrentRenderPassData() {
        return renderPassData;
    }

    @Override
    public IReadWriteLock getDataSeriesLock() {
        return dataSeries.getLock();
    }

    @Override
    public IReadWriteLock getRenderPassDataLock() {
        return renderPassDataLock;
    }

    @Override
    public ISeriesInfoProvider getSeriesInfoProvider() {
        return this;
    }

    @Override
    public ISeriesTooltip getSeriesTooltip() {
        if (tooltip == null)
            tooltip = new SeriesTooltip(parentSurface.getContext(), this);
        return tooltip;
    }

    @Override
    public ISeriesTooltip getSeriesTooltip(Class<? extends IChartModifier> modifierType) {
        return getSeriesTooltip();
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
    }

    // Rebuilds the pixel coordinates from the data, then draws them.
    @Override
    public final void draw(Canvas canvas, ICoordinateCalculator xCoordinateCalculator, ICoordinateCalculator yCoordinateCalculator) {
        final IReadWriteLock dataSeriesLock = getDataSeriesLock();
        dataSeriesLock.readLock();
        renderPassDataLock.writeLock();
        try {
            renderPassData.xCoordinateCalculator = xCoordinateCalculator;
            renderPassData.yCoordinateCalculator = yCoordinateCalculator;
            renderPassData.xCoords.clear();
            renderPassData.yCoords.clear();
            final List<? extends Comparable> xValues = dataSeries.getXValues();
            final List<? extends Comparable> yValues = dataSeries.getYValues();
            for (int i = 0; i < xValues.size(); i++) {
                renderPassData.xCoords.add(xCoordinateCalculator.getCoordinate(ComparableUtil.toDouble(xValues.get(i))));
                renderPassData.yCoords.add(yCoordinateCalculator.getCoordinate(ComparableUtil.toDouble(yValues.get(i))));
            }
            renderPassData.setPointsCount(xValues.size());
            internalDraw(canvas, renderPassData);
        } finally {
            renderPassDataLock.writeUnlock();
            dataSeriesLock.readUnlock();
        }
    }

    // Finds the data point nearest in X to the touched x, with the calculators of the last frame.
    @Override
    public void verticalSliceHitTest(HitTestInfo hitTestInfo, float x, float y) {
        hitTestInfo.clear();
        final ICoordinateCalculator xCalculator = renderPassData.xCoordinateCalculator;
        if (xCalculator != null && dataSeries.getHasValues())
            hitTestNearestX(hitTestInfo, dataSeries, xCalculator.getDataValue(x));
    }

    private <TX extends Comparable<TX>> void hitTestNearestX(HitTestInfo hitTestInfo, IXyDataSeries<TX, ?> series, double xValue) {
        final ISmartList<TX> xValues = series.getXValues();
        final int index = xValues.findIndex(series.getXMath().fromDouble(xValue), SearchMode.Nearest);
        hitTestInfo.dataSeriesIndex = index;
        hitTestInfo.xValue = ComparableUtil.toDouble(xValues.get(index));
        hitTestInfo.yValue = ComparableUtil.toDouble(series.getYValues().get(index));
        hitTestInfo.xCoordinate = renderPassData.xCoordinateCalculator.getCoordinate(hitTestInfo.xValue);
        hitTestInfo.yCoordinate = renderPassData.yCoordinateCalculator.getCoordinate(hitTestInfo.yValue);
        hitTestInfo.isHit = true;
        hitTestInfo.isWithinDataBounds = xValue >= ComparableUtil.toDouble(xValues.get(0))
                && xValue <= ComparableUtil.toDouble(xValues.get(xValues.size() - 1));
    }

    @Override
    public void invalidateElement() {
        final IIxveVioSurface surface = parentSurface;
        if (surface != null)
            surface.invalidateElement();
    }

    @Override
    public void attachTo(IServiceContainer services) {
        parentSurface = services.getService(IIxveVioSurface.class);
        if (dataSeries != null)
            dataSeries.addChangeListener(dataChangedListener);
    }

    @Override
    public void detach() {
        if (dataSeries != null)
            dataSeries.removeChangeListener(dataChangedListener);
        parentSurface = null;
    }

    @Override
    public boolean isAttached() {
        return parentSurface != null;
    }
}
