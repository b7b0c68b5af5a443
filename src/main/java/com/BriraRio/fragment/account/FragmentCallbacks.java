package com.BriraRio.fragment.account;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.app.fragment.BaseFragment;
import com.solvolix.net.RequestManager;

/**
 * 个人中心右侧/用户信息子页面的基类
 */
public abstract class FragmentCallbacks extends BaseFragment {

    /** 平板个人中心切换右侧页面 */
    public interface OnFragmentResultListener {
        void onFragmentResult(int resultCode, Bundle b, Fragment next);

        void onLoginPointHidden();
    }

    public interface CloseListener {
        void onClose();
    }

    protected View rootView;
    protected Context context;
    protected User user;
    protected UserDbManager userStore;
    protected UserDbManager userManager;
    protected RequestManager requestManager;
    protected OnFragmentResultListener resultListener;
    protected CloseListener closeListener;
    protected boolean embedded;
    protected boolean registerFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        userStore = userManager = new UserDbManager(context);
        user = userStore.getCurrentUser();
        requestManager = new RequestManager(context, this);
    }

    public void setListener(OnFragmentResultListener listener) {
        this.resultListener = listener;
    }

    public void setListener(CloseListener listener) {
        this.closeListener = listener;
    }

    public void setRegisterFlag(boolean registerFlag) {
        this.registerFlag = registerFlag;
    }

    /**
     * 是否嵌在个人中心（平板左右分栏）中显示
     */
    public boolean isInUserCentre() {
        return getActivity() instanceof UserCentreActivity;
    }

    public Context getRequestContext() {
        return getActivity();
    }

    public Context getRequestHost() {
        return getActivity();
    }

    public void hideSoftInput(View v) {
        if (getActivity() == null) return;
        View target = v != null ? v : getActivity().getWindow().peekDecorView();
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public abstract String getTitle();
}
