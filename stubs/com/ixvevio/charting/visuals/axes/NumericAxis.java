// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import com.ixvevio.charting.numerics.labelProviders.NumericLabelProvider;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;

public class NumericAxis extends AxisBase<Double> {
    protected final SmartProperty<ScientificNotation> scientificNotationProperty = new SmartProperty<>(propertyChangeListener, ScientificNotation.None);

    public NumericAxis(Context context) {
        super(new DoubleRange(0d, 10d), new AxisModifierSurface(context));
        setLabelProvider(new NumericLabelProvider());
    }

    public ScientificNotation getScientificNotation() {
        return scientificNotationProperty.getValue();
    }

    @Override
    protected Class<? extends IRange<Double>> getVisibleRangeType() {
        return DoubleRange.class;
    }

    @Override
    protected Class<Double> getType() {
        return Double.class;
    }
}
