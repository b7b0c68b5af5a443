/*
 * Shows publisher logos in a list, decoding each logo from its local file path and sizing it to
 * the screen width on every bind. Tapping a logo reports its position to the
 * PublisherClickListener and expands that row's content view. The expanded view is remembered so
 * release can collapse it later.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.data.PublisherLogo;
import com.book.utils.AppUtils;
import com.book.utils.ViewAnimUtils;

import java.util.List;

public class PublisherAdapter extends BaseAdapter {

	private PublisherClickListener listener;
	private final List<PublisherLogo> logos;
	private final LayoutInflater inflater;
	private final Context context;

	private View selectedView;

	public PublisherAdapter(Context context, List<PublisherLogo> logos) {
		this.logos = logos;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return logos.size();
	}

	@Override
	public Object getItem(int position) {
		return logos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PublisherHolder holder;
		if (convertView == null) {

			holder = new PublisherHolder();
			convertView = inflater.inflate(R.layout.list_publishers, parent, false);
			holder.logo = (ImageView) convertView.findViewById(R.id.img_publisher);
			holder.content = (View) convertView.findViewById(R.id.publisher_content);
			convertView.setTag(holder);
		} else {
			holder = (PublisherHolder) convertView.getTag();
		}

		bindLogo(holder, position);
		return convertView;

	}

	private void bindLogo(final PublisherHolder holder, final int position) {

		// The bitmap is decoded from the file on each bind, including for recycled rows.
		holder.logo.setImageBitmap(BitmapFactory.decodeFile(logos.get(position).getCoverPath_local()));

		// 分辨率 1990*200, 屏幕宽度-左右边距
		int margin_p = context.getResources().getDimensionPixelSize(R.dimen.publisher_logo_margin);
		// Multiplying before dividing keeps the integer ratio; e.g. width 1080 and margin 20 give
		// 1040 * 200 / 1990 = 104 px.
		int imgH = (AppUtils.getScreenWidth() - 2 * margin_p) * 200 / 1990;
		holder.logo.getLayoutParams().height = imgH;
		
		holder.logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a listener a tap neither reports nor expands; only the latest expanded
				// view is kept, so release collapses just that one.
				if (listener != null) {
					listener.onLogoClick(position);
					selectedView = holder.content;
					ViewAnimUtils.expand(selectedView);
				}
			}
		});
	}

	public void setListener(PublisherClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 收起并释放当前展开的视图
	 */
	public void release() {
		
		// Clearing the reference after collapsing makes a second call do nothing.
		if (selectedView != null) {
			ViewAnimUtils.collapse(selectedView);
			selectedView = null;
		}
	}

	private final class PublisherHolder {
		ImageView logo;
		View content;
	}

	public interface PublisherClickListener {
		void onLogoClick(int position);
	}
}
