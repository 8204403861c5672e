/*
 * Builds the legend cells of the temperature bar, one per temperature type chosen in preferences.
 * Each cell has a localized label, its type's color and a starting value of "0". The list is
 * rebuilt whole whenever updateTemperatureCellModels runs, and a separate fixed pair of cells is
 * produced for a dialog.
 */
package com.prirolix.irmobile.pyrometer.ui.config;

import android.content.Context;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.common.PreferencesProvider;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.ui.view.KeyValueGraphLegendModel;

import java.util.ArrayList;
import java.util.List;

public class TemperatureBarViewModel {
    private ArrayList<KeyValueGraphLegendModel> temperatureCellModels = new ArrayList<>();
    private PreferencesProvider preferencesProvider;
    private FormatProvider formatProvider;

    public TemperatureBarViewModel(
            PreferencesProvider preferencesProvider,
            FormatProvider formatProvider,
            Context context) {
        this.preferencesProvider = preferencesProvider;
        this.formatProvider = formatProvider;
        updateTemperatureCellModels(context);
    }

    void updateTemperatureCellModels(Context context) {
        // Assigns a fresh list, so references handed out earlier by getTemperatureCellModels keep
        // the old cells.
        temperatureCellModels = generateTemperatureCellModels(context);
    }

    private ArrayList<KeyValueGraphLegendModel> generateTemperatureCellModels(Context context) {
        ArrayList<KeyValueGraphLegendModel> newTemperatureCellModels = new ArrayList<>();
        // Cells follow the order of this list; an empty list yields a bar with no cells.
        List<Temperature.Type> temperatureList = preferencesProvider.getDisplayedTemperatureList();

        for (Temperature.Type temperatureType : temperatureList) {
            newTemperatureCellModels.add(
                    createTemperatureCell(temperatureType, context)
            );
        }

        return newTemperatureCellModels;
    }

    ArrayList<KeyValueGraphLegendModel> getTemperatureCellModels() {
        return temperatureCellModels;
    }

    /**
     * Ignores preferences: it always returns two new cells, PROCESS then HEAD.
     */
    public List<KeyValueGraphLegendModel> generateDialogTemperatureCellModels(Context context) {
        List<KeyValueGraphLegendModel> temperatureTypes = new ArrayList<>();
        temperatureTypes.add(
                createTemperatureCell(Temperature.Type.PROCESS, context)
        );
        temperatureTypes.add(
                createTemperatureCell(Temperature.Type.HEAD, context)
        );

        return temperatureTypes;
    }

    private KeyValueGraphLegendModel createTemperatureCell(Temperature.Type type, Context context) {
        @ColorRes int temperatureColorResId = type.color;
        String label = formatProvider.getString(type.typeStringId);
        // The color resource is resolved to a color value through the given context before the
        // cell is built.
        return new KeyValueGraphLegendModel(label, "0", ContextCompat.getColor(context, temperatureColorResId), type);
    }
}
