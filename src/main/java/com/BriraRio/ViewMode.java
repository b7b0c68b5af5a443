/*
 * Integer constants that choose between single-image browsing and e-book display.
 */
package com.BriraRio;

/**
 * 电子书和单幅浏览模式
 */
public class ViewMode {
    public static final int MODE_SINGLE = 0; //单幅
    public static final int MODE_MULTI = 1; //电子书
}
