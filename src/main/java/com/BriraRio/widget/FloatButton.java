/*
 * An image button that can be dragged inside its parent and, when released, snaps horizontally to
 * the nearer side; a touch that never becomes a drag is delivered as a click. ACTION_DOWN records
 * the start point and the bounds: the parent's size, or the screen size if the parent is not a
 * ViewGroup. ACTION_MOVE moves the button by raw-coordinate deltas, clamped to those bounds, once
 * the finger is more than 10 px from the start. ACTION_UP either calls performClick or animates x
 * to 0 or to parentWidth - width over 300 ms.
 */
package com.BriraRio.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class FloatButton extends AppCompatImageButton {
    /**
     * Raw coordinates are screen-based, so moving the button does not change the values measured
     * under the finger.
     */
    private float lastRawX, lastRawY, deltaX, deltaY, downRawX, downRawY;
    private boolean dragging;
    /**
     * Compared directly with raw pixel distances; it is not scaled by density.
     */
    private final int touchSlop = 10;

    private float parentWidth;  // 父布局 宽
    private float parentHeight; // 父布局 高

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FloatButton(Context context) {
        this(context, null);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = lastRawX = event.getRawX();
                downRawY = lastRawY = event.getRawY();

                if (getParent() instanceof ViewGroup) { // 设置父布局 宽高
                    ViewGroup parent = (ViewGroup) getParent();
                    parentWidth = parent.getWidth();
                    parentHeight = parent.getHeight();
                } else { // 如果父布局不是ViewGroup, 则获取屏幕宽高
                    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                    parentWidth = metrics.widthPixels;
                    parentHeight = metrics.heightPixels;
                }

                // Returning true on DOWN is what makes the MOVE and UP events of this gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getRawX() - lastRawX;
                deltaY = event.getRawY() - lastRawY;
                // Once dragging has started, every later move is applied, even if the finger comes
                // back within the slop.
                if (dragging || Math.abs(event.getRawX() - downRawX) > touchSlop
                        || Math.abs(event.getRawY() - downRawY) > touchSlop) {
                    dragging = true;
                    float distance = getX() + deltaX;
                    distance = Math.max(distance, 0);           // 不能小于左边
                    distance = Math.min(distance, parentWidth - getWidth()); // 不能大于右边
                    setX(distance);
                    // 设置按钮的y坐标
                    distance = getY() + deltaY;
                    distance = Math.max(distance, 0);
                    distance = Math.min(distance, parentHeight - getHeight());
                    setY(distance);
                    // The last position updates only while dragging, so the first drag step
                    // includes all movement since DOWN: going down at x 100 and moving to 115
                    // shifts the button by 15 px.
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) { // 如果未发生拖动，触发performClick()方法
                    this.performClick();
                } else { // 如果拖动结束，触发排斥效果
                    // Compares the button's centre with the parent's centre. With a 1080 px
                    // parent, x 400 and width 120, the centre 460 is below 540, so the button
                    // snaps to 0.
                    if (getX() + getWidth() / 2 < parentWidth / 2f) {
                        ObjectAnimator.ofFloat(this, "x", getX(), 0).setDuration(300).start();
                    } else {
                        ObjectAnimator.ofFloat(this, "x", getX(), parentWidth - getWidth()).setDuration(300).start();
                    }
                }
                // After the reset, execution falls through to default, so UP returns false.
                dragging = false;
            default:
                return false;
        }
    }
}
