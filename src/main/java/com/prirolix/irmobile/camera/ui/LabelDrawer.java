/*
 * Draws crosshair markers for the active hot, cold and free measurement spots onto an offscreen
 * bitmap scaled to a width of 640 pixels, then hands that bitmap to an ImageView. drawLabels
 * reuses the bitmap and canvas while the scaled size is unchanged, erases them, and paints each
 * active spot through drawAim. invalidate must be called afterwards to make the result visible.
 */
package com.prirolix.irmobile.camera.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import com.prirolix.irmobile.camera.MeasureAreas;

public class LabelDrawer {

  private ImageView labelView;
  /**
   * Holds the drawn labels and stays null until the first drawLabels call, so clear and invalidate
   * do nothing before then.
   */
  private Bitmap labelBitmap;
  /**
   * Bound to labelBitmap and replaced together with it whenever the bitmap is recreated.
   */
  private Canvas canvas;
  private Paint paint;

  public LabelDrawer(ImageView labelView) {
    this.labelView = labelView;
    paint = new Paint();
    paint.setStyle(Paint.Style.STROKE);
  }

  public void clear() {
    if (labelBitmap != null) {
      labelBitmap.eraseColor(Color.TRANSPARENT);
    }
  }

  /**
   * Spot coordinates are in the source frame of width by height and are multiplied by the same
   * factor as the bitmap. A 320 by 240 frame gives factor 2.0 and a 640 by 480 bitmap, and a hot
   * spot at (10, 20) is drawn at (20, 40).
   */
  public void drawLabels(int width, int height, MeasureAreas measureAreas) {

    // scale to a width of 640 pixels
    double scaleFactor = 640.0 / width;
    int newWidth = (int) (width * scaleFactor);
    int newHeight = (int) (height * scaleFactor);

    if (labelBitmap == null
        || labelBitmap.getWidth() != newWidth
        || labelBitmap.getHeight() != newHeight) {

      labelBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_4444);
      canvas = new Canvas(labelBitmap);
    }

    // A reused bitmap still holds the previous frame's markers, so it is erased before drawing.
    clear();

    if (measureAreas.hotSpotActive) {
      int x = (int) (measureAreas.hotSpot.x * scaleFactor);
      int y = (int) (measureAreas.hotSpot.y * scaleFactor);
      drawAim(x, y, Color.RED, canvas);
    }
    if (measureAreas.coldSpotActive) {
      int x = (int) (measureAreas.coldSpot.x * scaleFactor);
      int y = (int) (measureAreas.coldSpot.y * scaleFactor);
      drawAim(x, y, Color.BLUE, canvas);
    }
    if (measureAreas.freeSpotActive) {
      int x = (int) (measureAreas.freeSpot.x * scaleFactor);
      int y = (int) (measureAreas.freeSpot.y * scaleFactor);
      drawAim(x, y, Color.WHITE, canvas);
    }
  }

  /**
   * Set new labelBitmap and invalidate ImageView
   */
  public void invalidate() {

    if (labelBitmap == null) {
      return;
    }

    labelView.setImageBitmap(labelBitmap);
    labelView.invalidate();
  }

  private void drawAim(int x, int y, int color, Canvas canvas) {

    float rimRadius = 15;
    float crossLen = 15;
    float innerRadius = 9;
    float borderSize = 3;

    // The wide black strokes are drawn first and the 3-pixel colored strokes over them, giving
    // each marker a dark outline on any background. With innerRadius 9 the left arm runs from x -
    // 23 to x - 9 and the right arm from x + 9 to x + 23.
    paint.setColor(Color.BLACK);
    paint.setStrokeWidth(innerRadius);
    canvas.drawCircle(x, y, innerRadius, paint);

    canvas.drawLine(x - rimRadius - innerRadius + 1, y, x - innerRadius, y, paint);
    canvas.drawLine(x + innerRadius, y, x + innerRadius + crossLen - 1, y, paint);

    canvas.drawLine(x, y - innerRadius - rimRadius + 1, x, y - innerRadius, paint);
    canvas.drawLine(x, y + innerRadius, x, y + innerRadius + crossLen - 1, paint);

    paint.setColor(color);
    paint.setStrokeWidth(borderSize);
    canvas.drawCircle(x, y, innerRadius, paint);

    canvas.drawLine(x - rimRadius - innerRadius + 1, y, x - innerRadius, y, paint);
    canvas.drawLine(x + innerRadius, y, x + innerRadius + crossLen - 1, y, paint);

    canvas.drawLine(x, y - innerRadius - rimRadius + 1, x, y - innerRadius, paint);
    canvas.drawLine(x, y + innerRadius, x, y + innerRadius + crossLen - 1, paint);
  }
}
