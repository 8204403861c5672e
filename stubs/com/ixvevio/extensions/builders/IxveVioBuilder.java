// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.extensions.builders;

import android.content.Context;

import com.ixvevio.charting.model.dataSeries.IXyDataSeries;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.visuals.renderableSeries.FastLineRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.drawing.common.SolidPenStyle;

// Fluent builders of data series and line series; one process-wide instance after init.
public class IxveVioBuilder {
    private static IxveVioBuilder instance;

    public static void init(Context context) {
        instance = new IxveVioBuilder();
    }

    public static IxveVioBuilder instance() {
        return instance;
    }

    public <TX extends Comparable<TX>, TY extends Comparable<TY>> XyDataSeriesBuilder<TX, TY> newXyDataSeries(Class<TX> xType, Class<TY> yType) {
        return new XyDataSeriesBuilder<>(new XyDataSeries<>(xType, yType));
    }

    public FastLineRenderableSeriesBuilder newLineSeries() {
        return new FastLineRenderableSeriesBuilder();
    }

    public static class XyDataSeriesBuilder<TX extends Comparable<TX>, TY extends Comparable<TY>> {
        private final XyDataSeries<TX, TY> dataSeries;

        XyDataSeriesBuilder(XyDataSeries<TX, TY> dataSeries) {
            this.dataSeries = dataSeries;
        }

        public XyDataSeriesBuilder<TX, TY> withSeriesName(String seriesName) {
            dataSeries.setSeriesName(seriesName);
            return this;
        }

        public XyDataSeriesBuilder<TX, TY> withFifoCapacity(int fifoCapacity) {
            dataSeries.setFifoCapacity(fifoCapacity);
            return this;
        }

        public IXyDataSeries<TX, TY> build() {
            return dataSeries;
        }
    }

    public static class FastLineRenderableSeriesBuilder {
        private final FastLineRenderableSeries series = new FastLineRenderableSeries();

        public FastLineRenderableSeriesBuilder withDataSeries(IXyDataSeries<?, ?> dataSeries) {
            series.setDataSeries(dataSeries);
            return this;
        }

        public FastLineRenderableSeriesBuilder withYAxisId(String yAxisId) {
            series.setYAxisId(yAxisId);
            return this;
        }

        public FastLineRenderableSeriesBuilder withStrokeStyle(int color, float thickness) {
            series.setStrokeStyle(new SolidPenStyle(color, true, thickness, null));
            return this;
        }

        public IRenderableSeries build() {
            return series;
        }
    }
}
