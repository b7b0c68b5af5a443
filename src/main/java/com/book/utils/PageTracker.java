package com.book.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedList;

/**
 * 记录最近访问的页面(Activity及书城子页面), 以"="连接成来源链
 */
public class PageTracker implements Application.ActivityLifecycleCallbacks {

    private static final int MAX_PAGES = 10;
    private static PageTracker instance;

    private final LinkedList<String> pages = new LinkedList<String>();
    private boolean registered;

    public static synchronized PageTracker getInstance() {
        if (instance == null) {
            instance = new PageTracker();
        }
        return instance;
    }

    public synchronized void setFragment(Activity activity, Object fragment) {
        if (!registered) {
            registered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(this);
        }
        addPage(activity.getClass().getSimpleName());
        if (fragment != null) {
            addPage(fragment.getClass().getSimpleName());
        }
    }

    public synchronized String getPageChain() {
        StringBuilder sb = new StringBuilder();
        for (String page : pages) {
            sb.append(sb.length() > 0 ? "=" : "").append(page);
        }
        return sb.toString();
    }

    private synchronized void addPage(String name) {
        if (!pages.isEmpty() && pages.getLast().equals(name)) {
            return;
        }
        pages.add(name);
        if (pages.size() > MAX_PAGES) {
            pages.removeFirst();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        addPage(activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
