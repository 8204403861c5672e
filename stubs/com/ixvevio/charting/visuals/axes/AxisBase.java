// Part of a small stand-in replacement for the com.ixvevio chart library, written from its callers.
package com.ixvevio.charting.visuals.axes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;

import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.numerics.coordinateCalculators.ICoordinateCalculator;
import com.ixvevio.charting.numerics.coordinateCalculators.LinearCoordinateCalculator;
import com.ixvevio.charting.numerics.labelProviders.ILabelProvider;
import com.ixvevio.charting.numerics.tickProviders.ITickCoordinatesProvider;
import com.ixvevio.charting.numerics.tickProviders.ITickProvider;
import com.ixvevio.charting.numerics.tickProviders.NumericTickProvider;
import com.ixvevio.charting.numerics.tickProviders.TickCoordinatesProvider;
import com.ixvevio.charting.visuals.IIxveVioSurface;
import com.ixvevio.charting.visuals.axes.rangeCalculators.IRangeCalculationHelper;
import com.ixvevio.charting.visuals.axes.rangeCalculators.RangeCalculationHelper;
import com.ixvevio.core.AttachableServiceContainer;
import com.ixvevio.core.IServiceContainer;
import com.ixvevio.core.framework.SmartProperty;
import com.ixvevio.core.framework.SmartPropertyDouble;
import com.ixvevio.core.framework.SmartPropertyInteger;
import com.ixvevio.core.utility.ComparableUtil;
import com.ixvevio.core.utility.Guard;
import com.ixvevio.data.model.IRange;
import com.ixvevio.data.model.Range;
import com.ixvevio.data.numerics.math.IMath;
import com.ixvevio.drawing.common.CanvasRenderContext2D;
import com.ixvevio.drawing.common.FontStyle;
import com.ixvevio.drawing.common.IAssetManager2D;

// An axis of values of type T: visible range (held, so callers may change it in place), its
// limit, auto range, zoom constraint, tick and label providers (attached to the axis' own
// services), and layout and drawing of its tick labels and title. An axis is an X axis when it
// sits in its surface's X axes; its coordinate calculator maps onto the plot area in surface
// pixels, and a vertical axis has its minimum at the bottom.
public abstract class AxisBase<T extends Comparable<T>> implements IAxis {
    public static final String DEFAULT_AXIS_ID = "DefaultAxisId";
    private static final float DEFAULT_TEXT_SIZE = 24;
    private static final float LABEL_MARGIN = 4;

    protected final PropertyChangeListener propertyChangeListener = new PropertyChangeListener();
    protected final SmartProperty<String> textFormattingProperty = new SmartProperty<>(propertyChangeListener);
    protected final SmartProperty<String> cursorTextFormattingProperty = new SmartProperty<>(propertyChangeListener);
    protected final SmartPropertyInteger minorsPerMajorProperty = new SmartPropertyInteger(propertyChangeListener);

    private final AttachableServiceContainer services = new AttachableServiceContainer();
    private final ITickCoordinatesProvider tickCoordinatesProvider = new TickCoordinatesProvider();
    private final FontStyle tickLabelStyle = new FontStyle(DEFAULT_TEXT_SIZE, Color.WHITE);
    private final AxisTickLabelsRendererComponent horizontalTickLabels = new AxisTickLabelsRendererComponent.HorizontalAxisTickLabelsRendererComponent();
    private final AxisTickLabelsRendererComponent verticalTickLabels = new AxisTickLabelsRendererComponent.VerticalAxisTickLabelsRendererComponent();
    private final AxisTitleRendererComponent horizontalTitle = new AxisTitleRendererComponent.HorizontalAxisTitleRendererComponent();
    private final AxisTitleRendererComponent verticalTitle = new AxisTitleRendererComponent.VerticalAxisTitleRendererComponent();
    private final AxisTitleRendererComponent verticalFlippedTitle = new AxisTitleRendererComponent.VerticalFlippedAxisTitleRendererComponent();
    private final Rect axisRect = new Rect();
    private final Rect plotRect = new Rect();
    private final Rect labelsRect = new Rect();

    private IIxveVioSurface parentSurface;
    private IRange<T> visibleRange;
    private IRange visibleRangeLimit;
    private IRange<Double> growBy;
    private AutoRange autoRange = AutoRange.Never;
    private Comparable minimalZoomConstrain;
    private String axisId = DEFAULT_AXIS_ID;
    private AxisAlignment axisAlignment;
    private CharSequence axisTitle;
    private FontStyle titleStyle = new FontStyle(DEFAULT_TEXT_SIZE, Color.WHITE);
    private int axisTitleGravity = Gravity.CENTER;
    private AxisTitleOrientation axisTitleOrientation;
    private ILabelProvider labelProvider;
    private ITickProvider tickProvider;
    private IRangeCalculationHelper<T> rangeCalculationHelper = new RangeCalculationHelper<>();
    private ICoordinateCalculator coordinateCalculator;
    private IAxisInteractivityHelper interactivityHelper;
    private AxisTickLabelsRendererComponent tickLabels;
    private AxisTitleRendererComponent title;

    protected AxisBase(IRange<T> visibleRange, IAxisModifierSurface axisModifierSurface) {
        this.visibleRange = visibleRange;
        services.registerService(IAxis.class, this);
        tickCoordinatesProvider.attachTo(services);
        setTickProvider(new NumericTickProvider());
    }

    protected abstract Class<? extends IRange<T>> getVisibleRangeType();

    protected abstract Class<T> getType();

    protected Class<? extends Comparable> getZoomConstrainType() {
        return getType();
    }

    protected boolean isZoomConstrainSatisfied(IRange<T> range) {
        return minimalZoomConstrain == null
                || ComparableUtil.toDouble(range.getDiff()) >= ComparableUtil.toDouble(minimalZoomConstrain);
    }

    protected ICoordinateCalculator createCoordinateCalculator(AxisParams axisParams, double physicalWidth, double physicalDepth) {
        return new LinearCoordinateCalculator(axisParams, physicalWidth);
    }

    protected IAxisInteractivityHelper createInteractivityHelper(ICoordinateCalculator coordinateCalculator) {
        return new InteractivityHelper(coordinateCalculator);
    }

    protected void setRangeCalculationHelper(IRangeCalculationHelper<T> rangeCalculationHelper) {
        this.rangeCalculationHelper = rangeCalculationHelper;
    }

    public boolean isCategoryAxis() {
        return false;
    }

    @Override
    public void attachTo(IServiceContainer services) {
        parentSurface = services.getService(IIxveVioSurface.class);
    }

    @Override
    public void detach() {
        parentSurface = null;
    }

    @Override
    public boolean isAttached() {
        return parentSurface != null;
    }

    public IIxveVioSurface getParentSurface() {
        return parentSurface;
    }

    @Override
    public String getAxisId() {
        return axisId;
    }

    @Override
    public void setAxisId(String axisId) {
        this.axisId = axisId;
    }

    @Override
    public boolean isXAxis() {
        final IIxveVioSurface surface = parentSurface;
        return surface != null && surface.getXAxes().contains(this);
    }

    @Override
    public boolean isHorizontalAxis() {
        return getAxisAlignment() == AxisAlignment.Bottom;
    }

    // X axes sit at the bottom, Y axes on the right unless set otherwise.
    @Override
    public AxisAlignment getAxisAlignment() {
        return axisAlignment != null ? axisAlignment : isXAxis() ? AxisAlignment.Bottom : AxisAlignment.Right;
    }

    @Override
    public void setAxisAlignment(AxisAlignment axisAlignment) {
        this.axisAlignment = axisAlignment;
        coordinateCalculator = null;
        invalidateElement();
    }

    @Override
    public IRange<T> getVisibleRange() {
        return visibleRange;
    }

    @Override
    public void setVisibleRange(IRange visibleRange) {
        this.visibleRange = Guard.instanceOf(visibleRange, getVisibleRangeType());
        coordinateCalculator = null;
        invalidateElement();
    }

    @Override
    public IRange getVisibleRangeLimit() {
        return visibleRangeLimit;
    }

    @Override
    public void setVisibleRangeLimit(IRange visibleRangeLimit) {
        this.visibleRangeLimit = visibleRangeLimit;
    }

    @Override
    public void setGrowBy(IRange<Double> growBy) {
        this.growBy = growBy;
    }

    @Override
    public void setAutoRange(AutoRange autoRange) {
        this.autoRange = autoRange;
        invalidateElement();
    }

    public Comparable getMinimalZoomConstrain() {
        return minimalZoomConstrain;
    }

    @Override
    public void setMinimalZoomConstrain(Comparable minimalZoomConstrain) {
        this.minimalZoomConstrain = Guard.instanceOf(minimalZoomConstrain, getZoomConstrainType());
    }

    // No maximum zoom can be set in this stand-in.
    public Comparable getMaximumZoomConstrain() {
        return null;
    }

    @Override
    public CharSequence getAxisTitle() {
        return axisTitle;
    }

    @Override
    public void setAxisTitle(CharSequence axisTitle) {
        this.axisTitle = axisTitle;
        invalidateElement();
    }

    @Override
    public FontStyle getTitleStyle() {
        return titleStyle;
    }

    @Override
    public void setTitleStyle(FontStyle titleStyle) {
        this.titleStyle = titleStyle;
        invalidateElement();
    }

    @Override
    public int getAxisTitleGravity() {
        return axisTitleGravity;
    }

    @Override
    public void setAxisTitleGravity(int gravity) {
        this.axisTitleGravity = gravity;
        invalidateElement();
    }

    // Titles of vertical axes are drawn rotated unless set Horizontal.
    @Override
    public void setAxisTitleOrientation(AxisTitleOrientation orientation) {
        this.axisTitleOrientation = orientation;
        invalidateElement();
    }

    @Override
    public FontStyle getTickLabelStyle() {
        return tickLabelStyle;
    }

    // Labels hug the plot: below a horizontal axis' ticks, beside a vertical axis' ticks.
    @Override
    public AxisTickLabelStyle getAxisTickLabelStyle() {
        final int gravity = isHorizontalAxis() ? Gravity.CENTER_HORIZONTAL | Gravity.TOP
                : (getAxisAlignment() == AxisAlignment.Left ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
        return new AxisTickLabelStyle(gravity, LABEL_MARGIN, LABEL_MARGIN, LABEL_MARGIN, LABEL_MARGIN);
    }

    // Labels are always drawn, culled when crowded, and the end labels kept inside the axis.
    @Override
    public boolean getDrawLabels() {
        return true;
    }

    @Override
    public boolean getIsLabelCullingEnabled() {
        return true;
    }

    @Override
    public boolean getAutoFitMarginalLabels() {
        return true;
    }

    public String getTextFormatting() {
        return textFormattingProperty.getValue();
    }

    public String getCursorTextFormatting() {
        return cursorTextFormattingProperty.getValue();
    }

    @Override
    public ILabelProvider getLabelProvider() {
        return labelProvider;
    }

    public void setLabelProvider(ILabelProvider labelProvider) {
        if (this.labelProvider != null)
            this.labelProvider.detach();
        this.labelProvider = labelProvider;
        labelProvider.attachTo(services);
        invalidateElement();
    }

    @Override
    public ITickProvider getTickProvider() {
        return tickProvider;
    }

    public void setTickProvider(ITickProvider tickProvider) {
        if (this.tickProvider != null)
            this.tickProvider.detach();
        this.tickProvider = tickProvider;
        tickProvider.attachTo(services);
        invalidateElement();
    }

    @Override
    public ITickCoordinatesProvider getTickCoordinatesProvider() {
        return tickCoordinatesProvider;
    }

    @Override
    public CharSequence formatText(Comparable value) {
        return labelProvider.formatLabel(value);
    }

    @Override
    public CharSequence formatCursorText(Comparable value) {
        return labelProvider.formatCursorLabel(value);
    }

    // Made for the plot area of the last arrange; it reads the visible range live.
    @Override
    public ICoordinateCalculator getCurrentCoordinateCalculator() {
        if (coordinateCalculator == null) {
            final boolean horizontal = isHorizontalAxis();
            final ICoordinateCalculator calculator = createCoordinateCalculator(
                    new AxisParams(visibleRange, horizontal ? plotRect.left : plotRect.top, !horizontal),
                    horizontal ? plotRect.width() : plotRect.height(), horizontal ? plotRect.height() : plotRect.width());
            interactivityHelper = createInteractivityHelper(calculator);
            coordinateCalculator = calculator;
        }
        return coordinateCalculator;
    }

    @Override
    public IAxisInteractivityHelper getCurrentInteractivityHelper() {
        getCurrentCoordinateCalculator();
        return interactivityHelper;
    }

    @Override
    public float getAxisOffset() {
        return isHorizontalAxis() ? axisRect.left + labelsRect.left : axisRect.top + labelsRect.top;
    }

    // With AutoRange.Always the visible range becomes the data range of the series on this axis,
    // widened by grow-by fractions of its span and kept inside the limit.
    @Override
    public void updateAutoRange() {
        if (autoRange != AutoRange.Always || parentSurface == null)
            return;
        final IRange<T> dataRange = rangeCalculationHelper.getDataRange(this);
        if (dataRange == null)
            return;

        double min = dataRange.getMinAsDouble();
        double max = dataRange.getMaxAsDouble();
        // A single value still gets a span to be drawn across.
        if (min == max) {
            min -= 1;
            max += 1;
        }
        final double diff = max - min;
        if (growBy != null) {
            min -= diff * growBy.getMinAsDouble();
            max += diff * growBy.getMaxAsDouble();
        }
        visibleRange.setMinMaxDouble(min, max);
        if (visibleRangeLimit != null)
            clip(visibleRange, visibleRangeLimit);
    }

    @Override
    public int measure() {
        tickProvider.update();
        labelProvider.update();

        final boolean horizontal = isHorizontalAxis();
        tickLabels = horizontal ? horizontalTickLabels : verticalTickLabels;
        title = horizontal || axisTitleOrientation == AxisTitleOrientation.Horizontal ? horizontalTitle
                : getAxisAlignment() == AxisAlignment.Left ? verticalFlippedTitle : verticalTitle;
        tickLabels.measure(this);
        title.measure(this);
        return horizontal ? tickLabels.getMeasuredHeight() + title.getMeasuredHeight()
                : tickLabels.getMeasuredWidth() + title.getMeasuredWidth();
    }

    // Tick labels take the strip next to the plot, the title the rest of the axis area.
    @Override
    public void arrange(Rect axisRect, Rect plotRect) {
        this.axisRect.set(axisRect);
        this.plotRect.set(plotRect);
        coordinateCalculator = null;
        tickCoordinatesProvider.update();

        final int width = axisRect.width();
        final int height = axisRect.height();
        final Rect titleRect = new Rect(0, 0, width, height);
        if (isHorizontalAxis()) {
            labelsRect.set(0, 0, width, tickLabels.getMeasuredHeight());
            titleRect.top = labelsRect.bottom;
        } else if (getAxisAlignment() == AxisAlignment.Left) {
            labelsRect.set(width - tickLabels.getMeasuredWidth(), 0, width, height);
            titleRect.right = labelsRect.left;
        } else {
            labelsRect.set(0, 0, tickLabels.getMeasuredWidth(), height);
            titleRect.left = labelsRect.right;
        }
        tickLabels.arrange(labelsRect.width(), labelsRect.height(), this);
        title.arrange(titleRect, this);
    }

    @Override
    public void draw(Canvas canvas, IAssetManager2D assetManager) {
        if (tickLabels == null)
            return;
        canvas.save();
        canvas.translate(axisRect.left + labelsRect.left, axisRect.top + labelsRect.top);
        tickLabels.onDraw(new CanvasRenderContext2D(canvas, labelsRect.width(), labelsRect.height()), assetManager);
        canvas.restore();

        canvas.save();
        canvas.translate(axisRect.left, axisRect.top);
        title.onDraw(new CanvasRenderContext2D(canvas, axisRect.width(), axisRect.height()), assetManager);
        canvas.restore();
    }

    private void invalidateElement() {
        final IIxveVioSurface surface = parentSurface;
        if (surface != null)
            surface.invalidateElement();
    }

    // ClipAtExtents: a range wider than the limit becomes the limit, otherwise it is shifted back
    // inside it.
    private static void clip(IRange range, IRange limit) {
        double min = range.getMinAsDouble();
        double max = range.getMaxAsDouble();
        final double limitMin = limit.getMinAsDouble();
        final double limitMax = limit.getMaxAsDouble();
        if (max - min >= limitMax - limitMin) {
            min = limitMin;
            max = limitMax;
        } else if (min < limitMin) {
            max += limitMin - min;
            min = limitMin;
        } else if (max > limitMax) {
            min -= max - limitMax;
            max = limitMax;
        }
        range.setMinMaxDouble(min, max);
    }

    final class PropertyChangeListener implements SmartProperty.IPropertyChangeListener,
            SmartPropertyDouble.IPropertyChangeListener, SmartPropertyInteger.IPropertyChangeListener {
        @Override
        public void onPropertyChanged(Object oldValue, Object newValue) {
            invalidateElement();
        }

        @Override
        public void onPropertyChanged(double oldValue, double newValue) {
            invalidateElement();
        }

        @Override
        public void onPropertyChanged(int oldValue, int newValue) {
            invalidateElement();
        }
    }

    // Scrolls move the range by pixels through the calculator; zooms are refused when the
    // result breaks the zoom constraint, and kept inside the visible range limit.
    private final class InteractivityHelper implements IAxisInteractivityHelper {
        private final ICoordinateCalculator calculator;

        InteractivityHelper(ICoordinateCalculator calculator) {
            this.calculator = calculator;
        }

        @Override
        public void zoom(IRange range, float fromCoordinate, float toCoordinate) {
            zoomTo(range, calculator.getDataValue(fromCoordinate), calculator.getDataValue(toCoordinate));
        }

        @Override
        public void zoomBy(IRange range, double minFraction, double maxFraction) {
            final double min = range.getMinAsDouble();
            final double max = range.getMaxAsDouble();
            zoomTo(range, min - (max - min) * minFraction, max + (max - min) * maxFraction);
        }

        @Override
        public void scrollInMinDirection(IRange range, float pixels) {
            range.setMinMaxDouble(shift(range.getMinAsDouble(), pixels), range.getMaxAsDouble());
        }

        @Override
        public void scrollInMaxDirection(IRange range, float pixels) {
            range.setMinMaxDouble(range.getMinAsDouble(), shift(range.getMaxAsDouble(), pixels));
        }

        @Override
        public void scroll(IRange range, float pixels) {
            range.setMinMaxDouble(shift(range.getMinAsDouble(), pixels), shift(range.getMaxAsDouble(), pixels));
        }

        @Override
        public <R extends Comparable<R>> void clipRange(IRange<R> range, IRange<R> limit, ClipMode clipMode) {
            clip(range, limit);
        }

        private double shift(double value, float pixels) {
            return calculator.getDataValue(calculator.getCoordinate(value) + pixels);
        }

        private void zoomTo(IRange range, double from, double to) {
            final IMath<T> math = IMath.of(getType());
            final double min = Math.min(from, to);
            final double max = Math.max(from, to);
            if (!isZoomConstrainSatisfied(new Range<>(math.fromDouble(min), math.fromDouble(max), math)))
                return;
            range.setMinMaxDouble(min, max);
            if (visibleRangeLimit != null)
                clip(range, visibleRangeLimit);
        }
    }
}
