/*
 * Shows a welcome screen with the user's name and VIP state, using data cached in static fields.
 * loadWelcomeInfo must run first: it fetches the current user, then the startup info for that
 * user, and starts this activity only when both arrive non-null. onCreate reads the cache, picks a
 * layout by VIP status and binds the views. onDestroy clears the cache, so every display needs a
 * fresh load.
 */
package com.BriraRio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.BriraRio.R;
import com.BriraRio.dao.ResultCallback;
import com.BriraRio.dao.UserHelper;
import com.BriraRio.data.User;
import com.BriraRio.data.WelcomeInfo;
import com.solvolix.net.BookApi;
import com.solvolix.net.RequestCallback;
import com.kongyu.project.ApkEditorLoader;

public class WelcomeActivity extends BaseActivity {

    /**
     * These fields are static so the values carry over from the static loader to the activity it
     * starts. They are cleared when any load step fails and when the activity is destroyed.
     */
    private static BookApi infoApi;
    private static User currentUser;
    private static WelcomeInfo welcomeInfo;

    @BindView(R.id.accountTxtView)
    @Nullable
    TextView accountTxtView;
    @BindView(R.id.daysTxtView)
    @Nullable
    TextView daysTxtView;
    @BindView(R.id.button)
    Button button;
    @BindView(R.id.txtTxtView)
    @Nullable
    TextView txtTxtView;

    /**
     * Chains two asynchronous calls: first the user lookup on the main thread, then the startup
     * info request keyed by that user's id. A null user, null info or failed request clears both
     * cached values and starts nothing.
     */
    public static void loadWelcomeInfo(final Activity activity) {
        UserHelper.fetchCurrentUserOnMain(activity, new ResultCallback<User>() {
            @Override
            public void onResult(@Nullable User user) {
                currentUser = user;
                if (currentUser == null) {
                    clearCachedData();
                } else {
                    infoApi = new BookApi(activity, activity);
                    infoApi.fetchStartupInfo(user.getUserId(), new RequestCallback<WelcomeInfo>(activity) {
                        @Override
                        public void onSuccess(WelcomeInfo info) {
                            super.onSuccess(info);
                            welcomeInfo = info;
                            if (welcomeInfo == null) {
                                clearCachedData();
                            } else {
                                Intent intent = new Intent(activity, WelcomeActivity.class);
                                activity.startActivity(intent);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String message) {
                            super.onFailure(statusCode, message);
                            clearCachedData();
                        }
                    });
                }
            }
        });
    }

    private static void clearCachedData() {
        currentUser = null;
        welcomeInfo = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        // Closes at once when it is launched without a completed loadWelcomeInfo, or after
        // onDestroy has cleared the cache.
        if (welcomeInfo == null || currentUser == null) {
            finish();
            return;
        }
        // VIP status 1 gets its own layout, and any other value uses the non-VIP layout. The three
        // text views are bound as optional, so a layout can omit some of them.
        if (welcomeInfo.getVipStatus() == 1) {
            setContentView(R.layout.activity_welcome);
            ApkEditorLoader.load(this);
        } else {
            setContentView(R.layout.activity_welcome_no_vip);
            ApkEditorLoader.load(this);
        }
        setTitleBarVisible(false);
        ButterKnife.bind(this);
        updateViews();
    }

    @Override
    protected void onDestroy() {
        clearCachedData();
        super.onDestroy();
    }

    private void updateViews() {
        accountTxtView.setText(currentUser.getShowName());
        // Statuses 0 and 2 write a message to txtTxtView, and status 1 writes the remaining days
        // to daysTxtView; any other value leaves the texts unset. Example: a reward of 3 puts 3 in
        // the button label, uses the first background, and sends the click to TaskActivity.
        switch (welcomeInfo.getVipStatus()) {
            case 0:
                txtTxtView.setText("您还不是VIP");
                break;
            case 1:
                daysTxtView.setText(welcomeInfo.getVipRemain() + "");
                break;
            case 2:
                txtTxtView.setText("您的VIP已过期");
                break;
        }
        if (welcomeInfo.getVipReward() > 0) {
            button.setText("还有" + welcomeInfo.getVipReward() + "天VIP未领取");
            button.setBackgroundResource(R.drawable.bg_btn_welcome_1);
        } else {
            button.setText("VIP续费快速通道");
            button.setBackgroundResource(R.drawable.bg_btn_welcome_2);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The reward is re-read at click time. A positive count opens TaskActivity,
                // otherwise VipReadActivity opens, and this screen finishes either way.
                if (welcomeInfo.getVipReward() > 0) {
                    intent = new Intent(v.getContext(), TaskActivity.class);
                } else {
                    intent = new Intent(v.getContext(), VipReadActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}
