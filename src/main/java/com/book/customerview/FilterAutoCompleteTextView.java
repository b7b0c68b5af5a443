/*
 * Reports Back key presses to a registered listener. onKeyPreIme sees keys before the input method
 * does, so Back pressed while the soft keyboard is open reaches the listener. The key still
 * continues to the default handling afterward. The focus override adds nothing beyond the default.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.book.utils.AppUtils;

/**
 * 对AutoCompleteTextView 进行定制
 * 可以对软键盘关闭进行监听
 */
public class FilterAutoCompleteTextView extends AutoCompleteTextView{
	private BackClickListener backClickListener;
	public FilterAutoCompleteTextView(Context context) {
		super(context);
	}

	public FilterAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilterAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 当获得焦点时的回调
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if(!AppUtils.isNetworkAvailable()&&getText()!=null&&!AppUtils.isValidKeyword(getText().toString())){
			if(focused){
			}
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// The listener fires for every Back key event this method receives, whatever its action,
		// and only when a listener has been set.
		if(keyCode==KeyEvent.KEYCODE_BACK && backClickListener!=null){
			backClickListener.onBackClick();
		}
		return super.onKeyPreIme(keyCode, event);
	}
	public interface BackClickListener{
		public abstract void onBackClick();
	}
	public void setOnBackClickListener(BackClickListener backClickListener){
		this.backClickListener=backClickListener;
	}
}
