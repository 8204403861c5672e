// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.utility;

public interface IReadWriteLock {
    void readLock();
    void readUnlock();
    void writeLock();
    void writeUnlock();
}
