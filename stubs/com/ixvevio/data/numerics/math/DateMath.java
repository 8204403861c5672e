// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.numerics.math;

import java.util.Date;

// Dates as epoch milliseconds.
public final class DateMath implements IMath<Date> {
    public static final DateMath INSTANCE = new DateMath();

    @Override
    public Date fromDouble(double value) {
        return new Date((long) value);
    }

    @Override
    public double toDouble(Date value) {
        return value.getTime();
    }
}
