// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes.rangeCalculators;

import java.util.Date;

public class DateRangeCalculationHelper extends RangeCalculationHelper<Date> {
}
