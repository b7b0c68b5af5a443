/*
 * Drives an ad banner in a ViewPager that reports a huge page count and maps each position back to
 * an ad by taking it modulo the ad count. It keeps two sets of ImageViews so that, with two or
 * more ads, neighbouring pages get different views. The constructor starts one background thread
 * per ad, which fetches the image through a local file remembered in SharedPreferences and posts
 * the decoded bitmap to both view sets on the main thread. Tapping a page opens a screen chosen by
 * the ad's type code, and recycleBitmaps frees every decoded image.
 */
package com.book.customerview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.BriraRio.R;
import com.BriraRio.activity.MarketingActivity;
import com.BriraRio.activity.RecommendDetailActivity;
import com.BriraRio.activity.WebViewCmmnActivity;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.AdvertisementList;
import com.BriraRio.data.User;
import com.book.utils.AppUtils;
import com.book.utils.NetworkUtils;
import com.book.utils.UiHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Deprecated
public class BannerAdapter extends PagerAdapter {
    private final String PREFS_NAME = "ad_paths";
    private final List<AdvertisementList.Advertisement> advertisements;
    private final Context context;
    private final String source;
    private final Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Indexed [set][ad] with set = position / ad count % 2 and ad = position % ad count; with 3
     * ads, position 7 is set 0, ad 1 and position 4 is set 1, ad 1.
     */
    private ImageView[][] pageViews;//两个一组image，一组滚动完成后就加载另外一组
    File cacheDir;

    /**
     * Positions up to this count all map to a real ad through the modulo.
     */
    public static final int LOOP_COUNT = 16700000;

    public BannerAdapter(Context context, List<AdvertisementList.Advertisement> advertisements, String source) {
        this.context = context;
        this.advertisements = advertisements;
        this.source = source;
        cacheDir = new File(NetworkUtils.AD_DIR);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Placeholder backgrounds show until each image arrives; a "Free" source gets its own
        // placeholder.
        pageViews = new ImageView[2][];
        pageViews[0] = new ImageView[advertisements.size()];
        pageViews[1] = new ImageView[advertisements.size()];
        for (int i = 0; i < pageViews.length; i++) {
            for (int j = 0; j < pageViews[i].length; j++) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setBackgroundResource(this.source.equals("Free") ? R.drawable.img_placeholder_banner2 : R.drawable.img_default_ad);
                pageViews[i][j] = imageView;
            }
        }
        loadImages();
    }

    private void loadImages() {
        // index is captured so each result lands on its own ad's views, whatever order the threads
        // finish in.
        for (int i = 0; i < advertisements.size(); i++) {
            final String imageUrl = advertisements.get(i).getImageUrl();
            final int index = i;
            new Thread(new Runnable() {
                @Override
                public void run () {
                    try {
                        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        // Maps image URL to local file path; a hit is reused only if that file
                        // still exists.
                        String adPath = prefs.getString(imageUrl, null);
                        if (null != adPath && !adPath.equals("")) {
                            // The shared cacheDir field is reused to hold the cached file for the
                            // existence check below.
                            cacheDir = new File(adPath);
                        }
                        if (null == adPath || !cacheDir.exists()) {
                            if (imageUrl.lastIndexOf(".") < 0) {
                            }
                            int index = imageUrl.lastIndexOf("/");
                            // Uses the URL's last path segment, so ".../a1.jpg" gives "a1.jpg";
                            // two URLs ending in the same name share one local file.
                            String filename = imageUrl.substring(index + 1);
                            adPath = NetworkUtils.AD_DIR + filename;

                            NetworkUtils.downloadFile(imageUrl, adPath);

                            // 保存一下路径
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(imageUrl, adPath);
                            // commit writes synchronously, which this background thread can
                            // afford.
                            editor.commit();
                        }
                        // Views may only be touched on the main thread, so the bitmap goes to both
                        // sets through the main handler and the pager is refreshed.
                        bitmapCache.put(imageUrl, BitmapFactory.decodeFile(adPath));
                        UiHelper.mainHandler.post(new Runnable() {
                            @Override
                            public void run () {
                                for (int i = 0; i < pageViews.length; i++) {
                                    pageViews[i][index].setImageBitmap(bitmapCache.get(imageUrl));
                                }
                                notifyDataSetChanged();
                            }
                        });
                    } catch (FileNotFoundException e) {
                        // A failed download is only printed; that ad keeps its placeholder and is
                        // not retried.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @Override
    public int getCount() {
        return LOOP_COUNT;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself, so identity comparison matches a page to
        // its view.
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // Removes the view from the same [set][ad] slot that instantiateItem used for this
        // position.
        if (advertisements.size() == 1) {
            ((ViewPager) container).removeView(pageViews[position / advertisements.size() % 2][0]);
        } else {
            ((ViewPager) container).removeView(pageViews[position / advertisements.size() % 2][position % advertisements.size()]);
        }
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        // The ad list must be non-empty here, since its size is the divisor.
        ImageView imageView = pageViews[position / advertisements.size() % 2][position % advertisements.size()];
        ((ViewPager) container).addView(imageView, 0);
        // The listener is replaced each time the view is re-added and finds its ad by position
        // modulo the ad count.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.recordUserClick(context);

                // Type 4 opens the recommendation detail for targetId and tags the entry point
                // only when source is "Recommend" or "Free".
                if(advertisements.get(position % advertisements.size()).getTypeCode() == 4) {
                    Intent intent = new Intent(context, RecommendDetailActivity.class);
                    intent.putExtra("recommend", advertisements.get(position % advertisements.size()).getTargetId());
                    intent.putExtra("recommendName", advertisements.get(position % advertisements.size()).getTitle());
                    if (source.equals("Recommend")) {
                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                        intent.putExtra("from_info", "推荐页Banner:" + advertisements.get(position % advertisements.size()).getTitle());
                    } else if (source.equals("Free")) {
                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_FREE", true);
                        intent.putExtra("from_info", "限免页Banner:" + advertisements.get(position % advertisements.size()).getTitle());
                    }

                    context.startActivity(intent);
                } else if(advertisements.get(position % advertisements.size()).getTypeCode() == 5) {
                    Intent intent = new Intent(context, RecommendDetailActivity.class);
                    intent.putExtra("recommend", advertisements.get(position % advertisements.size()).getTargetId());
                    intent.putExtra("t", "true");
                    intent.putExtra("recommendName", advertisements.get(position % advertisements.size()).getTitle());
                    if (source.equals("Recommend")) {
                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_RECOMMAND", true);
                        intent.putExtra("from_info", "推荐页Banner:" + advertisements.get(position % advertisements.size()).getTitle());
                    } else if (source.equals("Free")) {
                        intent.putExtra("STORE_ENTER_BY_CLICKING_BANNER_OF_FREE", true);
                        intent.putExtra("from_info", "限免页Banner:" + advertisements.get(position % advertisements.size()).getTitle());
                    }
                    context.startActivity(intent);
                } else if (advertisements.get(position % advertisements.size()).getTypeCode() == 6) {
                    String userId = "";
                    UserDbManager userStore = new UserDbManager(context);
                    User user = userStore.getCurrentUser();
                    if (user != null) {
                        userId = "&user=" + user.getUserId();
                    }

                    Intent intent = new Intent(context, MarketingActivity.class);

                    intent.putExtra("market_title", advertisements.get(position % advertisements.size()).getShareActiveTitle());
                    intent.putExtra("market_intro", advertisements.get(position % advertisements.size()).getShareActiveIntro());
                    intent.putExtra("market_top_title", advertisements.get(position % advertisements.size()).getActiveName());
                    intent.putExtra("market_flag", advertisements.get(position % advertisements.size()).getShareFlag());
                    intent.putExtra("market_url", advertisements.get(position % advertisements.size()).getExternalUrl()
                            + userId);
                    context.startActivity(intent);
                } else if (advertisements.get(position % advertisements.size()).getTypeCode() == 2) {
                    final Intent intent = new Intent(v.getContext(), WebViewCmmnActivity.class);
                    final Bundle bundle = new Bundle();
                    bundle.putString("title", advertisements.get(position % advertisements.size()).getDescription());
                    bundle.putString("url", advertisements.get(position % advertisements.size()).getExternalUrl());
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            }
        });
        return pageViews[position / advertisements.size() % 2][position % advertisements.size()];
    }

    /**
     * 回收所有缓存的 banner 图片
     */
    public void recycleBitmaps() {
        // The ImageViews still show these bitmaps, so this belongs after the banner is gone;
        // clearing the cache keeps each bitmap from being recycled twice.
        Bitmap bitmap = null;
        Iterator<String> iterator = bitmapCache.keySet().iterator();
        while (iterator.hasNext()) {
            bitmap = bitmapCache.get(iterator.next());
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmapCache.clear();
    }
}
