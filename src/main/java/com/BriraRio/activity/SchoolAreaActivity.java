/*
 * Shows organizations as a grid of logo images, and tapping one opens SchoolAreaSeriesActivity
 * with its org_id and org_name. onCreate builds the views and then loadOrgs attaches the adapter
 * to an empty orgList, which a worker thread fills through fetchOrganization before the main
 * handler redraws the grid.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bookstore.R;
import com.book.customerview.GridViewWithHeaderAndFooter;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.OrgModel;
import com.BriraRio.data.User;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class SchoolAreaActivity extends BaseStoreActivity {
	private SchoolAreaActivity.SchoolAreaAdapter orgAdapter;
	private LayoutInflater inflater;
	private GridViewWithHeaderAndFooter gridView;
	private Context context = this;

	/**
	 * Filled in place by fetchOrganization on the worker thread, then shown by
	 * notifyDataSetChanged on the main thread; the adapter reads it directly.
	 */
	private List<OrgModel> orgList;
	
	private RelativeLayout sequenceLayout;
	private ImageView bottomLine;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApkEditorLoader.load(this);

		setContentView(R.layout.school_area_layout);
		ApkEditorLoader.load(this);
		initViews();
		loadOrgs();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title_top))
				.setText(getString(R.string.str_getbook_area));
		findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.playClickSound(context);
				finish();
			}
		});
		gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.school_gridview);
		// Tablets use two columns, matching the half-width images set in getView; phones keep the
		// layout's column count.
		if (AppUtils.isTablet(context)) {
			gridView.setNumColumns(2);
		}
		inflater = LayoutInflater.from(context);

		RelativeLayout topLayout = (RelativeLayout) findViewById(R.id.top_parent_blue);
		AppUtils.runWhenLaidOut(topLayout, new AppUtils.OnLayoutReadyListener() {
			@Override
			public void onLayoutReady() {
				AppUtils.scrollToTop(gridView, 300);
			}
		});
		sequenceLayout = (RelativeLayout) findViewById(R.id.sequence_layout);
		bottomLine = (ImageView) findViewById(R.id.bottom_gray_line);
		// The sort bar and its underline are hidden on this screen.
		sequenceLayout.setVisibility(View.GONE);
		bottomLine.setVisibility(View.GONE);
	}

	private void loadOrgs() {
		orgList = new ArrayList<OrgModel>();
		orgAdapter = new SchoolAreaActivity.SchoolAreaAdapter();
		// Attached before the fetch, so the grid stays empty until the worker's result is posted.
		gridView.setAdapter(orgAdapter);

		UiHelper.showDefaultLoading(context);
		final BookstoreClient api = new BookstoreClient(context);

		UserDbManager dbManager = new UserDbManager(context);
		final User user = dbManager.getCurrentUser();
		new Thread() {
			@Override
			public void run() {
				final String result = api.fetchOrganization(orgList,
						user.getUserId());
				// The returned string is compared with ""; when equal the grid is redrawn,
				// otherwise the string itself is shown as a toast.
				if (result.equals("")) {
					UiHelper.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// 更新UI
							UiHelper.dismissLoading();
							orgAdapter.notifyDataSetChanged();
						}
					});
				} else {
					UiHelper.mainHandler.post(new Runnable() {
						@Override
						public void run() {
							UiHelper.dismissLoading();
							UiHelper.showToast(context, result);
						}
					});
				}
			}
		}.start();
	}

	@Override
	protected String getPageName() {
		return null;
	}

	private class SchoolAreaAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return orgList.size();
		}

		@Override
		public Object getItem(int position) {
			return orgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageView imageView = null;
			// Only a newly inflated row sets the image size; the ImageView is kept as the tag so
			// recycled rows skip the lookup.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.school_area_item, null);
				imageView = (ImageView) convertView.findViewById(R.id.school_img);
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imageView
						.getLayoutParams();
				if (AppUtils.isTablet(context)) {
					// Width is half (tablet) or full (phone) screen width minus 40dp, and height
					// is width / 3.8; e.g. a 1080px phone where 40dp is 120px gives 960 by 252.
					layoutParams.width = AppUtils.getScreenWidth() / 2
							- AppUtils.dpToPx(40.0F, context);
				} else {
					layoutParams.width = AppUtils.getScreenWidth()
							- AppUtils.dpToPx(40.0F, context);
				}
				layoutParams.height = (int) (layoutParams.width / 3.8);
				convertView.setTag(imageView);
			} else {
				imageView = (ImageView) convertView.getTag();
			}

			ImageLoader2.getInstance().displayImage(
					orgList.get(position).getLogo_url(), imageView,
					ImageLoader2.ImageType.BOOK_COVER);
			// A new listener per bind captures the current position, so a recycled row opens the
			// organization it now shows.
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 这里播放点击声音播放器
					AppUtils.playClickSound(context);
					Intent to = new Intent();
					to.putExtra("org_id", orgList.get(position).getOrg_id());
					to.putExtra("org_name", orgList.get(position).getOrg_name());
					to.setClass(context, SchoolAreaSeriesActivity.class);
					startActivity(to);
				}
			});
			return convertView;
		}
	}
}
