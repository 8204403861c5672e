// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.content.Context;

import com.ixvevio.charting.numerics.labelProviders.LogarithmicNumericLabelProvider;
import com.ixvevio.core.framework.SmartPropertyDouble;

// A numeric axis labelled in powers of its base (the values still map linearly here).
public class LogarithmicNumericAxis extends NumericAxis {
    protected final SmartPropertyDouble logarithmicBaseProperty = new SmartPropertyDouble(propertyChangeListener, 10);

    public LogarithmicNumericAxis(Context context) {
        super(context);
        setLabelProvider(new LogarithmicNumericLabelProvider());
    }

    public double getLogarithmicBase() {
        return logarithmicBaseProperty.getValue();
    }
}
