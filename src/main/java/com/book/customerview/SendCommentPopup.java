/*
 * Shows a rating-and-comment popup for one goods item and submits it for the given user. The text
 * watcher keeps the comment within maxLength and refreshes the remaining-count label after each
 * edit. The send button runs submitTask on a new thread, which validates the input and calls the
 * repository. It then posts back to the main thread to notify listener2, show the credit toast,
 * hide the loading indicator through handler and dismiss the popup.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bookstore.R;
import com.BriraRio.data.AddCredits;
import com.BriraRio.data.CommentModel;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;
import com.bookstore.onlineupdate.BookstoreClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendCommentPopup extends BasePopup {

    private TextView numText;
    private MyRatingBar ratingBar;
    private ItemListAdapter<CommentModel> commentAdapter;
    private List<CommentModel> comments;
    private BookstoreClient repository;
    private TextView sendButton;
    private String goodsId;
    /**
     * Comment limit in units of countLength; the counter label shows maxLength minus the current
     * length.
     */
    private int maxLength = 140;
    private EditText commentInput;
    private String userName;
    private CacheManager preferences;

	/**
	 * Runs off the main thread; the checks stop at the first failure in this order: no network,
	 * zero rating with empty text, zero rating alone, then text that is blank after trimming.
	 */
	public Runnable submitTask = new Runnable() {
		@Override
		public void run() {
			if(!AppUtils.isNetworkAvailable((Activity)SendCommentPopup.this.context)){
				UiHelper.showToast(SendCommentPopup.this.context, getResources().getString(R.string.net_connection_err));
				return;
			}
			if(SendCommentPopup.this.ratingBar.getRating() == 0 && SendCommentPopup.this.commentInput.getText().toString().length() <= 0){
				UiHelper.showToast(SendCommentPopup.this.context, "评分不能选择0分且评论内容不能为空！");
				return;
			}
			if(SendCommentPopup.this.ratingBar.getRating() == 0 && SendCommentPopup.this.commentInput.getText().toString().length() > 0){
				UiHelper.showToast(SendCommentPopup.this.context, "评分不能选择0分！");
				return;
			}
			if(SendCommentPopup.this.commentInput.getText().toString().trim().length() <= 0){
				UiHelper.showToast(SendCommentPopup.this.context, "评论内容不能为空！");
				return;
			}
			//开始提交
			Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("user", SendCommentPopup.this.userName);
            parameters.put("goods", SendCommentPopup.this.goodsId);
            parameters.put("score", ((int) ratingBar.getRating()) + "");
            parameters.put("comment", commentInput.getText().toString());
            // A failed timestamp lookup is ignored, and the request goes out without it.
            try {
            	parameters.put("timestamp", preferences.get("commentTimeStamp"));
			} catch (Exception e) {
			}
			final AddCredits credit = SendCommentPopup.this.repository.submitScoreComment(parameters);
			final int state = credit.getState();
			// When the state is 30, only the notice is shown: the listener is not called and the
			// popup stays open.
			if(state == 30){
				UiHelper.showToast(SendCommentPopup.this.context, "您在阅读后方可评论。");
			}else{
				UiHelper.mainHandler.post(new Runnable(){
	        		@Override
					public void run() {
	        			if(listener2 != null){
	        				listener2.onCommentSent();
	        			}
	        			if(state == 0){
	        				// Credits of "5" give "发表评论成功+5积分"; credits that are empty, null, or 0
	        				// or less give the plain success text.
	        				final String toast = AppUtils.isNullOrEmpty(credit.getCredits()) || Integer.valueOf(credit.getCredits()) <= 0 ? "发表评论成功" : ("发表评论成功+"+ credit.getCredits() +"积分");
	        				UiHelper.showToast(SendCommentPopup.this.context, toast);
	        			}
						handler.sendEmptyMessage(14);
						dismiss();
					}
	            });
			}
		}
	};
	
	/**
	 * for bookdetail
	 */
    public SendCommentPopup(final Context context, Intent intent) {
        this(context, R.layout.popup_bookdetail_sendcomment, intent);
    }
    
    public SendCommentPopup(final Context context, int layoutRes, Intent intent) {
    	// Tablets get half the screen in each direction; phones get full width and full screen
    	// height.
    	super(context, layoutRes, 
    			AppUtils.isTablet(context) ? AppUtils.getScreenWidth() / 2 : ViewGroup.LayoutParams.MATCH_PARENT, 
    			AppUtils.isTablet(context) ? AppUtils.getScreenHeight() / 2 : AppUtils.getScreenHeight(), 1);
    	// bindViews must run first, because loadArguments attaches listeners to the commentInput
    	// it looks up.
    	this.bindViews();
    	this.loadArguments(intent);
    	this.commentInput.requestFocus();
    }

    private void bindViews() {
        numText = (TextView) findInContent(R.id.tv_num);
        ratingBar = (MyRatingBar) findInContent(R.id.comment_ratingbar);
        sendButton = (TextView) findInContent(R.id.tv_send_comment);
        commentInput  = (EditText) findInContent(R.id.et_comment);
        commentInput.addTextChangedListener(this.textWatcher);
        commentInput.setSelection(commentInput.length());
    }

	private void loadArguments(Intent intent) {
        this.goodsId = intent.getExtras().getString("goods");
        this.userName = intent.getExtras().getString("user");
        this.repository = new BookstoreClient(this.context);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// "input_method" is Context.INPUT_METHOD_SERVICE; gaining focus toggles the soft
				// keyboard, with HIDE_NOT_ALWAYS as the hide flag.
				if(hasFocus){
					((InputMethodManager)SendCommentPopup.this.context.getSystemService("input_method")).toggleSoftInput(0,2);
				}
			}
		});
        commentInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so focus is requested here by hand and the
				// keyboard is toggled only on ACTION_UP.
				commentInput.setFocusable(true);
				commentInput.setFocusableInTouchMode(true);
				commentInput.requestFocus();
				if(event.getAction() == MotionEvent.ACTION_UP){
					((InputMethodManager)SendCommentPopup.this.context.getSystemService("input_method")).toggleSoftInput(0,2);
				}
				return true;
			}
		});
        sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(SendCommentPopup.this.submitTask).start();
			}
		});
        TextView tv = (TextView)findInContent(R.id.btn_exit_01);
        // The exit button exists only in some layouts, hence the null check; a tap stops input and
        // hides the keyboard before dismissing.
        if(tv != null){
        	tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					commentInput.setInputType(InputType.TYPE_NULL);
					commentInput.clearFocus();
					hideKeyboard(v);
					dismiss();
				}
			});
        }
    }
    
    private void scheduleSoftInput(){
		// A zero delay still defers the toggle to a later pass of the main loop.
		handler.postDelayed(new Runnable(){
			  public void run() { 
			   InputMethodManager imm = (InputMethodManager)SendCommentPopup.this.context.getSystemService("input_method");
			   imm.toggleSoftInput(0, 2);
			  }
		}, 0);
	}
    
    public void hideKeyboard(View v)   
             {   
        if (v != null) {
            InputMethodManager imm = ( InputMethodManager) context.getSystemService(Context. INPUT_METHOD_SERVICE);   
            imm.hideSoftInputFromWindow( v.getWindowToken() , 0 );   
        }   
    }   

    private TextWatcher textWatcher = new TextWatcher(){
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = commentInput.getSelectionStart();
	        selectionEnd = commentInput.getSelectionEnd();
			// The watcher detaches itself while trimming so its own deletes do not re-enter
			// afterTextChanged. Characters just before the cursor go one at a time: pasting 5
			// characters onto 138 gives 143, and three are deleted to reach 140.
			commentInput.removeTextChangedListener(textWatcher);
	        while (countLength(s.toString()) > maxLength) {
	        	s.delete(selectionStart - 1, selectionEnd);
	        	selectionStart--;
	        	selectionEnd--;
	        }
	        commentInput.setSelection(selectionStart);
	        commentInput.addTextChangedListener(textWatcher);
			updateCount();
		}
    	
    };
    
    /**
     * Message 13 shows and 14 hides the loading indicator; submitTask sends 14 once the send has
     * finished.
     */
    @SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 13:
					UiHelper.showDefaultLoading(SendCommentPopup.this.context);
					break;
				case 14:
					UiHelper.dismissLoading();
					break;
				default:
					break;
			}
		}
	};
	
	OnCommentSentListener listener2 = null;
	
	static public interface OnCommentSentListener{
		public void onCommentSent();
	}
	
	public void setListener(OnCommentSentListener listener){
		listener2 = listener;
	}

    /**
     * Every branch adds 1 per char, so the result equals s.length().
     */
    private long countLength(CharSequence s){
        double length = 0;
        for (int i = 0; i < s.length(); i++){
            char cr =  s.charAt(i);
            if (  (cr >= 0xFF61) &&  (cr <= 0xFFCF)) {
                length += 1;
            } else if (cr > 0xFFCF) {
                length += 1;
            } else{
                length += 1;
            }
        }
        return Math.round(length);
    }
    
    private void updateCount() {
        // Shows the remaining allowance, e.g. 140 - 12 = 128.
        this.numText.setText(String.valueOf(this.maxLength - this.currentLength()));
    }

    private long currentLength() {
        return this.countLength(this.commentInput.getText().toString());
    }
}
