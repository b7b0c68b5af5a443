/*
 * Binds SortDetailInfo entries to cells showing a cover, series name, intro, book count, a VIP
 * badge and up to three attribute tags. The constructor fixes one cell size from the screen width,
 * a quarter of the remainder on tablets and half on phones, with height four thirds of width.
 * bindViews applies that size when a cell is inflated. getView reuses a recycled cell through its
 * tagged holder, re-inflating when the holder is absent. It then resets text, badge and tag
 * visibility for the current position.
 */
package com.book.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.book.R;
import com.BriraRio.data.SortDetailInfo;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.List;

public class SortDetailAdapter extends BaseAdapter {
    /**
     * Known attribute labels; tagBackgrounds[k] is the background for tags[k], so both arrays must
     * keep the same order and length.
     */
    private static final String[] tags = new String[]{"原版", "英语", "双语", "游戏", "视频", "文本", "有声", "注音"};
    private static final int[] tagBackgrounds = new int[]{
            R.drawable.attrs_bg_1,
            R.drawable.attrs_bg_2,
            R.drawable.attrs_bg_3,
            R.drawable.attrs_bg_4,
            R.drawable.attrs_bg_5,
            R.drawable.attrs_bg_6,
            R.drawable.attrs_bg_7,
            R.drawable.attrs_bg_8,
    };


    private List<SortDetailInfo> list;
    private Context context;
    private int cellWidth;
    private int cellHeight;

    public SortDetailAdapter(List<SortDetailInfo> list, Context context) {
        this.list = list;
        this.context = context;

        if (AppUtils.isTablet()) {
            // Tablet width: screen width less 150dp, split four ways.
            cellWidth = (AppUtils.getScreenWidth() - AppUtils.dip2px(150, context)) / 4;
        } else {
            // Phone width: screen width less three spacings, split in two. With a 1080px screen
            // and 20px spacing, (1080 - 60) / 2 = 510, and cellHeight becomes 510 * 4 / 3 = 680.
            cellWidth = (AppUtils.getScreenWidth() - (context.getResources().getDimensionPixelSize(R.dimen.store_grid_horizontal_spacing)) * 3) / 2;
        }
        cellHeight = (cellWidth * 4) / 3;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SortDetailViewHolder holder;
        if (convertView == null) {
            holder = new SortDetailViewHolder();
            convertView = View.inflate(context, R.layout.sort_detail_cell, null);
            bindViews(convertView, holder);
        } else {
            holder = (SortDetailViewHolder) convertView.getTag();
        }
        // A recycled view whose tag is not a complete holder is replaced by a fresh inflation;
        // this also covers a null tag.
        if (holder == null||holder.cover==null) {
            holder = new SortDetailViewHolder();
            convertView = View.inflate(context, R.layout.sort_detail_cell, null);
            bindViews(convertView, holder);
        }


        ImageLoader2.getInstance().displayImage(list.get(position).getCover(), holder.cover, ImageLoader2.ImageType.BOOK_COVER);

        if (list.get(position).isIs_one_book()) {
            holder.count.setText(R.string.single_book);
        } else {
            holder.count.setText(context.getString(R.string.book_num, list.get(position).getBook_num()));
        }

        holder.intro.setText(list.get(position).getS_intro());
        holder.seriesName.setText(list.get(position).getSeries_name());

        // Both branches set visibility, because a recycled cell may still show the badge from an
        // earlier position.
        if(list.get(position).getBookVipState() == 1) {
            holder.cornerTag.setImageResource(R.drawable.img_store_badge_vip);
            holder.cornerTag.setVisibility(View.VISIBLE);
        } else {
            holder.cornerTag.setVisibility(View.GONE);
        }

        //根据属性动态显示对应的标签
        String[] attrs = list.get(position).getAttrs();
        // No attributes, or a single empty string, hides all three tag slots; INVISIBLE keeps the
        // space they take up.
        if (attrs.length < 1 || (attrs.length == 1 && attrs[0].equals(""))) {
            for (int i = 0; i < 3; i++) {
                holder.tagLayout.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        } else {
            // With three or more attributes only the first three are shown, so tagLayout must have
            // at least three children.
            if (attrs.length > 2) {
                for (int i = 0; i < 3; i++) {
                    holder.tagLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView) holder.tagLayout.getChildAt(i)).setText(attrs[i]);
                    // The first matching label picks the background; an unknown label leaves the
                    // slot's background as it was.
                    for (int k = 0; k < tags.length; k++) {
                        if (tags[k].equals(attrs[i])) {
                            holder.tagLayout.getChildAt(i).setBackgroundResource(tagBackgrounds[k]);
                            break;
                        }
                    }
                }
            } else {
                for (int i = 0; i < attrs.length; i++) {
                    holder.tagLayout.getChildAt(i).setVisibility(View.VISIBLE);
                    ((TextView) holder.tagLayout.getChildAt(i)).setText(attrs[i]);

                    for (int k = 0; k < tags.length; k++) {
                        if (tags[k].equals(attrs[i])) {
                            holder.tagLayout.getChildAt(i).setBackgroundResource(tagBackgrounds[k]);
                            break;
                        }
                    }
                }
                // Slots after the given attributes are hidden; for example, two attributes hide
                // slot 2 only.
                for (int i = attrs.length; i < 3; i++) {
                    holder.tagLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }

        return convertView;
    }

    private void bindViews(View convertView, SortDetailViewHolder holder) {
        holder.cover = (ImageView) convertView.findViewById(R.id.iv_cover);
        holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.tag_layout);
        holder.count = (TextView) convertView.findViewById(R.id.tv_count);
        holder.intro = (TextView) convertView.findViewById(R.id.tv_intro);
        holder.seriesName = (TextView) convertView.findViewById(R.id.tv_series_name);

        holder.bootLayout = (RelativeLayout) convertView.findViewById(R.id.boot_layout);
        holder.coverLayout = (RelativeLayout) convertView.findViewById(R.id.cover_layout);
        holder.cornerTag = (ImageView) convertView.findViewById(R.id.iv_corner_tag);

        // The whole cell takes the computed size. The cover gets half of each dimension, and its
        // frame is 5dp larger in both.
        holder.bootLayout.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
        RelativeLayout.LayoutParams coverLayout = (RelativeLayout.LayoutParams)
                holder.cover.getLayoutParams();
        coverLayout.width = cellWidth / 2;
        coverLayout.height = (cellHeight / 2);

        RelativeLayout.LayoutParams frameContainerLayout = (RelativeLayout.LayoutParams)holder.coverLayout.getLayoutParams();
        frameContainerLayout.width = cellWidth/2 + AppUtils.dip2px(5,context);
        frameContainerLayout.height = (cellHeight/2 + AppUtils.dip2px(5, context));
        // On screens narrower than 700 pixels, the cover frame is pushed down by 2dp.
        if(AppUtils.getScreenWidth() < 700){
            frameContainerLayout.setMargins(0, AppUtils.dip2px(2,context), 0, 0);
        }

        // Tagging comes last, so getView only reuses holders whose views are already looked up and
        // sized.
        convertView.setTag(holder);
    }

    private final class SortDetailViewHolder {
        ImageView cover;
        TextView seriesName;
        TextView intro;
        TextView count;
        LinearLayout tagLayout;
        RelativeLayout bootLayout;
        RelativeLayout coverLayout;
        ImageView cornerTag;

    }

}
