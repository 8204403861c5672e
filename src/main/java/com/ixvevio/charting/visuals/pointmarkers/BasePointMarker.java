/*
 * Gives point markers a shared base that holds a stroke pen, a fill brush, a pixel size and the
 * renderable series the marker is attached to. Changes to the pen or brush and any real size
 * change end in invalidateElement, which forwards the redraw request to the attached series.
 * attachTo takes that series from a service container and detach clears it, so the marker only
 * triggers redraws while attached. Subclasses supply the drawing and may override onSizeChanged to
 * react to new dimensions.
 */
package com.ixvevio.charting.visuals.pointmarkers;

import com.ixvevio.charting.visuals.renderableSeries.IRenderableSeries;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.drawing.common.BrushStyle;
import com.ixvevio.drawing.common.PenStyle;
import com.ixvevio.drawing.common.SolidBrushStyle;
import com.ixvevio.drawing.common.SolidPenStyle;

public abstract class BasePointMarker implements IPointMarker
{
    /**
     * Declared before the two properties because field initializers run in textual order; placed
     * after them, the properties would receive a null listener.
     */
    private final SmartProperty.IPropertyChangeListener propertyChangedListener = new SmartProperty.IPropertyChangeListener()
    {
        @Override
        public void onPropertyChanged(Object sender, Object e)
        {
            invalidateElement();
        }
    };

    /**
     * Default fill is opaque white and default stroke an opaque black pen of thickness 1; the
     * setters below store strong values over these.
     */
    protected final SmartProperty<BrushStyle> fillStyleProperty = new SmartProperty<BrushStyle>(propertyChangedListener, new SolidBrushStyle(0xFFFFFFFF));
    protected final SmartProperty<PenStyle> strokeStyleProperty = new SmartProperty<PenStyle>(propertyChangedListener, new SolidPenStyle(0xFF000000, true, 1, null));

    private int width;
    private int height;
    private IRenderableSeries renderableSeries;

    @Override
    public final IRenderableSeries getRenderableSeries()
    {
        return renderableSeries;
    }

    @Override
    public final PenStyle getStrokeStyle()
    {
        return strokeStyleProperty.getValue();
    }

    @Override
    public final void setStrokeStyle(PenStyle value)
    {
        strokeStyleProperty.setStrongValue(value);
    }

    @Override
    public final BrushStyle getFillStyle()
    {
        return fillStyleProperty.getValue();
    }

    @Override
    public final void setFillStyle(BrushStyle value)
    {
        fillStyleProperty.setStrongValue(value);
    }

    @Override
    public final int getWidth()
    {
        return width;
    }

    @Override
    public final void setWidth(int width)
    {
        // Setting the same width again is a no-op, so onSizeChanged and the redraw it causes only
        // run on a real change.
        if (this.width != width)
        {
            this.width = width;
            onSizeChanged(width, height);
        }
    }

    @Override
    public final int getHeight()
    {
        return height;
    }

    @Override
    public void setHeight(int height)
    {
        if (this.height != height)
        {
            this.height = height;
            onSizeChanged(width, height);
        }
    }

    @Override
    public void setSize(int width, int height)
    {
        // A single onSizeChanged call covers both dimensions, e.g. going from 5x5 to 8x8 notifies
        // once with (8, 8) instead of twice.
        if (this.width != width || this.height != height)
        {
            this.width = width;
            this.height = height;
            onSizeChanged(width, height);
        }
    }

    @Override
    public void onRenderSurfaceChanged()
    {

    }

    /**
     * The base reaction to a size change is only a redraw request; overrides that keep
     * size-dependent state should still end in invalidateElement.
     */
    protected void onSizeChanged(int width, int height)
    {
        invalidateElement();
    }

    @Override
    public void attachTo(IServiceContainer container)
    {
        // The attached series is whatever the container returns for IRenderableSeries; if that is
        // null the marker counts as detached.
        final IRenderableSeries newRenderableSeries = container.getService(IRenderableSeries.class);
        if (this.renderableSeries != newRenderableSeries)
        {
            this.renderableSeries = newRenderableSeries;
        }
    }

    @Override
    public void detach()
    {
        this.renderableSeries = null;
    }

    @Override
    public final boolean isAttached()
    {
        return renderableSeries != null;
    }

    @Override
    public void invalidateElement()
    {
        // The field is read once so the null check and the call see the same reference even if
        // detach runs in between.
        final IRenderableSeries renderableSeries = this.renderableSeries;
        if (renderableSeries != null)
            renderableSeries.invalidateElement();
    }
}
