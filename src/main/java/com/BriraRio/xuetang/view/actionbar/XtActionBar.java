/*
 * Provides a custom title bar: it inflates its own layout, then exposes a title, a left back
 * button and a right slot that shows either an image button or a text. A count bubble sits beside
 * the right slot. Construction always runs initViews, which hides the bottom line and the whole
 * right side and gives the left view the back icon with no text. Clicks on the left view go
 * through onClick to onLeftClick. That first notifies an optional LeftClickListener, then hides
 * the soft keyboard, then finishes the hosting Activity. Callers show the right side later through
 * setRightImageButton or setRightText.
 */
package com.BriraRio.xuetang.view.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.UiHelper;

public class XtActionBar extends RelativeLayout implements View.OnClickListener {

	private TextView titleView;
	private TextView leftView;
	private ImageButton rightButton;
	private TextView rightText;
	private TextView rightBubble;
	private LeftClickListener leftButtonClickListener;
	private View bottomLine;

	public interface ClickListener {
		public void onClick2(View v);
	}

	public interface LeftClickListener {
		public void onLeftClick(View v);
	}

	public XtActionBar(Context context) {
		super(context);
		initViews();
	}

	public XtActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public XtActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		// The third argument is true, so the layout's views are added as children of this
		// RelativeLayout and the findViewById calls below can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.xt_actionbar, this,
				true);
		titleView = (TextView) this.findViewById(R.id.xtactionbarTitleTextView);
		leftView = (TextView) this.findViewById(R.id.xtactionbarLeftTxtView);
		rightButton = (ImageButton) this
				.findViewById(R.id.xttopbarExtraImageButton);
		rightText = (TextView) this.findViewById(R.id.xttopbarExtraTextView);
		rightBubble = (TextView) this
				.findViewById(R.id.xttopbarExtraBubbleTextView);
		bottomLine = findViewById(R.id.xtactionbarBottomLineView);
		// bottomLine is used without a null check, so the layout must contain this view.
		bottomLine.setVisibility(View.GONE);
		if (leftView != null) {
			leftView.setOnClickListener(this);
			// Gives the default back arrow with no text; ActionBarStyles methods or callers may
			// replace it later.
			setLeftButton(R.drawable.xt_img_btn_back, "");
		}
		if (rightButton != null) {
			rightButton.setVisibility(View.GONE);
		}
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
		if (rightBubble != null) {
			rightBubble.setVisibility(View.GONE);
		}
	}

	public View getBottomLine() {
		return bottomLine;
	}

	public ImageButton getRightButton() {
		return rightButton;
	}

	public TextView getRightText() {
		return rightText;
	}

	/**
	 * 获得标题的TextView
	 */
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * 设置标题
	 */
	public void setTitle(int res) {
		titleView.setText(res);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return titleView.getText().toString();
	}

	/**
	 * 获得返回按钮的TextView
	 */
	public TextView getLeftView() {
		return leftView;
	}

	/**
	 * 设置返回按钮
	 */
	public void setLeftButton(int drawableRes, int textRes) {
		// A textRes of 0 means no text, and the empty string is passed on instead of looking up a
		// resource.
		setLeftButton(drawableRes, textRes != 0 ? getResources().getString(
				textRes) : "");
	}

	/**
	 * 设置返回按钮
	 */
	public void setLeftButton(int drawableRes, String text) {
		if (drawableRes != 0) {
			Drawable leftDrawable = getResources().getDrawable(drawableRes);
			int size = (int) getResources().getDimension(
					R.dimen.xt_topbar_back_icon_size);
			// Bounds must be set by hand because setCompoundDrawables draws a drawable only within
			// its own bounds. The icon is scaled to a square of the back icon size dimension.
			leftDrawable.setBounds(0, 0, size, size);
			leftView.setCompoundDrawables(leftDrawable, null, null, null);
		} else {
			leftView.setCompoundDrawables(null, null, null, null);
		}
		leftView.setText(text);
	}

	/**
	 * 设置返回按钮的点击事件
	 */
	public void setOnLeftButtonClickListener(LeftClickListener onClickListener) {
		this.leftButtonClickListener = onClickListener;
	}

	/**
	 * 设置右侧按钮
	 */
	public ImageButton setRightImageButton(int drawableRes) {
		return setRightImageButton(drawableRes, false);
	}

	/**
	 * 设置右侧按钮
	 */
	public ImageButton setRightImageButton(int drawableRes, boolean large) {
		// The right image button and the right text take the same slot, so showing one hides the
		// other.
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(drawableRes);
		// Large mode pads only the right edge. Normal mode pads all four sides with the normal
		// dimension, which shrinks the icon inside the button.
		if (large) {
			int padding = (int) getResources().getDimension(
					R.dimen.xt_topbar_extra_large_padding_right);
			rightButton.setPadding(0, 0, padding, 0);
		} else {
			int padding = (int) getResources().getDimension(
					R.dimen.xt_topbar_extra_normal_padding_right);
			rightButton.setPadding(padding, padding, padding, padding);
		}
		return rightButton;
	}

	/**
	 * 设置右边文字
	 */
	public TextView setRightText(int textRes) {
		return setRightText(textRes, 0);
	}

	public TextView setRightText(int textRes, int textColorRes) {
		if (rightButton != null) {
			rightButton.setVisibility(View.GONE);
		}

		rightText.setVisibility(View.VISIBLE);
		rightText.setText(textRes);
		if (textColorRes != 0) {
			rightText.setTextColor(getResources().getColor(textColorRes));
		}
		return rightText;
	}

	/**
	 * 右侧消息泡泡
	 */
	public void setRightBubble(int message) {
		// A count of 0 or less hides the bubble. A count above 99 shows an ellipsis instead of the
		// number, so 5 shows "5" and 120 shows "···".
		if (rightBubble != null) {
			rightBubble = (TextView) this
					.findViewById(R.id.xttopbarExtraBubbleTextView);
			rightBubble.setVisibility(message > 0 ? View.VISIBLE : View.GONE);
			rightBubble.setText(message > 99 ? "···" : message + "");
		}
	}

	/**
	 * 隐藏右侧按钮、文字和泡泡, 恢复默认样式
	 */
	public void reset() {
		// Unlike initViews, it does not null-check the right button and text, so both must exist
		// in the layout.
		rightButton.setVisibility(View.GONE);
		rightText.setVisibility(View.GONE);
		hideRightBubble();
	}

	public void hideRightBubble() {
		if (rightBubble != null) {
			rightBubble.setVisibility(View.GONE);
		}
	}

	/**
	 * The listener is called with leftView whatever view was clicked. It cannot stop the finish
	 * below: whenever the context is an Activity, that Activity is finished after the listener
	 * returns.
	 */
	private void onLeftClick(View v) {
		if (leftButtonClickListener != null) {
			leftButtonClickListener.onLeftClick(leftView);
		}
		
		if (v.getContext() instanceof Activity)
			UiHelper.hideKeyboard((((Activity) v.getContext()).getWindow()).peekDecorView());
		
		if (getContext() instanceof Activity)
			((Activity) getContext()).finish();

	}

	@Override
	public void onClick(View v) {
		// AppUtils.onViewClicked runs for every click before dispatch. In the shown code only the
		// left view registers this listener, so the default branch does nothing.
		AppUtils.onViewClicked(v.getContext());
		switch (v.getId()) {
		case R.id.xtactionbarLeftTxtView:
			onLeftClick(v);
			break;
		default:
			break;
		}
	}

}
