/*
 * Binds an axis provider to the axis found in a service container, checking that the axis is of
 * the provider's expected type. Detach drops the axis and clears the attached flag; isAttached
 * reports that flag.
 */
package com.ixvevio.charting.numerics;

import com.ixvevio.charting.visuals.axes.IAxis;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.utility.Guard;

public abstract class AxisProviderBase<T extends IAxis> implements IAxisProviderBase {

    private final Class<T> axisType;

    private boolean attached;

    protected T axis;

    protected AxisProviderBase(Class<T> axisType) {
        this.axisType = axisType;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        final IAxis theAxis = services.getService(IAxis.class);
        // Attaching to the axis already held returns early without changing the flag; after detach
        // with no axis available, this keeps attached false.
        if (axis == theAxis)
            return;

        // Guard.instanceOf checks the axis against axisType, so the assignment to T does not rely
        // on unchecked generics alone.
        axis = Guard.instanceOf(theAxis, axisType);

        attached = true;
    }

    @Override
    public void detach() {
        axis = null;
        attached = false;
    }

    @Override
    public final boolean isAttached() {
        return attached;
    }
}
