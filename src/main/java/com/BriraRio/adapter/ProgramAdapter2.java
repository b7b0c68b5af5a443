/*
 * Shows programs as fixed-size image tiles in a RecyclerView. Each tile loads the program's image
 * URL as a banner. On tap, it opens ProgramActivity with the tapped program passed as a
 * serializable extra. Before that, if the local user store returns a current user, a visit event
 * carrying the program title is tracked under one of two categories chosen by the user's VIP flag.
 * The adapter keeps the list reference it was given and reads it both at bind time and at click
 * time.
 */
package com.BriraRio.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BriraRio.activity.ProgramActivity;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.Program;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.ImageLoader2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramAdapter2 extends RecyclerView.Adapter<ProgramAdapter2.ProgramViewHolder> {

    /**
     * Pixel size given to every tile's layout params; all items share it.
     */
    private int itemWidth;
    private int itemHeight;
    private List<Program> programs;

    public ProgramAdapter2(List<Program> programs, int itemWidth, int itemHeight) {
        this.programs = programs;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Tiles are plain ImageViews built in code, and FIT_XY stretches each image to exactly
        // itemWidth by itemHeight.
        ImageView itemView = new ImageView(parent.getContext());
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
        return new ProgramViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ProgramViewHolder holder, int position) {
        ImageLoader2.getInstance().displayImage(programs.get(position).getImageUrl(), holder.image, ImageLoader2.ImageType.BANNER);
        // The listener reads holder.getAdapterPosition() when clicked, not the bound position, so
        // it acts on whatever item the holder shows at that moment.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user is looked up on every click; a null user only skips analytics, and
                // navigation below still happens.
                User user = new UserDbManager(view.getContext()).getCurrentUser();
                if (user != null) {
                    Map<String, String> analyticsParams = new HashMap<>();
                    analyticsParams.put("关卡名", programs.get(holder.getAdapterPosition()).getTitle());
                    AnalyticsUtils.trackEvent(view.getContext(), user.isVip() ? "VIP用户" : "非VIP用户", "近期关卡访问量", analyticsParams);
                }
                Intent intent = new Intent(view.getContext(), ProgramActivity.class);
                // The cast needs the runtime Program object to implement Serializable, or it
                // throws ClassCastException.
                intent.putExtra("program", (Serializable) programs.get(holder.getAdapterPosition()));
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero items instead of failing.
        return programs == null ? 0 : programs.size();
    }

    public static class ProgramViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public ProgramViewHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder passes the ImageView itself as the item
            // view.
            image = (ImageView) itemView;
        }
    }
}
