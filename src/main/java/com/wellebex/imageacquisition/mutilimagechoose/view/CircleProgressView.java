/*
 * Draws a ring and, inside it, a progress arc whose sweep follows the clamped progress. Each
 * setter stores its value and triggers a redraw.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Circular progress 0..100: an outer ring, and inside it (innerPadding away) an arc from 12 o'clock,
 * drawn as a filled sector when progressStyle is 2, as a stroke otherwise.
 */
public class CircleProgressView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int innerPadding;
  private int outerColor = Color.WHITE;
  private int outerSize = 1;
  private int progressStyle;
  private int progress;

  public CircleProgressView(Context context) {
    super(context);
  }

  public void setInnerPadding(int innerPadding) {
    this.innerPadding = innerPadding;
    invalidate();
  }

  public void setOuterColor(int outerColor) {
    this.outerColor = outerColor;
    invalidate();
  }

  public void setOuterSize(int outerSize) {
    this.outerSize = outerSize;
    invalidate();
  }

  public void setProgressStyle(int progressStyle) {
    this.progressStyle = progressStyle;
    invalidate();
  }

  /** May be called from a download thread. */
  public void setProgress(int progress) {
    // Clamped so the sweep stays within 0..360 degrees; for example, 150 becomes 100 and -5
    // becomes 0.
    this.progress = Math.max(0, Math.min(100, progress));
    // postInvalidate can be called off the UI thread, unlike the invalidate the other setters use.
    postInvalidate();
  }

  public int getProgress() {
    return progress;
  }

  @Override protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f, cy = getHeight() / 2f;
    // The stroke's width is taken off the radius: in a 100x80 view with outerSize 2, r = 40 - 2 =
    // 38.
    float r = Math.min(cx, cy) - outerSize;
    paint.setColor(outerColor);
    paint.setStrokeWidth(outerSize);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(cx, cy, r, paint);
    // Steps in by the padding plus the ring width: with innerPadding 4 and outerSize 2, 38 - 6 =
    // 32.
    r -= innerPadding + outerSize;
    boolean sector = progressStyle == 2;
    paint.setStyle(sector ? Paint.Style.FILL : Paint.Style.STROKE);
    // -90 degrees is 12 o'clock and each percent is 3.6 degrees, so 25 sweeps 90 degrees
    // clockwise; useCenter closes the sector through the centre only in style 2.
    canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, progress * 3.6f, sector, paint);
  }
}
