/*
 * Grid adapter for publisher logos in which each cell is an image inside a RelativeLayout
 * container that is resized to a square. Cells are a fifth of (screen width minus 154 dp) on large
 * screens and a third of the screen width otherwise. Position 0 always shows a fixed drawable.
 * Other positions load the logo's original URL through ImageLoader2, or fall back to a placeholder
 * when there is no URL. setSelectedPosition marks one cell and refreshes the grid. setLogos swaps
 * the list without notifying, so the grid shows the new list only after a later refresh.
 */
package com.book.customerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.book.R;
import com.BriraRio.data.PublisherLogo;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

public class PublisherLogoAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<PublisherLogo> logos = new ArrayList<PublisherLogo>();
    /**
     * -1 matches no position, so no cell starts selected.
     */
    private int selectedPosition = -1;
    private Context context;

    public PublisherLogoAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public void setLogos(List<PublisherLogo> logos) {
        this.logos = logos;
    }

    @Override
    public int getCount() {
        return logos.size();
    }

    @Override
    public Object getItem(int position) {
        return getLogo(position);
    }

    public PublisherLogo getLogo(int position) {
        return logos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int position){
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.grid_publisher_list_cell, null);
            // The holder is built and sized only when a cell is first inflated. Recycled cells get
            // it back from their tag, so the square size is worked out once per view.
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_round);

            if (AppUtils.isLargeScreen(context)) {
                // On large screens the cell's image is cast to RoundImageView. Otherwise it is
                // treated as a plain ImageView.
                holder.image =  (RoundImageView) convertView.findViewById(R.id.tv_content);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // Example: if getScreenWidth gives 1080 and dpToPx gives 308, each cell is (1080 -
                // 308) / 5 = 154 px square, with integer division dropping any remainder.
                int w =  (AppUtils.getScreenWidth()-AppUtils.dpToPx(154.0F, context))/5;
                params.width = w;
                params.height = w;

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                params1.width = w;
                params1.height = w;
            } else {
                holder.image = (ImageView) convertView.findViewById(R.id.tv_content);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                // Example: a 1080 px screen width gives 1080 / 3 = 360 px squares for both the
                // image and its container.
                int w =  AppUtils.getScreenWidth()/3;
                params.width = w;
                params.height = w;

                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.container.getLayoutParams();
                params1.width = w;
                params1.height = w;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PublisherLogo logo = logos.get(position);
        // The first cell ignores its logo's URL and always shows the same drawable.
        if(position == 0){
            holder.image.setImageResource(R.drawable.all_publish_bg);
        }else if (logo.getOriginal_url() != null && !"".equals(logo.getOriginal_url())) {
            ImageLoader2.getInstance().loadImage(logo.getOriginal_url(), holder.image, ImageLoader2.ImageType.BOOK_COVER);
        } else {
            holder.image.setImageResource(R.drawable.book_bg);
        }

        // Both branches reset the state because a recycled cell may carry the selection and
        // visible container of another position.
        if(position == selectedPosition){
            holder.image.setSelected(true);
            holder.container.setVisibility(View.VISIBLE);
        }else{
            holder.image.setSelected(false);
            holder.container.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView image;
        RelativeLayout container;
    }
}
