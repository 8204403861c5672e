/*
 * Draws a horizontal track between the paddings, one or two circular thumbs on it and an optional
 * label above each thumb, and turns touch positions into values in min..max. Values come in
 * through setValue and setRange, or through drag during a touch, and both paths end in changed,
 * which redraws and reports leftValue and rightValue to the listener. onMeasure reserves one text
 * line plus a thumb diameter. The track gradient is rebuilt whenever the colours or the size
 * change, because it spans trackStart..trackEnd in pixels. In single mode rightValue is still kept
 * and reported, but it is never drawn or dragged.
 */
package com.prirolix.irmobile.camera.ui.rangeseekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prirolix.irmobile.R;

/**
 * A bar with one thumb (single mode) or two thumbs (range mode) over min..max, with a text above
 * each thumb. Mode and bounds come from the layout (rsb_mode, rsb_min, rsb_max); the defaults are
 * range mode over 0..1. Only touch drags report isFromUser = true.
 */
public class RangeSeekBar extends View {

  /**
   * rsb_mode is compared against this value; any other value, including the default 2, selects
   * range mode.
   */
  private static final int MODE_SINGLE = 1;

  private final boolean single;
  private float min = 0f;
  private float max = 1f;
  /**
   * Also the only value in single mode; the constructor overwrites both initial values with the
   * layout bounds.
   */
  private float leftValue;
  private float rightValue = 1f;
  /**
   * Applied only in drag and not in setValue, so values set from code may sit closer together than
   * this; the default 0 lets the thumbs meet.
   */
  private float minDistance;
  private String leftText;
  private String rightText;
  private int[] gradient;
  private OnRangeChangedListener listener;
  /**
   * Marks the thumb the current touch moves; it is set on ACTION_DOWN and cleared on UP or CANCEL,
   * and while both flags are false drag ignores the position.
   */
  private boolean touchLeft;
  private boolean touchRight;

  /**
   * The radius is in pixels and also insets the track on each side, so a thumb at min or max is
   * fully visible; at density 2 it is 20 px.
   */
  private final float thumbRadius;
  private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RangeSeekBar(Context context) {
    this(context, null);
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
    single = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 2) == MODE_SINGLE;
    min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, min);
    max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, max);
    a.recycle();
    leftValue = min;
    rightValue = max;

    float density = getResources().getDisplayMetrics().density;
    thumbRadius = 10 * density;
    trackPaint.setColor(Color.GRAY);
    thumbPaint.setColor(Color.WHITE);
    thumbPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    textPaint.setColor(Color.WHITE);
    // scaledDensity makes the 12 sp text follow the user's font scale.
    textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public void setOnRangeChangedListener(OnRangeChangedListener listener) {
    this.listener = listener;
  }

  /** Sets both thumbs from code (range mode); values are kept inside min..max. */
  public void setValue(float left, float right) {
    // The left value is clamped first, then the right value to leftValue..max, so right never ends
    // below left; with 0..1, setValue(0.7, 0.4) gives 0.7 and 0.7.
    leftValue = clamp(left, min, max);
    rightValue = clamp(right, leftValue, max);
    // Reported with isFromUser false, even when neither value changed.
    changed(false);
  }

  /** Sets the one thumb from code (single mode); it is reported as the left value. */
  public void setValue(float value) {
    // Passing max parks rightValue at the upper end, which single mode does not draw.
    setValue(value, max);
  }

  public void setRange(float min, float max) {
    this.min = min;
    this.max = max;
    // Re-clamps the current values into the new bounds and notifies; values 0.2..0.9 with a new
    // range 0.5..0.8 become 0.5..0.8.
    setValue(leftValue, rightValue);
  }

  public float getMinProgress() {
    return min;
  }

  public float getMaxProgress() {
    return max;
  }

  /** The least gap between the two thumbs when dragged, in value units. */
  public void setMinDistanceBetweenSeekBars(float distance) {
    minDistance = distance;
  }

  public void setThumbText(String left, String right) {
    leftText = left;
    rightText = right;
    invalidate();
  }

  /** Colours of the track from left to right, e.g. the palette. */
  public void setGradient(int[] colors) {
    gradient = colors;
    updateShader();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int height = (int) (textHeight() + 2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                         resolveSize(height, heightMeasureSpec));
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The gradient's end points depend on the width, so it must be rebuilt after a resize.
    updateShader();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = thumbY();
    // The track is one thumb radius thick and centred on the thumbs' centre line.
    canvas.drawRect(trackStart(), y - thumbRadius / 2, trackEnd(), y + thumbRadius / 2, trackPaint);
    drawThumb(canvas, leftValue, leftText);
    if (!single) {
      drawThumb(canvas, rightValue, rightText);
    }
  }

  private void drawThumb(Canvas canvas, float value, String text) {
    float x = toX(value);
    canvas.drawCircle(x, thumbY(), thumbRadius, thumbPaint);
    if (text != null) {
      // ascent is negative, so this baseline puts the top of the text at the top padding.
      canvas.drawText(text, x, getPaddingTop() - textPaint.ascent(), textPaint);
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled bar does not consume the touch, so the event passes on to the parent.
    if (!isEnabled()) {
      return false;
    }
    // The position is converted before the switch, so DOWN already moves the chosen thumb to the
    // finger.
    float value = toValue(event.getX());
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      // The thumb nearer in value wins, and a tie goes to the left thumb; with left 0.2, right 0.8
      // and a touch at 0.6 the distances are 0.4 and 0.2, so the right thumb moves.
      touchLeft = single || Math.abs(value - leftValue) <= Math.abs(value - rightValue);
      touchRight = !touchLeft;
      if (listener != null) {
        listener.onStartTrackingTouch(this, touchLeft, touchRight);
      }
      drag(value);
      return true;
    case MotionEvent.ACTION_MOVE:
      drag(value);
      return true;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      // The last position is applied before the stop callback, so the final values passed to the
      // listener include it.
      drag(value);
      if (listener != null) {
        listener.onStopTrackingTouch(this, touchLeft, touchRight, leftValue, rightValue);
      }
      // Cleared so that MOVE events arriving without a new DOWN move nothing.
      touchLeft = touchRight = false;
      return true;
    }
    return false;
  }

  private void drag(float value) {
    if (touchLeft) {
      // In range mode the left thumb stops minDistance below the right one; with right 0.8 and
      // minDistance 0.1, a drag to 0.95 leaves left at 0.7.
      leftValue = clamp(value, min, single ? max : rightValue - minDistance);
    } else if (touchRight) {
      rightValue = clamp(value, leftValue + minDistance, max);
    } else {
      return;
    }
    // Every drag step notifies, even when the clamped value is unchanged.
    changed(true);
  }

  private void changed(boolean isFromUser) {
    invalidate();
    if (listener != null) {
      listener.onRangeChanged(this, leftValue, rightValue, isFromUser);
    }
  }

  private static float clamp(float value, float low, float high) {
    // If low exceeds high, low wins: clamp(0.5, 0.6, 0.4) gives 0.6.
    return Math.max(low, Math.min(high, value));
  }

  private float textHeight() {
    return textPaint.descent() - textPaint.ascent();
  }

  private float thumbY() {
    // The thumb centre sits one text line plus one radius below the top padding, matching the
    // height reserved in onMeasure.
    return getPaddingTop() + textHeight() + thumbRadius;
  }

  private float trackStart() {
    return getPaddingLeft() + thumbRadius;
  }

  private float trackEnd() {
    return getWidth() - getPaddingRight() - thumbRadius;
  }

  private float toX(float value) {
    // Maps min..max linearly onto the track; with min 0, max 100 and a track from 20 to 220 px,
    // the value 25 lands at 70 px.
    return trackStart() + (value - min) / (max - min) * (trackEnd() - trackStart());
  }

  private float toValue(float x) {
    // Inverse of toX; an x outside the track gives a value outside min..max, which drag then
    // clamps.
    return min + (x - trackStart()) / (trackEnd() - trackStart()) * (max - min);
  }

  private void updateShader() {
    // No shader is set until the view has a width, because the gradient is built in pixel
    // coordinates; null positions spread the colours evenly, and CLAMP repeats the edge colours
    // past the track ends.
    trackPaint.setShader(gradient == null || getWidth() == 0 ? null
        : new LinearGradient(trackStart(), 0, trackEnd(), 0, gradient, null, Shader.TileMode.CLAMP));
  }
}
