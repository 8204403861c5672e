/*
 * RangeSeekBar reports through these callbacks its changed left and right values, whether the user
 * caused them, and which thumb a touch drags.
 */
package com.prirolix.irmobile.camera.ui.rangeseekbar;

public interface OnRangeChangedListener {

  void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

  void onStartTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight);

  void onStopTrackingTouch(RangeSeekBar view, boolean isLeft, boolean isRight, float leftValue, float rightValue);
}
