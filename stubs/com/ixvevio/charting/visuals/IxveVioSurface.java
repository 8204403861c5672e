// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvevio.charting.model.AxisCollection;
import com.ixvevio.charting.model.RenderableSeriesCollection;
import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.drawing.common.AssetManager2D;
import com.ixvevio.drawing.common.IAssetManager2D;

// The chart view. Axes, series and modifiers are attached to it while they are in its
// collections. Each draw fits auto-ranged axes to the data, lays out Y axes left and right and X
// axes below the plot area, then draws the series clipped to the plot and the axes. Touches go to
// the modifiers in order. Modifier overlays are its children.
public class IxveVioSurface extends FrameLayout implements IIxveVioSurface, IChartModifierSurface {
    private final AttachableServiceContainer services = new AttachableServiceContainer();
    private final AxisCollection xAxes = new AxisCollection();
    private final AxisCollection yAxes = new AxisCollection();
    private final RenderableSeriesCollection renderableSeries = new RenderableSeriesCollection();
    private final ObservableCollection<IChartModifier> chartModifiers = new ObservableCollection<>();
    private final IAssetManager2D assetManager = new AssetManager2D();
    private final Rect plotRect = new Rect();
    private int suspendCount;

    // This stand-in has no licence to validate, so it refuses every key.
    public static void setRuntimeLicenseKey(String key) {
        throw new IllegalStateException("Licence key refused: this chart library stand-in validates no licence");
    }

    public IxveVioSurface(Context context) {
        super(context);
        setWillNotDraw(false);
        services.registerService(IIxveVioSurface.class, this);
        xAxes.addObserver(attachingObserver());
        yAxes.addObserver(attachingObserver());
        renderableSeries.addObserver(attachingObserver());
        chartModifiers.addObserver(attachingObserver());
    }

    private <T extends IAttachable> ICollectionObserver<T> attachingObserver() {
        return (collection, args) -> {
            for (T item : args.getOldItems())
                item.detach();
            for (T item : args.getNewItems())
                item.attachTo(services);
            invalidateElement();
        };
    }

    @Override
    public AxisCollection getXAxes() {
        return xAxes;
    }

    @Override
    public AxisCollection getYAxes() {
        return yAxes;
    }

    @Override
    public RenderableSeriesCollection getRenderableSeries() {
        return renderableSeries;
    }

    public ObservableCollection<IChartModifier> getChartModifiers() {
        return chartModifiers;
    }

    @Override
    public IChartModifierSurface getModifierSurface() {
        return this;
    }

    @Override
    public void safeAdd(View view, ViewGroup.LayoutParams layoutParams) {
        if (view.getParent() == null)
            addView(view, layoutParams);
    }

    @Override
    public void safeRemove(View view) {
        if (view != null && view.getParent() == this)
            removeView(view);
    }

    public void suspendUpdates() {
        suspendCount++;
    }

    public void resumeUpdates() {
        if (--suspendCount == 0)
            invalidateElement();
    }

    // Safe from any thread.
    @Override
    public void invalidateElement() {
        if (suspendCount == 0)
            postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        for (IChartModifier modifier : chartModifiers) {
            if (!handled || modifier.getReceiveHandledEvents())
                handled = modifier.onTouchEvent(event) || handled;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (suspendCount > 0)
            return;
        layoutAxes(getWidth(), getHeight());

        canvas.save();
        canvas.clipRect(plotRect);
        for (IRenderableSeries series : renderableSeries) {
            final IAxis xAxis = xAxes.getAxisById(series.getXAxisId());
            final IAxis yAxis = yAxes.getAxisById(series.getYAxisId());
            if (series.getIsVisible() && series.hasDataSeries() && xAxis != null && yAxis != null)
                series.draw(canvas, xAxis.getCurrentCoordinateCalculator(), yAxis.getCurrentCoordinateCalculator());
        }
        canvas.restore();

        for (IAxis axis : xAxes)
            axis.draw(canvas, assetManager);
        for (IAxis axis : yAxes)
            axis.draw(canvas, assetManager);
    }

    // Left Y axes stack outwards from the plot's left edge, right ones from its right edge, and X
    // axes downwards from its bottom.
    private void layoutAxes(int width, int height) {
        for (IAxis axis : xAxes)
            axis.updateAutoRange();
        for (IAxis axis : yAxes)
            axis.updateAutoRange();

        final int[] ySizes = new int[yAxes.size()];
        final int[] xSizes = new int[xAxes.size()];
        int left = 0, right = width, bottom = height;
        for (int i = 0; i < ySizes.length; i++) {
            ySizes[i] = yAxes.get(i).measure();
            if (yAxes.get(i).getAxisAlignment() == AxisAlignment.Left)
                left += ySizes[i];
            else
                right -= ySizes[i];
        }
        for (int i = 0; i < xSizes.length; i++) {
            xSizes[i] = xAxes.get(i).measure();
            bottom -= xSizes[i];
        }
        plotRect.set(left, 0, right, bottom);

        int nextLeft = left, nextRight = right, nextTop = bottom;
        for (int i = 0; i < ySizes.length; i++) {
            if (yAxes.get(i).getAxisAlignment() == AxisAlignment.Left) {
                nextLeft -= ySizes[i];
                yAxes.get(i).arrange(new Rect(nextLeft, 0, nextLeft + ySizes[i], bottom), plotRect);
            } else {
                yAxes.get(i).arrange(new Rect(nextRight, 0, nextRight + ySizes[i], bottom), plotRect);
                nextRight += ySizes[i];
            }
        }
        for (int i = 0; i < xSizes.length; i++) {
            xAxes.get(i).arrange(new Rect(left, nextTop, right, nextTop + xSizes[i]), plotRect);
            nextTop += xSizes[i];
        }
    }
}
