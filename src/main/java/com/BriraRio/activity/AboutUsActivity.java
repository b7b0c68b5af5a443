package com.BriraRio.activity;

import android.os.Bundle;

import com.BriraRio.fragment.aboutus.AboutUsFirstPageFragment;

/**
 * 关于我们（手机）：平板上由个人中心的 AboutUsContainerFragment 显示
 */
public class AboutUsActivity extends BaseUserActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(new AboutUsFirstPageFragment());
    }

    @Override
    protected String getPageName() {
        return "关于我们页";
    }
}
