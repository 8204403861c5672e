/*
 * Delegates formatting to an ILabelFormatter under a read-write lock. update() reconfigures the
 * formatter under the write lock, while both format methods read it under the read lock. As a
 * result, labels are never produced from a half-applied update.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.visuals.axes.IAxis;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class FormatterLabelProviderBase<T extends IAxis> extends LabelProviderBase<T> {

    private final ReadWriteLock lock = new ReentrantReadWriteLock();
    private final ILabelFormatter<T> formatter;

    protected FormatterLabelProviderBase(Class<T> axisClass, ILabelFormatter<T> formatter) {
        super(axisClass);
        this.formatter = formatter;
    }

    @Override
    public void update() {
        lock.writeLock().lock();
        try {
            formatter.update(axis);
        } finally {
            lock.writeLock().unlock();
        }

        // Rebuilding calls formatLabel for each major tick, so it must come after the formatter
        // update to use the new patterns.
        updateFormattedTickLabelsFor(this);
    }

    @Override
    public CharSequence formatLabel(Comparable dataValue) {
        lock.readLock().lock();
        try {
            return formatter.formatLabel(dataValue);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public CharSequence formatCursorLabel(Comparable dataValue) {
        lock.readLock().lock();
        try {
            return formatter.formatCursorLabel(dataValue);
        } finally {
            lock.readLock().unlock();
        }
    }
}
