// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.numerics.IAxisProviderBase;

import java.util.List;

public interface ILabelProvider extends IAxisProviderBase {
    List<CharSequence> getFormattedTickLabels();
    CharSequence formatLabel(Comparable dataValue);
    CharSequence formatCursorLabel(Comparable dataValue);
}
