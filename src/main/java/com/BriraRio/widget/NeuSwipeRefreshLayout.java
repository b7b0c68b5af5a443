/*
 * A vertical LinearLayout that gives a list child pull-down-to-refresh and pull-up-to-load-more. A
 * header hidden by a negative top margin sits above the content and a footer sits below it, so
 * changing the header's margin slides every child up or down. onInterceptTouchEvent claims a MOVE
 * when isPullAllowed finds the list at its top or its bottom; isPullAllowed also picks
 * pullDirection. onTouchEvent then moves the header margin by 30% of the finger travel and, on
 * release, either fires the listener or snaps back. Callers end a cycle with setRefreshComplete or
 * resetHeader.
 */
package com.BriraRio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.BriraRio.R;

public class NeuSwipeRefreshLayout extends LinearLayout {
    private static final String TAG = "NeuSwipeRefreshLayout";

    /**
     * Called with SWIPE_DOWN when a refresh starts and with SWIPE_UP when a load-more starts.
     */
    public interface OnRefreshListener {
        void onRefresh(RefreshDirection direction);
    }

    public enum RefreshDirection {
        SWIPE_UP, SWIPE_DOWN;
    }

    /**
     * PULL_MODE_UP stops isPullAllowed from choosing SWIPE_DOWN and PULL_MODE_DOWN stops it from
     * choosing SWIPE_UP; the pull is still intercepted, but pullDirection is left as it was.
     */
    public static final int PULL_MODE_DOWN = 0;
    public static final int PULL_MODE_UP = 1;
    public static final int PULL_MODE_BOTH = 2;

    /**
     * Raw Y of the last handled touch event
     **/
    private int lastTouchY;

    /**
     * HeaderView
     **/
    private View headerView;

    /**
     * ProgressBar displays when refreshing data
     **/
    private ProgressBar headerProgress;

    /**
     * ProgressBar displays when loading more data
     **/
    private ProgressBar footerProgress;

    /**
     * TextView for status in HeaderView
     **/
    private android.widget.TextView headerText;

    /**
     * TextView for status in FooterView
     **/
    private android.widget.TextView footerText;

    /**
     * Initial height of headerView when it is hidden
     **/
    private int headerHeight;

    /**
     * Initial height of footerView
     **/
    private int footerHeight;

    private AbsListView listView;
    private ScrollView scrollView;
    private LayoutInflater inflater;

    /**
     * Header and footer states start at 0, which matches none of these constants, until a pull
     * first moves them.
     */
    private static final int STATE_PULL = 2;
    private static final int STATE_RELEASE = 3;
    private static final int STATE_REFRESHING = 4;

    /**
     * The status of refreshing
     **/
    private int headerState;
    private int footerState;
    private boolean enabled, swipeDownEnabled, swipeUpEnabled;

    /**
     * Stays null until a pull is recognised or autoRefresh or setPullMode sets it; while it is
     * null, moves and releases change nothing and completion calls do nothing.
     */
    private RefreshDirection pullDirection;

    private RotateAnimation rotateUpAnimation, rotateDownAnimation;
    private OnRefreshListener refreshListener;
    private int pullMode = PULL_MODE_BOTH;

    private int loadedItemCount = 0;

    public NeuSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public NeuSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both animations turn between 0 and -180 degrees about their own centre in 250 ms, and
     * fillAfter keeps the final angle.
     */
    private void init() {
        enabled = true;
        swipeDownEnabled = true;
        swipeUpEnabled = true;
        setOrientation(VERTICAL);
        rotateUpAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnimation.setInterpolator(new LinearInterpolator());
        rotateUpAnimation.setDuration(250);
        rotateUpAnimation.setFillAfter(true);

        rotateDownAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnimation.setInterpolator(new LinearInterpolator());
        rotateDownAnimation.setDuration(250);
        rotateDownAnimation.setFillAfter(true);

        inflater = LayoutInflater.from(getContext());

        // Added in the constructor, before any XML children, so the header becomes child 0 and
        // sits above them.
        addHeader();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean canSwipeDown() {
        return enabled && swipeDownEnabled;
    }

    public void setSwipeDownEnabled(boolean swipeDownEnabled) {
        this.swipeDownEnabled = swipeDownEnabled;
    }

    public boolean canSwipeUp() {
        return enabled && swipeUpEnabled;
    }

    public void setSwipeUpEnabled(boolean swipeUpEnabled) {
        this.swipeUpEnabled = swipeUpEnabled;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The footer must be added after the inflated children so it comes last; after that the
        // list child is searched for.
        addFooter();
        initScrollChild();
    }

    private void addHeader() {
        headerView = inflater.inflate(R.layout.swipe_refresh, this, false);
        headerText = (android.widget.TextView) headerView
                .findViewById(R.id.swipeRefreshText);
        headerProgress = (ProgressBar) headerView
                .findViewById(R.id.swipeRefreshProgressBar);
        // No layout pass has happened yet, so the header is measured by hand to learn the height
        // its hiding margin needs.
        measureChild(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, headerHeight);
        // A top margin of -headerHeight hides the header above the top edge; 0 shows it fully.
        params.topMargin = -headerHeight;
        addView(headerView, params);
    }

    private void addFooter() {
        View footerView = inflater.inflate(R.layout.swipe_refresh, this, false);
        footerText = (android.widget.TextView) footerView
                .findViewById(R.id.swipeRefreshText);
        footerProgress = (ProgressBar) footerView
                .findViewById(R.id.swipeRefreshProgressBar);
        measureChild(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, params);
    }

    private void measureChild(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Only the height result is used. A positive layout height is measured exactly;
        // MATCH_PARENT or WRAP_CONTENT is measured unspecified, giving the content's natural
        // height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void initScrollChild() {
        // Find the list child
        int childCount = this.getChildCount();
        // Takes the first AbsListView child; an exception follows if there is none.
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView instanceof AbsListView) {
                listView = (AbsListView) childView;
                break;
            }
        }
        if (listView == null && scrollView == null) {
            throw new RuntimeException(
                    "Must contain an AdapterView or ScrollView in this layout!");
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture away from the list, and later events go to
                // onTouchEvent. A MOVE that is not allowed falls through and returns false.
                final int deltaY = y - lastTouchY;
                if (isPullAllowed(deltaY)) {
                    return true;
                }
            default:
                break;
        }
        return false;
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When pulling is disabled overall or for the current direction, events are consumed and
        // ignored.
        if (!isEnabled() || (!canSwipeDown() && pullDirection == RefreshDirection.SWIPE_DOWN) || (!canSwipeUp() && pullDirection == RefreshDirection.SWIPE_UP)) {
            return true;
        }
        final int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                final int topMargin = getHeaderTopMargin();
                if (pullDirection == RefreshDirection.SWIPE_DOWN) { // PULL DOWN TO REFRESH
                    // Reaching 0 means the whole header has been shown. With a 120 px header the
                    // margin starts at -120, so about 400 px of finger travel at a factor of 0.3
                    // is needed.
                    if (topMargin >= 0) {
                        // Refresh directly
                        startPullRefresh();
                    } else {
                        // headerView is shown partly, restore it to original position
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == RefreshDirection.SWIPE_UP) { // PULL UP TO LOAD MORE
                    // A pull-up drives the margin below -headerHeight. With a 120 px header and
                    // 100 px footer, the margin must reach -220, which takes about 334 px of
                    // upward travel.
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        startLoadMore();
                    } else {
                        // headerView is shown partly, restore it to original position
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int deltaY = y - lastTouchY;
                if (pullDirection == RefreshDirection.SWIPE_DOWN) { // 当从顶部下拉或上滑时
                    // The header follows the finger only while the list's first item is the first
                    // one visible.
                    if (listView.getFirstVisiblePosition() == 0) { // 当列表滚动到顶部时
                        updatePullDownText(deltaY);
                    }
                } else if (pullDirection == RefreshDirection.SWIPE_UP) { // 当从底部上滑或下滑时
                    updatePullUpText(deltaY);
                }
                // Saving y on every MOVE keeps each deltaY incremental rather than measured from
                // the DOWN point.
                lastTouchY = y;
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * to know whether to allow the user to refresh by dragging downward
     */
    private boolean isPullAllowed(int deltaY) {
        // No new pull is accepted while a refresh or a load is running.
        if (headerState == STATE_REFRESHING || footerState == STATE_REFRESHING) {
            return false;
        }
        boolean allowed = false;
        if (listView != null) {
            if (deltaY > 0) { // 当向下拉动时
                View child = listView.getChildAt(0);
                // A list with no children counts as scrolled to the top.
                if (child == null) { // 如果没有数据，允许滚动
                    allowed = true;
                    if (pullMode != PULL_MODE_UP) {
                        pullDirection = RefreshDirection.SWIPE_DOWN;
                    }
                } else {
                    int top = child.getTop(); // 第一个数据项顶部
                    if (listView.getFirstVisiblePosition() == 0 && top == 0) { // 如果第一个数据项可见，允许滚动
                        allowed = true;
                        if (pullMode != PULL_MODE_UP) {
                            pullDirection = RefreshDirection.SWIPE_DOWN;
                        }
                    } else {
                        int paddingTop = listView.getPaddingTop(); // listview内部上边距离ListView顶部有一定距离
                        // Allows 8 px of slack around the list's top padding: with padding 10 and
                        // the first child's top at 15, the gap is 5, so the pull is allowed.
                        if (listView.getFirstVisiblePosition() == 0 && Math.abs(top - paddingTop) <= 8) { // 如果第一个数据项可见，允许滚动
                            allowed = true;
                            if (pullMode != PULL_MODE_UP) {
                                pullDirection = RefreshDirection.SWIPE_DOWN;
                            }
                        }
                    }
                }
            } else if (deltaY < 0) { // 当向上拉动时
                // The last child's bottom, in list coordinates, must fit within this layout's
                // height, and the adapter's last item must be visible.
                View child = listView.getChildAt(listView.getChildCount() - 1);
                if (child == null) { // 如果没有数据，不允许滚动
                    return false;
                }
                // 判断最后一个子项是否完全显示出来
                if (child.getBottom() <= getHeight() &&
                        listView.getLastVisiblePosition() == listView
                                .getCount() - 1) {
                    allowed = true;
                    if (pullMode != PULL_MODE_DOWN) {
                        pullDirection = RefreshDirection.SWIPE_UP;
                    }
                }
            }
        }

        return allowed;
    }

    /**
     * 松开刷新，从下拉到释放状态时
     */
    private void updatePullDownText(int deltaY) { // 如果滚动到刷新数据项，设置提示文字或刷新数据
        headerProgress.setVisibility(View.INVISIBLE);
        headerText.setVisibility(View.VISIBLE);

        int topMargin = applyHeaderOffset(deltaY);

        // 判读是否从拉动状态到释放刷新状态了
        if (topMargin >= 0 && headerState != STATE_RELEASE) { // 从拉动状态到释放状态
            headerText.setText("释放刷新");
            headerState = STATE_RELEASE;
        } else {
            // Anywhere strictly between hidden and fully shown reverts to the pull prompt.
            if (topMargin < 0 && topMargin > -headerHeight) { // 从释放刷新状态到拉动状态
                headerText.setText("下拉刷新");
                headerState = STATE_PULL;
            }
        }
    }

    /**
     * 释放加载，从上拉到释放状态时
     */
    private void updatePullUpText(int deltaY) { // 如果滚动到刷新数据项，设置提示文字或刷新数据
        footerProgress.setVisibility(View.INVISIBLE);
        footerText.setVisibility(View.VISIBLE);

        int topMargin = applyHeaderOffset(deltaY);

        // 判读是否从拉动状态到释放刷新状态了
        if (Math.abs(topMargin) >= headerHeight + footerHeight && footerState != STATE_RELEASE) { // 从拉动状态到释放状态
            footerText.setText("释放加载更多");
            footerState = STATE_RELEASE;
        } else {
            if (Math.abs(topMargin) < headerHeight + footerHeight) { // 从释放刷新状态到拉动状态
                footerText.setText("上拉加载更多");
                footerState = STATE_PULL;
            }
        }
    }

    private int applyHeaderOffset(int deltaY) { // 内容跟着手指拉动而移动
        LayoutParams params = (LayoutParams) headerView
                .getLayoutParams();
        // Damps movement to 30% and truncates to int: a 50 px move shifts the margin 15 px, and a
        // 3 px move shifts it 0.
        int topMargin = (int) (params.topMargin + deltaY * 0.3f);

        // During a pull-up, a downward finger cannot lift the margin above -headerHeight. During a
        // pull-down, an upward finger cannot push it below -headerHeight. Either way the stored
        // margin is returned unchanged.
        if (deltaY > 0 && pullDirection == RefreshDirection.SWIPE_UP && Math.abs(params.topMargin) <= headerHeight) {
            return params.topMargin;
        }
        if (deltaY < 0 && pullDirection == RefreshDirection.SWIPE_DOWN && Math.abs(params.topMargin) >= headerHeight) {
            return params.topMargin;
        }

        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate(); // 频繁刷新，保证有较好的显示效果
        return params.topMargin;
    }

    private void startPullRefresh() { // 当下拉刷新时
        headerState = STATE_REFRESHING;
        // A margin of 0 keeps the whole header, with its progress bar, in view while the listener
        // works.
        setHeaderTopMargin(0);

        headerProgress.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.INVISIBLE);

        if (refreshListener != null) {
            refreshListener.onRefresh(RefreshDirection.SWIPE_DOWN);
        }
    }

    // 上拉操作时触发加载更多操作
    private void startLoadMore() { // 当上拉刷新时
        loadedItemCount = listView.getCount();
        footerState = STATE_REFRESHING;
        // Hides the header and lifts the content by the footer's height, so the footer stays fully
        // visible during loading.
        setHeaderTopMargin(-(headerHeight + footerHeight));

        footerProgress.setVisibility(View.VISIBLE);
        footerText.setVisibility(View.INVISIBLE);

        if (refreshListener != null) {
            refreshListener.onRefresh(RefreshDirection.SWIPE_UP);
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView
                .getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * Does the same reset as setRefreshComplete(false), for whichever direction the last pull
     * used.
     */
    public void resetHeader() {
        if (pullDirection == RefreshDirection.SWIPE_DOWN) { // 当从顶部下拉或上滑时
            setHeaderTopMargin(-headerHeight);

            headerProgress.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.INVISIBLE);

            headerState = STATE_PULL;
        } else if (pullDirection == RefreshDirection.SWIPE_UP) { // 当从底部上滑或下滑时
            setHeaderTopMargin(-headerHeight);

            footerProgress.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);

            footerState = STATE_PULL;
        }
    }

    public void setRefreshComplete(boolean smoothScroll) {
        if (pullDirection == RefreshDirection.SWIPE_DOWN) { // 当从顶部下拉或上滑时
            setHeaderTopMargin(-headerHeight);

            headerProgress.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.INVISIBLE);

            headerState = STATE_PULL;
        } else if (pullDirection == RefreshDirection.SWIPE_UP) { // 当从底部上滑或下滑时
            setHeaderTopMargin(-headerHeight);

            footerProgress.setVisibility(View.INVISIBLE);
            footerText.setVisibility(View.INVISIBLE);

            footerState = STATE_PULL;

            if (smoothScroll) {
                // smoothScrollBy takes a distance and a duration, so this moves the list forward
                // by the footer height with duration 0.
                listView.smoothScrollBy(footerHeight, 0);
            }
        }
    }

    public void setRefreshComplete(CharSequence time) {
        setLastUpdated(time);
        resetHeader();
    }

    /**
     * 程序启动时，不需要手动操作即可自动加载更新数据，使用此方法
     */
    public void autoRefresh() {
        // The direction must be set first, because startPullRefresh's completion path
        // (setRefreshComplete or resetHeader) branches on it. isEnabled is not checked here.
        pullDirection = RefreshDirection.SWIPE_DOWN;
        startPullRefresh();
    }

    public void setLastUpdated(CharSequence time) {
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView
                .getLayoutParams();
        return params.topMargin;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setPullMode(int pullMode) {
        this.pullMode = pullMode;

        // Single-direction modes fix the direction at once; PULL_MODE_BOTH leaves it to the next
        // recognised pull.
        if (pullMode == PULL_MODE_DOWN) {
            pullDirection = RefreshDirection.SWIPE_DOWN;
        } else if (pullMode == PULL_MODE_UP) {
            pullDirection = RefreshDirection.SWIPE_UP;
        }
    }
}
