package com.book.customerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.data.AdvertisementList;
import com.book.utils.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless ad strip for a Gallery: positions wrap around the ads, and {@code visibleCount} ads share the
 * screen width side by side. Images come through ImageLoader2.
 */
public class AdBannerAdapter extends BaseAdapter {
    private final Context context;
    private final List<AdvertisementList.Advertisement> ads;
    private final int visibleCount;
    private final List<ImageView> views = new ArrayList<ImageView>();

    public AdBannerAdapter(Context context, List<AdvertisementList.Advertisement> ads, int visibleCount) {
        this.context = context;
        this.ads = ads;
        this.visibleCount = Math.max(1, visibleCount);
    }

    public AdvertisementList.Advertisement getAd(int position) {
        return ads.get(position % ads.size());
    }

    @Override
    public int getCount() {
        if (ads == null || ads.isEmpty()) {
            return 0;
        }
        return ads.size() == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getAd(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setBackgroundResource(R.drawable.img_default_ad);
            int width = context.getResources().getDisplayMetrics().widthPixels / visibleCount;
            imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
            views.add(imageView);
        }
        ImageLoader2.getInstance().displayImage(getAd(position).getImageUrl(), imageView, ImageLoader2.ImageType.BANNER);
        return imageView;
    }

    /** Lets go of the loaded ad images. */
    public void release() {
        for (ImageView view : views) {
            view.setImageDrawable(null);
        }
        views.clear();
    }
}
