package com.BriraRio.xuetang.fragment;

/**
 * 课程学习的页面: 所在Activity选定册次或切换到该页时调用 onResult 加载课程.
 */
public abstract class HomeworkActionFragment extends ActionBarFragment {

    /**
     * @param forceLoad  已加载过也重新请求
     * @param schoolYear 册次(年级-学期)
     */
    public abstract void onResult(boolean forceLoad, String schoolYear);
}
