package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Number picker which lets the user choose a floating point number.
 * It consists of a sign picker, which is only shown if the number can be negative,
 * one picker per integer digit and one picker per fraction digit, as given by the number limit.
 * The range of the first picker is derived from the minimum and maximum value of the number limit,
 * all other pickers range from 0 to 9.
 */
public class NumberInputView extends LinearLayout {

    private static final String TAG = NumberInputView.class.getSimpleName();

    /**
     * Called with the full assembled value each time a fraction picker changes.
     */
    interface NumberInputViewListener {

        void onNumberChange(double number);

    }

    private NumberInputViewListener listener;

    private NumberLimit numberLimit;

    private TextView rangeTextView;

    /**
     * Pickers for the integer digits, the most significant digit first.
     */
    private List<MyNumberPicker> integerPickers;

    /**
     * Picker for the sign of the number. It is only shown if the number can be negative.
     */
    private MyNumberPicker signPicker;

    /**
     * Pickers for the fraction digits.
     */
    private List<MyNumberPicker> fractionPickers;

    public NumberInputView(Context context) {
        // init runs before the lists are created, so it must not touch the picker lists.
        super(context);
        init();

        integerPickers = new ArrayList<>();
        fractionPickers = new ArrayList<>();
    }

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();

        integerPickers = new ArrayList<>();
        fractionPickers = new ArrayList<>();
    }

    public NumberInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        integerPickers = new ArrayList<>();
        fractionPickers = new ArrayList<>();
    }

    private void init() {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.backgroundDark));
    }

    /**
     * Init subviews based on the given number limit. The view is filled
     * with the given number picker.
     *
     * @param numberLimit The given number limit
     */
    public void initSubviews(@NonNull NumberLimit numberLimit) {
        this.numberLimit = numberLimit;

        // create new picker for sign
        int signPickerMinValue = 0;
        int signPickerMaxValue = 1;

        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);

        inflater.inflate(R.layout.view_number_input, this, true);

        ViewGroup container = findViewById(R.id.container_number);
        rangeTextView = findViewById(R.id.textview_range);
        rangeTextView.setTextColor(Color.WHITE);

        signPicker = new MyNumberPicker(getContext());
        signPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        signPicker.setMinValue(signPickerMinValue);

        // displayed values of the sign picker
        String[] displayedValues = null;
        // Only when negatives are possible is the sign picker added to the layout; it is always
        // created because selectNumber and getInput read it.
        if (numberLimit.onlyPositive) {
            signPicker.setMaxValue(signPickerMinValue);
            displayedValues = new String[]{"+"};
        } else {
            signPicker.setMaxValue(signPickerMaxValue);
            displayedValues = new String[]{"+", "-"};
        }

        signPicker.setDisplayedValues(displayedValues);
        if (displayedValues.length > 1)
            container.addView(signPicker, new LinearLayout.LayoutParams(25, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 17.0));

        // set up the whole number
        boolean isFirstInteger = true;
        for (int i = 0; i < numberLimit.intDigits; i++) {
            MyNumberPicker pickerInt = new MyNumberPicker(getContext());
            pickerInt.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

            // disable editing of the TextView
            EditText editText = (EditText) pickerInt.getChildAt(0);
            editText.setFocusable(false);
            editText.setInputType(InputType.TYPE_NULL);

            // the first index of the number requires a check of the min and max values since the
            // scrolling range needs to be set of the picker according to the min and max value of the layout.
            int pickerValueMin = 0;
            int pickerValueMax = 9;

            // Only the most significant integer digit is narrowed to the first-digit range of the
            // limits; later digits always go from 0 to 9.
            if(isFirstInteger) {
                Pair<Integer, Integer> firstDigitRange = getFirstDigitRange(numberLimit.minValue, numberLimit.maxValue);
                pickerInt.setMinValue(firstDigitRange.first);
                pickerInt.setMaxValue(firstDigitRange.second);

                isFirstInteger = false;
            } else {
                pickerInt.setMinValue(pickerValueMin);
                pickerInt.setMaxValue(pickerValueMax);
            }

            integerPickers.add(pickerInt);

            container.addView(pickerInt, new LinearLayout.LayoutParams(25, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 17.0));
        }

        // Checken ob man wirklich die Fraction-Punkte haben will oder nicht
         if (numberLimit.fractionDigits > 0) {
            // insert the decimal separator dot text view (imitates shape of picker)
            TextView decimalSeparatorTextView = new TextView(getContext());
            decimalSeparatorTextView.setText(".");
            decimalSeparatorTextView.setTextSize(70);
            decimalSeparatorTextView.setTextColor(Color.WHITE);
            decimalSeparatorTextView.setGravity(Gravity.CENTER);
            container.addView(decimalSeparatorTextView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, (float) 1.0));

            // set up the fraction number
            for (int i = 0; i < numberLimit.fractionDigits; i++) {
                MyNumberPicker pickerFrac = new MyNumberPicker(getContext());
                pickerFrac.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                // notify the listener about the changed number
                pickerFrac.setOnValueChangedListener((picker, oldVal, newVal) -> {
                    if (listener != null) {
                        listener.onNumberChange(getInput());
                    }
                });

                // the first index of the number requires a check of the min and max values since the
                // scrolling range needs to be set of the picker according to the min and max value of the layout.
                int pickerValueMin = 0;
                int pickerValueMax = 9;

                // Fraction pickers get the first-digit range only when there are no integer
                // digits.
                if(isFirstInteger) {
                    Pair<Integer, Integer> firstDigitRange = getFirstDigitRange(numberLimit.minValue, numberLimit.maxValue);
                    pickerFrac.setMinValue(firstDigitRange.first);
                    pickerFrac.setMaxValue(firstDigitRange.second);

                    isFirstInteger = false;
                } else {
                    pickerFrac.setMinValue(pickerValueMin);
                    pickerFrac.setMaxValue(pickerValueMax);
                }

                fractionPickers.add(pickerFrac);

                container.addView(pickerFrac, new LinearLayout.LayoutParams(25, ViewGroup.LayoutParams.WRAP_CONTENT, (float) 17.0));
            }
        }
    }

    /**
     * Shows the user whether the input is valid. If it isn't,
     * the possible number range is shown.
     *
     * @param show If the input is valid
     */
    public void showInputValid(boolean show) {

        if (show) {
            showCurrentNumberValid(true);

        } else {

            // format range texts
            if(numberLimit != null) {
                String firstValue = String.format("%." + numberLimit.fractionDigits + "f", numberLimit.minValue);
                String secondValue = String.format("%." + numberLimit.fractionDigits + "f", numberLimit.maxValue);
                rangeTextView.setText(String.format(getContext().getString(R.string.number_valid_range), firstValue, secondValue));
            }

            rangeTextView.setVisibility(VISIBLE);
            showCurrentNumberValid(false);
        }

    }

    /**
     * Shows whether the current number is valid
     *
     * @param isValid If the current number is valid
     */
    public void showCurrentNumberValid(boolean isValid) {
        if(isValid) {
            rangeTextView.setVisibility(GONE);
        }
    }

    /**
     * Thirteen fraction digits and no grouping, with '.' forced whatever the locale, so callers
     * can split on '.'. For example 12.5 gives 12.5000000000000.
     */
    private String toString(double num) {
        char decimalSeparator = '.'; // the result is split at '.'
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(decimalSeparator);
        DecimalFormat decimalFormat = new DecimalFormat("0.0000000000000", symbols);
        decimalFormat.setGroupingUsed(false);
        return decimalFormat.format(num);
    }

    public void setNumberInputViewListener(NumberInputViewListener listener) {
        this.listener = listener;
    }

    /**
     * Select a given number in the picker view.
     *
     * @param inNumber to be selected
     */
    public void selectNumber(double inNumber) {
        double number = inNumber;

        // check if picker can assume negative numbers
        if (number < 0 && numberLimit.onlyPositive) {
            Log.e(TAG, "Preselected number: " + number + " is negative, but the picker accepts only positive values.");
            // Negatives are mirrored to their absolute value rather than rejected.
            number = inNumber * -1;
        }

        String intPartStr;
        String fracPartStr;

        // split input string to two parts (int and frac) which are aligned
        String inNumberStr = toString(number);

        // The sign is removed before splitting; it is applied separately below.
        inNumberStr = inNumberStr.replace("-", "");
        String[] inputParts = inNumberStr.split("\\.");

        if (inputParts.length == 1) {
            intPartStr = inputParts[0];
            fracPartStr = "0";
        } else {
            intPartStr = inputParts[0];
            fracPartStr = inputParts[1];
        }

        int maxIntDigits = numberLimit.intDigits;
        if (intPartStr.length() > maxIntDigits) {
            Log.e(TAG, "Preselected number: " + number + " has more whole digits (" + intPartStr.length() + ") than allowed (" + maxIntDigits + ")");

            // Keeps the least significant digits: with two digits allowed, 123 becomes 23.
            intPartStr = intPartStr.substring(intPartStr.length() - maxIntDigits, intPartStr.length());
        }
        // Leading zeros, so every integer picker is set: 5 with three digits becomes 005.
        while (intPartStr.length() < maxIntDigits)
            intPartStr = "0" + intPartStr;

        char[] intPart = intPartStr.toCharArray();
        char[] fracPartTemp = fracPartStr.toCharArray();
        char[] fracPart = Arrays.copyOfRange(fracPartTemp, 0, Math.min(numberLimit.fractionDigits, fracPartTemp.length));

        // set values to integer pickers
        int firstPickerIndex = integerPickers.size() - intPart.length; // index of the picker for the first digit

        for (int i = 0; i < intPart.length; i++) {
            // setValue clamps to the picker range, so a digit outside the first-digit range is
            // silently adjusted.
            integerPickers.get(i + firstPickerIndex).setValue(Integer.valueOf(String.valueOf(intPart[i])));
        }

        // set values to frac pickers
        for (int i = 0; i < fracPart.length; i++) {
            fractionPickers.get(i).setValue(Integer.valueOf(String.valueOf(fracPart[i])));
        }

        // set sign picker
        int signDisplayValue = number >= 0 ? 0 : 1; // "+"=0  "-"=1
        // When the sign picker range is only 0, a value of 1 is clamped to plus.
        signPicker.setValue(signDisplayValue);
    }

    /**
     * Computes the digit range of the first picker from the given minimum and maximum value.
     * Both numbers are padded with leading zeros to the same length, at least the integer digits of
     * the number limit, before their digits at the first picker's place are compared: the first
     * integer digit, or the first fraction digit if there are no integer digits.
     *
     * @return Digit range of the first digit. The first value of the pair is not greater than the second.
     */
    private Pair<Integer, Integer> getFirstDigitRange(double pMinValue, double pMaxValue) {
        String minStr = toString(pMinValue).replace("-", "");
        String maxStr = toString(pMaxValue).replace("-", "");

        int paddedLength = Math.max(numberLimit.intDigits + maxStr.length() - maxStr.indexOf('.'), Math.max(minStr.length(), maxStr.length()));
        while (minStr.length() < paddedLength)
            minStr = "0" + minStr;
        while (maxStr.length() < paddedLength)
            maxStr = "0" + maxStr;

        if (minStr.length() < 1 || maxStr.length() < 1)
            return new Pair<>(0, 0);

        int first = numberLimit.intDigits > 0 ? maxStr.indexOf('.') - numberLimit.intDigits : maxStr.indexOf('.') + 1;
        String min = String.valueOf(minStr.charAt(first));
        String max = String.valueOf(maxStr.charAt(first));

        int digitRangePartMin = Integer.valueOf(min);
        int digitRangePartMax = Integer.valueOf(max);

        // FIRST DIGIT
        // If the lower (min) and higher (max) value have different signs, the range goes
        // from 0 to the greater of both first digits.
        if ((pMinValue < 0 && pMaxValue > 0) || (pMinValue > 0 && pMaxValue < 0)) { // this is a sign switch
            int maxSignedVal = Math.max(Math.abs(digitRangePartMin),Math.abs(digitRangePartMax));
            digitRangePartMin = 0;
            digitRangePartMax = maxSignedVal;
        }

        Pair<Integer,Integer> result = new Pair<>(digitRangePartMin,digitRangePartMax);
        if(result.first > result.second) result = new Pair<>(result.second, result.first);

        return result;
    }

    /**
     * Get the current input based on the view's pickers.
     *
     * @return The number value of the current picker selections
     */
    public double getInput() {
        String intPartStr = "";
        String fracPartStr = "";

        for (int i = 0; i < numberLimit.intDigits; i++) {
            MyNumberPicker intPickerDigit = integerPickers.get(i);
            intPartStr = intPartStr + intPickerDigit.getValue();
        }

        for (int i = 0; i < numberLimit.fractionDigits; i++) {
            MyNumberPicker fracPickerDigit = fractionPickers.get(i);
            fracPartStr = fracPartStr + fracPickerDigit.getValue();
        }

        // Builds a string such as 12.5 and parses it; with no fraction digits this is 12., which
        // parseDouble accepts.
        String wholeStr = intPartStr + "." + fracPartStr;

        double sign = 1.0;
        // Only index 1 is minus, matching the display order plus, minus.
        if (signPicker.getValue() == 1) {
            sign = -1.0;
        }

        return Double.parseDouble(wholeStr) * sign;
    }

    /**
     * Check if the current input is valid. Show the user what range of numbers
     * allowed if the input isn't valid.
     *
     * @return If the current input is valid
     */
    public boolean validate() {
        if(isValidInput()) {
            showInputValid(true);
            return true;
        } else {
            showInputValid(false);
            return false;
        }
    }

    /**
     * Check if the user's input is valid within the number limit
     *
     * @return If the user's input is valid
     */
    public boolean isValidInput() {
        double input = getInput();

        // Without a limit, every input counts as valid.
        boolean isValidMin = numberLimit == null || input >= numberLimit.minValue;
        boolean isValidMax = numberLimit == null || input <= numberLimit.maxValue;

        boolean outputValue = true;
        if(!isValidMin || !isValidMax) {
            // if only one value is wrong set the valid flag to false
            outputValue = false;
        }

        return outputValue;
    }

}
