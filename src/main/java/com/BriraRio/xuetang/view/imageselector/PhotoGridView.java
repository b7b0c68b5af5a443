/*
 * Shows a list of image paths as square cells in a grid that grows to its full content height.
 * When editable, the grid can end with an add cell, and each photo gets a delete button. Style
 * attributes read in init set the cell cap and the padding around each image. A one-shot layout
 * listener then splits the measured width across the columns so getView can size each cell. The
 * list given to setData is held by reference and changed in place by addPhoto and by the delete
 * button, and each change redraws the grid.
 */
package com.BriraRio.xuetang.view.imageselector;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.BriraRio.xuetang.activity.PhotoViewActivity;
import com.BriraRio.xuetang.fragment.PhotoSelectDialog;

import java.util.ArrayList;

public class PhotoGridView extends GridView {

	public interface OnDeleteListener {
		public void onDelete(int position, String url);
	}

	private PhotoAdapter adapter;
	private Fragment fragment;
	private ArrayList<String> photoPaths;
	private float photoMargin;
	private float leftPadding;
	private float rightPadding;
	private float topPadding;
	private float bottomPadding;
	private boolean editable;
	private OnDeleteListener deleteListener;
	/**
	 * Float.MIN_VALUE acts as an "attribute not set" marker for the dimension reads below, because
	 * those values are checked against it by exact equality.
	 */
	private final float minValue = Float.MIN_VALUE;

	public PhotoGridView(Context context) {
		super(context);
		init(context, null);
	}

	public PhotoGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public PhotoGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measuring against AT_MOST with a huge size makes the grid take the full height of all
		// its rows instead of scrolling inside itself. The value is shifted right by two because
		// MeasureSpec keeps the mode in the top two bits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(Context context, AttributeSet attrs) {
		this.setSelector(android.R.color.transparent);
		this.setCacheColorHint(android.R.color.transparent);
		this.setVerticalScrollBarEnabled(false);

		// The adapter must exist before the styled attributes are applied, because setMaxCount
		// only forwards to it and does nothing while it is null.
		adapter = new PhotoAdapter(getContext());
		super.setAdapter(adapter);
		photoPaths = new ArrayList<String>();
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PhotoGridView);
		// Attribute index 0 sets the cell cap, with a default of 9, and index 7 sets editability,
		// with a default of true. Indices 2 to 6 are read as dimensions below.
		setMaxCount(ta.getInteger(0, 9));
		setEditable(ta.getBoolean(7, true));
		photoMargin = ta.getDimension(2, minValue);
		leftPadding = ta.getDimension(3, minValue);
		rightPadding = ta.getDimension(4, minValue);
		topPadding = ta.getDimension(5, minValue);
		bottomPadding = ta.getDimension(6, minValue);
		ta.recycle();
		// 如果单独设置了左上右下的值，会覆盖默认设置
		if (leftPadding == minValue && rightPadding == minValue
				&& topPadding == minValue && bottomPadding == minValue) {
			// When none of the four sides were given, every side takes the margin. If no margin
			// was given either, the margin falls back to the dimension resource.
			if (photoMargin == minValue) {
				photoMargin = context.getResources().getDimension(
						R.dimen.xt_photogridview_photo_margin);
			}
			
			bottomPadding = topPadding = rightPadding = leftPadding = photoMargin;
		} else {
			// Once any side is given, each unset side takes the margin if it was set, or else 0.
			// For example, setting only left to 8 with no margin gives 8, 0, 0, 0.
			float defMargin = photoMargin == minValue ? 0 : photoMargin;
			leftPadding = leftPadding == minValue ? defMargin : leftPadding;
			rightPadding = rightPadding == minValue ? defMargin : rightPadding;
			topPadding = topPadding == minValue ? defMargin : topPadding;
			bottomPadding = bottomPadding == minValue ? defMargin
					: bottomPadding;
		}

		this.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void onGlobalLayout() {
						// The listener removes itself on its first call, so column widths are
						// computed only once. It uses whichever removal method the running API
						// level offers.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}

						if (adapter != null) {
							// The measured width is only known after layout, so columnWidth stays
							// 0 until this runs.
							adapter.setColumnWidth(getContext(),
									getMeasuredWidth(), getNumColumns());
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	public void setMaxCount(int count) {
		if (adapter != null) {
			adapter.setMaxCount(count);
		}
	}

	public int getMaxCount() {
		return adapter == null ? 0 : adapter.getMaxCount();
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * 添加图片时弹出的对话框以该Fragment为目标
	 */
	public void setFragment(Fragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * The list is kept by reference, not copied, so edits made here show up in the caller's list.
	 * Nothing is redrawn until refresh is called.
	 */
	public void setData(ArrayList<String> photoList) {
		photoPaths = photoList;
	}

	public void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void addPhoto(String photo) {
		if (photoPaths != null) {
			photoPaths.add(photo);
			refresh();
		}
	}

	public void setOnDeleteClickListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}

	/**
	 * 请通过setData设置数据，不要直接设置adapter
	 */
	@Deprecated
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	private class PhotoAdapter extends BaseAdapter {

		private int columnWidth;
		private int maxCount = 9;

		public PhotoAdapter(Context context) {

		}

		public void setColumnWidth(Context context, int gridViewWidth,
				int numColumns) {
			// Integer division drops the remainder: a 720 px grid with 3 columns gives 240 px per
			// cell. Zero columns falls back to the full width.
			if (numColumns != 0) {
				columnWidth = gridViewWidth / numColumns;
			} else {
				columnWidth = gridViewWidth;
			}
		}

		@Override
		public int getCount() {
			// When editable, a maxCount of 0 means no limit. One extra add cell follows the photos
			// until the cap is reached: with a cap of 9, four photos give 5 cells, and nine photos
			// give 9 cells with no add cell. A null list gives just the add cell.
			if (!editable) {
				return photoPaths == null ? 0 : photoPaths.size();
			} else {
				return photoPaths == null ? 1
						: maxCount == 0 || photoPaths.size() < maxCount ? photoPaths
								.size() + 1 : maxCount;
			}
		}

		@Override
		public Object getItem(int position) {
			return photoPaths == null ? null : photoPaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on every call, and convertView is not reused.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.xt_cell_photogridview, parent, false);

			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
			AbsListView.LayoutParams gridLayoutParams = (AbsListView.LayoutParams) holder.photoLayout
					.getLayoutParams();
			gridLayoutParams.width = gridLayoutParams.height = columnWidth;
			RelativeLayout.LayoutParams itemLayoutParams = (RelativeLayout.LayoutParams) holder.photoImageView
					.getLayoutParams();
			// The image size is the column width minus the left and right padding, and the cell
			// size is then rebuilt from it. For example, 240 px with 10 px sides gives a 220 px
			// image and a 240 px cell width, while the cell height is 220 plus the top and bottom
			// padding.
			itemLayoutParams.width = itemLayoutParams.height = (int) (columnWidth
					- leftPadding - rightPadding);
			itemLayoutParams.setMargins((int) leftPadding, (int) topPadding,
					(int) rightPadding, (int) bottomPadding);
			gridLayoutParams.width = itemLayoutParams.width
					+ itemLayoutParams.leftMargin
					+ itemLayoutParams.rightMargin;
			gridLayoutParams.height = itemLayoutParams.height
					+ itemLayoutParams.topMargin
					+ itemLayoutParams.bottomMargin;

			if (editable) {
				// The position just past the last photo is the add cell, shown only while the
				// count is under the cap. It hides the delete button and shows the add drawable.
				if (position == photoPaths.size() && (maxCount == 0 || position < maxCount)) {
					holder.deleteImageView.setVisibility(View.GONE);
					holder.deleteImageView.setOnClickListener(null);
					holder.photoImageView
							.setOnClickListener(new PhotoClickListener(
									position, convertView, parent));
					 holder.photoImageView.setImageResource(R.drawable.xt_img_btn_add_photo);
				} else {
					if(photoPaths!=null&&position<photoPaths.size()&&photoPaths.get(position)!=null)
						ImageLoader2
							.getInstance().displayImage("file://"+photoPaths.get(position), holder.photoImageView,
								ImageLoader2.ImageType.SQUARE);
					holder.deleteImageView.setVisibility(View.VISIBLE);
					holder.deleteImageView
							.setOnClickListener(new PhotoClickListener(
									position, convertView, parent));
					holder.photoImageView
							.setOnClickListener(new PhotoClickListener(
									position, convertView, parent));
				}
			} else {
				holder.deleteImageView.setVisibility(View.GONE);
				holder.photoImageView
						.setOnClickListener(new PhotoClickListener(position,
								convertView, parent));
				if(photoPaths!=null&&position<photoPaths.size()&&photoPaths.get(position)!=null)
					ImageLoader2
						.getInstance()
						.displayImage(photoPaths.get(position),
								holder.photoImageView, ImageLoader2.ImageType.SQUARE);
			}
			return convertView;
		}

		public void setMaxCount(int count) {
			maxCount = count;
		}

		public int getMaxCount() {
			return maxCount;
		}

		/**
		 * Each listener captures the position at bind time and relies on the adapter rebinding
		 * every cell after the list changes.
		 */
		private class PhotoClickListener implements OnClickListener {

			private int position;
			private View cellView;
			private ViewGroup parentGroup;

			public PhotoClickListener(int position, View cellView,
					ViewGroup parentGroup) {
				this.position = position;
				this.cellView = cellView;
				this.parentGroup = parentGroup;
			}

			@Override
			public void onClick(View v) {
				AppUtils.onViewClicked(v
						.getContext());
				// One listener class serves both the image and the delete button, and the id of
				// the clicked view picks the action.
				switch (v.getId()) {
				case R.id.xtcellphotogridviewPhotoImgView:
					if (position == photoPaths.size() && (maxCount == 0 || position < maxCount)) {
						PhotoSelectDialog dialog = PhotoSelectDialog
								.newInstance();
						// The dialog reports back to the fragment given to setFragment. The view's
						// context is cast to Activity to reach its FragmentManager.
						dialog.setTargetFragment(fragment, 0);
						dialog.show(
								((Activity) v.getContext()).getFragmentManager(),"");
					} else {
						Intent data = new Intent(v.getContext(),
								PhotoViewActivity.class);
						// The viewer receives the whole path list plus the tapped index as its
						// focus.
						data.putStringArrayListExtra("xt_intent_photo_list",
								photoPaths);
						data.putExtra("xt_intent_photo_list_focus", position);
						v.getContext().startActivity(data);
					}
					break;
				case R.id.cellphotogridviewDelImgView:
					// The path is removed from the shared list first, and the listener then gets
					// its former position and the removed path. The redraw afterwards rebinds
					// every cell with its new position.
					String url = photoPaths.remove(position);
					
					if(deleteListener!=null){
						deleteListener.onDelete(position,url);
					}
					
					notifyDataSetChanged();
					break;
				}

			}

		}

		/**
		 * Looks up the cell's container, image and delete button once per inflated cell, so
		 * getView can size and bind them.
		 */
		private class ViewHolder {

			RelativeLayout photoLayout;
			ImageView photoImageView;
			ImageView deleteImageView;

			public ViewHolder(View convertView) {
				photoLayout = (RelativeLayout) convertView
						.findViewById(R.id.xtcellphotogridviewPhotoLayout);
				photoImageView = (ImageView) convertView
						.findViewById(R.id.xtcellphotogridviewPhotoImgView);
				deleteImageView = (ImageView) convertView
						.findViewById(R.id.cellphotogridviewDelImgView);
			}

		}

	}

}
