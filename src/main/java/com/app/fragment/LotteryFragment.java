package com.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.BriraRio.activity.BookShelfAndCloudActivity;
import com.BriraRio.activity.BookStoreMainActivity;
import com.BriraRio.activity.ShareAppActivity;
import com.BriraRio.adapter.MissionAdapter;
import com.BriraRio.data.Award;
import com.BriraRio.data.AwardRecord;
import com.BriraRio.data.LotteryDraw;
import com.BriraRio.data.Sign;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.customerview.NonScrollListView;
import com.book.utils.ToastUtils;

/**
 * Fragment: 签到. 每日签到, 连续签到天数与奖品、抽奖、中奖记录、每日任务与签到提醒.
 */
public class LotteryFragment extends BaseFragment implements MissionAdapter.MissionClickListener {
    /** 每日任务（写书评、分享、购买、分享应用）去完成的页面 */
    private static final Class<?>[] MISSION_SCREENS = {BookShelfAndCloudActivity.class, BookStoreMainActivity.class,
            BookStoreMainActivity.class, ShareAppActivity.class};

    private TextView statusView;
    private NonScrollListView missionList;
    private LinearLayout awardLayout;
    private Button signButton;
    private Button drawButton;
    private LinearLayout recordLayout;

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getActivity());
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);

        statusView = new TextView(getActivity());
        content.addView(statusView);
        awardLayout = new LinearLayout(getActivity());
        awardLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(awardLayout);

        signButton = new Button(getActivity());
        signButton.setText("签到");
        signButton.setEnabled(false);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        content.addView(signButton);

        drawButton = new Button(getActivity());
        drawButton.setText("抽奖");
        drawButton.setEnabled(false);
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawLottery();
            }
        });
        content.addView(drawButton);

        TextView recordTitle = new TextView(getActivity());
        recordTitle.setText("中奖记录");
        content.addView(recordTitle);
        recordLayout = new LinearLayout(getActivity());
        recordLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(recordLayout);

        missionList = new NonScrollListView(getActivity());
        content.addView(missionList);
        return scrollView;
    }

    @Override
    public void onMissionClick(int position) {
        startActivity(new Intent(getActivity(), MISSION_SCREENS[position]).putExtra(ShareAppActivity.fromPage, getPageName()));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadAwards();
        loadMissions();
        loadRecords();
    }

    /** 每日任务：今天是否已写书评、已分享 */
    private void loadMissions() {
        User user = loadCurrentUser();
        if (user == null) {
            return;
        }
        getRequestManager().request(1, Urls.EVERYDAY_URL, RequestParams.buildUserIdMap(user.getUserId()), Award.class,
                new RequestCallback<Award>(getSafeContext()) {
                    @Override
                    public void onSuccess(Award award) {
                        super.onSuccess(award);
                        missionList.setAdapter(new MissionAdapter(getActivity(), LotteryFragment.this, award));
                    }
                });
    }

    private void loadAwards() {
        User user = loadCurrentUser();
        if (user == null) {
            return;
        }
        getRequestManager().fetchAwardList(user.getUserId(), new RequestCallback<Sign>(getSafeContext()) {
            @Override
            public void onSuccess(Sign sign) {
                super.onSuccess(sign);
                showAwards(sign);
            }
        }.setStatusView(getLoadingView()));
    }

    private void showAwards(Sign sign) {
        StringBuilder status = new StringBuilder();
        status.append(sign.isSigned() ? "今日已签到" : "今日未签到");
        status.append("，已连续签到").append(sign.getContinuityNum()).append("天");
        if (sign.getNextPrizeDays() > 0) {
            status.append("\n再签到").append(sign.getNextPrizeDays()).append("天可获得奖品");
        }
        status.append("\n补签卡：").append(sign.getRetroactiveCard()).append("张");
        statusView.setText(status);

        awardLayout.removeAllViews();
        if (sign.getAward() != null) {
            for (Award.AwardBean award : sign.getAward()) {
                addLine(awardLayout, award.getAward_name());
            }
        }
        signButton.setEnabled(!sign.isSigned());
        drawButton.setEnabled(sign.isLottery());
    }

    private void signIn() {
        User user = getCurrentUser();
        if (user == null) {
            return;
        }
        signButton.setEnabled(false);
        getRequestManager().request(1, Urls.SIGNED_URL, RequestParams.buildUserIdMap(user.getUserId()), Sign.class,
                new RequestCallback<Sign>(getSafeContext()) {
                    @Override
                    public void onSuccess(Sign sign) {
                        super.onSuccess(sign);
                        if (sign.getSignAwardInfo() != null) {
                            ToastUtils.show(getSafeContext(), sign.getSignAwardInfo().getToast());
                        }
                        showAwards(sign);
                    }
                });
    }

    private void drawLottery() {
        User user = getCurrentUser();
        if (user == null) {
            return;
        }
        drawButton.setEnabled(false);
        getRequestManager().drawLottery(user.getUserId(), new RequestCallback<LotteryDraw>(getSafeContext()) {
            @Override
            public void onSuccess(LotteryDraw draw) {
                super.onSuccess(draw);
                if (draw.isCreditsAvailable()) {
                    ToastUtils.show(getSafeContext(), "恭喜获得" + draw.getCredits() + "积分");
                } else {
                    ToastUtils.show(getSafeContext(), "恭喜中奖");
                }
                loadAwards();
                loadRecords();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                drawButton.setEnabled(true);
            }
        });
    }

    private void loadRecords() {
        User user = loadCurrentUser();
        if (user == null) {
            return;
        }
        getRequestManager().fetchAwardRecord(user.getUserId(), new RequestCallback<AwardRecord>(getSafeContext()) {
            @Override
            public void onSuccess(AwardRecord record) {
                super.onSuccess(record);
                recordLayout.removeAllViews();
                if (record.getResult() == null) {
                    return;
                }
                for (Award award : record.getResult()) {
                    if (award.getAward() != null) {
                        for (Award.AwardBean bean : award.getAward()) {
                            addLine(recordLayout, bean.getAward_name());
                        }
                    } else if (award.getCredits() != null) {
                        addLine(recordLayout, award.getCredits() + "积分");
                    }
                }
            }
        });
    }

    private void addLine(LinearLayout parent, String text) {
        TextView line = new TextView(getActivity());
        line.setText(text);
        parent.addView(line);
    }

    @Override
    public String getPageName() {
        return "签到页";
    }
}
