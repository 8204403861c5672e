package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.NumericAxis;

/**
 * Label provider for NumericAxis; with no argument it uses NumericLabelFormatter.
 */
public class NumericLabelProvider extends FormatterLabelProviderBase<NumericAxis> {

    public NumericLabelProvider() {
        this(new NumericLabelFormatter());
    }

    public NumericLabelProvider(ILabelFormatter<NumericAxis> formatter) {
        super(NumericAxis.class, formatter);
    }
}
