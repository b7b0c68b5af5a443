package com.BriraRio.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.BriraRio.widget.waylife.infiniteviewpager.LoopPagerAdapter;
import com.book.utils.ImageLoader2;

import java.util.List;

/**
 * Looping banner pages, one image per url; a click reports the real page index.
 */
public class BannerPagerAdapter extends LoopPagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final List<String> imageUrls;
    private OnItemClickListener clickHandler;

    public BannerPagerAdapter(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public void setClickHandler(OnItemClickListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    @Override
    public int getRealCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    protected View instantiateRealItem(ViewGroup container, final int realPosition) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ImageLoader2.getInstance().displayImage(imageUrls.get(realPosition), imageView, ImageLoader2.ImageType.BANNER);
        imageView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (clickHandler != null) {
                    clickHandler.onItemClick(v, realPosition);
                }
            }
        });
        return imageView;
    }
}
