// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.PenStyle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// A pie or donut segment: a value with fill and stroke and a selection flag that tells its
// listeners when it changes.
public class PieSegment implements IPieSegment {
    private final List<PieSegmentChangeListener> isSelectedChangeListeners = new CopyOnWriteArrayList<>();
    private final double value;
    private final BrushStyle fillStyle;
    private final PenStyle strokeStyle;
    private boolean isSelected;
    private boolean attached;

    public PieSegment(double value, BrushStyle fillStyle, PenStyle strokeStyle) {
        this.value = value;
        this.fillStyle = fillStyle;
        this.strokeStyle = strokeStyle;
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public BrushStyle getFillStyle() {
        return fillStyle;
    }

    @Override
    public PenStyle getStrokeStyle() {
        return strokeStyle;
    }

    @Override
    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        if (this.isSelected == isSelected)
            return;
        this.isSelected = isSelected;
        for (PieSegmentChangeListener listener : isSelectedChangeListeners)
            listener.onPieSegmentChanged(this);
    }

    @Override
    public void addIsSelectedChangeListener(PieSegmentChangeListener listener) {
        isSelectedChangeListeners.add(listener);
    }

    @Override
    public void removeIsSelectedChangeListener(PieSegmentChangeListener listener) {
        isSelectedChangeListeners.remove(listener);
    }

    @Override
    public void attachTo(IServiceContainer services) {
        attached = true;
    }

    @Override
    public void detach() {
        attached = false;
    }

    @Override
    public boolean isAttached() {
        return attached;
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
    }
}
