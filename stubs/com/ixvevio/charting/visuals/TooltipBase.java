// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals;

import android.content.Context;
import android.widget.TextView;

public abstract class TooltipBase extends TextView {
    public TooltipBase(Context context) {
        super(context);
    }
}
