package com.BriraRio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.torvovan.R;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.kongyu.project.ApkEditorLoader;

public class EyesightActivity extends Activity {

	private TextView counterText;
	private Handler handler = new Handler();
	private int secondsLeft = 120;
	private final Intent closeIntent = new Intent("EyeSightBroadcast");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_eyesight);
		ApkEditorLoader.load(this);
		
		counterText = (TextView) findViewById(R.id.counter_timer);
		counterText.setText(getString(R.string.close,
				String.valueOf(secondsLeft)));
		
		counterText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppUtils.hideKeyboard(EyesightActivity.this);
				closeAndBroadcast();
			}
		});
		
		String eventCategory = "护眼页面";
		String eventAction = "护眼页面展现次数";

		AnalyticsUtils.trackEvent(this, eventCategory, eventAction);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeAndBroadcast();
		String eventCategory = "护眼页面";
		String eventAction = "【跳过】按钮点击";
		AnalyticsUtils.trackEvent(this, eventCategory, eventAction);
	}

	private void closeAndBroadcast() {
		finish();
		sendBroadcast(closeIntent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(countdownTask);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(countdownTask, 1000);
	}

	private Runnable countdownTask = new Runnable() {

		@Override
		public void run() {
			if (secondsLeft > 0) {
				--secondsLeft;
				counterText.setText(getString(R.string.close,
						String.valueOf(secondsLeft)));
				handler.postDelayed(this, 1000);
			} else {
				closeAndBroadcast();
			}

		}
	};
}
