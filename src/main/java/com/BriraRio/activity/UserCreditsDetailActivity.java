/*
 * Shows the current user's credit history in a list filled from one network request. onCreate sets
 * up the views, the back-button listener and an empty list with its adapter, then sends the
 * request. The list and adapter must exist before the request starts, because the success callback
 * appends to the list and refreshes the adapter. A placeholder image appears only when the reply
 * has no entries. Any requests still pending are cancelled when the activity is destroyed.
 */
package com.BriraRio.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.CreditsDetailList;
import com.BriraRio.data.CreditsDetailList.ResultBean;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCreditsDetailActivity extends BaseUserActivity implements OnClickListener{

	private TextView titleView;
	private ImageButton backButton;
	private ListView listView;
	private List<ResultBean> creditsList;
	private ImageView placeholderView;
	private CreditsAdapter adapter;
	private RequestManager requester;
	private UserDbManager userManager;
	private User user;
	/**
	 * Set once in onCreate. When true, swipe-back is turned off; when false, finish plays the
	 * slide-out animation.
	 */
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);
		setContentView(R.layout.activity_user_credits_detail);
		ApkEditorLoader.load(this);
		isLogin = AppUtils.isLoggedIn(this);
		if (isLogin) {
			this.setSwipeBackEnabled(false);
		}
		// This order matters: initList must come after initViews, because it needs listView, and
		// before loadCredits, because the callback writes to creditsList and adapter.
		initViews();
		bindListeners();
		initList();
		loadCredits() ;

	}

	/**
	 * Reads the current user from the local database and posts that user's id as "user_id" to the
	 * credits-detail URL. The reply is parsed into CreditsDetailList and handled in the callback
	 * below.
	 */
	private void loadCredits() {
		userManager = new UserDbManager(this);
		user = userManager.getCurrentUser();
		requester = new RequestManager(this, this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", "" + user.getUserId());
		String getCreditsRoute = Urls.CREDITS_DETAIL_URL;
		requester.request(1, getCreditsRoute, params, CreditsDetailList.class, new RequestCallback<CreditsDetailList>(this) {
			@Override
			public void onSuccess(CreditsDetailList response) {
				super.onSuccess(response);
				// A null response, a null result or an empty result all show the placeholder and
				// leave the list as it is.
				if (response != null && response.getResult() != null && !response.getResult().isEmpty()) {
					placeholderView.setVisibility(View.GONE);
					// Entries are added to whatever the list already holds, not swapped in, so a
					// second load would append to the first.
					creditsList.addAll(response.getResult());
					adapter.notifyDataSetChanged();
				} else {
					placeholderView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void initList() {
		creditsList = new ArrayList<ResultBean>();
		adapter = new CreditsAdapter();
		listView.setAdapter(adapter);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
	}

	private void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.btn_back_login);
		placeholderView = (ImageView) findViewById(R.id.ucdPlaceholderImageView);
		// Hidden at first so it does not show while the request is still in flight.
		placeholderView.setVisibility(View.GONE);
		titleView = (TextView) this.findViewById(R.id.tv_page_title);
		titleView.setText("积分明细");
		listView = (ListView) findViewById(R.id.list_view);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit animation runs only for users who are not logged in, the same case in which
		// swipe-back stays on.
		if (!isLogin) {
			overridePendingTransition(0, R.anim.anim_age_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// requester is still null if onCreate never got as far as loadCredits, hence the check
		// before cancelling.
		if (requester != null) {
			requester.cancelAll();
		}
	}
	/**
	 * Row views are reused through a holder kept in each view's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	class CreditsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return creditsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CreditsViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.cell_user_credits_detail, null);
				holder = new CreditsViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CreditsViewHolder) convertView.getTag();
			}
			// The sign comes from the server's range text. For example "-5" is shown as "-5" plus
			// the suffix, while "5" gets a leading "+", giving "+5" plus the suffix.
			if (creditsList.get(position).getRange().startsWith("-")) {
				holder.rangeView.setText(creditsList.get(position).getRange() + "积分");
			} else {
				holder.rangeView.setText("+" + creditsList.get(position).getRange() + "积分");
			}
			holder.descriptionView.setText(creditsList.get(position).getDescription());
			String dateString = creditsList.get(position).getOperationTime();
			// Shows only the first ten characters of the operation time, so the value must be at
			// least that long.
			holder.timeView.setText(dateString.substring(0, 10));
			return convertView;
		}

		class CreditsViewHolder {
			TextView descriptionView;
			TextView rangeView;
			TextView timeView;

			public CreditsViewHolder(View view) {
				descriptionView = (TextView) view.findViewById(R.id.tv_descriptiion);
				timeView = (TextView) view.findViewById(R.id.tv_time);
				rangeView = (TextView) view.findViewById(R.id.tv_range);
			}
		}

	}

	@Override
	protected String getPageTitle() {
		return null;
	}
	@Override
	public void onClick(View v) {
		// The back button is the only view with this listener, so it is the only case handled.
		switch (v.getId()) {
		case R.id.btn_back_login:
			finish();
			break;
		}
	}

}
