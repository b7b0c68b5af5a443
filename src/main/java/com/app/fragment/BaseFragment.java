/*
 * Base for the app's fragments. Attaching stores the context, builds a KeyboardWatcher and a
 * BookApi bound to this fragment, and caches the current user from UserDbManager. onCreateView
 * wraps whatever createContentView returns so that a loading image sits above it, and
 * setLoadingVisibility drives that image. navigate and goBack forward to a Navigator supplied
 * through setListener. When getPageName is non-null, resume, pause and hide changes report page
 * start and end to AnalyticsUtils, and every pause cancels outstanding requests.
 */
package com.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.app.R;
import com.BriraRio.data.User;
import com.BriraRio.dao.UserDbManager;
import com.solvolix.net.BookApi;
import com.book.utils.AnalyticsUtils;
import com.book.utils.KeyboardWatcher;

public abstract class BaseFragment extends Fragment {
    /**
     * Overlay image added on top of the content in onCreateView. It stays null until then, or for
     * good when createContentView returns null, so its users check for null.
     */
    private ImageView loadingView;
    private BookApi requestManager;
    private String openFrom;
    private User currentUser;

    private Context context;
    private KeyboardWatcher activityHelper;

    /**
     * 页面跳转接口
     */
    public interface Navigator {
        void navigate(String fragmentClass, Bundle args);
        void goBack();
    }

    /**
     * Set by the host (ContainerFragment sets itself). navigate and goBack do nothing while it is
     * null.
     */
    private Navigator listener;

    public void setListener(Navigator listener) {
        this.listener = listener;
    }

    public void navigate(String fragmentClass, Bundle args) {
        if (listener != null) {
            listener.navigate(fragmentClass, args);
        }
    }

    public void goBack() {
        if (listener != null) {
            listener.goBack();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 the platform calls only this overload. From API 23 onAttach(Context) runs
        // as well, so this check keeps attachContext from running twice.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            attachContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachContext(context);
    }

    @CallSuper
    public void attachContext(Context context) {
        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException. Both helpers
        // are rebuilt on every attach.
        activityHelper = new KeyboardWatcher((Activity) this.context);
        requestManager = new BookApi(this.context, this);

        if (this.context != null) {
            UserDbManager userManager = new UserDbManager(this.context);
            User user = userManager.getCurrentUser();
            currentUser = user;
        }
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * Fragment.getContext exists only from API 23, so older levels return the context stored by
     * attachContext.
     */
    public Context getSafeContext() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? getContext() : context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() != null && getActivity().getIntent() != null) {
            // Null when the hosting Activity's intent has no open_from extra.
            openFrom = getActivity().getIntent().getStringExtra("open_from");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = createContentView(inflater, container, savedInstanceState);
        if (view != null) {
            // Example: a RelativeLayout root gets the loading image appended as its last child. A
            // LinearLayout root is instead wrapped in a new full-size RelativeLayout with the
            // window background, and the image is added after it so it draws on top.
            if (view instanceof RelativeLayout) {
                RelativeLayout rl = (RelativeLayout) view;
                loadingView = (ImageView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_loading, rl, false);
                rl.addView(loadingView);
            } else {
                RelativeLayout rl = new RelativeLayout(getActivity());
                rl.addView(view);
                view = rl;
                rl.setBackgroundResource(R.color.windowBackground);
                rl.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                loadingView = (ImageView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_loading, rl, false);
                rl.addView(loadingView);
            }
        }
        return view;
    }

    /**
     * Subclasses override this. The default null makes onCreateView return no view and leaves
     * loadingView null.
     */
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void setLoadingVisibility(int visibility) {
        if (loadingView != null) {
            loadingView.setVisibility(visibility);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getPageName() != null) {
            AnalyticsUtils.pageStart(this, getPageName());
        }
    }


    @Override
    public void onHiddenChanged(boolean isHidden) {
        // Show and hide transactions do not pass through onResume or onPause, so page start and
        // end are also reported here.
        super.onHiddenChanged(isHidden);
        if (getPageName() != null) {
            if (!isHidden) {
                AnalyticsUtils.pageStart(this, getPageName());
            } else {
                AnalyticsUtils.pageEnd(this, getPageName());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending requests of this page are cancelled each time it leaves the foreground.
        // requestManager is only set once attachContext has run.
        getRequestManager().cancelAll();
        if (getPageName() != null) {
            AnalyticsUtils.pageEnd(this, getPageName());
        }
    }

    /**
     * Get loading view
     */
    protected View getLoadingView() {
        return loadingView;
    }

    protected BookApi getRequestManager() {
        return requestManager;
    }

    /**
     * Get Opener
     */
    @Nullable
    protected String getOpenFrom() {
        return openFrom;
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // peekDecorView returns null before the window's decor view exists, and then nothing is
        // hidden. getActivity must be non-null here.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }



    public String getPageName() {
        return null;
    }

    /** 页面布局完成后通知 */
    public void onViewReady() {
    }

    public KeyboardWatcher getActivityHelper() {
        return activityHelper;
    }

    @Nullable
    protected User getCurrentUser() {
        return currentUser;
    }

    @Nullable
    protected User loadCurrentUser() {
        // Re-reads the user from the database and refreshes the cached field. When detached it
        // returns null and leaves the cache as it was.
        if (getActivity() != null) {
            UserDbManager userManager = new UserDbManager(
                    getActivity());
            User user = userManager.getCurrentUser();
            currentUser = user;
            return currentUser;
        }
        return null;
    }

    /**
     *  获取手机statusBar的高度
    */
    protected int getStatusBarHeight() {
        // getIdentifier returns 0 when no such system dimension exists, and getDimensionPixelSize
        // then throws Resources.NotFoundException.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return getResources().getDimensionPixelSize(resourceId);
    }

    public Intent createIntent(Class<?> cls) {
        // The extra carries getPageName, which is null unless a subclass overrides it.
        Intent intent = new Intent(getSafeContext(), cls);
        intent.putExtra("", getPageName());
        return intent;
    }

}
