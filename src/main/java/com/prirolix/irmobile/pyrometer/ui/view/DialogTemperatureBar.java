/*
 * Compact temperature bar whose cells come from the mini item layout and use only the base label
 * and value setup, without a color swatch.
 */
package com.prirolix.irmobile.pyrometer.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.prirolix.irmobile.R;

public class DialogTemperatureBar extends TemperatureBar {

    public DialogTemperatureBar(Context context) {
        super(context);
    }

    public DialogTemperatureBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogTemperatureBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createCellView() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached here; TemperatureBar.initSubviews adds the cell with its own layout params.
        return layoutInflater.inflate(R.layout.recyclerview_temperature_mini, this, false);
    }
}
