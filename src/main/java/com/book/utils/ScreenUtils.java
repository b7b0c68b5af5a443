/*
 * Reads display sizes in pixels. The status bar height comes from the platform dimension resource,
 * and the width and height come from the default display's DisplayMetrics; 0 is returned when no
 * WindowManager is available.
 */
package com.book.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {

  private ScreenUtils() {
  }

  /**
   * 获取状态栏高度
   *
   * @return 状态栏高度(px)
   */
  public static int getStatusBarHeight(Context context) {
    Resources resources = context.getResources();
    // If the platform has no such resource, getIdentifier returns 0 and getDimensionPixelSize
    // throws Resources.NotFoundException.
    int id = resources.getIdentifier("status_bar_height", "dimen", "android");
    return resources.getDimensionPixelSize(id);
  }

  /**
   * 获取屏幕宽度
   *
   * @return 屏幕宽度(px)
   */
  public static int getScreenWidth(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(outMetrics);
      return outMetrics.widthPixels;
    }
    return 0;
  }

  /**
   * 获取屏幕高度
   *
   * @return 屏幕高度(px)
   */
  public static int getScreenHeight(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    if (wm != null) {
      DisplayMetrics outMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(outMetrics);
      return outMetrics.heightPixels;
    }
    return 0;
  }

}
