/*
 * Feeds a temperature bar view. It builds the bar from the view model's cell list when created,
 * and again when appearance settings change. It forwards temperature readings to the bar no more
 * than once per 200 ms.
 */
package com.prirolix.irmobile.pyrometer.ui.config;

import android.content.Context;

import androidx.annotation.NonNull;

import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.view.DefaultTemperatureBar;

public class TemperatureBarManager {
    private static final String TAG = TemperatureBarManager.class.getSimpleName();
    private FormatProvider formatProvider;
    /**
     * Starts at zero, so the first reading always passes the throttle.
     */
    private long lastUpdateTime;
    private DefaultTemperatureBar temperatureBar;
    private TemperatureBarViewModel temperatureBarViewModel;

    public TemperatureBarManager(
            @NonNull FormatProvider formatProvider,
            @NonNull DefaultTemperatureBar temperatureBar,
            @NonNull TemperatureBarViewModel temperatureBarViewModel) {
        this.formatProvider = formatProvider;
        this.temperatureBar = temperatureBar;
        this.temperatureBarViewModel = temperatureBarViewModel;
        temperatureBar.init(temperatureBarViewModel.getTemperatureCellModels());
    }

    // this should be called when saved appearance settings are edited
    public void updateAppearance(Context context) {
        temperatureBarViewModel.updateTemperatureCellModels(context);
        // The view model replaces its list rather than editing it, so the bar must be initialized
        // again with the new list.
        temperatureBar.init(temperatureBarViewModel.getTemperatureCellModels());
    }

    public void updateTemperatures(Temperature temperature) {
        long now = System.currentTimeMillis();
        long diff = now - lastUpdateTime;
        // prevent updates faster than every 200ms
        if (diff < 200) {
            // Readings inside the window are dropped, not queued. With an accepted update at 1000
            // ms, one at 1150 ms is skipped and one at 1210 ms is drawn.
            return;
        }
        lastUpdateTime = now;

        temperatureBar.updateTemperatures(temperature, formatProvider);
    }

    public void updateHS(boolean isHeatSealing) {
        temperatureBar.setHS(isHeatSealing);
    }
}
