/*
 * Abstract list adapter base that keeps a private map from integer keys to weakly held bitmaps,
 * which the garbage collector may reclaim.
 */
package com.book.customerview;

import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BitmapCacheAdapter extends BaseAdapter {
	private final Map<Integer, WeakReference<Bitmap>> bitmapCache = new HashMap<Integer, WeakReference<Bitmap>>();
}
