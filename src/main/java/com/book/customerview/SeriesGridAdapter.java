/*
 * Feeds a grid with one cover cell per SeriesInfo and pads the count with blank cells, so the
 * total is a multiple of three and at least one blank row follows the data. The constructor reads
 * the cover size and derives a row height once. getView applies that height to padded cells and
 * the cover size to real ones. Real cells keep their views in a SeriesViewHolder stored as the
 * view tag, while blank cells are tagged null. On large screens each real cell also shows an age
 * range and a book count.
 */
package com.book.customerview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.data.SeriesInfo;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.UiHelper;

import java.util.List;

public class SeriesGridAdapter extends BaseAdapter {
    /**
     * Kept as the given list rather than a copy, so getSeries hands back the same list the cells
     * are drawn from.
     */
    private final List<SeriesInfo> series;
    private final Context context;
    private final LayoutInflater inflater;

    public List<SeriesInfo> getSeries() {
        return series;
    }

    private final int cellWidth;
    private final int cellHeight;
    private final int rowHeight;

    public SeriesGridAdapter(Context context, List<SeriesInfo> series) {
        this.series = series;
        this.context = context;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getGridCoverSize returns width then height in pixels; both size each cover and its gray
        // overlay.
        int[] wh = AppUtils.getGridCoverSize(this.context);
        this.cellWidth = wh[0];
        this.cellHeight = wh[1];
        // Height of one grid row in pixels: top margin, cover height, vertical spacing, the book
        // name dimension and 4 more pixels. Only blank padding cells are given this height.
        this.rowHeight = this.context.getResources().getDimensionPixelSize(R.dimen.grid_margin_top)
                + this.cellHeight
                + this.context.getResources().getDimensionPixelSize(R.dimen.grid_vertical_spacing)
                + this.context.getResources().getDimensionPixelSize(R.dimen.grid_book_name_size) + 4;
    }

    @Override
    public int getCount() {
        // Adds enough blank cells to complete the last row of three, then three more. With 7
        // series, 7 % 3 = 1, so walk = 2 + 3 = 5 and the count is 12. With 6 series walk stays 3
        // and the count is 9.
        int walk = 3 - this.series.size()%3;
        if (walk != 3) {
            walk += 3;
        }
        return this.series.size() + walk;
    }

    @Override
    public Object getItem(int position) {
        return this.series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Padded positions inflate a fresh blank cell on every call and ignore convertView. The
        // null tag keeps this view from passing the holder check below if it is later recycled for
        // a real item.
        if (this.series.size() <= position) {
            convertView = this.inflater.inflate(R.layout.grid_store_blank, null);
            convertView.setVisibility(View.VISIBLE);
            convertView.setTag(null);
            // Padded cells up to three before the end get the full row height. With 7 series and
            // 12 cells, positions 7 to 9 take rowHeight while 10 and 11 keep the layout's own
            // height.
            if (position <= this.getCount() - 3) {
                View gridItemView = ((ViewGroup)convertView).getChildAt(0);
                gridItemView.getLayoutParams().height=this.rowHeight;
            }
            return convertView;
        }
        SeriesViewHolder holder = null;
        // A recycled view is reused only if it carries a holder; blank cells carry none, so they
        // fall through to inflating a series cell.
        if (convertView!=null && convertView.getTag() != null) {
            holder=(SeriesViewHolder) convertView.getTag();
        } else {
            holder=new SeriesViewHolder();
            convertView=this.inflater.inflate(R.layout.grid_series_list_cell, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.imageV_book);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.grayBg = (ImageView)convertView.findViewById(R.id.gray_tran_bg);
            holder.cornerTag = (ImageView) convertView.findViewById(R.id.iv_corner_tag);
            holder.frameContainer = (RelativeLayout)convertView.findViewById(R.id.frame_container);
            RelativeLayout.LayoutParams coverLayout = (RelativeLayout.LayoutParams)holder.cover.getLayoutParams();
            coverLayout.width = cellWidth;
            coverLayout.height = cellHeight;
            RelativeLayout.LayoutParams grayBgLayout = (RelativeLayout.LayoutParams)holder.grayBg.getLayoutParams();
            grayBgLayout.width = cellWidth;
            grayBgLayout.height = cellHeight;
            LinearLayout.LayoutParams frameContainerLayout = (LinearLayout.LayoutParams)holder.frameContainer.getLayoutParams();
            RelativeLayout.LayoutParams cornerTagLayout = (RelativeLayout.LayoutParams)holder.cornerTag.getLayoutParams();
            //大屏布局下额外显示年龄和书本数量
            if(AppUtils.isLargeScreen(this.context)) {
                frameContainerLayout.width = cellWidth + AppUtils.dip2px(8,context);
                frameContainerLayout.height = cellHeight + AppUtils.dip2px(10,context);

                frameContainerLayout.setMargins(0, AppUtils.dip2px(-6,context), 0, 0);
                cornerTagLayout.setMargins(0, AppUtils.dip2px(5,context), AppUtils.dip2px(4,context),0);
                holder.ages = (TextView)convertView.findViewById(R.id.tv_age);
                holder.bookCount = (TextView)convertView.findViewById(R.id.tv_book_count);
                holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.linear_bottom);

                LinearLayout.LayoutParams bottomLayout = (LinearLayout.LayoutParams)holder.bottomLayout.getLayoutParams();
                bottomLayout.height = cellHeight;
                bottomLayout.setMargins(AppUtils.dip2px(5,context), 0, 0, AppUtils.dip2px(22,context));
                // setCompoundDrawables draws with the bounds already set on the drawable, so each
                // icon is given an explicit size in dp first.
                Drawable drawable = this.context.getResources().getDrawable(R.drawable.img_store_bookcount);
                drawable.setBounds(0,0,AppUtils.dip2px(20,context),AppUtils.dip2px(28,context));
                holder.bookCount.setCompoundDrawablePadding(AppUtils.dip2px(5,context));
                holder.bookCount.setCompoundDrawables(drawable, null, null, null);

                Drawable agesDrawable = this.context.getResources().getDrawable(R.drawable.img_store_userages);
                agesDrawable.setBounds(0,0,AppUtils.dip2px(20,context),AppUtils.dip2px(24,context));
                holder.ages.setCompoundDrawables(agesDrawable, null, null, null);
                holder.ages.setCompoundDrawablePadding(AppUtils.dip2px(5,context));
            } else {
                frameContainerLayout.width = cellWidth + AppUtils.dip2px(6,context);
                frameContainerLayout.height = cellHeight + AppUtils.dip2px(6,context);

                cornerTagLayout.setMargins(0, AppUtils.dip2px(5,context), AppUtils.dip2px(3,context),0);
            }
            ViewGroup.LayoutParams titleLayout = holder.title.getLayoutParams();
            titleLayout.width = cellWidth;
            // The tag is set only after the views are looked up and sized, so every reused holder
            // already has its layout applied.
            convertView.setTag(holder);
            UiHelper.applyTextStyle(holder.title);
        }
        if(position >= this.series.size()) {
            return convertView;
        }
        SeriesInfo item = this.series.get(position);
        holder.title.setText(item.getName());
        // Same check as at inflation; the holder's age and count views are null when it fails.
        if(AppUtils.isLargeScreen(this.context)) {
            holder.ages.setText(item.getAges_text());

            holder.bookCount.setText(this.context.getString(R.string.chongzhi_charge_num, item.getGoodsCount()));
        }
        ImageLoader2.getInstance().displayImage(item.getLogo_path(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);
        return convertView;
    }

    /**
     * Views of one series cell, found once per inflation and kept as the view tag. ages, bookCount
     * and bottomLayout are filled only on large screens.
     */
    private class SeriesViewHolder {
        ImageView cover;
        TextView title;
        ImageView grayBg;
        TextView ages;
        TextView bookCount;
        RelativeLayout bottomLayout;
        ImageView cornerTag;
        RelativeLayout frameContainer;
    }
}
