// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.data.model;

import com.ixvevio.data.numerics.math.DateMath;

import java.util.Date;

// getDiff gives the span as a Date of that many milliseconds.
public class DateRange extends Range<Date> {
    public DateRange(Date min, Date max) {
        super(min, max, DateMath.INSTANCE);
    }
}
