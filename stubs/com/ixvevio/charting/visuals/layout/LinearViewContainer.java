// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearViewContainer extends LinearLayout {
    public LinearViewContainer(Context context) {
        super(context);
    }

    public LinearViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
