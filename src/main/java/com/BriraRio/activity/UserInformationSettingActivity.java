/*
 * Opens one profile-editing fragment chosen by an integer in the launching intent's "SETTING"
 * extra. Values 6, 7, 8, 9, 13 and 14 each map to a fragment for avatar, birthday, gender,
 * nickname, level or tags. A missing extra, or any other value, shows no fragment and leaves the
 * screen empty.
 */
package com.BriraRio.activity;

import android.app.Fragment;
import android.os.Bundle;

import com.BriraRio.fragment.userinfo.AvatarFragment;
import com.BriraRio.fragment.userinfo.BirthdayFragment;
import com.BriraRio.fragment.userinfo.GenderFragment;
import com.BriraRio.fragment.userinfo.LevelWebFragment;
import com.BriraRio.fragment.userinfo.NicknameFragment;
import com.BriraRio.fragment.userinfo.TagsFragment;
import com.kongyu.project.ApkEditorLoader;

public class UserInformationSettingActivity extends BaseUserActivity {
    
    public static final String EXTRA_SETTING = "SETTING";
    /**
     * Returned by getIntExtra when the extra is absent; it matches no case, so no fragment is
     * chosen.
     */
    private static final int DEFAULT_SETTING = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        Fragment fragment = null;
        switch (getIntent().getIntExtra(EXTRA_SETTING, DEFAULT_SETTING)) {
            case 6:
                fragment = new AvatarFragment();
                break;
            case 7:
                fragment = new BirthdayFragment();
                break;
            case 8:
                fragment = new GenderFragment();
                break;
            case 9:
                fragment = new NicknameFragment();
                break;
            case 13:
                fragment = new LevelWebFragment();
                break;
            case 14:
                fragment = new TagsFragment();
                break;
            default: break;
        }

        // fragment is still null when nothing matched, so showFragment is called only for a known
        // setting.
        if (fragment != null) {
            showFragment(fragment);
        }
    }

    @Override
    protected String getPageTitle() {
        return null;
    }
    

}
