package com.BriraRio.xuetang.activity;

import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.fragment.AlbumFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 相册(我的/某个学生发布的班级圈照片), 内容为AlbumFragment.
 */
public class AlbumActivity extends AbsFragmentContainerActivity {

    private UserRole roleType = UserRole.NONE;

    @Override
    protected int getLayoutId() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable("xt_intent_role_type") != null) {
            roleType = (UserRole) extras.getSerializable("xt_intent_role_type");
        }
        return roleType == UserRole.TEACHER ? R.layout.xt_activity_fragment_container_dialog
                : R.layout.xt_activity_fragment_container_student;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        addFragment(new AlbumFragment(), getIntent().getExtras());
    }

    @Override
    protected void setupActionBar(XtActionBar actionBar) {
        if (roleType == UserRole.TEACHER) {
            ActionBarStyles.applyDefault(actionBar);
        } else {
            ActionBarStyles.applyTitleBackground(actionBar);
        }
        String name = getIntent().getStringExtra("xt_album_relese_name");
        if (name != null) {
            actionBar.setTitle(name);
        } else {
            actionBar.setTitle(R.string.xt_album);
        }
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
