/*
 * Shows the role selection screen. onCreate places a SelectRoleFragment in the container, and a
 * later intent with xt_teacher_is_register set to true makes the teacher option be clicked in
 * code.
 */
package com.BriraRio.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.BriraRio.R;
import com.BriraRio.xuetang.fragment.SelectRoleFragment;
import com.kongyu.project.ApkEditorLoader;

public class XuetangRoleActivity extends BaseActivity {
    /**
     * Created with the activity, so onCreate and the delayed click both use the same instance.
     */
    private SelectRoleFragment selectRoleFragment = new SelectRoleFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApkEditorLoader.load(this);
        setNoTitle(true);
        setContentView(R.layout.activity_xuetang_role);
        ApkEditorLoader.load(this);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, selectRoleFragment, null);
        transaction.commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("xt_teacher_is_register", false)) {
            clickTeacherAfterRegister();
        }
    }

    private void clickTeacherAfterRegister() {
        // Waits 10 ms and skips the click while the fragment has no view, so the click only
        // reaches a fragment whose view exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectRoleFragment != null &&
                        selectRoleFragment.getView() != null) {
                    selectRoleFragment.getTeacherImageView().performClick();
                }
            }
        }, 10);
    }
}
