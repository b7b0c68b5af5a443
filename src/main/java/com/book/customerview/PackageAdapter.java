/*
 * Lists book packages as banner image rows, one per BookPackage. getView inflates a row and caches
 * its ImageView in a holder only for new views, and bindCover resizes the banner on every bind.
 * getItemId returns the package's own id rather than its position.
 */
package com.book.customerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.data.BookPackage;
import com.book.utils.AppUtils;

import java.util.List;

public class PackageAdapter extends BaseAdapter {

	private final List<BookPackage> packages;
	private final LayoutInflater inflater;
	private final Context context;

	public PackageAdapter(Context context, List<BookPackage> packages) {
		this.packages = packages;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return packages.size();
	}

	@Override
	public Object getItem(int position) {
		return packages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return packages.get(position).getId();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PackageHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.list_store_package, null);
			holder = new PackageHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.img_package);
			
			convertView.setTag(holder);
		} else {
			holder = (PackageHolder) convertView.getTag();
		}

		bindCover(holder, position);

		return convertView;
	}

	private void bindCover(PackageHolder holder, int position) {

		int margin_p = context.getResources().getDimensionPixelSize(R.dimen.package_image_margin_left);
		// Keeps a 1820:400 ratio over the screen width minus both margins, multiplying before
		// dividing so integer math keeps precision; e.g. width 1080 and margin 20 give 1040 * 400
		// / 1820 = 228 px.
		int imgH = (AppUtils.getScreenWidth() - 2 * margin_p) * 400 / 1820;
		holder.cover.getLayoutParams().height = imgH;

	}

	private final class PackageHolder {
		private ImageView cover;
	}
}
