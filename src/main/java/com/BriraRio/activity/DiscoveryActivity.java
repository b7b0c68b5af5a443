/*
 * Hosts the discovery screen: three DiscoveryFragment pages in a view pager, a menu strip of tab
 * buttons kept in step with the pager, and a share button in the title bar. onCreate runs
 * initTabBar and then initViews, which builds the tab list, menu items, adapter and starting page.
 * Each page change loads that page, logs an analytics event, moves the menu highlight and stores
 * the position as the application's source id. On tablets the menu slides in and out sideways and
 * closes on any touch outside it. The adapter makes every page be recreated after a data change.
 */
package com.BriraRio.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.TabFragmentAdapter;
import com.daldaro.app.AppSettings;
import com.daldaro.app.MainApplication;
import com.book.customerview.MyViewPager;
import com.BriraRio.fragment.discovery.DiscoveryFragment;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppRouter;
import com.BriraRio.widget.ClickListener;
import com.kongyu.project.ApkEditorLoader;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryActivity extends BaseTabActivity implements DiscoveryFragment.OnDiscoveryListener {
    public static final String TAB_TITLE_0 = "活动";
    public static final String TAB_TITLE_1 = "圈子";
    public static final String TAB_TITLE_2 = "公告";

    /**
     * These indexes are the positions in tabs, in the pager and among the menu children. initTabs
     * inserts at them, so they must stay 0, 1, 2 in order.
     */
    private static final int TAB_INDEX_0 = 0;
    private static final int TAB_INDEX_1 = 1;
    private static final int TAB_INDEX_2 = 2;

    /**
     * Filled in initTabs and set to null in onDestroy.
     */
    private List<TabFragmentAdapter.TabPage> tabs = new ArrayList<>();

    private DiscoveryFragment activityFragment = new DiscoveryFragment();
    private DiscoveryFragment circleFragment = new DiscoveryFragment();
    private DiscoveryFragment noticeFragment = new DiscoveryFragment();

    private DiscoveryPagerAdapter pagerAdapter;
    private ImageButton actionButton;
    private LinearLayout menuItemLayout;
    private LinearLayout menuLayout;
    private ImageButton menuSwitchButton;

    /**
     * Negative x at which the menu sits when hidden on tablets. It stays 0 on phones.
     */
    private int menuHiddenOffset;
    /**
     * Set only by closeMenu's animation listener, so close requests during a running close
     * animation are ignored. openMenu does not check it.
     */
    private boolean menuAnimating;
    /**
     * Share button visibility as last set, restored on each page change.
     */
    private int actionButtonVisibility;


    public MyViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setUseDefaultLayout(false);
        setContentView(R.layout.activity_community);
        ApkEditorLoader.load(this);
        initTabBar();
        initViews();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The hit test compares raw screen coordinates with the menu's on-screen bounds. The menu
        // counts as open whenever its x is past the hidden offset, which includes mid-animation.
        // The event is always passed on afterwards.
        if (AppSettings.getInstance().isTablet()) {
            // 点击菜单以外的区域时收起已展开的菜单
            float x = ev.getRawX(), y = ev.getRawY();
            int[] location = new int[2];
            menuLayout.getLocationOnScreen(location);
            boolean inMenu = x >= location[0] && x <= location[0] + menuLayout.getWidth()
                    && y >= location[1] && y <= location[1] + menuLayout.getHeight();
            if (!inMenu && menuLayout.getX() > menuHiddenOffset) {
                closeMenu();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tabs = null;
    }

    private void initViews() {
        // initTabs must run before the hidden offset and the menu items are built, because both
        // read tabs.
        actionButton = getTitleRightButton();
        actionButton.setImageResource(R.drawable.bookdetail_share_btn);
        // The share button starts hidden. Fragments turn it on through setShareEnabled.
        actionButton.setVisibility(View.GONE);
        actionButtonVisibility = actionButton.getVisibility();
        actionButton.setOnClickListener(actionClickListener);

        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        menuItemLayout = (LinearLayout) findViewById(R.id.menuItemLayout);
        initTabs();
        if (AppSettings.getInstance().isTablet()) {
            menuSwitchButton = (ImageButton) findViewById(R.id.menuSwitchBtn);
            menuSwitchButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // An x below 0 means the menu is hidden or partly hidden, so a tap opens it.
                    if (menuLayout.getX() < 0) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                }
            });
            // 使menuLayout移到容器外
            menuHiddenOffset = -(getResources().getDimensionPixelOffset(R.dimen.community_menu_item_width)
                    + getResources().getDimensionPixelSize(R.dimen.community_menu_margin) * 2) * (tabs.size() - 1);
            // Example: with a 100 px item width, an 8 px margin and 3 tabs, the offset is -(100 +
            // 16) * 2 = -232, two item slots to the left.
            menuLayout.setX(menuHiddenOffset);
        }

        initMenuItems();

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());
        // The starting tab is the "target_tab" extra, defaulting to the stored source id. When it
        // matches that id, a stored -1 is first replaced by 0 and the tab is re-read. Example: no
        // extra and a stored -1 gives tab 0.
        int sourceId = ((MainApplication) getApplication()).getSourceId();
        int tab = getIntent().getIntExtra("target_tab", sourceId);
        if (tab == sourceId) {
            if (sourceId == -1) {
                ((MainApplication) getApplication()).setSourceId(0);
            }
            tab = ((MainApplication) getApplication()).getSourceId();
        }
        // A tab at or past the page count is ignored, and the pager keeps its current item.
        if (tab < pagerAdapter.getCount()) {
            viewPager.setCurrentItem(tab, false);
        }
        View selectedTab = menuItemLayout.getChildAt(viewPager.getCurrentItem());
        if (selectedTab != null) {
            selectedTab.setSelected(true);
        }
        // The page listener is already attached, so moving to another tab loads it through
        // onPageSelected. Staying on item 0 fires no page change, so tab 0 is loaded here.
        if (tab == TAB_INDEX_0) {
            activityFragment.loadIfReady();
        }
    }

    private void initTabs() {
        tabs.add(TAB_INDEX_0,new TabFragmentAdapter.TabPage(activityFragment, TAB_TITLE_0, R.drawable.selector_community_tab_activity));
        tabs.add(TAB_INDEX_1,new TabFragmentAdapter.TabPage(circleFragment, TAB_TITLE_1, R.drawable.selector_community_tab_circle));
        tabs.add(TAB_INDEX_2,new TabFragmentAdapter.TabPage(noticeFragment, TAB_TITLE_2, R.drawable.selector_community_tab_notice));

        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        // An offscreen limit equal to the tab count keeps every page alive while switching.
        viewPager.setOffscreenPageLimit(tabs.size());
        pagerAdapter = new DiscoveryPagerAdapter(getFragmentManager(), tabs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only the back key's down event is taken over and sent to AppRouter.handleBackPress. All
        // other events, including the back key's up event, go to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = true;
            AppRouter.handleBackPress(this);
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void onDataLoaded() {
        refreshTabs();
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        // The resulting visibility is stored so that onPageSelected restores it rather than
        // resetting it.
        actionButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        actionButtonVisibility = actionButton.getVisibility();
    }


    @Override
    protected String getPageTitle() {
        return "发现页";
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideInput(getWindow().peekDecorView());
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sharing is delegated to the fragment of the page currently shown.
            int currentTab = viewPager.getCurrentItem();
            Fragment fragment = tabs.get(currentTab).getFragment();
            if (fragment instanceof DiscoveryFragment) {
                ((DiscoveryFragment) fragment).onShareClicked(v);
            }
        }
    };

    public class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case TAB_INDEX_0:
                    AnalyticsUtils.trackEvent(DiscoveryActivity.this, "发现页", "【活动】点击");
                    activityFragment.loadIfReady();
                    break;
                case TAB_INDEX_1:
                    AnalyticsUtils.trackEvent(DiscoveryActivity.this, "发现页", "【圈子】点击");
                    circleFragment.loadIfReady();
                    break;
                case TAB_INDEX_2:
                    AnalyticsUtils.trackEvent(DiscoveryActivity.this, "发现页", "【公告】点击");
                    noticeFragment.loadIfReady();
                    break;
                default:
                    // Unknown positions are treated as 0 for the menu highlight and the stored
                    // source id.
                    position = 0;
                    break;
            }
            actionButton.setVisibility(actionButtonVisibility);
            // Only the menu child whose index equals the position is marked selected.
            int childCount = menuItemLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = menuItemLayout.getChildAt(i);
                child.setSelected(i == position);
            }
            ((MainApplication) getApplication()).setSourceId(position);
        }
    }

    private void initMenuItems() {
        // Each item's tag holds its tab index. The click sets the highlight itself, closes the
        // menu, then moves the pager, which fires onPageSelected when the index changes.
        final ClickListener listener = new ClickListener() {
            @Override
            public void onViewClick(View v) {
                int itemCount = menuItemLayout.getChildCount();
                for (int i = 0; i < itemCount; i++) {
                    View child = menuItemLayout.getChildAt(i);
                    child.setSelected(v == child);
                }
                closeMenu();
                viewPager.setCurrentItem((Integer) v.getTag());
            }
        };
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout item = (LinearLayout) getLayoutInflater().inflate(R.layout.layout_community_menu_item, menuItemLayout, false);
            item.setTag(i);
            item.setOnClickListener(listener);
            ImageView iconView = (ImageView) item.findViewById(R.id.iconView);
            TextView titleView = (TextView) item.findViewById(R.id.titleView);
            iconView.setImageResource(tabs.get(i).getIconRes());
            titleView.setText(tabs.get(i).getTitle());
            // Tablets give each item a fixed width. Phones use zero width with weight 1, so the
            // items share the strip equally.
            int itemWidth = AppSettings.getInstance().isTablet() ?
                    getResources().getDimensionPixelSize(R.dimen.community_menu_item_width) : 0;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (!AppSettings.getInstance().isTablet()) {
                lp.weight = 1;
            }
            menuItemLayout.addView(item, lp);
        }
    }

    private void openMenu() {
        // The switch button is disabled while the menu opens, so it cannot be toggled
        // mid-animation.
        animateMenu(true, new ViewPropertyAnimatorListener() {
            @Override
            public void onAnimationStart(View view) {
                menuSwitchButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(View view) {
                menuSwitchButton.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(View view) {

            }
        });
    }

    private void closeMenu() {
        // Skipped while a close is already running, so touches and item clicks during it start no
        // second animation.
        if (!menuAnimating) {
            animateMenu(false, new ViewPropertyAnimatorListener() {
                @Override
                public void onAnimationStart(View view) {
                    menuSwitchButton.setEnabled(false);
                    menuAnimating = true;
                }

                @Override
                public void onAnimationEnd(View view) {
                    menuSwitchButton.setEnabled(true);
                    menuAnimating = false;
                }

                @Override
                public void onAnimationCancel(View view) {

                }
            });
        }
    }

    private void animateMenu(boolean open, ViewPropertyAnimatorListener listener) {
        // On phones nothing animates and the listeners never run. menuSwitchButton is only looked
        // up on tablets.
        if (AppSettings.getInstance().isTablet()) {
            ViewPropertyAnimatorCompat translateAnimator = ViewCompat.animate(menuLayout);
            // Open slides the menu to translation 0; closed slides it back to the hidden offset.
            translateAnimator.translationX(open ? 0 : menuHiddenOffset);
            translateAnimator.setListener(listener);
            translateAnimator.start();
            ViewPropertyAnimatorCompat rotateAnimator = ViewCompat.animate(menuSwitchButton);
            // The switch button turns half a turn while the menu is open and back to 0 when it
            // closes.
            rotateAnimator.rotation(open ? -180 : 0);
            rotateAnimator.start();
        }
    }

    private class DiscoveryPagerAdapter extends TabFragmentAdapter {
        /**
         * Count of getItemPosition calls that still answer POSITION_NONE.
         */
        private int pendingInvalidations = 0;

        public DiscoveryPagerAdapter(FragmentManager fm, List<TabPage> tabPages) {
            super(fm, tabPages);
        }

        @Override
        public void notifyDataSetChanged() {
            // Example: with 3 pages the next 3 getItemPosition calls return POSITION_NONE, so the
            // pager drops and recreates those pages. Later calls get the parent's answer.
            pendingInvalidations = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            // 数据刷新后让每个页面都重新创建一次
            if (pendingInvalidations > 0) {
                pendingInvalidations--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

    }

    /**
     * Groups a menu entry's title, icon resource and the activity it targets.
     */
    private class MenuItemInfo {
        String title;
        @DrawableRes
        int iconRes;
        Class<? extends Activity> targetActivity;

        public MenuItemInfo(String title, @DrawableRes int iconRes, Class<? extends Activity> targetActivity) {
            this.title = title;
            this.iconRes = iconRes;
            this.targetActivity = targetActivity;
        }
    }

}
