/*
 * Loads bitmaps from file paths, or through an optional BitmapDecoder, on a pool of three threads
 * and sets them on ImageViews. Decoded bitmaps are kept in a soft-reference cache keyed by path.
 * displayImage uses a cached bitmap at once or queues the view, and loadPending submits the queued
 * views whenever the loader is not paused. A Handler created on the submitting thread sets the
 * result only if the view's tag still equals the requested path, so a reused view does not show an
 * old image. Callers must leave the view tag to this class, because it is read back as the path
 * String.
 */
package com.book.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步调用图片加载类
 */
public class ImageLoader {

	private static final int THREAD_COUNT = 3;

	private static ImageLoader instance = null;

	private boolean paused = false;
	private ExecutorService executor;
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure, so an entry that is
	 * present can still return null from get().
	 */
	private HashMap<String, SoftReference<Bitmap>> cache;
	private BitmapDecoder decoder;
	/**
	 * 待异步加载的图片列表
	 */
	private HashMap<String, ImageView> pendingViews;

	private ImageLoader(Context context) {
		// 初始化 image loader
		pendingViews = new HashMap<String, ImageView>();
		executor = Executors.newFixedThreadPool(THREAD_COUNT);
		cache = new HashMap<String, SoftReference<Bitmap>>();
	}

	/**
	 * 获得ImageLoader实例
	 */
	public static ImageLoader getInstance(Context context) {
		// The first call creates the loader; later calls return the same instance whatever Context
		// is passed, and the Context is not stored.
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		return instance;
	}

	/**
	 * 清理内存图片缓存
	 */
	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	/**
	 * 暂停调度器
	 */
	public void pause() {
		// Pausing only stops displayImage from flushing the queue; loads already submitted keep
		// running.
		paused = true;
	}

	/**
	 * 恢复调度
	 */
	public void resume() {
		paused = false;
		// 暂停期间可能有新的任务需要处理
		loadPending();
	}

	/**
	 * 异步加载和更新图片
	 */
	public void displayImage(String path, ImageView imageView) {
		// 如果内存中已经存在图片，直接使用
		Bitmap bm = null;
		synchronized (cache) {
			if (cache.get(path) != null) {
				bm = cache.get(path).get();
			}
		}
		if (bm != null) {
			// The tag is set on a cache hit too, so an earlier pending load for this view is
			// dropped by its handler's tag check.
			imageView.setTag(path);
			imageView.setImageBitmap(bm);
		} else {
			// 将图片加入待加载列表
			synchronized (pendingViews) {
				imageView.setTag(path);
				// Keys are the view's hashCode, so a view queued twice before a flush keeps one
				// entry, and only its latest tag is loaded.
				pendingViews.put(Integer.toString(imageView.hashCode()),
						imageView);
			}
		}
		if (!paused) {
			loadPending();
		}
	}

	private void loadPending() {
		synchronized (pendingViews) {
			for (ImageView imageView : pendingViews.values()) {
				// Views whose tag was cleared are skipped; the whole queue is emptied after
				// submitting.
				if (imageView != null && imageView.getTag() != null) {
					String path = (String) imageView.getTag();
					submitLoad(path, imageView);
				}

			}
			pendingViews.clear();
		}
	}

	/**
	 * 提交一个待加载的图片任务
	 */
	private void submitLoad(String path, ImageView imageView) {
		executor.submit(new LoadTask(path, new ImageViewHandler(path,
				imageView)));
	}

	@SuppressLint("HandlerLeak")
	private class ImageViewHandler extends Handler {
		String url;
		ImageView view;

		public ImageViewHandler(String url, ImageView view) {
			this.url = url;
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// The tag is compared when the message arrives, so a view bound to another path in the
			// meantime ignores this bitmap.
			if (view.getTag().equals(url)) {
				if (msg.obj != null) {
					view.setImageBitmap((Bitmap) msg.obj);
				}
			}
			super.handleMessage(msg);
		}
	}

	private class LoadTask implements Callable {
		private String key;
		private Handler handler;

		@Override
		public Object call() throws Exception {
			return loadAndNotify();
		}

		public LoadTask(String key, Handler handler) {
			this.key = key;
			this.handler = handler;
		}

		public String loadAndNotify() throws Exception {
			Message msg = new Message();
			// This runs on a pool thread; a failed decode sends no message, so the view keeps its
			// current image.
			msg.obj = getCachedBitmap(key);
			if (msg.obj != null) {
				handler.sendMessage(msg);
			}
			return key;
		}
	}

	/**
	 * 根据key得到缓存的图片，如果不存在，则解码并缓存
	 */
	private Bitmap getCachedBitmap(String key) {
		// 尝试从memory cache 获取
		Bitmap result = null;
		synchronized (cache) {
			if (cache.get(key) != null) {
				result = cache.get(key).get();
			}
		}
		// 如果失败，则根据key获取数据
		if (result == null) {
			// Decoding happens outside the lock, so two loads of the same path can each decode,
			// and the later put replaces the earlier entry.
			result = decodeBitmap(key);
			if (result != null) {
				synchronized (cache) {
					cache.put(key, new SoftReference<Bitmap>(result));
				}
			}
		}
		return result;
	}

	/**
	 * 获得该key下的图片
	 */
	private Bitmap decodeBitmap(String key) {
		Bitmap bitmap = null;
		// A decoder set through setDecoder takes over completely; otherwise key is read as a file
		// path, and a missing file yields null.
		if (decoder != null) {
			bitmap = decoder.decode(key);
		} else {
			try {
				bitmap = BitmapFactory.decodeStream(new FileInputStream(key));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	public interface BitmapDecoder {
		Bitmap decode(String key);
	}

	/**
	 * @param decoder
	 *            图片解析器
	 */
	public void setDecoder(BitmapDecoder decoder) {
		this.decoder = decoder;
	}

}
