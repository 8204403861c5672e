/*
 * Lays out one cell per legend model in a LinearLayout and rewrites the cells' value text as
 * readings arrive. init stores the model list and builds the cells; each subclass supplies a cell
 * view through createCellView. configCellView fills label and value and returns the value
 * TextView, which is kept in a map keyed by temperature type. updateTemperatures walks that map,
 * so it changes only mapped cells and only for types the reading carries. setHS picks the number
 * format for later updates, and setTemperaturesHighlighted recolors every TextView in the bar.
 */
package com.prirolix.irmobile.pyrometer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prirolix.irmobile.R;
import com.prirolix.irmobile.pyrometer.models.Temperature;
import com.prirolix.irmobile.pyrometer.provider.FormatProvider;
import com.prirolix.irmobile.pyrometer.util.NumberFormat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public abstract class TemperatureBar extends LinearLayout {

    /**
     * Replaced by the list passed to init; that list object is kept as given.
     */
    private List<KeyValueGraphLegendModel> cellModels = new ArrayList<>(Temperature.Type.values().length);
    /**
     * Value TextView per type. If two models share a type, the later cell's view replaces the
     * earlier one here.
     */
    private Map<Temperature.Type, TextView> temperatureMap = new EnumMap<>(Temperature.Type.class);
    private boolean isHS = false;

    public TemperatureBar(Context context) {
        super(context);
    }

    public TemperatureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TemperatureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(List<KeyValueGraphLegendModel> cellModelList) {
        this.cellModels = cellModelList;
        initSubviews();
    }

    public void updateTemperatures(Temperature temperature, FormatProvider formatProvider) {
        for (Map.Entry<Temperature.Type, TextView> entry : temperatureMap.entrySet()) {
            // Types missing from this reading keep their last text.
            if (!temperature.hasTemperatureType(entry.getKey())) continue;

            NumberFormat numberFormat = NumberFormat.TEMPERATURE_WITH_SIGN;
            // ATTENUATION is always shown as a percent. Other types use the HS format after
            // setHS(true), otherwise the signed temperature format.
            if (entry.getKey() == Temperature.Type.ATTENUATION) {
                numberFormat = NumberFormat.PERCENT;
            } else if (isHS) {
                numberFormat = NumberFormat.TEMPERATURE_HS_WITH_SIGN;
            }

            float value = temperature.get(entry.getKey());
            entry.getValue().setText(formatProvider.format(value, numberFormat));
        }
        invalidate();
    }

    // region: render key value views

    protected void initSubviews() {
        removeAllViews();
        for (int i = 0; i < cellModels.size(); i++) {
            KeyValueGraphLegendModel model = cellModels.get(i);
            View cellView = createCellView();
            TextView valueTextView = configCellView(cellView, model);

            // Width 200 pixels, full height and weight 1, so extra space along the layout's
            // orientation is shared equally among the cells.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            addView(cellView, layoutParams);

            temperatureMap.put(model.getTemperatureType(), valueTextView);
        }
    }

    protected abstract View createCellView();

    /**
     * Returns the value TextView so initSubviews can map it by type; DefaultTemperatureBar calls
     * this and then colors its swatch.
     */
    protected TextView configCellView(View cellView, KeyValueGraphLegendModel cellModel) {
        TextView labelView = (TextView) cellView.findViewById(R.id.textview_graph_temperature_label);
        TextView valueView = (TextView) cellView.findViewById(R.id.textview_graph_temperature);

        labelView.setText(cellModel.getLabel());
        valueView.setText(cellModel.getValue());
        return valueView;
    }

    // endregion

    public void setTemperaturesHighlighted(boolean highlighted) {
        int temperaturePointLabelTextColorId = highlighted ? R.color.foregroundLight : R.color.foregroundDark;
        int textColor = ContextCompat.getColor(getContext(), temperaturePointLabelTextColorId);
        colorTextViews(this, textColor);
    }

    /**
     * Recurses into nested ViewGroups, so TextViews at any depth inside the cells get the color.
     */
    private void colorTextViews(ViewGroup container, int textColor) {
        for (int j = 0; j < container.getChildCount(); j++) {
            View childView = container.getChildAt(j);
            if (childView instanceof TextView) {
                TextView textView = (TextView) childView;
                textView.setTextColor(textColor);
            } else if (childView instanceof ViewGroup) {
                ViewGroup innerContainer = (ViewGroup) childView;
                colorTextViews(innerContainer, textColor);
            }
        }
    }

    public void setHS(boolean isHS) {
        this.isHS = isHS;
    }
}
