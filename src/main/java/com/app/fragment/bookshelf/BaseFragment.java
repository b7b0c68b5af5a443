/*
 * Shared base for the bookshelf fragments that gathers the current user, the user and book data
 * access objects, the download controller and the tab height from the host activity. onAttach must
 * run before onCreate, because onCreate reads the context and shelfActivity fields that onAttach
 * sets; Android's fragment lifecycle keeps that order.
 */
package com.app.fragment.bookshelf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.daldaro.app.MainApplication;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.BriraRio.downloadmanager.DownloadController;

public abstract class BaseFragment extends com.app.fragment.BaseFragment{
    /**
     * Number of books asked for per page; the purchased list treats a page shorter than this as
     * the last one.
     */
    protected static final int PAGE_SIZE = 39;

    protected static final int DEFAULT_DELAY_MS = 100;

    protected User currentUser;
    protected UserDbManager userManager;
    protected BookDao bookDao = null;

    protected WindowManager windowManager;
    protected View floatingView;
    protected WindowManager.LayoutParams windowParams;
    protected int touchDownX;
    protected int touchDownY;
    protected int dragOffsetX;
    protected int dragOffsetY;
    protected DownloadController downloadController;
    protected boolean loaded = false;
    //显示tab的高度
    protected int defaultTabHeight;
    protected BookShelfAndCloudActivity shelfActivity;
    protected Context context;
    protected boolean refreshing = false;
    protected View rootView;
    protected static final int MODE_NORMAL = 0;
    protected static final int MODE_EDIT = 1;
    protected Vibrator vibrator;
    protected boolean dragging;
    protected Animation enterAnimation;
    protected Animation exitAnimation;
    protected boolean destroyed = false;

    protected int currentPosition = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userManager = new UserDbManager(context);
        bookDao = new BookDao(context);
        currentUser = userManager.getCurrentUser();
        downloadController = ((MainApplication) shelfActivity.getApplication()).getDownloadManager();
        // Stores the height from the tab view's layout params as it is at creation time.
        defaultTabHeight = shelfActivity.getTabView().getLayoutParams().height;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        // The host must be a BookShelfAndCloudActivity, or this cast throws a ClassCastException.
        shelfActivity = (BookShelfAndCloudActivity) activity;
    }

    //书籍类型：非vip/vip
    public enum BookType {NON_VIP_BOOK, VIP_BOOK}

    /**
     * Hook with no default action; subclasses override it to react once their page is ready.
     */
    public void onViewReady() {}
}
