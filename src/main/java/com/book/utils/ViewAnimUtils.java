/*
 * Animates a view's height by rewriting its layout params on each frame of an integer
 * ValueAnimator. collapse shrinks the view from its current height to 0 and hides it at the end;
 * expand shows it and grows it from 0 to half of AppUtils.getScreenHeight().
 */
package com.book.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * 类描述 view动画
 */

public class ViewAnimUtils {
  
  public static void collapse(final View view) {
    // getHeight is 0 before layout, so collapsing a view that has not been measured animates
    // nothing before hiding it.
    int finalHeight = view.getHeight();
    ValueAnimator heightAnimator = createHeightAnimator(view, finalHeight, 0);
  
    heightAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        view.setVisibility(View.GONE);
      }
    });
    heightAnimator.start();
  }
  
  public static void expand(final View view) {
    view.setVisibility(View.VISIBLE);
  
    ValueAnimator mAnimator =
        createHeightAnimator(view, 0, AppUtils.getScreenHeight() / 2);
    mAnimator.start();
  }
  
  public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
    ValueAnimator animator = ValueAnimator.ofInt(start, end);
  
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (Integer) valueAnimator.getAnimatedValue();
        
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Setting the params again requests a layout pass, which makes each frame's height
        // visible; getLayoutParams must not be null, so the view needs to be attached to a parent.
        layoutParams.height = value;
        view.setLayoutParams(layoutParams);
      }
    });
    return animator;
  }
}
