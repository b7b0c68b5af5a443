package com.book.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.BriraRio.R;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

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
	private Map<ImageType, c_2> imageOptions;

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
		e_2 config = e_2.a(context);
		d_2.a().a(config);
		com.b.a.c.d.b(false);
		imageOptions = new HashMap<ImageLoader2.ImageType, c_2>();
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
		d_2.a().a(url, imageView, imageOptions.get(imageType));
	}

	/**
	 * 显示图片
	 * @param url 资源路径：http://、file://、drawable://
	 * @param imageView 图片控件
	 * @param imageType 图片类型：NONE、BOOK_COVER、SPECIAL_TOPIC
	 */
	public void displayImage(String url, ImageView imageView, ImageType imageType, ImageLoadListener imageLoadListener)
	{
		d_2.a().a(url, imageView, imageOptions.get(imageType), imageLoadListener);
	}

	public void displayImageRes(String Url, ImageView ImageView, int ResId) {
		d_2.a().a(Url, ImageView, buildOptions(ResId));
	}

	/**
	 * 显示图片
	 * @param url 资源路径：http://、file://、drawable://
	 * @param ImageLoadListener 监听器
	 */
	public void loadImage(String url, ImageLoadListener ImageLoadListener)
	{
		d_2.a().a(url, imageOptions.get(ImageType.NONE), ImageLoadListener);
	}

	/**
	 * 获取对应资源路径图片的缓存文件路径
	 * @param url 资源路径：http://、file://、drawable://
	 * @return String
	 */
	public String getCachedPath(String url)
	{
		return d_2.a().f().a(url).getAbsolutePath();
	}

	/**
	 * 图片加载配置
	 * @param defaultImageResId 一个默认的图片资源id，一般是给用户看的
	 * @return
	 */
	private c_2 buildOptions(int defaultImageResId)
	{
		c_2.a_2 builder = new c_2.a_2();
		builder.b(true).d(true).a(Bitmap.Config.RGB_565);
		if (defaultImageResId != 0)
		{
			builder.b(defaultImageResId);
			builder.d(defaultImageResId);
			builder.c(defaultImageResId);
		}
		return builder.d();
	}

	/**
	 * 加载图片结果监听器
	 */
	public static abstract class ImageLoadListener implements com.b.a.b.f.a_2
	{
		@Override
		public void a(String arg0, View arg1)
		{
		}

		@Override
		public void c(String arg0, View arg1)
		{
		}

		@Override
		public void a(String url, View view, com.b.a.b.a.b_2 failReason)
		{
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
