// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ixvevio.charting.visuals.renderableSeries.data.PieRenderPassData;
import com.ixvevio.core.model.FloatValues;

import java.util.List;

public interface IPieDrawingManager {
    void onBeginDrawing(Canvas canvas, PieRenderPassData renderPassData);
    void drawPieSegments(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, FloatValues segmentsCenters, float outerAngleSpacing, float selectedSegmentOffset);
    void drawLabels(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, PointF center, float radius, float selectedSegmentOffset);
    void onEndDrawing();
}
