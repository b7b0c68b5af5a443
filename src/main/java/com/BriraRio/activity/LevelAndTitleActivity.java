package com.BriraRio.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.BriraRio.R;
import com.BriraRio.fragment.userinfo.LevelWebFragment;

/**
 * 等级与称号页（成长树的灯笼进入），内容为等级说明网页
 */
public class LevelAndTitleActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUseDefaultLayout(false);
        FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setId(R.id.contentLayout);
        setContentView(contentLayout);
        getFragmentManager().beginTransaction().replace(R.id.contentLayout, new LevelWebFragment()).commit();
    }
}
