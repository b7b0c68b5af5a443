/*
 * Untitled dialog that plays a frame animation taken from the background of an image view in the
 * progressbar layout, with an optional message line. The animation is started on each window focus
 * change and stopped on dismiss. Back presses are only logged and every key event is consumed, so
 * the dialog closes only when code calls dismiss or cancel.
 */
package com.BriraRio.neuapps.nems.widgetmanager.activity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.Logger;

public class WidgetManagerProcessDialog extends Dialog {
	private static final String TAG = "WidgetManagerProcessDialog";
	private static final boolean LOG = false;
	private AnimationDrawable frameAnimation = null;

	public WidgetManagerProcessDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progressbar);
		ImageView img = (ImageView)findViewById(R.id.rocket_image);
		// The image view's background must be an AnimationDrawable, or this cast throws.
		frameAnimation = (AnimationDrawable)img.getBackground();
	}
	
	public void setMessage(int resId){
		TextView tv = (TextView)this.findViewById(R.id.progressMessage);
		// The text view is looked up on every call, and the message is dropped when it is not
		// found.
		if(tv != null)
			tv.setText(resId);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		frameAnimation.start();
	}

	@Override
	public void cancel() {
		super.cancel();
	}

	@Override
	public void dismiss() {
		// The null check covers a dismiss before onCreate has run.
		if (frameAnimation != null)
			frameAnimation.stop();
		super.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onBackPressed() {
		Logger.info(TAG, "onBackPressed");
		return;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// swallow all key events while the progress dialog is shown
		return true;
	}
}
