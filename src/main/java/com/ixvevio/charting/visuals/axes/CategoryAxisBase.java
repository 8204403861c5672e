/*
 * Base for category axes over Double values. It installs CategoryRangeCalculationHelper, reports
 * DoubleRange and Double as the visible range and value types, builds its coordinate calculators
 * through the category factory method, and reports itself as a category axis.
 */
package com.ixvevio.charting.visuals.axes;

import com.ixvevio.charting.numerics.coordinateCalculators.CoordinateCalculatorFactory;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.visuals.axes.rangeCalculators.CategoryRangeCalculationHelper;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

public abstract class CategoryAxisBase extends AxisBase<Double> {
    protected CategoryAxisBase(final IRange<Double> range, final IAxisModifierSurface axisModifierSurface) {
        super(range, axisModifierSurface);

        setRangeCalculationHelper(new CategoryRangeCalculationHelper());
    }

    @Override
    protected Class<? extends IRange<Double>> getVisibleRangeType() {
        return DoubleRange.class;
    }

    @Override
    protected Class<Double> getType() {
        return Double.class;
    }

    @Override
    protected ICoordinateCalculator createCoordinateCalculator(final AxisParams axisParams, double physicalWidth, double physicalDepth) {
        return CoordinateCalculatorFactory.createCategoryCalculator(axisParams, physicalWidth, physicalDepth);
    }

    @Override
    public boolean isCategoryAxis() {
        return true;
    }
}
