/*
 * Shows the goods of one Recommend group as fixed-size image tiles. Tapping a tile opens
 * RecommendDetailActivity with the goods id, name and a source label, then tracks a click event
 * naming both the group and the goods. The item count and each bound goods come from
 * recommend.getGoodsList(), read fresh on every call. An x/y offset pair can be stored and read
 * back through setOffset and getOffset.
 */
package com.BriraRio.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.data.Goods;
import com.BriraRio.data.Recommend;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ImageLoader2;

import java.util.HashMap;
import java.util.Map;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private int itemWidth;
    private int itemHeight;
    /**
     * Source of every tile; its goods list is indexed by adapter position.
     */
    private Recommend recommend;
    /**
     * Values kept only for setOffset and getOffset; both start at 0.
     */
    private int offsetX;
    private int offsetY;

    public RecommendAdapter(Recommend recommend, int itemWidth, int itemHeight) {
        this.recommend = recommend;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Returns a new two-element array, x then y, so changing it does not change the stored values.
     */
    public int[] getOffset() {
        return new int[]{offsetX, offsetY};
    }

    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each tile is an ImageView built in code and stretched with FIT_XY to the fixed item
        // size.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new RecommendViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(RecommendViewHolder holder, int position) {
        // goods is captured as final at bind time, so a click always refers to the item bound
        // here, not to a position looked up later.
        final Goods goods = recommend.getGoodsList().get(position);
        ImageLoader2.getInstance().displayImage(goods.getImage_url(), holder.image, ImageLoader2.ImageType.BANNER);
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), RecommendDetailActivity.class);
                intent.putExtra("recommend", goods.getId());
                intent.putExtra("recommendName", goods.getName());
                // "t" is passed as the string "true", not a boolean extra, so the receiver must
                // read it as a string.
                intent.putExtra("t", "true");
                intent.putExtra("from_info", "推荐页精选专题:" + goods.getName());
                view.getContext().startActivity(intent);
                // Analytics are sent after startActivity and for every click, with no user check.
                Map<String, String> analyticsParams = new HashMap<>();
                analyticsParams.put("组合栏", recommend.getName());
                analyticsParams.put("专题", goods.getName());
                AnalyticsUtils.trackEvent(view.getContext(), "书城推荐页", "书城组合内专题点击量", analyticsParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null group or a null goods list both give zero items.
        return recommend == null || recommend.getGoodsList() == null ? 0 : recommend.getGoodsList().size();
    }

    public static class RecommendViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public RecommendViewHolder(View view) {
            super(view);
            // The cast holds because onCreateViewHolder passes the ImageView itself as the view.
            image = (ImageView) view;
        }
    }
}
