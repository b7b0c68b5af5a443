/*
 * Shows a comment form with a star rating and a text box limited to 140 characters, then sends the
 * rating and text for one book to the bookstore service. A click on the send button starts
 * `submitTask` on a new worker thread. That task checks the network and the input, builds the
 * request, and makes the blocking call. It then posts the outcome back to the main thread through
 * `UiHelper.mainHandler`. The text watcher trims over-long input and keeps the remaining-character
 * label current.
 */
package com.BriraRio.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bookstore.R;
import com.book.customerview.MyRatingBar;
import com.BriraRio.data.AddCredits;
import com.BriraRio.data.User;
import com.solvolix.net.XApiReporter;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.HashMap;
import java.util.Map;

public class SendCommentActivity extends BaseStoreActivity {
	private EditText commentInput;
	private TextView sendButton;// 发表按钮
	private TextView wordCountView;// 字数统计
	/**
	 * Character cap enforced by the text watcher; it is also the starting value of the
	 * remaining-count label.
	 */
	private int maxLength = 140;
	
	
	private String goodsId;
	private String bookName;
	private String userId;// 用户Id
	private MyRatingBar ratingBar;
	private Context context = this;
	private BookstoreClient commentService;
	private CacheManager timestampStore;
	
	/**
	 * Message 13 shows the shared loading dialog and message 14 dismisses it; the result handler
	 * sends 14.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 13:// 加载提示
				UiHelper.showDefaultLoading(context);
				break;

			case 14: // 加载结束
				UiHelper.dismissLoading();
				break;
			}
		}
	};

	/**
	 * Runs off the UI thread, so every view change and toast after validation goes through
	 * `mainHandler`.
	 */
	public Runnable submitTask = new Runnable() {
		public void run() {
			if (!AppUtils.isNetworkAvailable((Activity) context)) {
				UiHelper.showToast(context, getResources().getString(R.string.net_connection_err));
				return;
			}

			// The combined check comes first so that a zero rating plus blank text gives one
			// message instead of only the rating error.
			if (ratingBar.getRating() == 0f && commentInput.getText().toString().trim().length() <= 0) {
				UiHelper.showToast(context, "评分不能选择0分且评论内容不能为空！");
				return;
			}

			if (ratingBar.getRating() == 0f) {
				UiHelper.showToast(context, "评分不能选择0分！");
				return;
			}

			if (commentInput.getText().toString().trim().length() <= 0) {
				UiHelper.showToast(context, "评论内容不能为空！");
				return;
			}
			// The button is disabled while the request is in flight and re-enabled in the result
			// post below.
			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					sendButton.setEnabled(false);
				}
			});

			User user = getCurrentUser();
			if (user == null) {
				return;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("user", "" + user.getUserId());
			map.put("goods", goodsId);
			// The rating is truncated to an int, so 3.5 stars is sent as "3".
			map.put("score", "" + Float.valueOf(ratingBar.getRating()).intValue());
			map.put("comment", commentInput.getText().toString());
			// If the cache lookup throws, the request is still sent, just without a timestamp.
			try {
				timestampStore = CacheManager.getInstance(context);
				map.put("timestamp", timestampStore.get("commentTimeStamp"));
			} catch (Exception e) {
			}
			// Blocking network call; this is why the task runs on a worker thread.
			final AddCredits result = commentService.submitScoreComment(map);
			final int state = result.getState();

			hidSoftInput(commentInput); // 隐藏软键盘

			UiHelper.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					sendButton.setEnabled(true);
					handler.sendEmptyMessage(14); // 结束弹窗

					// State codes: 30 means not yet read, -1 means blacklisted, 0 means success,
					// and any other value is a generic failure.
					if (state == 30) {// 30表示尚未阅读
						UiHelper.showToast(context, "您在阅读后方可评论。");
					} else if (state == -1) {
						UiHelper.showToast(context, "您已被加入黑名单，无法评论该图书，有问题请联系客服人员。");
					} else if (state == 0) {
						String score = "发表评论成功";
						// Credits of "5" turn the toast into "发表评论成功+5积分"; empty or non-positive
						// credits leave the plain success text.
						if (!AppUtils.isEmpty(result.getCredits())) {
							if (Integer.valueOf(result.getCredits()) > 0) {
								score += "+" + result.getCredits() + "积分";
							}
						}
						UiHelper.showToast(context, score);
						// Broadcast with action "RefreshData" so listeners can reload after a
						// successful post.
						Intent refreshIntent = new Intent("RefreshData");
						context.sendBroadcast(refreshIntent);
						if (result.hasMedal()) { // 检测是否获得勋章
							Intent intent = new Intent(context, ShareMedalActivity.class);
							intent.putExtra("medal_type", 3);
							intent.putExtra("intent_medal", result);
							context.startActivity(intent);
						}
						XApiReporter.sendCommented(user.getShowName(), user.getUserId(), bookName, AppUtils.toGoodsId(goodsId));
						finish();
					} else {
						UiHelper.showToast(context, "评论失败，请稍后再试。");
					}
				}
			});

		}
	};

	@Override
	protected String getTitleText() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(SendCommentActivity.this);
		setFullScreen(true);
		setContentView(R.layout.popup_bookdetail_sendcomment);
		ApkEditorLoader.load(SendCommentActivity.this);
		initViews();
		readIntentExtras(getIntent());
	}
	

	private void initViews() {
		this.wordCountView = (TextView) findViewById(R.id.tv_num);
		this.ratingBar = (MyRatingBar) findViewById(R.id.comment_ratingbar);
		this.sendButton = (TextView) findViewById(R.id.tv_send_comment);
		this.commentInput = (EditText) findViewById(R.id.et_comment);
		this.commentInput.addTextChangedListener(this.textWatcher);
		this.commentInput.setSelection(this.commentInput.length());
	}

	/**
	 * Expects the launching intent to carry extras; `getExtras()` is null otherwise.
	 */
	private void readIntentExtras(Intent intent) {
		this.goodsId = intent.getExtras().getString("goods");
		this.bookName = intent.getExtras().getString("bookName");
		this.userId = intent.getExtras().getString("user");
		
		commentService = new BookstoreClient(context);
		//发表评论
		this.sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppUtils.onUserAction(context);
				// Each click starts a separate thread; repeat clicks are only limited by the
				// button being disabled once validation passes.
				new Thread(submitTask).start();
			}
		});
		//取消发表
		TextView cancelButton = (TextView) findViewById(R.id.btn_exit_01);
		// The cancel button is optional in the layout, so its listener is attached only when it is
		// found.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppUtils.onUserAction(context);
					hidSoftInput(v);
					finish();
				}
			});
		}
	}

	/**
	 * Hides the keyboard using the window token of the given view; a null view is ignored.
	 */
	public void hidSoftInput(View inputView) {
		if (inputView != null) {
			InputMethodManager inputManger = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManger.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		// Deletes the character just before the cursor until the text fits. Example: pasting 5
		// characters at the end of 138 gives 143 with the cursor at 143. Three deletions bring it
		// to 140, with the cursor at 140.
		public void afterTextChanged(Editable s) {
			selectionStart = commentInput.getSelectionStart();
			selectionEnd = commentInput.getSelectionEnd();

			// Detached while editing `s`, since each delete would otherwise re-enter this
			// callback.
			commentInput.removeTextChangedListener(SendCommentActivity.this.textWatcher);

			while (SendCommentActivity.this.countChars(s.toString()) > maxLength) {
				s.delete(selectionStart - 1, selectionEnd);
				selectionStart--;
				selectionEnd--;
			}

			commentInput.setSelection(selectionStart);

			commentInput.addTextChangedListener(SendCommentActivity.this.textWatcher);

			SendCommentActivity.this.refreshCount();
		}
	};

	/**
	 * Counts one per character, so the result equals `info.length()`.
	 */
	private long countChars(CharSequence info) {
		double count = 0.0D;
		for (int i = 0; i < info.length(); i++) {
			count += 1.0D;
		}
		return Math.round(count);
	}

	/**
	 * Shows how many characters remain; for example, 10 typed characters display "130".
	 */
	private void refreshCount() {
		this.wordCountView.setText(String.valueOf(this.maxLength - currentLength()));
	}

	private long currentLength() {
		return countChars(this.commentInput.getText().toString());
	}

}
