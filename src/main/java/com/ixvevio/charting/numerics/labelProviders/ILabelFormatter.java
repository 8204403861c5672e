/*
 * Contract for formatters: update reads settings from the axis, and the two format methods then
 * turn values into tick or cursor text.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.IAxis;

public interface ILabelFormatter<T extends IAxis> {
    void update(T axis);

    CharSequence formatLabel(Comparable dataValues);

    CharSequence formatCursorLabel(Comparable dataValues);
}
