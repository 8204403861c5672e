// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.pointmarkers;

import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.IAssetManager2D;
import com.ixvevio.drawing.common.IRenderContext2D;
import com.ixvevio.drawing.common.PenStyle;

public interface IPointMarker extends IAttachable {
    IRenderableSeries getRenderableSeries();
    PenStyle getStrokeStyle();
    void setStrokeStyle(PenStyle strokeStyle);
    BrushStyle getFillStyle();
    void setFillStyle(BrushStyle fillStyle);
    int getWidth();
    void setWidth(int width);
    int getHeight();
    void setHeight(int height);
    void setSize(int width, int height);
    void onRenderSurfaceChanged();
    void invalidateElement();
    // Draws the marker at count x,y pairs of coords, starting at point offset.
    void onDraw(IRenderContext2D renderContext, IAssetManager2D assetManager, PenStyle pen, BrushStyle brush,
                float opacity, float[] coords, int offset, int count);
}
