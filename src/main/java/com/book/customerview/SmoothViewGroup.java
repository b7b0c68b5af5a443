package com.book.customerview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * <pre>
 * Description:
 *      An abstract ViewGroup which aims to display its child in animation,
 *      including "expand"
 *      and "collapse".
 *      Subclass should implements its child view's layout method.
 * </pre>
 */
public abstract class SmoothViewGroup extends ViewGroup implements
        Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    /** expand */
    protected static final int MODE_EXPAND = 0;
    /** collapse */
    protected static final int MODE_COLLAPSE = 1;

    // container width
    protected int viewWidth;
    // container height
    protected int viewHeight;

    /** Vertical offset */
    protected int offset;

    /** The duration of animation when expand or collapse */
    public int duration = 100;

    /**
     * Number of finished animations; an odd count means expanded.
     */
    public int stateCount = 0;

    /** The float value between collapse state and expand state */
    float animatedValue;

    /**
     * A new animator is created on each expand or collapse, and this group listens to every one.
     */
    private ValueAnimator animator;

    /**
     * Constructor with default style, set default style
     *
     * @param context context
     * @param attrs attrs
     */
    public SmoothViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor with defStyle, set defStyle
     *
     * @param context context
     * @param attrs attrs
     * @param defStyle defStyle
     */
    public SmoothViewGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Listen view's size, when size changed it will pre calculate view's offset
     *
     * @param w w
     * @param h h
     * @param oldw oldw
     * @param oldh oldh
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The collapsed position is offset -viewHeight and the expanded position is 0. Any size
        // change resets the offset to collapsed and leaves stateCount as it is.
        offset = -viewHeight;
        relayoutChildren();
    }

    /**
     * Create a ValueAnimator for the given mode and start it.
     *
     * @param mode expand / collapse
     */
    private void startAnimation(int mode) {
        if (mode == MODE_EXPAND || mode == MODE_COLLAPSE) {
            // Expand runs from -viewHeight to 0 and collapse from 0 to -viewHeight. With height
            // 300, expand goes from -300 to 0 over duration ms. Any other mode starts nothing.
            animator = ValueAnimator.ofFloat(mode == MODE_COLLAPSE ? 0 : -viewHeight,
                    mode == MODE_COLLAPSE ? -viewHeight : 0).setDuration(duration);
            animator.addUpdateListener(this);
            animator.addListener(this);
            animator.start();
        }
    }

    /**
     * Collapse
     */
    public void collapse() {
        startAnimation(MODE_COLLAPSE);
    }

    /**
     * Expand
     */
    public void expand() {
        startAnimation(MODE_EXPAND);
    }

    /**
     * Whether current state is expanded or not.
     *
     * @return true means expanded
     */
    protected boolean isExpanded() {
        // stateCount counts finished animations, not their mode, so this is right only while
        // expand and collapse alternate.
        return stateCount % 2 == 1;
    }

    /**
     * Let subclass to relayout its children, Base on the apply to determine
     * the following:<br/>
     * {@link #viewWidth}, {@link #viewHeight}, {@link #offset}
     */
    protected abstract void relayoutChildren();

    /**
     * When an animation finishes, it will call this method. Therefore you are
     * able to release your own animation-helper.
     */
    protected abstract void onSettled();

    /**
     * When an animation update its value , it will call this method.
     * Transferring all the event to the children to let them animate themselves.
     */
    protected abstract void applyOffset();

    // ------- abstract methods end---------

    @Override
    public void onAnimationUpdate(final ValueAnimator animation) {
        animatedValue = (Float) animation.getAnimatedValue();
        // The int cast truncates toward zero, so -149.7 becomes -149.
        offset = (int) animatedValue;
        applyOffset();
    }

    @Override
    public void onAnimationStart(final Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        animatedValue = (Float) ((ValueAnimator) animation).getAnimatedValue();
        offset = (int) animatedValue;
        stateCount += 1;
        if (!isExpanded()) {
            // Pins the collapsed offset to the current viewHeight, which can differ from the
            // height the animation started with.
            offset = -viewHeight;
        }
        // Subclasses are called only after offset and stateCount hold their final values.
        onSettled();
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
        // do nothing
    }
}
