package com.BriraRio.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.BriraRio.R;
import com.app.fragment.LotteryFragment;

/**
 * 签到抽奖页（“我的”页的签到按钮进入）
 */
public class LotteryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setId(R.id.contentLayout);
        setContentView(contentLayout);
        getFragmentManager().beginTransaction().replace(R.id.contentLayout, new LotteryFragment()).commit();
    }
}
