/*
 * A LinearLayout that inflates one header layout with a background image and an icon image.
 * Callers set either image from a resource, or the icon from a local file path, and switch which
 * image shows.
 */
package com.book.customerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.BriraRio.R;
import com.book.utils.ImageLoader2;
import com.book.utils.ImageLoader2.ImageType;

public class CustomHeaderView extends LinearLayout {
	private ImageView iconImage;
	private ImageView bgImage;
	private View headerView = null;
	private boolean fiaraMode;

	public CustomHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Width fills the parent and height wraps the inflated header.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		// 得到header布局
		headerView = LayoutInflater.from(context).inflate(R.layout.custom_view_header, null);
		// 添加到headerview
		this.addView(headerView,layoutParams);

		// 找到headerview中的组件
		bgImage = (ImageView)headerView.findViewById(R.id.img_bg);
		// The setters below use these references without null checks, so the layout must define
		// both ids.
		iconImage = (ImageView)headerView.findViewById(R.id.img_icon);
	}

	public CustomHeaderView(Context context) {
		// Passes null attributes, then defStyle 0, so all inflation happens in the three-argument
		// constructor.
		this(context, null);
	}

	public CustomHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}


	public void setIconResId(int resId)
	{
		iconImage.setImageResource(resId);
	}

	public void setIconResStr(String str)
	{
		ImageLoader2.getInstance().display("file://"+str, iconImage, ImageType.AVATAR);
	}	

	public void setIconResIdBG(int resId)
	{
		bgImage.setImageResource(resId);
	}

	public void setBGState(boolean isShow)
	{
		// INVISIBLE keeps the background's space in the layout.
		if (isShow)
		{
			bgImage.setVisibility(View.VISIBLE);
		}
		else
			bgImage.setVisibility(View.INVISIBLE);
	}	

	public void setBGStateFiara(boolean isFiara){
		// Exactly one image stays visible, and GONE frees the other's space.
		if(isFiara){
			bgImage.setVisibility(View.VISIBLE);
			iconImage.setVisibility(View.GONE);
		}else {
			iconImage.setVisibility(View.VISIBLE);
			bgImage.setVisibility(View.GONE);

		}

	}

}
