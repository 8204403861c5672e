// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.model.dataSeries;

import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.utility.DefaultReadWriteLock;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.ISciList;
import com.ixvevio.data.model.ISmartList;
import com.ixvevio.data.model.Range;
import com.ixvevio.data.model.SmartList;
import com.ixvevio.data.numerics.math.IMath;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// X/Y columns appended in ascending X. With a FIFO capacity the oldest points drop out first.
public class XyDataSeries<TX extends Comparable<TX>, TY extends Comparable<TY>> implements IXyDataSeries<TX, TY> {
    private final SmartList<TX> xValues = new SmartList<>();
    private final SmartList<TY> yValues = new SmartList<>();
    private final IMath<TX> xMath;
    private final IMath<TY> yMath;
    private final IReadWriteLock lock = new DefaultReadWriteLock();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    private String seriesName;
    private int fifoCapacity;

    public XyDataSeries(Class<TX> xType, Class<TY> yType) {
        xMath = IMath.of(xType);
        yMath = IMath.of(yType);
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
    }

    // 0 keeps every point.
    public void setFifoCapacity(int fifoCapacity) {
        this.fifoCapacity = fifoCapacity;
    }

    @Override
    public String getSeriesName() {
        return seriesName;
    }

    @Override
    public ISmartList<TX> getXValues() {
        return xValues;
    }

    @Override
    public ISciList<TY> getYValues() {
        return yValues;
    }

    @Override
    public IMath<TX> getXMath() {
        return xMath;
    }

    @Override
    public int getCount() {
        return xValues.size();
    }

    @Override
    public boolean getHasValues() {
        return getCount() > 0;
    }

    @Override
    public void append(TX x, TY y) {
        change(() -> {
            xValues.add(x);
            yValues.add(y);
            if (fifoCapacity > 0 && xValues.size() > fifoCapacity) {
                xValues.remove(0);
                yValues.remove(0);
            }
        });
    }

    @Override
    public void updateYAt(int index, TY y) {
        change(() -> yValues.set(index, y));
    }

    @Override
    public void clear() {
        change(() -> {
            xValues.clear();
            yValues.clear();
        });
    }

    // First..last X (NaN..NaN when empty).
    @Override
    public IRange<TX> getXRange() {
        final boolean empty = xValues.isEmpty();
        return new Range<>(empty ? xMath.fromDouble(Double.NaN) : xValues.get(0),
                empty ? xMath.fromDouble(Double.NaN) : xValues.get(xValues.size() - 1), xMath);
    }

    // Min..max of Y over the points whose X lies in the calculator's visible range; NaN..NaN when
    // there are none.
    @Override
    public IRange<TY> getWindowedYRange(ICoordinateCalculator xCoordinateCalculator, boolean positiveOnly) {
        final double from = xCoordinateCalculator.getVisibleMin();
        final double to = xCoordinateCalculator.getVisibleMax();
        double min = Double.NaN, max = Double.NaN;
        lock.readLock();
        try {
            for (int i = 0; i < xValues.size(); i++) {
                final double x = xMath.toDouble(xValues.get(i));
                final double y = yMath.toDouble(yValues.get(i));
                if (x < from || x > to || (positiveOnly && y <= 0))
                    continue;
                min = Double.isNaN(min) ? y : Math.min(min, y);
                max = Double.isNaN(max) ? y : Math.max(max, y);
            }
        } finally {
            lock.readUnlock();
        }
        return new Range<>(yMath.fromDouble(min), yMath.fromDouble(max), yMath);
    }

    @Override
    public IReadWriteLock getLock() {
        return lock;
    }

    @Override
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    @Override
    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private void change(Runnable change) {
        lock.writeLock();
        try {
            change.run();
        } finally {
            lock.writeUnlock();
        }
        for (Runnable listener : changeListeners)
            listener.run();
    }
}
