/*
 * Shows per-series tooltips along vertical slices at the touch point, drawn in an overlay view
 * that attachTo adds to the modifier surface. On touch begin and move, every slice is updated with
 * the touch coordinates. Each series is hit-tested under its data and render-pass read locks;
 * tooltips with a valid hit are placed into the overlay, and the rest are removed. On touch end
 * and on clear, every tooltip is removed but the slices are kept. Each slice's tooltips are
 * projected from the shared series collection through func, and are rebound whenever that
 * collection is replaced.
 */
package com.ixvevio.charting.modifiers.behaviors;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.charting.visuals.layout.CanvasLayout;
import com.ixvevio.charting.visuals.layout.CanvasViewContainer;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.common.Action2;
import com.ixvevio.core.common.Func1;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.observable.ProjectionCollection;
import com.ixvevio.core.utility.Guard;

public abstract class VerticalSliceBehaviorBase<T extends IChartModifier> extends TooltipBehaviorBase<T> implements Func1<IRenderableSeries, ISeriesTooltip> {

    public final ObservableCollection<Slice> slices = new ObservableCollection<>();

    private SliceOverlay overlay;

    /**
     * The overlay fills the whole modifier surface, so tooltip coordinates are in surface space.
     */
    private CanvasLayout.LayoutParams layoutParams = new CanvasLayout.LayoutParams(CanvasLayout.LayoutParams.MATCH_PARENT, CanvasLayout.LayoutParams.MATCH_PARENT);

    /**
     * One placer serves every tooltip; it keeps no state between calls.
     */
    private final LayoutPlacer placer = new LayoutPlacer();

    protected VerticalSliceBehaviorBase(Class<T> modifierType) {
        super(modifierType);
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
        super.applyThemeProvider(themeProvider);

        for (Slice slice : slices) {
            slice.applyThemeProvider(themeProvider);
        }
    }

    @Override
    public void onBeginUpdate(PointF source, boolean invertedTouches) {
        super.onBeginUpdate(source, invertedTouches);
        // Updating on touch begin makes tooltips appear at once, without waiting for the first
        // move.
        updateSlices(source);
    }

    private void updateSlices(PointF xyCoords) {
        // Returns before using the overlay, which exists only between attachTo and detach.
        if (!isAttached() || !getIsEnabled())
            return;

        for (Slice slice : slices) {
            slice.updateSlice(xyCoords.x, xyCoords.y);
        }
        // Redraw so that onDraw paints the tooltip overlays for the new position.
        overlay.invalidate();
    }

    @Override
    public void onUpdate(PointF source, boolean invertedTouches) {
        super.onUpdate(source, invertedTouches);
        updateSlices(source);
    }

    @Override
    public void onEndUpdate(PointF source, boolean invertedTouches) {
        super.onEndUpdate(source, invertedTouches);
        removeSlices();
    }

    @Override
    public void clear() {
        super.clear();
        removeSlices();
    }

    /**
     * Hides and clears every tooltip but keeps the slices and their bindings, so the next touch
     * reuses them.
     */
    private void removeSlices() {
        for (Slice s : slices) {
            s.remove();
        }
    }

    @Override
    protected void onObservableSeriesDrasticallyChanged() {
        ObservableCollection<IRenderableSeries> observableSeries = getObservableSeries();
        for (Slice slice : slices) {
            // Swapping the source makes each projection rebuild its tooltips from the new series,
            // one per series via func.
            slice.tooltips.setSourceCollection(observableSeries);
        }
    }

    @Override
    public void detach() {
        // The overlay is taken off the surface and its reference dropped, so the next attachTo
        // builds a new one.
        modifier.getModifierSurface().safeRemove(overlay);
        super.detach();
        overlay = null;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        super.attachTo(services);

        overlay = new SliceOverlay(parentSurface.getContext());
        parentSurface.getModifierSurface().safeAdd(overlay, layoutParams);
    }

    @Override
    public ISeriesTooltip func(IRenderableSeries arg) {
        // Unlike the base, this passes modifierType, so the provider can return a tooltip specific
        // to this kind of modifier.
        return arg.getSeriesInfoProvider().getSeriesTooltip(modifierType);
    }

    @Override
    protected boolean isHitPointValid(HitTestInfo hitTestInfo) {
        return !hitTestInfo.isEmpty() && hitTestInfo.isHit && hitTestInfo.isWithinDataBounds;
    }

    public class Slice implements IThemeable {

        private final ProjectionCollection<ISeriesTooltip, IRenderableSeries> tooltips = new ProjectionCollection<>(VerticalSliceBehaviorBase.this);

        /**
         * A single HitTestInfo is reused for every series in the slice; each hit test overwrites
         * it before it is read.
         */
        private final HitTestInfo hitTestInfo = new HitTestInfo();
        public final PointF xyCoordinate = new PointF();

        public PointF getXyCoordinate() {
            return xyCoordinate;
        }

        public final void updateSlice(float x, float y) {
            xyCoordinate.set(x, y);
            for (ISeriesTooltip tooltip : tooltips) {
                IRenderableSeries rs = tooltip.getRenderableSeries();
                if (isSeriesValid(rs)) {
                    final IReadWriteLock dataSeriesLock = rs.getDataSeriesLock();
                    final IReadWriteLock renderPassDataLock = rs.getRenderPassDataLock();

                    // Both read locks are held while the hit test reads series data and
                    // render-pass data. They are released in reverse order in finally, which also
                    // runs when continue leaves the try block.
                    dataSeriesLock.readLock();
                    renderPassDataLock.readLock();
                    try {
                        rs.verticalSliceHitTest(hitTestInfo, x, y);

                        if (isHitPointValid(hitTestInfo)) {
                            tooltip.update(hitTestInfo, getUseInterpolation());
                            // Placed at the touch point, kept in xyCoordinate.
                            tooltip.placeInto(overlay);
                            tooltip.updateTooltip(placer, xyCoordinate);
                            // Skips the removal below for a tooltip that was placed.
                            continue;
                        }
                    } finally {
                        renderPassDataLock.readUnlock();
                        dataSeriesLock.readUnlock();
                    }
                }
                // Reached for an invalid series or a failed hit, so that tooltip is taken off the
                // overlay and cleared.
                tooltip.removeFrom(overlay);
                tooltip.clear();
            }
        }

        public void remove() {
            for (ISeriesTooltip tooltip : tooltips) {
                tooltip.removeFrom(overlay);
                tooltip.clear();
            }
        }

        @Override
        public void applyThemeProvider(IThemeProvider themeProvider) {
            for (ISeriesTooltip tooltip : tooltips) {
                tooltip.applyThemeProvider(themeProvider);
            }
        }
    }

    private final class SliceOverlay extends CanvasViewContainer {

        public SliceOverlay(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void layoutChildAt(View child, int l, int t, int r, int b) {
            int width = child.getMeasuredWidth();
            // Moves the box right and down by the offset; the compound assignment narrows the
            // float sum back to int.
            l += CURSOR_XY_OFFSET;
            r += CURSOR_XY_OFFSET;
            t += CURSOR_XY_OFFSET;
            b += CURSOR_XY_OFFSET;

            // flip to the left side of the cursor when the tooltip overflows on the right
            if (r > getWidth()) {
                // Example: overlay width 350, cursor at 248, tooltip width 100. After the offset,
                // l is 254 and r is 354. Since 354 > 350, both drop by 112, to 142 and 242,
                // leaving the tooltip's right edge 6 px left of the cursor.
                l -= width + 2 * CURSOR_XY_OFFSET;
                r -= width + 2 * CURSOR_XY_OFFSET;
            }
            // This doesn't take side padding into account. But no big deal
            int height = getHeight();
            if (b > height) {
                // Moves the box up just enough that its bottom meets the overlay's bottom; for
                // example, with height 400 and b 420, both edges rise by 20.
                t -= (b - height);
                b -= (b - height);
            }

            // Runs after the bottom check, so for a tooltip taller than the overlay the top is
            // pinned at 0 and the bottom may overflow again.
            if (t < 0) {
                final int shift = -t;
                t += shift;
                b += shift;
            }

            super.layoutChildAt(child, l, t, r, b);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (!isAttached())
                return;

            for (Slice slice : slices) {
                ProjectionCollection<ISeriesTooltip, IRenderableSeries> tooltips = slice.tooltips;
                for (int i = 0; i < tooltips.size(); i++) {
                    final ISeriesTooltip tt = tooltips.get(i);
                    // Only tooltips whose current series info lies within data bounds draw their
                    // extra overlay graphics.
                    if (tt.getSeriesInfo().isWithinDataBounds) {
                        tt.onDrawTooltipOverlay(canvas);
                    }
                }
            }
        }
    }

    private static final class LayoutPlacer implements Action2 {

        @Override
        public void execute(Object arg1, Object arg2) {
            layoutView((View) arg1, (PointF) arg2);
        }

        public void layoutView(View child, PointF coords) {
            CanvasLayout.LayoutParams layoutParams = Guard.as(child.getLayoutParams(), CanvasLayout.LayoutParams.class);

            // A child without canvas layout params gets new wrap-content ones. Existing params are
            // moved in place, which does not by itself trigger a layout, so a relayout and a
            // redraw are requested.
            if (layoutParams == null) {
                layoutParams = new CanvasLayout.LayoutParams(CanvasLayout.LayoutParams.WRAP_CONTENT, CanvasLayout.LayoutParams.WRAP_CONTENT);
                applyPosition(coords, layoutParams);
                child.setLayoutParams(layoutParams);
            } else {
                applyPosition(coords, layoutParams);
                child.requestLayout();
                child.invalidate();
            }
        }

        protected void applyPosition(PointF coords, CanvasLayout.LayoutParams layoutParams) {
            // Float coordinates are truncated toward zero, so 10.9 becomes 10.
            layoutParams.setLeft((int) coords.x);
            layoutParams.setTop((int) coords.y);
        }
    }
}
