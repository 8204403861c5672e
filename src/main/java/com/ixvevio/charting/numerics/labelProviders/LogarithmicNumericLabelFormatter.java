/*
 * Chooses the inner formatter for a logarithmic axis from its scientific notation: LogarithmicBase
 * gets base-and-exponent labels, and Normalized and E get scientific labels with or without the
 * "x10" marker.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.LogarithmicNumericAxis;
import com.ixvevio.charting.visuals.axes.ScientificNotation;

public class LogarithmicNumericLabelFormatter extends NumericLabelFormatterBase<LogarithmicNumericAxis> {
    @Override
    protected ILabelFormatter<LogarithmicNumericAxis> createLabelFormatterFor(ScientificNotation notation) {
        switch (notation) {
            case LogarithmicBase:
                return new LogBaseNumericLabelFormatter();

            case Normalized:
                return new ScientificNumericLabelFormatter<>(true);

            case E:
                return new ScientificNumericLabelFormatter<>(false);
        }

        // Every other notation, including None, gets plain decimal formatting.
        return new SimpleNumericLabelFormatter<>();
    }
}
