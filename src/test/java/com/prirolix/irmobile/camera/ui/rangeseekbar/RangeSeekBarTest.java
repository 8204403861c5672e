/*
 * Drives RangeSeekBar with synthetic touches on a laid-out 120 px view and records every listener
 * call as text. The tests compare the exact sequence of programmatic and dragged changes. One
 * drags both thumbs of a range bar and checks the minimum gap and clamping at the track end. The
 * other builds a single-thumb bar from an attribute set and drags it inside a 1 .. 401 range.
 */
package com.prirolix.irmobile.camera.ui.rangeseekbar;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirolix.irmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

  /** Records each listener call as text. */
  private static class Recorder implements OnRangeChangedListener {
    final List<String> calls = new ArrayList<>();

    @Override
    public void onRangeChanged(RangeSeekBar view, float left, float right, boolean isFromUser) {
      // Two decimals keep float noise out of the compared strings.
      calls.add(String.format("changed %.2f %.2f %b", left, right, isFromUser));
    }

    @Override
    public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight) {
      calls.add("start " + isLeft + " " + isRight);
    }

    @Override
    public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight, float left,
                                    float right) {
      calls.add(String.format("stop %b %b %.2f %.2f", isLeft, isRight, left, right));
    }
  }

  /** Lays the bar out so that its track runs from x = 10 to x = 110 at density 1. */
  private static RangeSeekBar layOut(RangeSeekBar bar) {
    // The width is fixed at 120 px; the bar measures its own height.
    bar.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    bar.layout(0, 0, 120, bar.getMeasuredHeight());
    return bar;
  }

  private static void touch(View view, int action, float x) {
    long now = SystemClock.uptimeMillis();
    // y is fixed at 20 with meta state 0, so only x selects the thumb and its value.
    MotionEvent event = MotionEvent.obtain(now, now, action, x, 20, 0);
    view.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void rangeDragReportsFromUserAndKeepsMinDistance() {
    Context context = RuntimeEnvironment.getApplication();
    RangeSeekBar bar = layOut(new RangeSeekBar(context));
    Recorder recorder = new Recorder();
    bar.setOnRangeChangedListener(recorder);

    // The full range is reported as 0 .. 1 with isFromUser false, like every programmatic
    // setValue.
    bar.setValue(bar.getMinProgress(), bar.getMaxProgress());
    // 0.2 and 0.6 put the thumbs at x = 10 + 20 = 30 and x = 10 + 60 = 70.
    bar.setValue(0.2f, 0.6f);
    bar.setMinDistanceBetweenSeekBars(0.1f);
    // The down is reported at once: (32 − 10) / 100 = 0.22.
    touch(bar, MotionEvent.ACTION_DOWN, 32);  // nearer the left thumb (x = 30)
    // x 100 maps to 0.9, which is capped at 0.6 − 0.1 = 0.5.
    touch(bar, MotionEvent.ACTION_MOVE, 100); // past the right thumb: stops 0.1 before it
    // The up reports the last value again before the stop call.
    touch(bar, MotionEvent.ACTION_UP, 100);
    // x 200 maps to 1.9, which is held to 1.0 on both the down and the up.
    touch(bar, MotionEvent.ACTION_DOWN, 200); // right thumb, beyond the track end
    touch(bar, MotionEvent.ACTION_UP, 200);

    assertEquals(List.of(
        "changed 0.00 1.00 false",
        "changed 0.20 0.60 false",
        "start true false",
        "changed 0.22 0.60 true",
        "changed 0.50 0.60 true",
        "changed 0.50 0.60 true",
        "stop true false 0.50 0.60",
        "start false true",
        "changed 0.50 1.00 true",
        "changed 0.50 1.00 true",
        "stop false true 0.50 1.00"), recorder.calls);
  }

  @Test
  public void singleModeFromLayoutMovesOneThumbInItsRange() {
    Context context = RuntimeEnvironment.getApplication();
    RangeSeekBar bar = layOut(new RangeSeekBar(context, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.rsb_mode, "single").build()));
    Recorder recorder = new Recorder();
    bar.setOnRangeChangedListener(recorder);

    // setRange reports 1 for both values, and setValue(500) is held to 401.
    bar.setRange(1, 401);
    bar.setValue(500);                        // kept inside the range
    bar.setMinDistanceBetweenSeekBars(1000);  // no second thumb to keep away from
    // x 110 is the track end, which is 401 in this range.
    touch(bar, MotionEvent.ACTION_DOWN, 110);
    // x 60 is (60 − 10) / 100 = 0.5 of the range, so 1 + 0.5 × 400 = 201; the second value stays
    // at 401.
    touch(bar, MotionEvent.ACTION_MOVE, 60);
    touch(bar, MotionEvent.ACTION_UP, 60);

    // The progress bounds stay at the range ends after the drag.
    assertEquals(1, bar.getMinProgress(), 0);
    assertEquals(401, bar.getMaxProgress(), 0);
    assertEquals(List.of(
        "changed 1.00 1.00 false",
        "changed 401.00 401.00 false",
        "start true false",
        "changed 401.00 401.00 true",
        "changed 201.00 401.00 true",
        "changed 201.00 401.00 true",
        "stop true false 201.00 401.00"), recorder.calls);
  }
}
