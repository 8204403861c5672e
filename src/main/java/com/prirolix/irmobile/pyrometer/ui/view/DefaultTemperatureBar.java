/*
 * Temperature bar whose cells use the full graph item layout and add a color swatch, filled from
 * each legend model, beside the label and value.
 */
package com.prirolix.irmobile.pyrometer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.prirolix.irmobile.R;

public class DefaultTemperatureBar extends TemperatureBar {

    public DefaultTemperatureBar(Context context) {
        super(context);
    }

    public DefaultTemperatureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DefaultTemperatureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createCellView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here; TemperatureBar.initSubviews adds the cell with its own layout params.
        return layoutInflater.inflate(R.layout.recyclerview_temperature_graph_item, this, false);
    }

    @Override
    protected TextView configCellView(View cellView, KeyValueGraphLegendModel cellModel) {
        // The base setup fills label and value and returns the value view, which must be passed
        // back so the bar can map it by type.
        TextView temperatureView = super.configCellView(cellView, cellModel);

        View colorView = cellView.findViewById(R.id.textview_graph_temperature_color);
        colorView.setBackgroundColor(cellModel.getColor());

        return temperatureView;
    }
}
