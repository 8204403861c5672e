/*
 * Combines a NumberInputView and a DialogTemperatureBar into one layout that initSubviews
 * inflates; initSubviews must run before the other methods, since it is the only place both child
 * references are set. Six methods forward to the number input: selecting, reading, validating the
 * number and setting its listener. updateTemperatures and setTemperaturesHighlighted forward to
 * the temperature bar. Only updateTemperatures checks whether its child exists yet; the others
 * expect initSubviews to have run.
 */
package com.prirolix.irmobile.pyrometer.ui.dialog.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.config.NumberLimit;
import com.prirolix.irmobile.pyrometer.ui.config.TemperatureBarViewModel;
import com.prirolix.irmobile.pyrometer.ui.view.DialogTemperatureBar;

/**
 * Special NumberInputView with a temperature bar
 *
 */
public class ConfigNumberInputView extends LinearLayout {

    private static final String TAG = ConfigNumberInputView.class.getSimpleName();

    private NumberInputView numberInputView;
    private DialogTemperatureBar temperatureBar;

    public ConfigNumberInputView(Context context) {
        super(context);
    }

    public ConfigNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigNumberInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The layout is inflated with attachToRoot set to true, so its views become children of this
     * view and findViewById can locate them; the number limit then builds the pickers, and the
     * view model builds the bar's cells from the context.
     */
    public void initSubviews(@NonNull NumberLimit numberLimit, @NonNull TemperatureBarViewModel temperatureBarViewModel) {
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_config_number_input, this, true);

        numberInputView = findViewById(R.id.view_config_number_input);
        temperatureBar = findViewById(R.id.view_config_temperature_bar);

        numberInputView.initSubviews(numberLimit);
        temperatureBar.init(temperatureBarViewModel.generateDialogTemperatureCellModels(getContext()));
    }

    public void updateTemperatures(@NonNull Temperature temperature, @NonNull FormatProvider formatProvider) {
        // temperatureBar stays null until initSubviews runs, so temperature updates that arrive
        // earlier are only logged.
        if (temperatureBar != null) {
            temperatureBar.updateTemperatures(temperature, formatProvider);
        } else {
            Log.w(TAG, "Trying to set temperature before view was created or after it was destroyed");
        }
    }

    /**
     * The Double is unboxed for NumberInputView.selectNumber(double), so the caller must pass a
     * non-null value.
     */
    public void selectNumber(Double preselectedNumber) { numberInputView.selectNumber(preselectedNumber); }

    public void setNumberInputViewListener(NumberInputView.NumberInputViewListener listener) {
        numberInputView.setNumberInputViewListener(listener);
    }

    public boolean validate() {
        return numberInputView.validate();
    }

    public boolean isValidInput() {
        return numberInputView.isValidInput();
    }

    public void showCurrentNumberValid(boolean valid) {
        numberInputView.showCurrentNumberValid(valid);
    }

    public double getInput() {
        return numberInputView.getInput();
    }

    public void setTemperaturesHighlighted(boolean highlighted) {
        temperatureBar.setTemperaturesHighlighted(highlighted);
    }

}
