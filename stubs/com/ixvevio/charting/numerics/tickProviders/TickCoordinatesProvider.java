// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.tickProviders;

import com.ixvevio.charting.numerics.AxisProviderBase;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.FloatValues;

// Surface pixel coordinates of the axis' major ticks, index-aligned with the ticks.
public class TickCoordinatesProvider extends AxisProviderBase<IAxis> implements ITickCoordinatesProvider {
    private final TickCoordinates tickCoordinates = new TickCoordinates();

    public TickCoordinatesProvider() {
        super(IAxis.class);
    }

    @Override
    public TickCoordinates getTickCoordinates() {
        return tickCoordinates;
    }

    @Override
    public void update() {
        final DoubleValues ticks = axis.getTickProvider().getTicks().getMajorTicks();
        final ICoordinateCalculator calculator = axis.getCurrentCoordinateCalculator();
        final FloatValues coordinates = tickCoordinates.getMajorTickCoordinates();
        coordinates.clear();
        for (int i = 0; i < ticks.size(); i++)
            coordinates.add(calculator.getCoordinate(ticks.getItemsArray()[i]));
    }
}
