/*
 * Checks under Robolectric that a slice, made from an empty anonymous subclass of the generic
 * behaviour bound to RolloverModifier, keeps the point passed to updateSlice as its x and y
 * coordinate.
 */
package com.ixvevio.charting.modifiers.behaviors;

import static org.junit.Assert.assertEquals;

import com.ixvevio.charting.modifiers.RolloverModifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VerticalSliceBehaviorTest {

    @Test
    public void sliceTooltipsArePlacedAtTheTouchPoint() {
        final VerticalSliceBehaviorBase<RolloverModifier> behavior = new VerticalSliceBehaviorBase<RolloverModifier>(RolloverModifier.class) {
        };
        // Slice is an inner class, so it is created through the behaviour instance as its
        // enclosing object.
        final VerticalSliceBehaviorBase<RolloverModifier>.Slice slice = behavior.new Slice();

        slice.updateSlice(40, 30);

        assertEquals(40, slice.getXyCoordinate().x, 0);
        assertEquals(30, slice.getXyCoordinate().y, 0);
    }
}
