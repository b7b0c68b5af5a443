/*
 * Wraps Universal Image Loader behind a lazily built singleton that maps each ImageType to
 * prebuilt display options with its own placeholder drawable. init must run before getInstance,
 * which otherwise throws IllegalStateException. init also sets up the global ImageLoader with
 * default configuration and turns its logging off. The display and load methods forward to that
 * global loader, using options looked up by type. ImageLoadListener adapts the library's listener
 * so that callers only override the callbacks they need.
 */
package com.book.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.BriraRio.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;
import java.util.Map;

/**
 * 对ImageLoader的封装
 */
public class ImageLoader2
{
	/** 图片类型常量 **/
	public static enum ImageType
	{
		/**
		 * NONE and PHOTO_VIEW map to options with no placeholder. Every other constant has a
		 * drawable, and some share one: SPECIAL_TOPIC and BANNER use the same image.
		 */
		NONE,
		BOOK_COVER,
		SPECIAL_TOPIC,
		SQUARE,
		SORT_IMAGE,
		PHOTO_VIEW,
		BANNER,
		BANNER2,
		AVATAR,
		XT_AVATAR_TEACHER,
		XT_AVATAR_BOY,
		XT_AVATAR_GIRL,
	}
	/** 单例 **/
	private static ImageLoader2 instance = null;

	/** ImageLoader的配置项 **/
	private Map<ImageType, DisplayImageOptions> imageOptions;

	/**
	 * 获取单例
	 * @return ImageLoader2
	 */
	public static ImageLoader2 getInstance()
	{
		if (instance != null)
			return instance;
		else
			throw new IllegalStateException("You have to init ImageLoadHelper in your Application or MainActivity!!!");
	}

	/**
	 * Later calls return the first instance and ignore their context, so the global loader is
	 * configured only once.
	 */
	public static ImageLoader2 init(Context context)
	{
		if (instance == null)
			instance = new ImageLoader2(context);
		return instance;
	}

	/**
	 * 构造
	 * @param context Application级别的上下文
	 */
	private ImageLoader2(Context context)
	{
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		// The library's global loader is initialised here, so every ImageLoader.getInstance() call
		// below depends on init having run.
		ImageLoader.getInstance().init(config);
		L.writeLogs(false);
		// Each enum constant gets an entry here. A constant added without one would make
		// imageOptions.get return null for that type.
		imageOptions = new HashMap<ImageLoader2.ImageType, DisplayImageOptions>();
		imageOptions.put(ImageType.NONE, buildOptions(0));
		imageOptions.put(ImageType.BOOK_COVER, buildOptions(R.drawable.book_bg));
		imageOptions.put(ImageType.SPECIAL_TOPIC, buildOptions(R.drawable.img_default_ad));
		imageOptions.put(ImageType.SQUARE, buildOptions(R.drawable.img_pubisher_default));
		imageOptions.put(ImageType.SORT_IMAGE, buildOptions(R.drawable.default_sort_img));
		imageOptions.put(ImageType.PHOTO_VIEW, buildOptions(0));
		imageOptions.put(ImageType.BANNER, buildOptions(R.drawable.img_default_ad));
		imageOptions.put(ImageType.BANNER2,buildOptions(R.drawable.img_placeholder_banner2));
		imageOptions.put(ImageType.AVATAR,buildOptions(R.drawable.img_placeholder_avatar));
		imageOptions.put(ImageType.XT_AVATAR_TEACHER,buildOptions(R.drawable.xt_img_teahcer_default));
		imageOptions.put(ImageType.XT_AVATAR_BOY,buildOptions(R.drawable.xt_img_student_me_info_ico_boy));
		imageOptions.put(ImageType.XT_AVATAR_GIRL,buildOptions(R.drawable.xt_img_student_me_info_ico_girl));
	}

	/**
	 * 显示图片,加载图片时有默认的图片
	 * @param url 资源路径：http://、file://、drawable://
	 * @param imageView 图片控件
	 * @param imageType 图片类型：NONE、BOOK_COVER、SPECIAL_TOPIC
	 */
	public void displayImage(String url, ImageView imageView, ImageType imageType)
	{
		// Placeholders for loading, failure and empty URL all come from the options registered for
		// imageType.
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions.get(imageType));
	}

	/**
	 * 显示图片
	 * @param url 资源路径：http://、file://、drawable://
	 * @param imageView 图片控件
	 * @param imageType 图片类型：NONE、BOOK_COVER、SPECIAL_TOPIC
	 */
	public void displayImage(String url, ImageView imageView, ImageType imageType, ImageLoadListener imageLoadListener)
	{
		// The listener receives the library's callbacks for this request, so onLoadFailed fires on
		// errors.
		ImageLoader.getInstance().displayImage(url, imageView, imageOptions.get(imageType), imageLoadListener);
	}

	public void display(String url, ImageView imageView, ImageType imageType)
	{
		displayImage(url, imageView, imageType);
	}

	public void loadImage(String url, ImageView imageView, ImageType imageType)
	{
		displayImage(url, imageView, imageType);
	}

	public void loadImage(String url, ImageView imageView, ImageType imageType, ImageLoadListener listener)
	{
		displayImage(url, imageView, imageType, listener);
	}

	/**
	 * Builds fresh options on every call instead of using the map. ResId serves as the loading,
	 * failure and empty-URI image, and 0 means none.
	 */
	public void displayImageRes(String Url, ImageView ImageView, int ResId) {
		ImageLoader.getInstance().displayImage(Url, ImageView, buildOptions(ResId));
	}

	/**
	 * 显示图片
	 * @param url 资源路径：http://、file://、drawable://
	 * @param ImageLoadListener 监听器
	 */
	public void loadImage(String url, ImageLoadListener ImageLoadListener)
	{
		// Loads with no target view, using NONE options. The bitmap arrives only through the
		// listener's onLoadingComplete, which the subclass must supply.
		ImageLoader.getInstance().loadImage(url, imageOptions.get(ImageType.NONE), ImageLoadListener);
	}

	/**
	 * 获取对应资源路径图片的缓存文件路径
	 * @param url 资源路径：http://、file://、drawable://
	 * @return String
	 */
	public String getCachedPath(String url)
	{
		// Asks the library's disk cache for the file stored under url and returns that file's
		// absolute path.
		return ImageLoader.getInstance().getDiskCache().get(url).getAbsolutePath();
	}

	/**
	 * 图片加载配置
	 * @param defaultImageResId 一个默认的图片资源id，一般是给用户看的
	 * @return
	 */
	private DisplayImageOptions buildOptions(int defaultImageResId)
	{
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. This halves bitmap memory
		// but drops transparency.
		builder.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565);
		// 0 is used as the "no drawable" value, so NONE and PHOTO_VIEW show nothing while loading,
		// on failure or for an empty URL.
		if (defaultImageResId != 0)
		{
			builder.showImageOnLoading(defaultImageResId);
			builder.showImageOnFail(defaultImageResId);
			builder.showImageForEmptyUri(defaultImageResId);
		}
		return builder.build();
	}

	/**
	 * 加载图片结果监听器
	 */
	public static abstract class ImageLoadListener implements ImageLoadingListener
	{
		/**
		 * Start and cancel are ignored. onLoadingComplete from ImageLoadingListener is not
		 * implemented here, so each concrete subclass has to provide it.
		 */
		@Override
		public void onLoadingStarted(String arg0, View arg1)
		{
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1)
		{
		}

		@Override
		public void onLoadingFailed(String url, View view, FailReason failReason)
		{
			// Drops the FailReason and forwards to the simpler onLoadFailed. A subclass that
			// overrides onLoadingFailed itself bypasses that hook.
			onLoadFailed(url, view);
		}

		/**
		 * 加载失败
		 * @param uri 资源路径：http://、file://、drawable://
		 * @param view 
		 */
		public void onLoadFailed(String uri, View view)
		{
		}
	}
}
