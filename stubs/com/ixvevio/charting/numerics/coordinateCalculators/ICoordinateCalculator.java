// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.coordinateCalculators;

// Maps data values of one axis to pixels of the surface and back.
public interface ICoordinateCalculator {
    float getCoordinate(double dataValue);
    double getDataValue(float coordinate);
    double getVisibleMin();
    double getVisibleMax();
}
