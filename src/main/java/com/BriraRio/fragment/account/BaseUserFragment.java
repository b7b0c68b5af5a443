/*
 * Base for the user-centre screens. onCreate resolves the role from the arguments and builds the
 * shared helpers: network client, user database, book database and the current user, all bound to
 * the hosting activity. Subclasses read these public fields after onCreate, and before it they are
 * null. onViewCreated makes the root view swallow touches. onPreLoad tells subclasses whether they
 * run inside the user centre (role 2).
 */
package com.BriraRio.fragment.account;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.BriraRio.R;
import com.BriraRio.dao.BookDao;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.app.fragment.BaseFragment;
import com.bookstore.onlineupdate.BookstoreClient;
import com.book.utils.AppUtils;
import com.book.utils.NetworkUtils;
import com.book.utils.ToastUtils;

/**
 * 个人中心各子页面的基类
 */
public abstract class BaseUserFragment extends BaseFragment {
    protected static final int DEFAULT_TIMEOUT = 60;
    protected final int maxItems = 12;

    protected int role;

    public UserDbManager userStore = null;
    public BookDao localStore = null;
    public BookstoreClient onlineApi = null;
    public User currentUser = null;

    protected Context context;


    public boolean isTablet = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // role is assigned inside the condition, and a missing bundle or a ROLE of 0 both fall
        // back to 2. So ROLE=1 gives role 1 and onPreLoad false, while no ROLE gives role 2 and
        // onPreLoad true.
        if (args == null || (role = args.getInt("ROLE", 0)) == 0) {
            role = 2;
        }
        context = getActivity();
        onlineApi = new BookstoreClient(context);
        userStore = new UserDbManager(context);
        localStore = new BookDao(context);
        // currentUser is a snapshot loaded once here. Subclasses such as BindPhoneFragment reload
        // it from userStore when they need fresh data.
        currentUser = userStore.getCurrentUser();
        isTablet = AppUtils.isTablet(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 阻断点击事件
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


    /**
     * The window token comes from the view focused in the activity window, not from the argument,
     * so callers pass null. When nothing has focus, the NullPointerException is caught and logged.
     */
    public void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getWindow().getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the network is reachable. Otherwise it shows a connection-error toast and
     * returns false, so callers can guard a reload with it.
     */
    public boolean onDataReset() {
        if (NetworkUtils.isNetworkAvailable(context)) return true;
        else {
            ToastUtils.show(context, getResources().getString(R.string.net_connection_err), 0);
            return false;
        }
    }

    /**
     * 是否是在个人中心的一部分访问
     */
    protected boolean onPreLoad(){
        // True for role 2, which is also the default when no ROLE is given.
        return role == 2;
    }
}
