package com.BriraRio.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.BriraRio.fragment.account.AccountMoveFragment;

/**
 * 账号迁移通知弹窗：以对话框样式显示 AccountMoveFragment，通知内容来自 extra "notice"。
 */
public class AccountMoveDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = AccountMoveFragment.newInstance(true);
            fragment.getArguments().putSerializable("notice", getIntent().getSerializableExtra("notice"));
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
