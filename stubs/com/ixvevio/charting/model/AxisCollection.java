// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.model;

import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.observable.ObservableCollection;

import java.util.Objects;

public class AxisCollection extends ObservableCollection<IAxis> {
    // Null when no axis has this id.
    public IAxis getAxisById(String axisId) {
        for (IAxis axis : this) {
            if (Objects.equals(axis.getAxisId(), axisId))
                return axis;
        }
        return null;
    }
}
