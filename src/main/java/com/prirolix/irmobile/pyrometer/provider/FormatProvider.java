/*
 * Turns numeric readings and display enums into user-facing text, using Android string resources
 * from the supplied Context and the temperature scale setting from PreferencesProvider. format()
 * dispatches on a NumberFormat. The temperature variants convert Celsius input to Fahrenheit when
 * that preference is set, pass the result back through format() with a fixed decimal format, and
 * append the scale sign resource. The scale preference is read on every call, so a change applies
 * to the next formatted value, while the default locale is captured once in the constructor. Label
 * lookups for Showable values and temperature types also resolve to resource strings.
 */
package com.prirolix.irmobile.pyrometer.provider;

import android.content.Context;
import android.util.Log;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.models.enums.Showable;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.Locale;

public class FormatProvider {

    private Context context;
    private PreferencesProvider preferencesProvider;

    public static final String NOT_HANDLED = "Not handled: ";
    private static final String TAG = "FormatProvider";
    /**
     * Captured at construction; later changes to the device default locale are not seen by the
     * two-argument format().
     */
    private Locale defaultLocale;

    public FormatProvider(Context context, PreferencesProvider preferencesProvider) {
        this.context = context;
        this.preferencesProvider = preferencesProvider;
        this.defaultLocale = Locale.getDefault();
    }

    public String format(double value, NumberFormat format) {
        return format(value, format, defaultLocale);
    }

    /**
     * INTEGER casts, so it truncates toward zero rather than rounding: 2.9 gives "2" and -2.9
     * gives "-2". The decimal formats round and use the locale's separator, so 1.25 with
     * TWO_DECIMALS in a German locale gives "1,25". A null format throws NullPointerException at
     * the switch.
     */
    public String format(
            double value,
            NumberFormat format,
            Locale locale
    ) {
        switch (format) {
            case INTEGER:
                return Integer.toString((int) value);
            case ONE_DECIMAL:
                return String.format(locale, "%.1f", value);
            case TWO_DECIMALS:
                return String.format(locale, "%.2f", value);
            case THREE_DECIMALS:
                return String.format(locale, "%.3f", value);
            case TEMPERATURE_WITH_SIGN:
                return temperatureWithSign(value, locale);
            case TEMPERATURE_DIFFERENCE_WITH_SIGN:
                return temperatureDifferenceWithSign(value, locale);
            case TEMPERATURE_HS_WITH_SIGN:
                return temperatureHSWithSign(value, locale);
            case BURST_DELAY:
                // a delay of 0 stands for the minimal delay of 0.015
                return value == 0 ? format(0.015d, NumberFormat.THREE_DECIMALS, locale) : format(value,
                    NumberFormat.ONE_DECIMAL, locale);
            case PERCENT:
                return percent(value, locale);
        }

        // Returned for any NumberFormat constant without a case above, so an unhandled format
        // shows as empty text instead of failing.
        return "";
    }

    /**
     * Same conversion as temperatureWithSign but with two decimals; for example, 36.6 in
     * Fahrenheit mode becomes 97.88 followed by the scale sign.
     */
    private String temperatureHSWithSign(double value, Locale locale) {
        boolean fahrenheitScale = preferencesProvider.isFahrenheitScale();
        double convertedValue = fahrenheitScale ? celsiusToFahrenheit(value) : value;

        return format(convertedValue, NumberFormat.TWO_DECIMALS, locale) + getScaleSign(fahrenheitScale);
    }

    /**
     * Differences skip the +32 offset, so a difference of 10 Celsius degrees becomes 18.0 in
     * Fahrenheit, whereas temperatureWithSign turns 10 into 50.0.
     */
    private String temperatureDifferenceWithSign(double value, Locale locale) {
        boolean fahrenheitScale = preferencesProvider.isFahrenheitScale();
        double convertedValue = fahrenheitScale ? celsiusToFahrenheitForDifference(value) : value;

        return format(convertedValue, NumberFormat.ONE_DECIMAL, locale) + getScaleSign(fahrenheitScale);
    }
    private String temperatureWithSign(double value, Locale locale) {
        boolean fahrenheitScale = preferencesProvider.isFahrenheitScale();
        double convertedValue = fahrenheitScale ? celsiusToFahrenheit(value) : value;

        return format(convertedValue, NumberFormat.ONE_DECIMAL, locale) + getScaleSign(fahrenheitScale);
    }

    /**
     * The percent sign follows a space, so 12.34 gives "12.3 %".
     */
    private String percent(double value, Locale locale) {
        return format(value, NumberFormat.ONE_DECIMAL, locale) + " %";
    }

    public boolean isFahrenheitScale() {
        return preferencesProvider.isFahrenheitScale();
    }

    public double convertToCurrentTemperatureScale(double value)  {
        boolean fahrenheitScale = preferencesProvider.isFahrenheitScale();
        return fahrenheitScale ? celsiusToFahrenheit(value) : value;
    }
    /**
     * The flag picks the direction. true treats value as Celsius and returns Fahrenheit (100
     * becomes 212), and false treats it as Fahrenheit and returns Celsius (212 becomes 100).
     */
    public double convertToTemperatureScale(double value , boolean toFhrenheit)  {

        return toFhrenheit ? celsiusToFahrenheit(value) : fahrenheitToCelsius(value);
    }
    public String toText(Showable indexed)
    {
        // A null Showable is logged and yields empty text rather than an exception.
        if(indexed == null){
            Log.e(TAG, "used to text method of null indexed");
            return "";
        }
        return getString(indexed.getStringId());
    }

    public String getScaleSign(boolean fahrenheitScale) {
        return  getString(fahrenheitScale ? R.string.temperature_scale_fahrenheit : R.string.temperature_scale_celsius);
    }

    public String getString(int stringId)
    {
        return context.getString(stringId);
    }

    /**
     * Returns the localized label.
     */
    public String toText(Temperature.Type type) {
        return getLabel(type);
    }

    /**
     * Each listed type maps to one string resource; any Temperature.Type without a case throws
     * IllegalArgumentException with the NOT_HANDLED prefix.
     */
    private String getLabel(Temperature.Type type) {
        int stringId;
        switch (type) {
            case ACTUAL:
                stringId = R.string.temperature_type_actual;
                break;
            case AVERAGE:
                stringId = R.string.temperature_type_average;
                break;
            case ELECTRONIC:
                stringId = R.string.temperature_type_electronic;
                break;
            case BOX:
                stringId = R.string.temperature_type_box;
                break;
            case RATIO:
                stringId = R.string.temperature_type_ratio;
                break;
            case RATIO_T1:
                stringId = R.string.temperature_type_ratio_t1;
                break;
            case RATIO_T2:
                stringId = R.string.temperature_type_ratio_t2;
                break;
            case ATTENUATION:
                stringId = R.string.temperature_type_attenuation;
                break;
            case PROCESS:
                stringId = R.string.temperature_type_process;
                break;
            case HEAD:
                stringId = R.string.temperature_type_head;
                break;
            default:
                throw new IllegalArgumentException(NOT_HANDLED + type);
        }

        return getString(stringId);
    }

    private double celsiusToFahrenheit(double celsius) {
        return (celsius * 1.8) + 32.0;
    }

    private double celsiusToFahrenheitForDifference(double celsius) {
        return (celsius * 1.8);
    }

    private double fahrenheitToCelsius(double fahrenheit) {
        return (fahrenheit - 32.0) / 1.8;
    }
}
