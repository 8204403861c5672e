// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.modifiers.behaviors;

import android.graphics.PointF;

import com.ixvevio.charting.modifiers.IChartModifier;
import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.themes.IThemeable;
import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.framework.IAttachable;

// A part of a modifier: attached through the modifier's services, which hold the modifier under
// its type and the surface; enabled while its modifier is. The update hooks follow a gesture.
public abstract class ModifierBehavior<T extends IChartModifier> implements IAttachable, IThemeable {
    protected final Class<T> modifierType;
    protected T modifier;
    protected IIxveVioSurface parentSurface;

    protected ModifierBehavior(Class<T> modifierType) {
        this.modifierType = modifierType;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        modifier = services.getService(modifierType);
        parentSurface = services.getService(IIxveVioSurface.class);
    }

    @Override
    public void detach() {
        modifier = null;
        parentSurface = null;
    }

    @Override
    public boolean isAttached() {
        return modifier != null;
    }

    public boolean getIsEnabled() {
        return modifier != null && modifier.getIsEnabled();
    }

    @Override
    public void applyThemeProvider(IThemeProvider themeProvider) {
    }

    public void clear() {
    }

    public void onBeginUpdate(PointF point, boolean invertedTouches) {
    }

    public void onUpdate(PointF point, boolean invertedTouches) {
    }

    public void onEndUpdate(PointF point, boolean invertedTouches) {
    }
}
