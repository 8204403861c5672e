// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.PenStyle;

public interface IPieSegment extends IAttachable, IThemeable {
    double getValue();
    boolean getIsSelected();
    BrushStyle getFillStyle();
    PenStyle getStrokeStyle();
    void addIsSelectedChangeListener(PieSegmentChangeListener listener);
    void removeIsSelectedChangeListener(PieSegmentChangeListener listener);
}
