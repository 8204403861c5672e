/*
 * Chooses the inner formatter for a linear numeric axis: Normalized and E get scientific
 * formatters, and every other notation, including None and LogarithmicBase, gets the simple
 * decimal one.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.axes.ScientificNotation;

public class NumericLabelFormatter extends NumericLabelFormatterBase<NumericAxis> {
    @Override
    protected ILabelFormatter<NumericAxis> createLabelFormatterFor(ScientificNotation notation) {
        switch (notation) {
            case Normalized:
                return new ScientificNumericLabelFormatter<>(true);

            case E:
                return new ScientificNumericLabelFormatter<>(false);
        }

        return new SimpleNumericLabelFormatter<>();
    }
}
