/*
 * Builds the limited and free sections of a store page as one or two list rows, each a titled
 * block holding up to three rows of BookItem cells. getCount decides how many sections exist from
 * the limited list. getView inflates and tunes a block once per view and sets its header, and
 * bindGoods picks the list for the position, shows one to three rows, fills each BookItem and
 * wires its handlers. Book taps go to the registered GoodsClickListener plus an analytics event,
 * while the more button and, when enabled, the title open MoreFreeActivity for that section.
 */
package com.book.customerview;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.MoreFreeActivity;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.GoodsLimitFree;
import com.BriraRio.data.LimitedFree;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAdapter extends BaseAdapter {

	private Context context;
	int screenWidth;
	int itemHeight;
	private LimitedFree limitedFree;
	private final LayoutInflater inflater;
	private BookItem currentItem;
	private int goodsCount;
	private int[] backgrounds;
	private GoodsClickListener listener;
	private List<BookItem> bookItems = new ArrayList<BookItem>();
	private UserDbManager userManager;


	public GroupAdapter(Context context, LimitedFree limitedFree) {

		// Screens 800 px wide or narrower use the small rounded background pair.
		if (AppUtils.getScreenWidth() < 801) {
			backgrounds = new int[] { R.drawable.right_circular_border_small_01, R.drawable.right_circular_border_small_02 };
		} else {
			backgrounds = new int[] { R.drawable.right_circular_border_01, R.drawable.right_circular_border_02 };
		}
		this.limitedFree = limitedFree;
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		screenWidth = AppUtils.getScreenSize(this.context)[0];
		// Four-to-three height from the screen width, e.g. 720 px wide gives 960 px.
		itemHeight = screenWidth * 4 / 3;
		userManager = new UserDbManager(context);
    }

	public void setListener(GoodsClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// Two sections, limited then free, when the limited list has goods; otherwise one section,
		// used for the free list.
		return (limitedFree.getGoodsLimits() == null || limitedFree.getGoodsLimits().size() == 0) ? 1 : 2;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = inflater.inflate(R.layout.list_store_free, parent, false);

			holder.firstRow = (LinearLayout) convertView.findViewById(R.id.bookcover_parent1);
			holder.secondRow = (LinearLayout) convertView.findViewById(R.id.bookcover_parent2);
			holder.thirdRow = (LinearLayout) convertView.findViewById(R.id.bookcover_parent3);
			holder.title = (TextView) convertView.findViewById(R.id.recommand_title);
			holder.moreButton = convertView.findViewById(R.id.recommand_more);
			// Zeroing each cell's weight on tablets stops cells from sharing leftover row width,
			// so they keep their own size; done once per inflated view.
			if(AppUtils.isTablet(context)){
				for (int i = 0; i < holder.firstRow.getChildCount(); i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.firstRow.getChildAt(i).getLayoutParams();
					params.weight = 0;
				}
				for (int i = 0; i < holder.secondRow.getChildCount(); i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.secondRow.getChildAt(i).getLayoutParams();
					params.weight = 0;
				}
				for (int i = 0; i < holder.thirdRow.getChildCount(); i++) {
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.thirdRow.getChildAt(i).getLayoutParams();
					params.weight = 0;
				}
			}
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.title_parent);
		// The header is hidden only when both lists are null.
		if (limitedFree.getGoodsFrees() == null && limitedFree.getGoodsLimits() == null) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}

		// With two backgrounds, positions 0 and 1 index directly; the modulo branch wraps any
		// later position, e.g. 2 maps to index 0.
		if (backgrounds.length > position) {
			layout.setBackgroundResource(backgrounds[position]);
		} else {
			layout.setBackgroundResource(backgrounds[position % backgrounds.length]);
		}
		if (limitedFree.getGoodsFrees() != null) {
			bindGoods(holder, position);
		}
		return convertView;
		
	}

	private void bindGoods(final GroupHolder holder, final int position) {
		// 当前推荐列表
		List<GoodsLimitFree> goodsLimitFrees = null;
		LinearLayout row = holder.firstRow;
		// Section choice: with two sections, position 0 is the limited list and position 1 the
		// free list; with one section, position 0 is the free list and gets its title only when
		// that list is non-empty.
		if (getCount() == 2 && position == 0) {
			holder.title.setText(context.getString(R.string.limit_book));
			goodsLimitFrees = limitedFree.getGoodsLimits();
		} else if (getCount() == 1 && position == 0) {
			goodsLimitFrees = limitedFree.getGoodsFrees();
			if(goodsLimitFrees != null && goodsLimitFrees.size() != 0){
				holder.title.setText(context.getString(R.string.free_book));
			}
		} else if (getCount() == 2 && position == 1) {
			holder.title.setText(context.getString(R.string.free_book));
			goodsLimitFrees = limitedFree.getGoodsFrees();
		}

		// 限免或者免费的图书列表
		final int size = goodsLimitFrees.size();
		goodsCount = size;

		// 每行的书籍数量
		int rowNum = holder.firstRow.getChildCount();
		
		// Reset for recycled views; a disabled title ignores taps, so the title forwards to the
		// more button only when it was enabled below.
		holder.title.setEnabled(false);
		// With rowNum 3: 2 books show one row, 5 show two, 9 show three, and 10 show three plus
		// the more button, with only the first 9 bound.
		if (size <= rowNum) {
			holder.secondRow.setVisibility(View.GONE);
			holder.thirdRow.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
		} else if (size <= 2 * rowNum) {
			holder.secondRow.setVisibility(View.VISIBLE);
			holder.thirdRow.setVisibility(View.GONE);
			holder.moreButton.setVisibility(View.GONE);
		} else {
			if (size > 3 * rowNum) {
				holder.moreButton.setVisibility(View.VISIBLE);
				holder.title.setEnabled(true);
			}
			holder.secondRow.setVisibility(View.VISIBLE);
			holder.thirdRow.setVisibility(View.VISIBLE);
		}

		int limit = 3 * rowNum;
		UiHelper.applyTextStyle(holder.title);
		// Every one of the 3 * rowNum slots is visited so slots beyond the list are hidden even
		// when a recycled view held more; e.g. index 4 with rowNum 3 lands in row 1, column 1.
		for (int index = 0; index < limit; index++) {
			int rowIndex = index / rowNum;
			int columnIndex = index % rowNum;
			row = (rowIndex == 0 ? holder.firstRow : rowIndex == 1 ? holder.secondRow : holder.thirdRow);
			final BookItem bookItem = (BookItem) row.getChildAt(columnIndex);
			bookItems.add(bookItem);
			if (index >= size) {
				bookItem.setVisibility(View.INVISIBLE);
				continue;
			}	

			final GoodsLimitFree goodsLimitFree = goodsLimitFrees.get(index);
			bookItem.setBookId(goodsLimitFree.getId());
			bookItem.setVisibility(View.VISIBLE);

			// 点击book
			bookItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener a tap does nothing; the event logs the section title and
					// the book name, or a fixed unknown label when the name is empty.
					if (listener != null) {
						AppUtils.trackClick(context);
						listener.onGoodsClick(goodsLimitFree);
						Map<String, String> params = new HashMap<String, String>();
						params.put("组合栏",holder.title.getText().toString());
						params.put("书籍", TextUtils.isEmpty(goodsLimitFree.getName())?"未知":goodsLimitFree.getName());
						AnalyticsUtils.trackEvent(context, "书城免费页", "书城组合内书籍点击量", params);
					}
				}
			});

			// 加载图片
			ImageLoader2.getInstance().display(goodsLimitFree.getImage(), bookItem.getImageView(), ImageLoader2.ImageType.BOOK_COVER);
			// Restricted books get the restricted state instead of a price text.
			if (goodsLimitFree.isRegionalRestriction()) {
				bookItem.showRestrictedState();
				bookItem.setOriginalPrice(null);
			} else
				bookItem.getPriceText().setText(formatPrice(goodsLimitFree.getPrice()));

			// 书名
			bookItem.setBookName(goodsLimitFree.getName());
			// 系列名和年龄段
			if(AppUtils.isTablet(context)){
				bookItem.setSeriesName(goodsLimitFree
						.getSeries_name());
				bookItem.setGoodImageVisibility(View.GONE);
				bookItem.setAgeText(goodsLimitFree.getAge_text());
			}
			// 更多按钮
			holder.moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.trackClick(context);
					int queyFlg = 2;
					Intent mIntent = new Intent(context, MoreFreeActivity.class);
					// The section is identified only by comparing the title text with the
					// limited-book string: 2 for limited, 3 for anything else.
					if (holder.title.getText().toString().equals(context.getString(R.string.limit_book)))
						queyFlg = 2;
					else
						queyFlg = 3;
					mIntent.putExtra("queyFlg", queyFlg);
					mIntent.putExtra("title", holder.title.getText().toString());
					mIntent.putExtra("STORE_ENTER_BY_CLICKING_MORE", true);
					mIntent.putExtra("from_info", "限免页更多点击,限免OR免费："+holder.title.getText().toString());
					context.startActivity(mIntent);

					Map<String, String> params = new HashMap<String, String>();
					params.put("组合名称", holder.title.getText().toString());
					AnalyticsUtils.trackEvent(context, "书城免费页", "书城组合内更多按钮点击量", params);
				}
			});

			// 组合栏标题
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegates to the more button so both entry points send the same intent and
					// analytics event.
					holder.moreButton.performClick();
				}
			});
			
			bookItem.setSeriesCornerImgVisibility(View.VISIBLE);
			User loggedUser = userManager.getCurrentUser();
			// Clamps the badge index to the last entry, as for the grid cells.
			bookItem.setSeriesCornerImgResourse(AppConstants.badgeDrawableIds[Math.min(AppConstants.badgeDrawableIds.length - 1, goodsLimitFree.getTag(loggedUser))]);
			
			// Runs after the restricted branch, so it sets the final original price: shown for
			// "limited" tags or VIP state 1, cleared otherwise.
			if(goodsLimitFree.getFree_tag().equals("limited"))
				bookItem.setOriginalPrice(goodsLimitFree.getOriginal_price());
			else if(goodsLimitFree.getBookVipState()==1)
				bookItem.setOriginalPrice(goodsLimitFree.getOriginal_price());
			else 
				bookItem.setOriginalPrice(null);
		}
	}
	
	/**
	 * "0.00" or "0" becomes the free label; other strings go to AppUtils.formatPrice.
	 */
	private String formatPrice(String price) {
		if (price.equals("0.00") || price.equals("0"))
			return context.getResources().getString(R.string.str_btn_free);

		return AppUtils.formatPrice(price);
	}

	/**
	 * 组合highlight的holder类
	 * 
	 */
	private final class GroupHolder {
		private LinearLayout firstRow;
		private LinearLayout secondRow;
		private LinearLayout thirdRow;
		private TextView title;
		private View moreButton;
	}

	/**
	 * 仅有一个回调，当点击了books中的某一本
	 * 
	 */
	public interface GoodsClickListener {
		void onGoodsClick(GoodsLimitFree goods);
	}

	public void release() {

        // Clearing the field after release makes repeated calls do nothing.
        if (currentItem != null) {
            currentItem.release();
            currentItem = null;
        }
    }
}
