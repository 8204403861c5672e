/*
 * Vertical linear container for tooltip views, with 4 dp of padding on every side. Each
 * constructor runs configure after super, so views inflated from XML and views built in code get
 * the same layout.
 */
package com.ixvevio.charting.modifiers.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ixvevio.charting.visuals.layout.LinearViewContainer;

public abstract class TooltipContainerBase extends LinearViewContainer implements ITooltipContainer {

    public TooltipContainerBase(Context context) {
        super(context);
        configure(context);
    }

    public TooltipContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        configure(context);
    }

    public TooltipContainerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        configure(context);
    }

    private void configure(Context context) {
        setOrientation(VERTICAL);

        // Converts 4 dp to pixels with the display metrics and rounds the result; for example, a
        // density of 2.0 gives 8 px.
        final int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        setPadding(padding, padding, padding, padding);
    }
}
