/*
 * Caps a FrameLayout's measured size with an optional maximum width and height, read from layout
 * attributes or set in code. onMeasure narrows the parent's measure specs before FrameLayout
 * measures its children, and a negative limit means no cap.
 */
package com.solvolix.epubreader.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.BriraRio.R;

/*
 * Box supporting maximum width / height
 */
public class BoxView extends FrameLayout
{
  /**
   * Any negative value disables the width cap; mMaxHeight works the same way.
   */
  private int mMaxWidth = -1;
  private int mMaxHeight = -1;

  public BoxView(Context context)
  {
    this(context, null);
  }

  public BoxView(Context context, AttributeSet attrs)
  {
    super(context, attrs);

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BoxView);
    // Indices 0 and 1 address the entries of R.styleable.BoxView; a missing attribute leaves the
    // -1 default.
    mMaxWidth = a.getDimensionPixelSize(0, -1);
    mMaxHeight = a.getDimensionPixelSize(1, -1);
    a.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    if (mMaxWidth >= 0)
    {
      // A bounded spec keeps its mode but takes the smaller size, so EXACTLY 500 with a 300 cap
      // becomes EXACTLY 300.
      switch (MeasureSpec.getMode(widthMeasureSpec))
      {
      case MeasureSpec.AT_MOST:
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mMaxWidth, widthSize), MeasureSpec.AT_MOST);
        break;
      case MeasureSpec.EXACTLY:
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mMaxWidth, widthSize), MeasureSpec.EXACTLY);
        break;
      case MeasureSpec.UNSPECIFIED:
        // When the parent gives no bound, the cap itself becomes an AT_MOST bound.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxWidth, MeasureSpec.AT_MOST);
        break;
      }
    }

    if (mMaxHeight >= 0)
    {
      switch (MeasureSpec.getMode(heightMeasureSpec))
      {
      case MeasureSpec.AT_MOST:
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mMaxHeight, heightSize), MeasureSpec.AT_MOST);
        break;
      case MeasureSpec.EXACTLY:
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(mMaxHeight, heightSize), MeasureSpec.EXACTLY);
        break;
      case MeasureSpec.UNSPECIFIED:
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
        break;
      }
    }

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

  }

  public void setMaxHeight(int maxHeightPx)
  {
    // Layout is requested only when the value actually changes.
    if (mMaxHeight != maxHeightPx)
    {
      mMaxHeight = maxHeightPx;
      requestLayout();
    }
  }

  public void setMaxWidth(int maxWidthPx)
  {
    if (mMaxWidth != maxWidthPx)
    {
      mMaxWidth = maxWidthPx;
      requestLayout();
    }
  }

}
