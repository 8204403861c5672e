/*
 * Holds the state shared by pie and donut series: the segment collection, the selected-segment
 * collection, one render-pass data object and one hit provider. Property and segment changes
 * become redraw or relayout requests on the parent surface. The surface calls attachTo to bind
 * services and the surface, then updateLayoutPassData to set the center and outer radius. onDraw
 * rebuilds the render data under its write lock when it is marked dirty and hands it to the
 * subclass's internalDraw, and hitTest reads the same data under the read lock. The volatile
 * renderPassDataDirty flag ties setters, collection observers and the rebuild together.
 */
package com.ixvevio.charting.visuals.renderableSeries;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.animation.LinearInterpolator;

import com.ixvevio.charting.SizingMode;
import com.ixvevio.charting.model.PieChartModifierCollection;
import com.ixvevio.charting.model.PieSegmentCollection;
import com.ixvevio.charting.themes.IThemeProvider;
import com.ixvevio.charting.themes.ThemeManager;
import com.ixvevio.charting.utility.IReadWriteLock;
import com.ixvevio.charting.visuals.ISciPieChartSurface;
import com.ixvevio.charting.visuals.PieChartLayoutState;
import com.ixvevio.charting.visuals.renderableSeries.data.IPieDonutRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.PieDonutRenderPassDataBase;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultPieChartSeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IPieChartHitProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.IPieSeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.PieHitTestInfo;
import com.ixvevio.charting.visuals.renderableSeries.seriesAnimators.ISeriesAnimator;
import com.ixvevio.charting.visuals.renderableSeries.seriesAnimators.PieDonutSeriesSweepAnimator;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.common.Predicate;
import com.ixvevio.core.framework.IAttachable;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyBoolean;
import com.ixvevio.core.framework.SmartPropertyFloat;
import com.ixvevio.core.licensing.Credentials;
import com.ixvevio.core.licensing.ILicenseProvider;
import com.ixvevio.core.observable.CollectionChangedEventArgs;
import com.ixvevio.core.observable.ICollectionObserver;
import com.ixvevio.core.observable.ObservableCollection;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.core.utility.ListUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply internalDraw and may extend internalUpdateRenderPassData; the render data and
 * hit provider passed to the constructor stay the same for the series' whole life.
 */
public abstract class PieDonutRenderableSeriesBase implements IPieRenderableSeries
{
    /**
     * Dividing this by the sum of segment values gives degreesPerValue in the rebuild.
     */
    public static final int DEGREE_IN_CIRCLE = 360;

    // Constants
    protected final InvalidateElementListener invalidateElementListener = new InvalidateElementListener(this);
    /**
     * Properties built with invalidateLayoutListener ask the surface for a new layout, while those
     * built with invalidateElementListener only ask for a redraw.
     */
    protected final InvalidateLayoutListener invalidateLayoutListener = new InvalidateLayoutListener(this);

    // Render Pass Data
    private final IPieDonutRenderPassData renderPassData;
    private final IPieChartHitProvider hitProvider;
    /**
     * Set by segment, layout, scale and selection changes and by disposeCachedData, and cleared
     * only after a complete rebuild in updateRenderPassData; volatile so a write made on one
     * thread is seen by the thread that draws.
     */
    private volatile boolean renderPassDataDirty;

    // Members
    private boolean licenseValid;
    /**
     * Null until attachTo and again after detach, so invalidateElement, invalidateLayout,
     * getContext and the selection observer check it before use.
     */
    private ISciPieChartSurface parentSurface;
    private PieSegmentCollection segmentsCollection;
    private IPieSeriesInfoProvider seriesInfoProvider;
    private ISeriesAnimator seriesAnimator;
    /**
     * Written by updateLayoutPassData, copied into the render data on each rebuild, and read by
     * subclasses while laying out and drawing.
     */
    protected final PointF center = new PointF();
    protected float outerRadius;

    // Properties
    protected final SmartPropertyBoolean isVisibleProperty = new SmartPropertyBoolean(new SmartPropertyBoolean.IPropertyChangeListener()
    {
        @Override
        public void onPropertyChanged(boolean oldValue, boolean newValue)
        {
            // Visibility listeners run before the redraw request; hiding the series also makes
            // isValidForUpdate false, so no rebuild happens while it is hidden.
            notifyListeners(isVisibleChangeListeners);
            invalidateElement();
        }
    }, true);

    protected final SmartPropertyBoolean isSelectedProperty = new SmartPropertyBoolean(new SmartPropertyBoolean.IPropertyChangeListener()
    {
        @Override
        public void onPropertyChanged(boolean oldValue, boolean newValue)
        {
            // Selection changes only notify listeners and request no redraw.
            notifyListeners(isSelectedChangeListeners);
        }
    }, false);

    protected final SmartPropertyBoolean drawLabelsProperty = new SmartPropertyBoolean(invalidateElementListener, true);

    protected final SmartPropertyFloat startAngleProperty = new SmartPropertyFloat(invalidateElementListener, 0);

    /**
     * Height, its sizing mode and the selected-segment offset all feed layout; with Relative
     * sizing the height is multiplied by the layout's pixelPerRelativeUnit.
     */
    protected final SmartPropertyFloat heightProperty = new SmartPropertyFloat(invalidateLayoutListener, 1);

    protected final SmartPropertyFloat selectedSegmentOffsetProperty = new SmartPropertyFloat(invalidateLayoutListener, 10);

    protected final SmartProperty<SizingMode> heightSizingModeProperty = new SmartProperty<SizingMode>(invalidateLayoutListener, SizingMode.Relative);

    protected final SmartPropertyFloat segmentSpacingProperty = new SmartPropertyFloat(invalidateElementListener, 5);

    protected final SmartPropertyFloat scaleProperty = new SmartPropertyFloat(new SmartPropertyFloat.IPropertyChangeListener()
    {
        @Override
        public void onPropertyChanged(float oldValue, float newValue)
        {
            // Scale multiplies every sweep angle during the rebuild, so the data must be marked
            // dirty as well as redrawn.
            renderPassDataDirty = true;

            invalidateElement();
        }
    }, 1);

    protected final SmartProperty<String> seriesNameProperty = new SmartProperty<String>(invalidateElementListener);

    // Collection properties
    private final PieSegmentCollection selectedSegmentsCollection = new PieSegmentCollection();

    // Attachable members
    private final AttachableServiceContainer services = new AttachableServiceContainer();

    /**
     * Both lists are guarded by this object's monitor: the add, remove and notify methods all
     * synchronize on it, and adding ignores a listener that is already present.
     */
    private final ArrayList<PieRenderableSeriesChangeListener> isVisibleChangeListeners = new ArrayList<PieRenderableSeriesChangeListener>();
    private final ArrayList<PieRenderableSeriesChangeListener> isSelectedChangeListeners = new ArrayList<PieRenderableSeriesChangeListener>();

    // Initialisation
    protected PieDonutRenderableSeriesBase(IPieDonutRenderPassData renderPassData, IPieChartHitProvider hitProvider)
    {
        this.renderPassData = renderPassData;
        this.hitProvider = hitProvider;

        // Registers the series as IPieRenderableSeries in its own container, which is the
        // container segments and providers are attached to.
        services.registerService(IPieRenderableSeries.class, this);

        setSegmentsCollection(new PieSegmentCollection());
        // The series is not attached yet, so tryAttachTo does nothing and these setters only store
        // the defaults; attachTo attaches them later.
        setSeriesInfoProvider(new DefaultPieChartSeriesInfoProvider());
        setSeriesAnimator(new PieDonutSeriesSweepAnimator());

        // Once the series is attached, changes to the selection are forwarded to the surface's
        // chart modifiers.
        selectedSegmentsCollection.addObserver(selectedSegmentsObserver);

        // Caches the license result in licenseValid, which attachTo refreshes and onDraw checks
        // before drawing.
        new LicenseValidator().validate(this);
    }

    // API
    @Override
    public final boolean getIsVisible()
    {
        return isVisibleProperty.getValue();
    }

    @Override
    public final void setIsVisible(boolean isVisible)
    {
        isVisibleProperty.setStrongValue(isVisible);
    }

    @Override
    public final boolean getIsSelected()
    {
        return isSelectedProperty.getValue();
    }

    @Override
    public final void setIsSelected(boolean value)
    {
        isSelectedProperty.setStrongValue(value);
    }

    @Override
    public final boolean getDrawLabels()
    {
        return drawLabelsProperty.getValue();
    }

    @Override
    public final void setDrawLabels(boolean value)
    {
        drawLabelsProperty.setStrongValue(value);
    }

    @Override
    public final float getStartAngle()
    {
        return startAngleProperty.getValue();
    }

    @Override
    public final void setStartAngle(float value)
    {
        startAngleProperty.setStrongValue(value);
    }

    @Override
    public final float getHeight()
    {
        return heightProperty.getValue();
    }

    @Override
    public final void setHeight(float value)
    {
        heightProperty.setStrongValue(value);
    }

    @Override
    public final float getSelectedSegmentOffset()
    {
        return selectedSegmentOffsetProperty.getValue();
    }

    @Override
    public final void setSelectedSegmentOffset(float value)
    {
        selectedSegmentOffsetProperty.setStrongValue(value);
    }

    @Override
    public final SizingMode getHeightSizingMode()
    {
        return heightSizingModeProperty.getValue();
    }

    @Override
    public final void setHeightSizingMode(SizingMode value)
    {
        heightSizingModeProperty.setStrongValue(value);
    }

    @Override
    public final float getSegmentSpacing()
    {
        return segmentSpacingProperty.getValue();
    }

    @Override
    public final void setSegmentSpacing(float value)
    {
        segmentSpacingProperty.setStrongValue(value);
    }

    @Override
    public final float getScale()
    {
        return scaleProperty.getValue();
    }

    @Override
    public final void setScale(float value)
    {
        scaleProperty.setStrongValue(value);
    }

    @Override
    public final String getSeriesName()
    {
        return seriesNameProperty.getValue();
    }

    @Override
    public final void setSeriesName(String value)
    {
        seriesNameProperty.setStrongValue(value);
    }

    @Override
    public final PieSegmentCollection getSegmentsCollection()
    {
        return segmentsCollection;
    }

    @Override
    public final PieSegmentCollection getSelectedSegmentsCollection()
    {
        return selectedSegmentsCollection;
    }

    /**
     * Passing the same instance returns early, so segments are not detached and reattached.
     * Otherwise each old segment loses the selection listener and its selected entry and is
     * detached. The series' selected flag is then recomputed, and the new collection is observed
     * with every segment attached. null is accepted and leaves hasSegments false.
     */
    public final void setSegmentsCollection(PieSegmentCollection value)
    {
        PieSegmentCollection oldSegmentsCollection = segmentsCollection;

        if (oldSegmentsCollection == value)
        {
            return;
        }

        if (oldSegmentsCollection != null)
        {
            for (int i = 0, size = oldSegmentsCollection.size(); i < size; i++)
            {
                // Detaches every old segment before the observer is removed, so none stays bound
                // to this series' services or its selection.
                IPieSegment segment = segmentsCollection.get(i);
                segment.removeIsSelectedChangeListener(segmentSelectionListener);
                selectedSegmentsCollection.remove(segment);
                segment.detach();
            }
            // Recomputed from whatever stays in the selected collection after the old segments are
            // taken out.
            setIsSelected(ListUtil.any(selectedSegmentsCollection, selectedSegmentPredicate));

            segmentsCollection.removeObserver(segmentsObserver);
        }

        segmentsCollection = value;
        // The replacement collection needs a full rebuild even though its segments never passed
        // through segmentsObserver.
        renderPassDataDirty = true;

        PieSegmentCollection newSegmentsCollection = segmentsCollection;

        if (newSegmentsCollection != null)
        {
            // The observer is added before the current segments are attached; later additions and
            // removals go through segmentsObserver instead.
            newSegmentsCollection.addObserver(segmentsObserver);

            for (int i = 0, size = segmentsCollection.size(); i < size; i++)
            {
                attachSegment(segmentsCollection.get(i));
            }
        }

        invalidateElement();

    }

    @Override
    public final boolean hasSegments()
    {
        return segmentsCollection != null && segmentsCollection.size() > 0;
    }

    @Override
    public final IPieSeriesInfoProvider getSeriesInfoProvider()
    {
        return seriesInfoProvider;
    }

    @Override
    public final void setSeriesInfoProvider(IPieSeriesInfoProvider value)
    {
        IPieSeriesInfoProvider oldValue = seriesInfoProvider;

        if (oldValue == value)
        {
            return;
        }

        // The old provider is detached and the new one attached only while the series is attached;
        // null is accepted and leaves no provider.
        tryDetachFrom(this, oldValue);

        seriesInfoProvider = value;

        tryAttachTo(this, seriesInfoProvider);

        invalidateElement();
    }

    protected final ISeriesAnimator getSeriesAnimator()
    {
        return seriesAnimator;
    }

    protected final void setSeriesAnimator(ISeriesAnimator value)
    {

        // Unlike the info provider, the animator may not be null, because animate calls it without
        // a check.
        Guard.notNull(value, "SeriesAnimator should not be null.");

        ISeriesAnimator oldValue = seriesAnimator;

        if (oldValue == value)
        {
            return;
        }

        tryDetachFrom(this, oldValue);

        seriesAnimator = value;

        tryAttachTo(this, seriesAnimator);

        invalidateElement();
    }

    @Override
    public void invalidateElement()
    {
        // parentSurface will be null if not attached to a surface

        if (parentSurface != null)
        {
            parentSurface.invalidateElement();
        }
    }

    @Override
    public void invalidateLayout()
    {
        // parentSurface will be null if not attached to a surface
        if (parentSurface != null)
        {
            parentSurface.invalidateLayout();
        }
    }

    @Override
    public final IServiceContainer getServices()
    {
        return services;
    }

    @Override
    public final Context getContext()
    {
        return parentSurface != null ? parentSurface.getContext() : null;
    }

    @Override
    public final ISciPieChartSurface getParentSurface()
    {
        return parentSurface;
    }

    @Override
    public final IPieDonutRenderPassData getCurrentRenderPassData()
    {
        return renderPassData;
    }

    // Implementation of IAttachable
    @Override
    public void attachTo(IServiceContainer services)
    {
        // The license is checked again on every attach, which refreshes licenseValid.
        new LicenseValidator().validate(this);

        // Attaches this series' own container to the given one before any part below is attached
        // through it.
        this.services.attachTo(services);

        // The given container is expected to provide ISciPieChartSurface, whose theme is looked up
        // next and applied to the segments.
        parentSurface = services.getService(ISciPieChartSurface.class);

        final IThemeProvider themeProvider = ThemeManager.getThemeProvider(parentSurface.getTheme());

        if (themeProvider != null)
        {
            applyThemeProvider(themeProvider);
        }

        // Attached in the order animator, info provider, hit provider; detach undoes them in
        // reverse order, and tryAttachTo skips a part that is already attached.
        tryAttachTo(this, seriesAnimator);
        tryAttachTo(this, seriesInfoProvider);
        tryAttachTo(this, hitProvider);

        // Disposing also sets the dirty flag, so the next draw rebuilds for the new surface.
        disposeCachedData();
    }

    @Override
    public void detach()
    {
        tryDetachFrom(this, hitProvider);
        tryDetachFrom(this, seriesInfoProvider);
        tryDetachFrom(this, seriesAnimator);

        // Cleared before the container detaches, so invalidate calls made during or after the
        // detach do nothing.
        parentSurface = null;

        services.detach();

        disposeCachedData();
    }

    /**
     * Subclasses may override this to drop more cached state; setting the dirty flag makes onDraw
     * rebuild once the series is valid for update again.
     */
    protected void disposeCachedData()
    {
        renderPassData.dispose();
        renderPassDataDirty = true;
    }

    @Override
    public final boolean isAttached()
    {
        return services.isAttached();
    }

    // Methods
    @Override
    public void applyThemeProvider(IThemeProvider themeProvider)
    {
        // A null segment collection gives a size of 0, so no segment is themed.
        for (int i = 0, size = segmentsCollection != null ? segmentsCollection.size() : 0; i < size; i++)
        {
            segmentsCollection.get(i).applyThemeProvider(themeProvider);
        }
    }

    @Override
    public void updateLayoutPassData(PieChartLayoutState renderableSeriesLayout)
    {
        center.set(renderableSeriesLayout.center);
        // Relative mode scales height by pixelPerRelativeUnit: height 1 with 120 pixels per unit
        // adds 120. Any other mode adds the height as pixels.
        float chartRadiusToHeightRatio = getHeightSizingMode() == SizingMode.Relative ? getHeight() * renderableSeriesLayout.pixelPerRelativeUnit : getHeight();
        // Growing the shared layout's outerRadius means a series laid out after this one starts
        // from this series' outer edge.
        renderableSeriesLayout.outerRadius += chartRadiusToHeightRatio;
        outerRadius = renderableSeriesLayout.outerRadius;
        renderPassDataDirty = true;
    }

    @Override
    public final void onDraw(Canvas canvas)
    {
        // Rebuilds the data before the drawing checks, so a dirty series with segments is refreshed
        // even when it is not drawn.
        updateRenderPassData();

        if (isValidForDrawing() && hasValidLicense())
        {
            internalDraw(canvas, renderPassData);
        }
    }

    @Override
    public void animate(long duration)
    {
        this.animate(duration, new LinearInterpolator());
    }

    @Override
    public void animate(long duration, TimeInterpolator timeInterpolator)
    {
        // Any running animation is cancelled before the new one starts on the same animator.
        seriesAnimator.cancelAnimation();
        seriesAnimator.animate(duration, timeInterpolator);
    }

    @Override
    public boolean isValidForUpdate()
    {
        // A rebuild needs segments and visibility; isValidForDrawing also requires the render data
        // to report itself valid.
        return hasSegments() && getIsVisible();
    }

    @Override
    public boolean isValidForDrawing()
    {
        return renderPassData.isValid() && isValidForUpdate();
    }

    // Methods
    private boolean hasValidLicense()
    {
        return licenseValid;
    }

    private void updateRenderPassData()
    {
        // Returns with the dirty flag still set when nothing changed or the series is hidden or
        // empty.
        if (!isUpdateOfRenderPassDataRequired())
        {
            return;
        }

        // Rebuilds under the write lock so hitTest, which reads under the read lock, never sees
        // half-built data; clear, begin, the subclass fill and end run in that order inside it.
        IReadWriteLock renderPassDataLock = renderPassData.getLock();
        renderPassDataLock.writeLock();

        try
        {
            renderPassData.clear();
            renderPassData.onBeginDataUpdate();

            internalUpdateRenderPassData(renderPassData);

            renderPassData.onEndDataUpdate();
        }
        finally
        {
            renderPassDataLock.writeUnlock();
        }

        // Cleared only after the lock is released and no exception escaped, so a failed rebuild is
        // tried again on the next draw.
        renderPassDataDirty = false;
    }

    /**
     * By default a hidden or empty series keeps its dirty flag, so it is rebuilt once it becomes
     * visible or gains segments.
     */
    protected boolean isUpdateOfRenderPassDataRequired()
    {
        return renderPassDataDirty && isValidForUpdate();
    }

    protected void internalUpdateRenderPassData(IPieDonutRenderPassData renderPassData)
    {
        PieDonutRenderPassDataBase donutRenderPassData = (PieDonutRenderPassDataBase) renderPassData;

        PieSegmentCollection segmentsCollection = getSegmentsCollection();
        double sum = 0.0f;
        for (int i = 0; i < segmentsCollection.size(); i++)
        {
            sum += segmentsCollection.get(i).getValue();
        }

        // Values 1, 2 and 1 sum to 4, giving 90 degrees per unit and sweeps of 90, 180 and 90
        // before scaling.
        donutRenderPassData.degreesPerValue = (float) (DEGREE_IN_CIRCLE / sum);
        donutRenderPassData.startAngle = getStartAngle();
        // The center and outer radius come from the last updateLayoutPassData call.
        donutRenderPassData.center.set(center);
        donutRenderPassData.outerRadius = outerRadius;
    }

    @Override
    public final void hitTest(PieHitTestInfo hitTestResult, float x, float y)
    {
        // A null result fails at once; any other is cleared first, so an empty series or invalid
        // data leaves no stale hit.
        Guard.notNull(hitTestResult, "hitTestResult");

        // reset current data
        hitTestResult.clear();

        if (!hasSegments())
        {
            return;
        }

        // Paired with the write lock in updateRenderPassData, so the hit provider never reads data
        // that is being rebuilt.
        IReadWriteLock renderPassDataLock = renderPassData.getLock();
        renderPassDataLock.readLock();

        try
        {
            if (renderPassData.isValid())
            {
                hitProvider.update(hitTestResult, x, y);
            }
        }
        finally
        {
            renderPassDataLock.readUnlock();
        }

    }

    @Override
    public final void addIsVisibleChangeListener(PieRenderableSeriesChangeListener listener)
    {
        Guard.notNull(listener, "listener");

        synchronized (this)
        {
            // Duplicates are ignored, so each listener is called at most once per change.
            if (!isVisibleChangeListeners.contains(listener))
            {
                isVisibleChangeListeners.add(listener);
            }
        }
    }

    @Override
    public final synchronized void removeIsVisibleChangeListener(PieRenderableSeriesChangeListener listener)
    {
        isVisibleChangeListeners.remove(listener);
    }

    @Override
    public final void addIsSelectedChangeListener(PieRenderableSeriesChangeListener listener)
    {
        Guard.notNull(listener, "listener");

        synchronized (this)
        {
            if (!isSelectedChangeListeners.contains(listener))
            {
                isSelectedChangeListeners.add(listener);
            }
        }
    }

    @Override
    public final synchronized void removeIsSelectedChangeListener(PieRenderableSeriesChangeListener listener)
    {
        isSelectedChangeListeners.remove(listener);
    }

    // Notifications
    private synchronized void notifyListeners(ArrayList<PieRenderableSeriesChangeListener> listeners)
    {
        // Runs while holding this object's monitor, so no other thread can add or remove listeners
        // during the iteration.
        for (int i = 0, size = listeners.size(); i < size; i++)
        {
            PieRenderableSeriesChangeListener listener = listeners.get(i);
            listener.onRenderableSeriesChanged(this);
        }
    }

    /**
     * onDraw calls this only when the render data is valid, the series is visible with segments
     * and the license check passed; it receives the data that was just rebuilt.
     */
    protected abstract void internalDraw(Canvas canvas, IPieDonutRenderPassData renderPassData);

    /**
     * Does nothing while the series is detached, for a null part, or for a part already attached,
     * so it can be called repeatedly.
     */
    protected static void tryAttachTo(IPieRenderableSeries pieRenderableSeries, IAttachable attachable)
    {
        if (pieRenderableSeries.isAttached() && attachable != null && !attachable.isAttached())
        {
            attachable.attachTo(pieRenderableSeries.getServices());
        }
    }

    /**
     * Mirror of tryAttachTo: it detaches a part only if both the series and the part are attached.
     */
    protected static void tryDetachFrom(IPieRenderableSeries pieRenderableSeries, IAttachable attachable)
    {
        if (pieRenderableSeries.isAttached() && attachable != null && attachable.isAttached())
        {
            attachable.detach();
        }
    }

    private void attachSegment(IPieSegment pieSegment)
    {
        pieSegment.attachTo(services);

        // Removing the listener before adding it keeps a single selection listener even if the
        // segment was attached before.
        pieSegment.removeIsSelectedChangeListener(segmentSelectionListener);
        pieSegment.addIsSelectedChangeListener(segmentSelectionListener);

        // A segment that is already selected when added is entered once into the selected
        // collection.
        if (pieSegment.getIsSelected() && !selectedSegmentsCollection.contains(pieSegment))
        {
            selectedSegmentsCollection.add(pieSegment);
        }
    }

    // Observable Collection Changes
    private final ICollectionObserver<IPieSegment> segmentsObserver = new ICollectionObserver<IPieSegment>()
    {
        @Override
        public void onCollectionChanged(ObservableCollection<IPieSegment> collection, CollectionChangedEventArgs<IPieSegment> arg) throws Exception
        {
            List<IPieSegment> oldItems = arg.getOldItems();
            List<IPieSegment> newItems = arg.getNewItems();

            // Removed segments are unhooked and taken out of the selection before they are
            // detached; the added segments are then attached.
            for (int i = 0, size = oldItems.size(); i < size; i++)
            {
                IPieSegment segment = oldItems.get(i);

                segment.removeIsSelectedChangeListener(segmentSelectionListener);

                if (selectedSegmentsCollection.contains(segment))
                {
                    selectedSegmentsCollection.remove(segment);
                }

                segment.detach();
            }

            for (int i = 0, size = newItems.size(); i < size; i++)
            {
                IPieSegment segment = newItems.get(i);

                attachSegment(segment);
            }

            // Any change marks the data dirty, so sweep angles are recomputed from the new total.
            renderPassDataDirty = true;

            invalidateElement();
        }
    };

    private final PieSegmentChangeListener segmentSelectionListener = new PieSegmentChangeListener()
    {
        @Override
        public void onPieSegmentChanged(IPieSegment segment)
        {
            // Computed before the collection is updated below: the series is selected if any
            // listed segment still reports selected or this one now does, so deselecting the only
            // selected segment gives false.
            setIsSelected(ListUtil.any(selectedSegmentsCollection, selectedSegmentPredicate) || segment.getIsSelected());

            if (segment.getIsSelected())
            {
                selectedSegmentsCollection.add(segment);
            }
            else
            {
                selectedSegmentsCollection.remove(segment);
            }

            // Marks the data dirty so the next draw rebuilds after the selection change.
            renderPassDataDirty = true;
        }
    };

    /**
     * Used by ListUtil.any to test each segment's current selected state.
     */
    private final Predicate<IPieSegment> selectedSegmentPredicate = new Predicate<IPieSegment>()
    {
        @Override
        public boolean select(IPieSegment item)
        {
            return isSegmentSelected(item);
        }

        private boolean isSegmentSelected(IPieSegment item)
        {
            return item.getIsSelected();
        }
    };

    /**
     * Writes the result of isLicenseValid, inherited from Credentials, into the series'
     * licenseValid field and ignores any other instance type.
     */
    private static final class LicenseValidator extends Credentials implements ILicenseProvider
    {
        @Override
        public void validate(Object instance)
        {
            if (instance instanceof PieDonutRenderableSeriesBase)
            {
                final PieDonutRenderableSeriesBase data = (PieDonutRenderableSeriesBase) instance;
                data.licenseValid = isLicenseValid();
            }
        }
    }

    /**
     * Forwards changes in the selected collection to the surface's chart modifiers, and skips them
     * when there is no surface or no modifiers.
     */
    private final ICollectionObserver<IPieSegment> selectedSegmentsObserver = new ICollectionObserver<IPieSegment>()
    {
        @Override
        public void onCollectionChanged(ObservableCollection<IPieSegment> collection, CollectionChangedEventArgs<IPieSegment> arg) throws Exception
        {
            // Selected segments can join before the series is attached, when there is no surface
            // to tell.
            PieChartModifierCollection chartModifiers = parentSurface != null ? parentSurface.getChartModifiers() : null;

            if (chartModifiers != null && !chartModifiers.isEmpty())
            {
                chartModifiers.onSelectedSegmentsCollectionChanged(arg);
            }
        }
    };

}
