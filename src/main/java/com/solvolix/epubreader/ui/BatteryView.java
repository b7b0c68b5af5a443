/*
 * Draws a battery icon from two drawables: an outline scaled by a factor, and a power fill whose
 * width follows a charge level from 0 to 100. Callers set the level, tint and scale. draw places
 * both pieces at the top-left of the bounds, with the fill pinned to the outline's right edge and
 * growing leftward.
 */
package com.solvolix.epubreader.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.BriraRio.R;

public class BatteryView extends Drawable
{
  private final Drawable drawableBattery;
  private final Drawable drawablePower;

  private final Context context;

  private int level = 0;
  /**
   * Applied to the outline's intrinsic size when drawing; getIntrinsicWidth/Height ignore it,
   * getScaledWidth/Height apply it.
   */
  private float scale = 0.8f;

  public BatteryView(Context context)
  {
    super();

    this.context = context;
    this.drawableBattery = this.context.getResources().getDrawable(R.drawable.general_battery);
    this.drawablePower = this.context.getResources().getDrawable(R.drawable.general_battery_power);
  }

  public void setBatterLevel(int level)
  {
    if (this.level != level)
    {
      // Out-of-range input is clamped, so 130 stores 100 and -5 stores 0.
      this.level = Math.max(0, Math.min(level, 100));

      this.invalidateSelf();
    }
  }

  public void setColor(int color)
  {
    // SRC_IN keeps each drawable's alpha shape and replaces its colour, so both parts take the
    // same tint.
    this.drawableBattery.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    this.drawablePower.setColorFilter(color, PorterDuff.Mode.SRC_IN);

    this.invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas)
  {
    Rect bounds = this.getBounds();
    Rect drawableBounds = new Rect();

    int cx = (int) (this.drawableBattery.getIntrinsicWidth() * this.scale);
    int cy = (int) (this.drawableBattery.getIntrinsicHeight() * this.scale);

    drawableBounds.left = bounds.left;
    drawableBounds.top = bounds.top;
    drawableBounds.right = drawableBounds.left + cx;
    drawableBounds.bottom = drawableBounds.top + cy;
    this.drawableBattery.setBounds(drawableBounds);
    this.drawableBattery.draw(canvas);

    // The fill reuses the outline's top, bottom and right, and its width is the larger of its own
    // intrinsic width and the level's share of cx. For example, cx 40 at level 25 gives width 10,
    // so left is bounds.left + 30; level 0 still shows the fill's intrinsic width.
    drawableBounds.left = drawableBounds.left - Math.max(this.drawablePower.getIntrinsicWidth(), Math.round(cx * this.level / 100.0f)) + cx;
    this.drawablePower.setBounds(drawableBounds);
    this.drawablePower.draw(canvas);
  }

  @Override
  public int getIntrinsicHeight()
  {
    return this.drawableBattery.getIntrinsicHeight();
  }

  @Override
  public int getIntrinsicWidth()
  {
    return this.drawableBattery.getIntrinsicWidth();
  }

  @Override
  public int getOpacity()
  {
    return PixelFormat.TRANSLUCENT;
  }

  public int getScaledHeight()
  {
    return (int) (this.getIntrinsicHeight() * this.scale);
  }

  public int getScaledWidth()
  {
    return (int) (this.getIntrinsicWidth() * this.scale);
  }

  @Override
  public void setAlpha(int alpha)
  {
  }

  @Override
  public void setColorFilter(ColorFilter cf)
  {
    this.drawableBattery.setColorFilter(cf);
    this.drawablePower.setColorFilter(cf);
  }

  public float getScale()
  {
    return scale;
  }

  public void setScale(float scale)
  {
    this.scale = scale;
  }
}
