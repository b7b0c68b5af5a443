/*
 * Shows a swipeable series of illustration images that walk the user through one newbie task
 * passed in the "new_task" extra, and offers a done button on the final image. The task type
 * string picks an IllustrateStep subclass. That step supplies the drawable array for
 * ImagePagerAdapter and the action the done button runs. A page-change listener swaps the circle
 * indicator for the done button on the last page. Back presses and done clicks each record an
 * analytics event keyed by the task id and title.
 */
package com.BriraRio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.BriraRio.R;
import com.daldaro.app.AppSettings;
import com.BriraRio.data.NewbieTask;
import com.book.utils.AnalyticsUtils;
import com.BriraRio.widget.CircleIndicatorView;
import com.BriraRio.widget.ClickListener;
import com.kongyu.project.ApkEditorLoader;

public class TaskIllustrateActivity extends BaseActivity {
    /**
     * Read from the intent in onCreate and may be null; in that case no step or adapter is set up
     * and the pager stays empty.
     */
    private NewbieTask task;
    /**
     * Chosen from the task type string; it stays null for any value other than "1", "2" or "4",
     * and then the pager gets no adapter.
     */
    private IllustrateStep step;
    private ImageButton backButton;
    private CircleIndicatorView indicator;
    private ViewPager viewPager;
    private ImageButton doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);

        task = (NewbieTask) getIntent().getSerializableExtra("new_task");
        setContentView(R.layout.activity_task_illustrate);
        ApkEditorLoader.load(this);

        backButton = (ImageButton) findViewById(R.id.atiNavBtn);
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                onBackPressed();
            }
        });
        setTitleVisible(false);
        viewPager = (ViewPager) findViewById(R.id.atiViewPager);
        indicator = (CircleIndicatorView) findViewById(R.id.atiIndicatorView);
        doneButton = (ImageButton) findViewById(R.id.atiDoneBtn);
        // Hidden until the listener below selects the last page. onPageSelected fires only on page
        // changes, so the first page always starts without the button.
        doneButton.setVisibility(View.GONE);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reachable only when a step exists, because the button becomes visible only
                // through the listener that is registered for a non-null step.
                AnalyticsUtils.trackEvent(TaskIllustrateActivity.this, task.getTaskId()+task.getTitle(), "指引页去完成按钮点击量");
                // finish() only schedules the close, so the step can still use this activity as
                // the context to start another screen; SearchStep finishes it again through that
                // context.
                finish();
                step.performAction(v);
            }
        });

        if (task != null) {
            switch (task.getTaskType()) {
                case "1":
                    step = new SignInStep(task);
                    break;
                case "2":
                    step = new SearchStep(task);
                    break;
                case "4":
                    step = new BookStoreStep(task);
                    break;
            }
            if (step != null) {
                ImagePagerAdapter adapter = new ImagePagerAdapter(step.getImages());
                viewPager.setAdapter(adapter);
                indicator.setViewPager(viewPager);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // With the four sign-in images, selecting index 3 shows the done button
                        // and hides the indicator; swiping back to index 0 to 2 restores the
                        // indicator.
                        if (position == step.getImages().length - 1) {
                            doneButton.setVisibility(View.VISIBLE);
                            indicator.setVisibility(View.GONE);
                        } else {
                            doneButton.setVisibility(View.GONE);
                            indicator.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });
            }
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // One-based page number for the event label: on the second image getCurrentItem() is 1,
        // giving 2. If the pager is not set yet, the value falls back to 1.
        int currentItem = (viewPager == null ? 0 : viewPager.getCurrentItem()) + 1;
        if (task != null) {
            AnalyticsUtils.trackEvent(TaskIllustrateActivity.this, task.getTaskId()+task.getTitle()+"第"+currentItem+"个指引页", "指引页关闭按钮点击量");
        }
    }

    /**
     * Supplies one inflated cell per drawable id and uses the cell view itself as the page key
     * object.
     */
    private static class ImagePagerAdapter extends PagerAdapter {
        private int[] images;

        ImagePagerAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view it added, so an identity comparison is enough to
            // match a page to its key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated against the container to get fitting layout params but not attached, so the
            // adapter adds it itself below.
            RelativeLayout view = (RelativeLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.cell_task_illustrate, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.ctiImageView);
            imageView.setImageResource(images[position]);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            if(AppSettings.getInstance().isTablet()) {
                // Tablets take 80% of the screen height and derive the width at a 2048:1536 ratio;
                // a 1000 px high screen gives 800 by 1066 px after int truncation.
                lp.height = (int) (AppSettings.getInstance().getScreenHeight() * 0.8f);
                lp.width = (int) (lp.height / 1536f * 2048);
            }else {
                // Phones take 65% of the screen width and derive the height at 2001:1125; a width
                // of 702 px yields a height of 1248 px.
                lp.width = (int) (AppSettings.getInstance().getScreenWidth() * 0.65f);
                lp.height = (int) (lp.width / 1125f * 2001);
            }
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Pairs the task with the ordered drawable ids shown in the pager and with the action the done
     * button triggers. Subclasses must call setImages in their constructor, because getImages is
     * read right after construction.
     */
    private static abstract class IllustrateStep {
        protected NewbieTask task;
        protected int[] images;

        public IllustrateStep(NewbieTask task) {
            this.task = task;
        }

        public NewbieTask getTask() {
            return task;
        }

        protected void setImages(int[] images) {
            this.images = images;
        }

        public int[] getImages() {
            return images;
        }

        public abstract void performAction(View view);
    }

    private static class SignInStep extends IllustrateStep {
        SignInStep(NewbieTask task) {
            super(task);
            setImages(new int[]{
                    R.drawable.img_task_illustrate_signin_01,
                    R.drawable.img_task_illustrate_signin_02,
                    R.drawable.img_task_illustrate_signin_03,
                    R.drawable.img_task_illustrate_signin_04});
        }

        @Override
        public void performAction(View view) {
            Intent intent = new Intent(view.getContext(), SignInActivity.class);
            view.getContext().startActivity(intent);
        }
    }

    private static class SearchStep extends IllustrateStep {
        SearchStep(NewbieTask task) {
            super(task);
            setImages(new int[]{
                    R.drawable.img_task_illustrate_search_01,
                    R.drawable.img_task_illustrate_search_02});
        }

        /**
         * Closes the activity that owns the button and opens no other screen; it assumes the
         * view's context is an Activity.
         */
        @Override
        public void performAction(View view) {
           ((Activity)view.getContext()).finish();
        }
    }

    private static class BookStoreStep extends IllustrateStep {
        BookStoreStep(NewbieTask task) {
            super(task);
            setImages(new int[]{
                    R.drawable.img_task_illustrate_userinfo_01,
                    R.drawable.img_task_illustrate_userinfo_02});
        }

        @Override
        public void performAction(View view) {
            Intent intent = new Intent(view.getContext(), BookStoreMainActivity.class);
            // CLEAR_TOP closes activities stacked above an existing BookStoreMainActivity in the
            // task instead of adding another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            view.getContext().startActivity(intent);
        }
    }
}
