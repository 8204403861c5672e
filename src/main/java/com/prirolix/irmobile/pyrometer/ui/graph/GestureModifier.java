/*
 * A pan and zoom gesture modifier that also owns a rollover modifier, which starts disabled. A
 * long press enables the rollover. A scroll or fling disables it again, so a drag pans the chart
 * until the user long-presses. The surface must add the rollover separately, through
 * getRolloverModifier, after this modifier.
 */
package com.prirolix.irmobile.pyrometer.ui.graph;

import android.view.MotionEvent;

import com.ixvevio.charting.modifiers.RolloverModifier;
import com.ixvevio.charting.modifiers.ZoomPanModifier;

class GestureModifier extends ZoomPanModifier
{
    private final RolloverModifier rolloverModifier;

    GestureModifier()
    {
        super();

        rolloverModifier = new RolloverModifier();
        // The rollover receives handled events, so it still sees touches after the pan modifier
        // has consumed them.
        rolloverModifier.setReceiveHandledEvents(true);
        rolloverModifier.setIsEnabled(false);
    }

    RolloverModifier getRolloverModifier()
    {
        return rolloverModifier;
    }

    @Override public void onLongPress(MotionEvent event)
    {
        super.onLongPress(event);

        // The rollover stays enabled until the next scroll or fling.
        rolloverModifier.setIsEnabled(true);
    }

    @Override public boolean onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY)
    {
        rolloverModifier.setIsEnabled(false);

        return super.onScroll(downEvent, moveEvent, distanceX, distanceY);
    }

    @Override public boolean onFling(MotionEvent downEvent, MotionEvent moveEvent, float velocityX, float velocityY)
    {
        rolloverModifier.setIsEnabled(false);

        return super.onFling(downEvent, moveEvent, velocityX, velocityY);
    }
}
