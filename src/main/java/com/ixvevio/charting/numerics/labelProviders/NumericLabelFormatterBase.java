/*
 * Wraps a notation-specific formatter, replaces it when the axis's scientific notation changes,
 * and forwards update and formatting calls to it. It starts with the formatter for None.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.axes.ScientificNotation;

public abstract class NumericLabelFormatterBase<T extends NumericAxis> implements ILabelFormatter<T> {
    private ILabelFormatter<T> formatter;
    private ScientificNotation notation;

    protected NumericLabelFormatterBase() {
        notation = ScientificNotation.None;
        // The abstract factory runs from this constructor, before subclass fields are initialized;
        // the shown overrides use none.
        formatter = createLabelFormatterFor(notation);
    }

    protected abstract ILabelFormatter<T> createLabelFormatterFor(ScientificNotation notation);

    @Override
    public void update(T axis) {
        ScientificNotation axisNotation = axis.getScientificNotation();

        // A new inner formatter is created only on a notation change, so patterns persist across
        // updates with the same notation. The update below runs every time, so a new formatter
        // receives the axis patterns before it formats anything.
        if (notation != axisNotation) {
            formatter = createLabelFormatterFor(axisNotation);
            notation = axisNotation;
        }

        formatter.update(axis);
    }

    @Override
    public final CharSequence formatLabel(Comparable dataValues) {
        return formatter.formatLabel(dataValues);
    }

    @Override
    public final CharSequence formatCursorLabel(Comparable dataValues) {
        return formatter.formatCursorLabel(dataValues);
    }
}
