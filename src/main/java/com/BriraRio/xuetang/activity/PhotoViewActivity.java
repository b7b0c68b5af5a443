/*
 * Shows a full-screen, swipeable pager of photos whose paths or URIs come from the intent's
 * "xt_intent_photo_list" string list. onCreate reads that list and sets the layout,
 * onActionBarReady looks up the pager and its indicator, and initViews builds the adapter, links
 * the indicator and jumps to the page given by "xt_intent_photo_list_focus". initViews uses the
 * list and views set by the two earlier steps, so they must run before it. Tapping any photo hides
 * the keyboard and finishes the activity through a close listener.
 */
package com.BriraRio.xuetang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.BriraRio.widget.CircleIndicatorView;
import com.BriraRio.xuetang.view.ExtendedViewPager;
import com.BriraRio.xuetang.view.TouchImageView;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoViewActivity extends BaseActivity {

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Each page is the view itself, so instantiateItem returns the TouchImageView and destroyItem
     * removes that same object.
     */
    private static class PhotoPagerAdapter extends PagerAdapter {

        private List<String> photos;
        private OnCloseListener closeListener;

        public PhotoPagerAdapter(List<String> photos) {
            this.photos = photos;
        }

        public void setCloseListener(OnCloseListener closeListener) {
            this.closeListener = closeListener;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because the key object handed back by instantiateItem is
            // the page view.
            return arg0 == arg1;
        }

        @Override
        public int getCount() {
            // A missing intent extra leaves the list null, which yields an empty pager instead of
            // a crash here.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        public View createPage(ViewGroup parent, int position) {
            TouchImageView imageView = new TouchImageView(parent.getContext());
            imageView.setImageURI(Uri.parse(photos.get(position)));
            if (photos.get(position).startsWith("/")) {
                ImageLoader2.getInstance().displayImage("file://" + photos.get(position), imageView, ImageLoader2.ImageType.PHOTO_VIEW);
            } else
                ImageLoader2.getInstance().displayImage(photos.get(position), imageView, ImageLoader2.ImageType.PHOTO_VIEW);

            // instantiateItem must attach the page to the container itself; the pager does not add
            // it.
            parent.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.hideKeyboard(view.getContext());
                    // The listener is optional, so a tap without one only hides the keyboard.
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                }
            });
            return imageView;
        }
    }

    private ExtendedViewPager viewPager;
    private CircleIndicatorView indicator;

    private ArrayList<String> photoList;

    private PhotoPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        photoList = getIntent().getStringArrayListExtra(
                "xt_intent_photo_list");

        setContentView(R.layout.xt_activity_photo_view);
        ApkEditorLoader.load(this);
    }

    @Override
    protected void onActionBarReady() {
        viewPager = (ExtendedViewPager) findViewById(R.id.xtphotoviewViewPager);
        indicator = (CircleIndicatorView) findViewById(R.id.xtphotoviewIndicator);
    }

    @Override
    protected void initViews() {
        pagerAdapter = new PhotoPagerAdapter(photoList);
        pagerAdapter.setCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // With no focus extra the pager opens on the first photo.
        viewPager.setCurrentItem(getIntent().getIntExtra("xt_intent_photo_list_focus", 0));
    }

    @Override
    protected String getSubtitle() {
        return  null;
    }
}
