/*
 * Shows a popup that lists comments on one goods item, with pull-to-refresh and more loading when
 * the list reaches the bottom. The constructor builds the views, then readIntent takes the user
 * and goods ids, shows a loading spinner, clears the stored timestamp and starts the first fetch.
 * Each fetch runs loadCommentsTask on a new thread, which asks BookstoreClient for up to 40
 * comments and posts the result to the UI thread: it appends when loadingMore is set and otherwise
 * replaces the list and adapter. A pull on the header and a "RefreshData" broadcast, received
 * between showAtAnchor and dismiss, both reload in replace mode.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.SendCommentActivity;
import com.BriraRio.activity.SendCommentForPadActivity;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.BriraRio.data.CommentModel;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.UiHelper;
import com.BriraRio.widget.YgRatingBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CommentPopup extends BasePopup{
	private ListView commentList;
	private ItemListAdapter<CommentModel> commentAdapter;
	private List<CommentModel> comments;
	private TextView sendButton;
	private BookstoreClient commentFetcher;
	private String userName;
	private String goodsId;
	private CacheManager preferences;
	/**
	 * Set by the bottom-reached callback and cleared only by the refresh paths, so every load
	 * after a bottom reach appends until a refresh happens.
	 */
	private boolean loadingMore = false;
	
	protected PullToRefreshAdapterView commentListView;
	
	public CommentPopup(Context context, int contentViewId, Intent data) {
		// Tablets pass the screen height and half the screen width to BasePopup; phones pass
		// MATCH_PARENT and the full screen width.
		super(context, contentViewId, AppUtils.isTablet(context) ? AppUtils.getScreenHeight() : ViewGroup.LayoutParams.MATCH_PARENT, 
				AppUtils.isTablet(context) ? AppUtils.getScreenWidth() / 2 : AppUtils.getScreenWidth(), 0);
		
		// initViews must run first: readIntent uses sendButton and commentList, and the fetch task
		// uses commentAdapter.
		initViews();
		readIntent(data);
	}

	public CommentPopup(Context context, Intent intent) {
		this(context, R.layout.popup_bookdetail_morecomment, intent);
		
	}
	
	/**
	 * Starts with an empty list and adapter so the ListView is ready before the first fetch
	 * returns.
	 */
	private void initViews(){
		comments = new ArrayList<CommentModel>();
		commentList = (ListView) findInContent(R.id.list_comment);
		commentAdapter = new ItemListAdapter<CommentModel>(comments);
		commentAdapter.setViewProvider(viewProvider);
		commentAdapter.setEnabled(true);
		commentList.setAdapter(commentAdapter);
		sendButton = (TextView) findInContent(R.id.tv_send_comment);
		
		commentListView = (PullToRefreshAdapterView) findInContent(R.id.swipe_refresh);
		
		// The pull-to-refresh view is optional in the content layout; the listener and pull mode
		// are set only when it is there.
		if (commentListView != null){
			commentListView.setOnHeaderRefreshListener(refreshListener);
			commentListView.setLastUpdated(new Date().toLocaleString());
			commentListView.setPullMode(0);
		}
	}
	
	private void readIntent(Intent data){
		// Expects extras carrying "user", "goods" and "hasRead".
		userName = data.getExtras().getString("user");
		goodsId = data.getExtras().getString("goods");
		// Message 13 shows the loading spinner; message 14, sent after a replacing load, hides it.
		handler.sendEmptyMessage(13);
		commentFetcher = new BookstoreClient(context);
		preferences = CacheManager.getInstance(context);
		// The task reads this key into its request, so the first load runs without a stored
		// timestamp.
		preferences.remove("commentTimeStamp");
		loadComments();
		
		// A missing hasRead also reads as 0, which hides the send button.
		if (data.getExtras().getInt("hasRead") == 0){
			sendButton.setVisibility(View.GONE);
		}
		
		sendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("user", userName);
				bundle.putString("goods", goodsId);
				sendIntent.putExtras(bundle);
				inflater.inflate(R.layout.activity_book_store_main, null);
				// Phones open SendCommentActivity; tablets open the pad activity with a slide-in
				// animation and, on one device brand, close this popup as well.
				if(!AppUtils.isTablet(context)){
					sendIntent.setClass(context, SendCommentActivity.class);
					context.startActivity(sendIntent);
				}
				else {
					sendIntent.setClass(context, SendCommentForPadActivity.class);
					context.startActivity(sendIntent);
					((Activity) context).overridePendingTransition(R.anim.anim_age_left_in, 0);
					if (Build.BRAND.toLowerCase().equals("xiaomi"))
						dismiss();
				}
			}
		});
		
		// Reaching the bottom switches to append mode before loading.
		commentList.setOnScrollListener(new ScrollLoadListener(true, true, new EndlessScrollListener() {
			
			@Override
			public void onBottomReached() {
				loadingMore = true;
				loadComments();
			}
		}));
	}
	
	private void loadComments(){
		// Runs the network fetch off the UI thread; each call starts its own thread.
		new Thread(loadCommentsTask).start();
	}
	
	public Runnable loadCommentsTask = new Runnable() {
		
		@Override
		public void run() {
			Map<String, String> param = new HashMap<String, String>();
			param.put("user", userName);
			param.put("goods", goodsId);
			param.put("limit", "40");
			// Any failure while reading the timestamp is ignored, and the request goes out without
			// it.
			try {
				param.put("timestamp", preferences.get("commentTimeStamp"));
			} catch(Exception e) {
			}
			List<CommentModel> allComments = new ArrayList<CommentModel>();
			final List<CommentModel> moreComments = commentFetcher.fetchComments(param);
			// The mode is read when the worker thread runs, not when the load was requested.
			if(loadingMore){
				UiHelper.getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						comments.addAll(moreComments);
						commentAdapter.notifyDataSetChanged();
					}
				});
			}
			else{
				UiHelper.getCurrentActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// An empty result keeps the current list; either way a new adapter is
						// built over it, then the header refresh is ended and the spinner hidden.
						if(moreComments.size() > 0)
							comments = moreComments;
						commentAdapter = new ItemListAdapter<CommentModel>(comments);
						commentAdapter.setViewProvider(viewProvider);
						commentAdapter.setEnabled(true);
						commentList.setAdapter(commentAdapter);
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(14);
					}
				});
			}
		}
	};
	

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				commentAdapter.notifyDataSetChanged();
				commentListView.onHeaderRefreshComplete("更新于:"
						+ new Date().toLocaleString());
				break;
			case 13:
				UiHelper.showDefaultLoading(context);
				break;
			case 14:
				UiHelper.dismissLoading();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Reads the comments field on every bind, so it follows the list that a replacing load swapped
	 * in.
	 */
	ItemListAdapter.ItemViewProvider viewProvider =  new ItemListAdapter.ItemViewProvider() {
		
		@Override
		public View provideView(int position, View convertView) {
			CommentViewHolder holder;
			if(convertView == null)
			{
				convertView = View.inflate(context, R.layout.bookdetail_comment_list_item, null);
				holder = new CommentViewHolder();
				holder.userNameText = (TextView) convertView.findViewById(R.id.user_name);
				holder.ratingBar = (YgRatingBar) convertView.findViewById(R.id.ratingBar);
				holder.timeText = (TextView) convertView.findViewById(R.id.creation_time);
				holder.contentText = (TextView) convertView.findViewById(R.id.comment);
				convertView.setTag(holder);
			}
			else{
				holder = (CommentViewHolder) convertView.getTag();
			}
			CommentModel commentModel = comments.get(position);
			holder.userNameText.setText(commentModel.getUser_name());
			// The rating is set only when the score is present and isn't the literal string
			// "null".
			if(commentModel.getScore() != null && !commentModel.getScore().equals("null"))
				holder.ratingBar.setRating(AppUtils.parseRating(commentModel.getScore()));
			holder.timeText.setText(AppUtils.formatDate(commentModel.getCreation_time(),"MM-dd"));
			holder.contentText.setText(commentModel.getComment());
			
			return convertView;
		}
	};
	
	private static class CommentViewHolder{
		private TextView userNameText;
		private YgRatingBar ratingBar;
		private TextView timeText;
		private TextView contentText;
	}
	
	/**
	 * Reloads in replace mode once a comment is sent.
	 */
	private SendCommentPopup.OnCommentSentListener dismissListener = new SendCommentPopup.OnCommentSentListener() {

		@Override
		public void onCommentSent() {
			loadingMore = false;
			loadComments();
		}
	};
	
	/**
	 * Host callback run at the start of dismiss.
	 */
	SendCommentPopup.OnCommentSentListener onDismissListener = null;
	
	public void setListener(SendCommentPopup.OnCommentSentListener dismissListener){
		onDismissListener = dismissListener;
	}
	
	@Override
	public void showAtAnchor(View anchor) {
		// The broadcast receiver is registered on each show and unregistered in dismiss.
		super.showAtAnchor(anchor);
		IntentFilter itFilter = new IntentFilter();
		itFilter.addAction("RefreshData");
		context.registerReceiver(refreshReceiver, itFilter);
	}
	
	@Override
	public void dismiss() {
		if(onDismissListener != null){
			onDismissListener.onCommentSent();
		}
		// Unregistering when the receiver isn't registered throws; that exception is ignored so
		// dismissal always continues.
		try{
			context.unregisterReceiver(refreshReceiver);
		} catch(Exception e){}
		super.dismiss();
	}
	
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("RefreshData")){
				loadingMore = false;
				loadComments();
			}
		}
	};
	
	PullToRefreshView.OnHeaderRefreshListener refreshListener = new PullToRefreshView.OnHeaderRefreshListener() {

		@Override
		public void onHeaderRefresh(PullToRefreshView<?> view) {
			loadingMore = false;
			loadComments();
		}
	};
}
