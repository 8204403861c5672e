/*
 * Binds DateAxis to the formatter-based provider, using DateLabelFormatter unless another
 * formatter is given.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.DateAxis;

public class DateLabelProvider extends FormatterLabelProviderBase<DateAxis> {
    public DateLabelProvider() {
        this(new DateLabelFormatter());
    }

    public DateLabelProvider(ILabelFormatter<DateAxis> formatter) {
        super(DateAxis.class, formatter);
    }
}
