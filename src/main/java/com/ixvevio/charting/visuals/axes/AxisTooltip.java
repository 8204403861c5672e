/*
 * A tooltip view that shows an axis's cursor-formatted value. It is backed by an AxisInfo that it
 * refreshes on every update. The background resource lives in a smart property: the theme sets it
 * with setWeakValue and setTooltipBackground with setStrongValue, and each change of value calls
 * setBackgroundResource.
 */
package com.ixvevio.charting.visuals.axes;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.visuals.TooltipBase;
import com.ixvevio.core.common.Action1;
import com.ixvevio.core.framework.SmartPropertyInteger;

public class AxisTooltip extends TooltipBase implements IAxisTooltip {
    protected final SmartPropertyInteger tooltipBackgroundProperty = new SmartPropertyInteger(new SmartPropertyInteger.IPropertyChangeListener() {
        @Override
        public void onPropertyChanged(int oldValue, int newValue) {
            setBackgroundResource(newValue);
        }
    });

    public final void setTooltipBackground(final int newValue) {
        tooltipBackgroundProperty.setStrongValue(newValue);
    }

    private final AxisInfo axisInfo;

    public AxisTooltip(final Context context, final AxisInfo axisInfo) {
        super(context);

        this.axisInfo = axisInfo;

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The padding is 3dp horizontally and 1dp vertically. At density 2.0 that is 6px and 2px.
        final int h = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metrics));
        final int v = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metrics));

        setPadding(h, v, h, v);
    }

    @Override
    public final AxisInfo getAxisInfo() {
        return axisInfo;
    }

    @Override
    public void update(final Comparable value) {
        axisInfo.update(value);
        // Layout and redraw are requested only when updateInternal reports a change.
        if(updateInternal(axisInfo)){
            requestLayout();
            invalidate();
        }
    }

    /**
     * Subclass hook. This version sets the cursor text and always returns true.
     */
    protected boolean updateInternal(final AxisInfo axisInfo){
        final boolean needToUpdate = true;

        setText(axisInfo.cursorFormattedDataValue);

        return needToUpdate;
    }

    @Override
    public final IAxis getAxis(){
        return axisInfo.getAxis();
    }

    @Override
    public void clear() {
        // Only the AxisInfo fields are cleared, and the text already shown stays.
        axisInfo.clear();
    }

    @Override
    public void updateTooltip(final Action1<View> ownerUpdate) {
        ownerUpdate.execute(this);
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
        themeProvider.getAxisTooltipTextStyle().initTextView(this);
        tooltipBackgroundProperty.setWeakValue(themeProvider.getAxisTooltipBackground());
    }
}
