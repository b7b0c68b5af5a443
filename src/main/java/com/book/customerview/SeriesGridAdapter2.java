/*
 * Binds a list of SeriesDetail entries to grid cells that show the series name, its book count and
 * up to four book covers. getView inflates a cell only when no view is offered for reuse, sizes
 * its main layout from AppUtils.getScreenSize and keeps the child views in a holder stored as the
 * tag. loadCovers then fills the cover slots from the series' books and clears the unused ones.
 */
package com.book.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.data.Book;
import com.BriraRio.data.SeriesDetail;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.List;

/**
 * Bookshelf grid adapter for series cells, each showing up to four covers.
 */

public class SeriesGridAdapter2 extends BaseAdapter {


	private List<SeriesDetail> series;

	private LayoutInflater inflater;
	private Context context;

	/**
	 * Taken from the first and second elements of AppUtils.getScreenSize and applied to the layout
	 * of each newly inflated cell.
	 */
	private int itemWidth = 0;
	private int itemHeight = 0;

	private class SeriesViewHolder {
		RelativeLayout layout;
		TextView nameText, countText;
		ImageView cover1, cover2, cover3, cover4;
	}

	public SeriesGridAdapter2(List<SeriesDetail> series, Context context) {
		super();
		this.series = series;
		this.inflater = LayoutInflater.from(context);
		this.context = context;

		int screenSize[] = AppUtils.getScreenSize(context);
		itemWidth = screenSize[0];
		itemHeight = screenSize[1];
	}

	/**
	 * Swaps only the list reference; the caller must notify the adapter for the grid to redraw.
	 */
	public void setSeries(List<SeriesDetail> series) {
		this.series = series;
	}

	@Override
	public int getCount() {
		return series.size();
	}

	@Override
	public Object getItem(int position) {
		return series.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup container) {
		SeriesViewHolder holder;
		// Any non-null convertView is assumed to carry a SeriesViewHolder tag set by this adapter.
		if (convertView == null) {
			holder = new SeriesViewHolder();
			convertView = inflater.inflate(R.layout.grid_shelf_series_cell, null);
			holder.cover1 = (ImageView) convertView.findViewById(R.id.image_1);
			holder.cover2 = (ImageView) convertView.findViewById(R.id.image_2);
			holder.cover3 = (ImageView) convertView.findViewById(R.id.image_3);
			holder.cover4 = (ImageView) convertView.findViewById(R.id.image_4);
			holder.nameText = (TextView) convertView.findViewById(R.id.series_name);
			holder.countText = (TextView) convertView.findViewById(R.id.series_num);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);

			// Sized only at inflation; recycled cells keep this size.
			ViewGroup.LayoutParams lp = holder.layout.getLayoutParams();
			lp.width = itemWidth;
			lp.height = itemHeight;

			convertView.setTag(holder);
		} else {
			holder = (SeriesViewHolder) convertView.getTag();
		}
		holder.nameText.setText(series.get(position).getName());
		// The book count drives both how many covers are loaded and the count text.
		int bookCount = series.get(position).getmSeriesBooks().size();
		loadCovers(bookCount, position, holder);
		// The count fills the series_num format string.
		holder.countText.setText(String.format(context.getString(R.string.series_num), bookCount));

		return convertView;
	}

	/**
	 * With more than three books, only the first four covers are shown; with fewer, each present
	 * book fills its slot in order.
	 */
	public void loadCovers(int bookCount, int position, SeriesViewHolder holder) {
		if (bookCount > 3) {
			ImageLoader2.getInstance().displayImage(((Book) series.get(position).getmSeriesBooks().get(0)).getImagePath(), holder.cover1, ImageLoader2.ImageType.BOOK_COVER);
			ImageLoader2.getInstance().displayImage(((Book) series.get(position).getmSeriesBooks().get(1)).getImagePath(), holder.cover2, ImageLoader2.ImageType.BOOK_COVER);
			ImageLoader2.getInstance().displayImage(((Book) series.get(position).getmSeriesBooks().get(2)).getImagePath(), holder.cover3, ImageLoader2.ImageType.BOOK_COVER);
			ImageLoader2.getInstance().displayImage(((Book) series.get(position).getmSeriesBooks().get(3)).getImagePath(), holder.cover4, ImageLoader2.ImageType.BOOK_COVER);
		} else {
			// The remaining slots are cleared so a recycled cell does not keep covers from another
			// series. With two books, slots 1 and 2 load covers and slots 3 and 4 are emptied;
			// with zero books, all four are cleared.
			ImageView covers[] = new ImageView[4];
			covers[0] = holder.cover1;
			covers[1] = holder.cover2;
			covers[2] = holder.cover3;
			covers[3] = holder.cover4;
			for (int i = 0; i < bookCount; i++) {
				ImageLoader2.getInstance().displayImage(((Book) series.get(position).getmSeriesBooks().get(i)).getImagePath(), covers[i], ImageLoader2.ImageType.BOOK_COVER);
			}
			// 清空多余的封面
			for (int i = bookCount; i < 4; i++)
				covers[i].setImageDrawable(null);
		}
	}
}
