// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.tooltips;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.visuals.renderableSeries.XyRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.HitTestInfo;
import com.ixvevio.core.common.Action2;

import java.text.DecimalFormat;

// "name: y" in the series colour, with a dot on the hit point drawn by the overlay.
public class SeriesTooltip extends TextView implements ISeriesTooltip {
    private final XyRenderableSeriesBase series;
    private final HitTestInfo seriesInfo = new HitTestInfo();
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.0#");

    public SeriesTooltip(Context context, XyRenderableSeriesBase series) {
        super(context);
        this.series = series;
    }

    @Override
    public XyRenderableSeriesBase getRenderableSeries() {
        return series;
    }

    @Override
    public HitTestInfo getSeriesInfo() {
        return seriesInfo;
    }

    @Override
    public void update(HitTestInfo hitTestInfo, boolean interpolate) {
        seriesInfo.set(hitTestInfo);
        setTextColor(series.getSeriesColor());
        setText(series.getDataSeries().getSeriesName() + ": " + valueFormat.format(hitTestInfo.yValue));
    }

    @Override
    public void placeInto(ViewGroup parent) {
        if (getParent() == null)
            parent.addView(this);
    }

    @Override
    public void removeFrom(ViewGroup parent) {
        if (parent != null && getParent() == parent)
            parent.removeView(this);
    }

    @Override
    public void updateTooltip(Action2<View, PointF> placer, PointF coordinates) {
        placer.execute(this, coordinates);
    }

    @Override
    public void clear() {
        seriesInfo.clear();
        setText(null);
    }

    @Override
    public void onDrawTooltipOverlay(Canvas canvas) {
        markerPaint.setColor(series.getSeriesColor());
        canvas.drawCircle(seriesInfo.xCoordinate, seriesInfo.yCoordinate, 5, markerPaint);
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
    }
}
