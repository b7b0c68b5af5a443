/*
 * Feeds a grid of goods cells, each showing a cover, title, price, a struck-through original price
 * when discounted, and a corner badge; tablets also get a series title, age text and a coin icon
 * beside the price. getView inflates a cell and sizes its views from AppUtils.getCellSize only
 * when no cached holder exists, then rebinds every field from the Goods at that position on each
 * call. vipMode and the tablet check shape the cell layout. isDiscounted and formatPrice decide
 * the price text and colour, and the badge depends on the current user read through UserDbManager.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.BookStoreMainActivity;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Goods;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.List;

public class GoodsGridAdapter extends BaseAdapter {

	private int selectedPosition = -1;

	private List<Goods> goodsList;

	private final Context context;
	private boolean vipMode;

	private LayoutInflater inflater;
	private final int cellWidth;// 书籍封面的宽度
	private final int cellHeight;// 书籍封面的高度
	public boolean enabled;
	private UserDbManager userManager;

	public GoodsGridAdapter(List<Goods> goodsList, Context context, boolean vipMode) {

		this.goodsList = goodsList;
		this.context = context;
		this.vipMode = vipMode;
		inflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		int size[] = AppUtils.getCellSize(this.context);
		cellWidth = size[0];
		cellHeight = size[1];
		userManager = new UserDbManager(context);
	}

	/**
	 * In vipMode the count is capped at six only when the context is BookStoreMainActivity; e.g.
	 * ten goods give 6 there, but 10 in any other context or outside vipMode.
	 */
	@Override
	public int getCount() {
		if(vipMode ){
			if (context instanceof BookStoreMainActivity&&goodsList.size() > 6)
				return 6;
			else return  goodsList.size();
		}else{
			return  goodsList.size();
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Goods; the Goods is reachable through
		// getGoodsList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Goods goods = goodsList.get(position);
		CellHolder holder;

		// A recycled view without a tag counts as new, so the holder and all size setup below run
		// once per inflated cell; the tag is set only after that setup completes.
		if (convertView == null || convertView.getTag() == null) {
			convertView = inflater.inflate(R.layout.grid_store_cell, null);
			holder = new CellHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.imageV_book);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.sideBackground = (ImageView) convertView.findViewById(R.id.imageV_side_bg);
			holder.grayOverlay = (ImageView) convertView.findViewById(R.id.gray_tran_bg);
			holder.originalPrice = (TextView) convertView.findViewById(R.id.original_price);
			holder.cornerTag = (ImageView) convertView.findViewById(R.id.iv_corner_tag);
			// The strike-through flag is set once on the paint and survives recycling, so the
			// original price always renders crossed out.
			holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.rl_price);
			if (AppUtils.isTablet(context)) {
				// bottomLayout, seriesTitle, age and vipIcon are assigned only on this branch; the
				// binding code later reads seriesTitle and age under the same isTablet check.
				holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.linear_bottom);
				LinearLayout.LayoutParams params;
				params = (LinearLayout.LayoutParams)holder.bottomLayout.getLayoutParams();
				params.width = cellWidth;
				params.height = cellHeight;
				holder.seriesTitle = (TextView) convertView.findViewById(R.id.tv_series_title);
				holder.age = (TextView) convertView.findViewById(R.id.tv_age);
				// PAD版本的金币图标
				Drawable drawable = context.getResources().getDrawable(R.drawable.coin);
				// Shrinks the coin to two thirds of its natural size; dividing first truncates,
				// e.g. a 50 px icon gives 50 / 3 = 16, then 32 px.
				drawable.setBounds(0, 0, drawable.getMinimumWidth() / 3 * 2, drawable.getMinimumHeight() / 3 * 2);
				holder.price.setCompoundDrawables(drawable, null, null, null);
				holder.price.setCompoundDrawablePadding(AppUtils.dpToPx(8, context));
				// vip
				if (vipMode) {
					holder.vipIcon = (ImageView) convertView.findViewById(R.id.img_vip);
					holder.priceLayout.setVisibility(View.GONE);
					holder.vipIcon.setVisibility(View.VISIBLE);
				}
			} else {
				//vip
				if (vipMode) {
					holder.priceLayout.setVisibility(View.GONE);
				}
			}
			UiHelper.applyTextStyle(holder.title);
			UiHelper.applyTextStyle(holder.price);
			
			LinearLayout.LayoutParams params;
			params = new LinearLayout.LayoutParams(cellWidth, cellHeight);
			params.gravity = Gravity.CENTER;
            if (holder.sideBackground != null) {
				ViewGroup.LayoutParams bp = holder.sideBackground.getLayoutParams();
				// 书籍高度和宽度差
                int topSpace = context.getResources().getDimensionPixelSize(R.dimen.store_book_cell_top_space);
                int leftSpace = context.getResources().getDimensionPixelSize(R.dimen.store_book_cell_left_space);
                // The side board exceeds the cover by the configured gaps, so it shows as an edge
                // beside and above the cover.
                bp.width = cellWidth + leftSpace;
                bp.height = cellHeight + topSpace;
                holder.sideBackground.setLayoutParams(bp);
                // 缩进两倍左侧白板间距
                LinearLayout sideParent = (LinearLayout) holder.sideBackground.getParent();
                sideParent.setPadding(leftSpace*2, 0, 0, 0);
            }
            if (holder.title != null)
                holder.title.getLayoutParams().width = cellWidth;
            if (holder.cover != null) {
                holder.cover.setLayoutParams(params);
				// 封面容器与灰色遮罩的尺寸
				View rl = convertView.findViewById(R.id.ll_book_photo);
				FrameLayout.LayoutParams rlParams =(FrameLayout.LayoutParams) rl.getLayoutParams();
				FrameLayout.LayoutParams rlGrayParams =(FrameLayout.LayoutParams) holder.grayOverlay.getLayoutParams();
				// The cover container and gray overlay get a few dp beyond the cell size; tablets
				// and phones use different amounts, and only tablets shift the overlay 1 dp left.
				if (AppUtils.isTablet(context)) {
					rlParams.width = cellWidth+AppUtils.dpToPx(8, context);
					rlParams.height = cellHeight+AppUtils.dpToPx(8,context);
					rlGrayParams.width = cellWidth + AppUtils.dpToPx(1, context);
					rlGrayParams.height = cellHeight + AppUtils.dpToPx(8, context);
					rlGrayParams.leftMargin = AppUtils.dpToPx(-1, context);
				} else {
					rlParams.width = cellWidth+AppUtils.dpToPx(6,context);
					rlParams.height = cellHeight+AppUtils.dpToPx(9,context);
					rlGrayParams.width = cellWidth;
					rlGrayParams.height = cellHeight + AppUtils.dpToPx(9, context);
				}
            }
			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		
		// 价格显示
		if(TextUtils.isEmpty(goods.getType()) || goods.getType().equals("goods") || goods.getType().equals("bundle")){
			holder.price.setVisibility(View.VISIBLE);
		}
		else{
			holder.price.setVisibility(View.INVISIBLE);
		}
		// Restricted goods get a fixed label; the colour set here is replaced below, because
		// isDiscounted returns false for them and the else branch picks the colour.
		if (goods.isRegionalRestriction()) {
			holder.price.setText(context.getResources().getString(R.string.mainland_china_only));
			holder.price.setTextColor(context.getResources().getColor(R.color.free_tryread_color));
		} else if (goods.getPrice() != null) {
			String price = formatPrice(goods.getPrice());
			holder.price.setText(price);
		}

		holder.cornerTag.setVisibility(View.VISIBLE);
		User loggedUser = userManager.getCurrentUser();
		// Clamps the badge index to the last entry; e.g. with 4 drawables a tag of 6 picks index
		// 3.
		holder.cornerTag.setImageResource(AppConstants.badgeDrawableIds[Math.min(AppConstants.badgeDrawableIds.length - 1, goods.getTag(loggedUser))]);

		// 处理原价
		if (isDiscounted(goods)) {
			// A one-character original price gets ".00" appended, so "5" becomes "5.00"; longer
			// strings are shown as given.
			String str = goods.getOriginal_price().length() == 1 ? goods.getOriginal_price() + ".00" : goods.getOriginal_price();
			holder.originalPrice.setText(str);
			holder.price.setTextColor(context.getResources().getColor(R.color.free_tryread_color));
		}
		else {
			// Clearing matters because the view may be recycled from a discounted cell.
			holder.originalPrice.setText(null);
			if (AppUtils.isInvalidPrice(goods.getPrice()) || goods.getPrice().equals("0.00") || goods.getPrice().equals("0"))
				holder.price.setTextColor(context.getResources().getColor(R.color.free_tryread_color));
			else
				holder.price.setTextColor(context.getResources().getColor(R.color.text_color));
		}
		ImageLoader2.getInstance().display(goods.getImage_url(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);

		if (goods.getName() != null)
			holder.title.setText(goods.getName());
		
		if(AppUtils.isTablet(context)){
			holder.seriesTitle.setText(goods.getSeriesName());
			holder.age.setText(goods.getAge_text());
		}

		return convertView;

	}

	/**
	 * True only when the original price exists and is not the text "null", the free tag is
	 * "limited" or "discount", the goods is not region-restricted, and the original differs from
	 * the current price; e.g. "12.00" against "6.00" is discounted, "6.00" against "6.00" is not.
	 */
	private boolean isDiscounted(Goods g) {
		if (g.getOriginal_price() == null || g.getOriginal_price().equals("null")) {
			return false;
		}

		if (!g.getFree_tag().equals("limited") && !g.getFree_tag().equals("discount")) {
			return false;
		}

		if (g.isRegionalRestriction())
			return false;

		if (g.getOriginal_price().equals(g.getPrice()))
			return false;

		return true;
	}

	/**
	 * "0.00" or "0" becomes the free label; any other string goes to AppUtils.formatPrice.
	 */
	private String formatPrice(String price) {

		if (price.equals("0.00") || price.equals("0")) {
			return context.getResources().getString(R.string.str_btn_free);
		}

		return AppUtils.formatPrice(price);
	}

	/**
	 * Caches child views in the view tag so rebinding skips findViewById; the tablet-only fields
	 * stay null on phones.
	 */
	private class CellHolder {
		ImageView cover;
		TextView price;
		TextView title;
		ImageView sideBackground;
		ImageView grayOverlay;
		RelativeLayout bottomLayout;
		TextView originalPrice;
		ImageView cornerTag;
		TextView seriesTitle;
		TextView age;
		RelativeLayout priceLayout;
		ImageView vipIcon;
	}

	/**
	 * Only swaps the backing list; the grid redraws after notifyDataSetChanged is called.
	 */
	public void setGoodsList(List<Goods> goodsList) {
		this.goodsList = goodsList;
	}
	
	public List<Goods> getGoodsList() {
		return goodsList;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

}
