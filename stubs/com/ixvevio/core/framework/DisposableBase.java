// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.core.framework;

import android.util.SparseArray;

public abstract class DisposableBase implements IDisposable {
    protected static void tryDispose(SparseArray<? extends IDisposable> items) {
        for (int i = 0; i < items.size(); i++) {
            final IDisposable item = items.valueAt(i);
            if (item != null)
                item.dispose();
        }
        items.clear();
    }
}
