package com.book.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.BriraRio.R;
import com.BriraRio.constants.AppConstants;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.GoodsLimitFree;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.List;

/**
 * Grid of free / limited-free books ("more" page of a free-books group), one {@link BookItem} per book.
 */
public class GoodsFreeAdapter extends BaseAdapter {
    private final List<GoodsLimitFree> goodsList;
    private final Context context;
    private final UserDbManager userManager;

    public GoodsFreeAdapter(List<GoodsLimitFree> goodsList, Context context) {
        this.goodsList = goodsList;
        this.context = context;
        userManager = new UserDbManager(context);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookItem item = convertView instanceof BookItem ? (BookItem) convertView : new BookItem(context);
        GoodsLimitFree goods = goodsList.get(position);
        item.resetState();
        item.setBookId(goods.getId());
        ImageLoader2.getInstance().display(goods.getImage(), item.getImageView(), ImageLoader2.ImageType.BOOK_COVER);
        item.setBookName(goods.getName());
        item.setSeriesCornerImgResourse(AppConstants.badgeDrawableIds[Math.min(AppConstants.badgeDrawableIds.length - 1,
                goods.getTag(userManager.getCurrentUser()))]);
        if (goods.isRegionalRestriction()) {
            item.showRestrictedState();
            item.setOriginalPrice(null);
        } else {
            boolean free = goods.getPrice() == null || goods.getPrice().equals("0.00") || goods.getPrice().equals("0");
            item.setPriceInfo(free ? context.getString(R.string.str_btn_free) : AppUtils.formatPrice(goods.getPrice()), free, false);
            item.setOriginalPrice("limited".equals(goods.getFree_tag()) || goods.getBookVipState() == 1
                    ? goods.getOriginal_price() : null);
        }
        if (AppUtils.isTablet(context)) {
            item.setSeriesName(goods.getSeries_name());
            item.setAgeText(goods.getAge_text());
        }
        return item;
    }
}
