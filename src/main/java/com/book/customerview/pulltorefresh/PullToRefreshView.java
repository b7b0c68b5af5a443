package com.book.customerview.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a scrolling view (its child in the layout); pulling down at the top past the header's height
 * and releasing starts a header refresh and reports it to the {@link OnHeaderRefreshListener}.
 */
public abstract class PullToRefreshView<T extends View> extends LinearLayout {
    public static final int PULL_MODE_HEADER = 0;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView<?> view);
    }

    protected T refreshableView;
    private TextView headerView;
    private int headerHeight;
    private int state = STATE_IDLE;
    private int pullMode = PULL_MODE_HEADER;
    private CharSequence lastUpdated;
    private float downY;
    private final int touchSlop;
    private OnHeaderRefreshListener headerRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** True when the wrapped view shows its first row at the top, so a pull down should refresh. */
    protected abstract boolean isReadyForPull();

    @Override
    @SuppressWarnings("unchecked")
    protected void onFinishInflate() {
        super.onFinishInflate();
        refreshableView = (T) getChildAt(0);
        headerView = new TextView(getContext());
        headerView.setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        headerView.setPadding(0, padding, 0, padding);
        addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        updateHeaderText();
        headerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = headerView.getMeasuredHeight();
        setHeaderOffset(-headerHeight);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        headerRefreshListener = listener;
    }

    public void setPullMode(int mode) {
        pullMode = mode;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
        this.lastUpdated = lastUpdated;
        updateHeaderText();
    }

    /** Shows the header as refreshing and tells the listener to reload. */
    public void headerRefreshing() {
        state = STATE_REFRESHING;
        setHeaderOffset(0);
        updateHeaderText();
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    public void onHeaderRefreshComplete() {
        state = STATE_IDLE;
        setHeaderOffset(-headerHeight);
        updateHeaderText();
    }

    public void onHeaderRefreshComplete(CharSequence lastUpdated) {
        setLastUpdated(lastUpdated);
        onHeaderRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return pullMode == PULL_MODE_HEADER && state != STATE_REFRESHING
                        && ev.getY() - downY > touchSlop && isReadyForPull();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int offset = Math.max(-headerHeight, (int) (ev.getY() - downY) / 2 - headerHeight);
                setHeaderOffset(offset);
                state = offset >= 0 ? STATE_RELEASE : STATE_PULL;
                updateHeaderText();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == STATE_RELEASE) {
                    headerRefreshing();
                } else {
                    onHeaderRefreshComplete();
                }
                return true;
        }
        return false;
    }

    private void setHeaderOffset(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
    }

    private void updateHeaderText() {
        String text;
        switch (state) {
            case STATE_RELEASE:
                text = "松开后刷新";
                break;
            case STATE_REFRESHING:
                text = "正在刷新...";
                break;
            default:
                text = "下拉刷新";
        }
        headerView.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
    }
}
