// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

import com.ixvevio.charting.numerics.IAxisProviderBase;

public interface ITickCoordinatesProvider extends IAxisProviderBase {
    TickCoordinates getTickCoordinates();
}
