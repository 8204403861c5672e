/*
 * Holds the formatted major-tick labels a provider exposes; subclasses refill them through
 * updateFormattedTickLabelsFor after changing their formatting.
 */
package com.ixvevio.charting.numerics.labelProviders;

import com.ixvevio.charting.numerics.AxisProviderBase;
import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.model.DoubleValues;

import java.util.ArrayList;
import java.util.List;

public abstract class LabelProviderBase<T extends IAxis> extends AxisProviderBase<T> implements ILabelProvider {

    private final ArrayList<CharSequence> formattedTickLabels = new ArrayList<>();

    protected LabelProviderBase(Class<T> axisType) {
        super(axisType);
    }

    @Override
    public final List<CharSequence> getFormattedTickLabels() {
        // Returns the live list, which is cleared and refilled in place on each update.
        return formattedTickLabels;
    }

    /**
     * Produces one label per major tick, in tick order, through the provider's own formatLabel, so
     * overrides such as index-to-date mapping apply.
     */
    protected static void updateFormattedTickLabelsFor(final LabelProviderBase<?> labelProvider) {
        labelProvider.formattedTickLabels.clear();

        final DoubleValues majorTicks = labelProvider.axis.getTickProvider().getTicks().getMajorTicks();

        final int count = majorTicks.size();
        final double[] values = majorTicks.getItemsArray();

        for (int i = 0; i < count; i++) {
            final CharSequence label = labelProvider.formatLabel(values[i]);
            labelProvider.formattedTickLabels.add(label);
        }
    }
}
