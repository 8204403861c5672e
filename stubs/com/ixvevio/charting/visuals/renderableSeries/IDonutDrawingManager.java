// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.ixvevio.charting.visuals.renderableSeries.data.DonutRenderPassData;
import com.ixvevio.core.model.FloatValues;

import java.util.List;

public interface IDonutDrawingManager {
    void onBeginDrawing(Canvas canvas, DonutRenderPassData renderPassData);
    void drawDonutSegments(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, float innerAngleSpacing, float outerAngleSpacing, float selectedSegmentOffset);
    void drawLabels(List<IPieSegment> segments, FloatValues segmentsStartAngles, FloatValues segmentsAngles, PointF center, float radius, float selectedSegmentOffset);
    void onEndDrawing();
}
