/*
 * Keeps a snapshot of one axis (id, title, alignment, orientation) together with a data value
 * formatted for axis labels and for the cursor. update(value) first copies the axis fields, then
 * stores the value and formats it with the axis's two formatters. clear nulls the id, title and
 * value fields but keeps alignment and the two orientation flags.
 */
package com.ixvevio.charting.visuals.axes;

public class AxisInfo implements IAxisInfoUpdatable{
    public String axisId;
    public CharSequence axisTitle;
    public Comparable<?> dataValue;
    public CharSequence axisFormattedDataValue;
    public CharSequence cursorFormattedDataValue;
    public AxisAlignment axisAlignment;
    public boolean isHorizontal;
    public boolean isXAxis;

    /**
     * The axis the snapshot is read from. It is fixed at construction, so one instance always
     * reports on the same axis.
     */
    private final IAxis axis;

    public AxisInfo(final IAxis axis) {
        this.axis = axis;
    }

    @Override
    public void update(final Comparable value) {
        // Refreshing the axis fields first means a value update also picks up any title or
        // alignment change since the last call.
        update();

        dataValue = value;
        axisFormattedDataValue = axis.formatText(value);
        cursorFormattedDataValue = axis.formatCursorText(value);
    }

    public void update() {
        axisId = axis.getAxisId();
        axisTitle = axis.getAxisTitle();
        axisAlignment = axis.getAxisAlignment();
        isHorizontal = axis.isHorizontalAxis();
        isXAxis = axis.isXAxis();
    }

    @Override
    public final IAxis getAxis(){
        return axis;
    }

    @Override
    public void clear(){
        axisId = null;
        axisTitle = null;
        dataValue = null;
        axisFormattedDataValue = null;
        cursorFormattedDataValue = null;
    }

    /**
     * Creates a new instance on every call and fills it right away, so every field already
     * reflects the axis and the given value.
     */
    public static AxisInfo obtain(final IAxis axis, final Comparable<?> value) {
        final AxisInfo info = new AxisInfo(axis);
        info.update(value);
        return info;
    }
}
