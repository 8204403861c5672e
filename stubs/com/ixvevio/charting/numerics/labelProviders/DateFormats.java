// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.numerics.labelProviders;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class DateFormats {
    static SimpleDateFormat create(String pattern, Locale locale, TimeZone timeZone) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        return format;
    }

    static SimpleDateFormat[] create(String[] patterns, Locale locale, TimeZone timeZone) {
        final SimpleDateFormat[] formats = new SimpleDateFormat[patterns.length];
        for (int i = 0; i < patterns.length; i++)
            formats[i] = create(patterns[i], locale, timeZone);
        return formats;
    }
}
