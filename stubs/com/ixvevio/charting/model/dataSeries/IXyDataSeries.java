// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.ISciList;

public interface IXyDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> extends IXDataSeriesValues<TX> {
    String getSeriesName();
    ISciList<TY> getYValues();
    int getCount();
    boolean getHasValues();
    void append(TX x, TY y);
    void updateYAt(int index, TY y);
    void clear();
    IRange<TX> getXRange();
    IRange<TY> getWindowedYRange(ICoordinateCalculator xCoordinateCalculator, boolean positiveOnly);
    IReadWriteLock getLock();
    void addChangeListener(Runnable listener);
    void removeChangeListener(Runnable listener);
}
