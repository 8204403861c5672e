// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.model;

import com.ixvevio.charting.visuals.renderableSeries.IPieSegment;
import com.ixvevio.core.common.Action1;
import com.ixvevio.core.observable.CollectionChangedEventArgs;

import java.util.ArrayList;

// The pie surface's modifiers, each told about changes of the selected segments.
public class PieChartModifierCollection extends ArrayList<Action1<CollectionChangedEventArgs<IPieSegment>>> {
    public void onSelectedSegmentsCollectionChanged(CollectionChangedEventArgs<IPieSegment> args) {
        for (Action1<CollectionChangedEventArgs<IPieSegment>> modifier : this)
            modifier.execute(args);
    }
}
