// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.data.numerics.SearchMode;

import java.util.Date;

public interface ICategoryLabelProvider extends ILabelProvider {
    double getBarTimeFrame();
    Date transformIndexToData(int index);
    int transformDataToIndex(Date date);
    int transformDataToIndex(Date date, SearchMode searchMode);
}
