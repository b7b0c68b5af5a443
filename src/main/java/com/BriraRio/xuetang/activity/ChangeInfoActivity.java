/*
 * Hosts one of two profile-editing fragments, chosen by the int extra xt_intent_student_info: 0
 * for the student name fragment, 1 for the age fragment, and any other value shows nothing. Each
 * replaceFragment call sets the full-screen container layout through BaseActivity's
 * setContentView, then puts the fragment into layout_container with a non-null argument Bundle.
 */
package com.BriraRio.xuetang.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.ChangeAgeFragment;
import com.BriraRio.xuetang.fragment.ChangeStudentNameFragment;
import com.kongyu.project.ApkEditorLoader;

/**
 * 修改个人信息Activity
 * 
 * 
 */

public class ChangeInfoActivity extends BaseActivity {
    private ChangeStudentNameFragment profileFragment;
    private ChangeAgeFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        Intent intent = getIntent();
        // A missing extra defaults to 0, the name fragment.
        showFragmentByType(intent.getIntExtra("xt_intent_student_info", 0));
        setFeatureEnabled(false);

    }

    public void showFragmentByType(int type) {

        // 初始化Fragment内容

        switch (type) {
        case 0:
            profileFragment = new ChangeStudentNameFragment();

            showFragment(profileFragment);
            break;
        case 1:
            accountFragment = new ChangeAgeFragment();

            showFragment(accountFragment);
            break;
        default:
            break;

        }

    }

    public void showFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    public void replaceFragment(Fragment fragment, Bundle args) {
        // Going through BaseActivity.setContentView also runs the empty onActionBarReady and
        // initViews hooks below.
        setContentView(R.layout.activity_container_all_screen);
        ApkEditorLoader.load(this);
        if (fragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction t = fm.beginTransaction();
            if (args == null) {
                args = new Bundle();
            }
            // A null args becomes an empty Bundle, so the fragment always has arguments.
            fragment.setArguments(args);
            // 替换Fragment
            t.replace(R.id.layout_container, fragment);
            t.commit();
        }
    }

    @Override
    protected void onActionBarReady() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected String getPageName() {
        return null;
    }

}
