// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.renderableSeries.data;

import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.core.framework.IDisposable;

public interface IPieDonutRenderPassData extends ISeriesRenderPassData, IDisposable {
    IReadWriteLock getLock();
    void clear();
    void onBeginDataUpdate();
    void onEndDataUpdate();
}
