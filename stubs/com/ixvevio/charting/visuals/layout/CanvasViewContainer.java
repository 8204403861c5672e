// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.layout;

import android.content.Context;

public class CanvasViewContainer extends CanvasLayout {
    public CanvasViewContainer(Context context) {
        super(context);
    }
}
