/*
 * Holds the tooltip settings shared by modifier behaviors: whether to interpolate, which series
 * collection feeds the tooltips, and a source mode that filters which series qualify. Replacing
 * the series collection calls onObservableSeriesDrasticallyChanged, so a subclass can rebind its
 * tooltips to the new collection. A hit counts only when it is non-empty, is a hit and lies within
 * data bounds. A series counts only when it is non-null, matches the source mode and has a data
 * series.
 */
package com.ixvevio.charting.modifiers.behaviors;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.modifiers.SourceMode;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.core.common.Func1;
import com.ixvevio.core.observable.ObservableCollection;

public abstract class TooltipBehaviorBase<T extends IChartModifier> extends ModifierBehavior<T> implements Func1<IRenderableSeries, ISeriesTooltip> {

    /**
     * Gap between the touch point and a tooltip, in the overlay's pixel units; slice layouts add
     * it to every edge of a tooltip.
     */
    protected static final float CURSOR_XY_OFFSET = 6f;

    private boolean useInterpolation;
    private ObservableCollection<IRenderableSeries> observableSeries;
    private SourceMode sourceMode = SourceMode.AllVisibleSeries;

    protected TooltipBehaviorBase(Class<T> modifierType) {
        super(modifierType);
    }

    public final boolean getUseInterpolation() {
        return useInterpolation;
    }

    public final void setUseInterpolation(boolean useInterpolation) {
        this.useInterpolation = useInterpolation;
    }

    public final ObservableCollection<IRenderableSeries> getObservableSeries() {
        return observableSeries;
    }

    public final void setObservableSeries(ObservableCollection<IRenderableSeries> newSeries) {
        // Reference comparison, so setting the same collection again does not notify subclasses;
        // null is accepted and passed on like any other collection.
        if (observableSeries == newSeries)
            return;

        observableSeries = newSeries;

        onObservableSeriesDrasticallyChanged();
    }

    protected abstract void onObservableSeriesDrasticallyChanged();

    public final SourceMode getSourceMode() {
        return sourceMode;
    }

    public final void setSourceMode(SourceMode value) {
        sourceMode = value;
    }

    protected boolean isHitPointValid(HitTestInfo hitTestInfo) {
        return !hitTestInfo.isEmpty() && hitTestInfo.isHit && hitTestInfo.isWithinDataBounds;
    }

    protected boolean isSeriesValid(IRenderableSeries rs) {
        return rs != null && matchesSourceMode(rs) && rs.hasDataSeries();
    }

    /**
     * With SelectedSeries, a hidden but selected series still matches, because visibility is only
     * checked for AllVisibleSeries.
     */
    private boolean matchesSourceMode(IRenderableSeries renderableSeries) {
        final SourceMode sourceMode = getSourceMode();
        return sourceMode == SourceMode.AllSeries
                || (renderableSeries.getIsVisible() && sourceMode == SourceMode.AllVisibleSeries)
                || (renderableSeries.getIsSelected() && sourceMode == SourceMode.SelectedSeries)
                || (!renderableSeries.getIsSelected() && sourceMode == SourceMode.UnselectedSeries);
    }

    @Override
    public ISeriesTooltip func(IRenderableSeries arg) {
        // Default mapping from a series to its tooltip, used as the projection function by
        // subclasses.
        return arg.getSeriesInfoProvider().getSeriesTooltip();
    }
}
