package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.LogarithmicNumericAxis;

/**
 * Label provider for LogarithmicNumericAxis; with no argument it uses
 * LogarithmicNumericLabelFormatter.
 */
public class LogarithmicNumericLabelProvider extends FormatterLabelProviderBase<LogarithmicNumericAxis> {
    public LogarithmicNumericLabelProvider() {
        this(new LogarithmicNumericLabelFormatter());
    }

    public LogarithmicNumericLabelProvider(ILabelFormatter<LogarithmicNumericAxis> formatter) {
        super(LogarithmicNumericAxis.class, formatter);
    }
}
