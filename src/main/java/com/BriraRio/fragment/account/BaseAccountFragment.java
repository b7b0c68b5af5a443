package com.BriraRio.fragment.account;

import android.view.View;

/**
 * 登录/绑定手机等账户页面的基类
 */
public abstract class BaseAccountFragment extends BaseUserFragment {
    protected View rootView;
    /** 平板个人中心中切换右侧页面 */
    protected FragmentCallbacks.OnFragmentResultListener fragmentSwitcher;

    public abstract String getTitle();
}
