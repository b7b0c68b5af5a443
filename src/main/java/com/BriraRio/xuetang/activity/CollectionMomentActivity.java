/*
 * Hosts a CollectionMomentFragment in the fragment container and picks its layout from the user
 * role in the intent extras. getLayoutId stores the extras and role in fields. onActionBarReady
 * and initFragment read those fields, so they see the intent values only after getLayoutId has
 * run.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.BriraRio.R;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.fragment.CollectionMomentFragment;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class CollectionMomentActivity extends AbsFragmentContainerActivity {

	/**
	 * NONE stays when the intent has no extras bundle, and the check below then throws. A bundle
	 * without the role key gives null, which is not NONE, so the student layout is used.
	 */
	private UserRole roleType = UserRole.NONE;
	private Bundle extras;

	@Override
	protected void setupActionBar(XtActionBar actionBar) {
		
	}
	@Override
	protected String getPageName() {
		return null;
	}

	@Override
	protected int getLayoutId() {
		extras = getIntent().getExtras();
		if (extras != null) {
			roleType = (UserRole) extras
					.getSerializable("xt_intent_role_type");
		}
		if(roleType==UserRole.NONE) throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");

		// TEACHER gets the dialog-style container. Every other role that gets past the check gets
		// the student container.
		return roleType == UserRole.TEACHER ? R.layout.xt_activity_fragment_container_dialog
				: R.layout.xt_activity_fragment_container_student;
	}

	@Override
	protected void onActionBarReady() {
		super.onActionBarReady();
		if(roleType == UserRole.TEACHER){
			// Only teachers get the outer layout repainted with the teacher background colour.
			RelativeLayout content = (RelativeLayout) findViewById(R.id.xtfragmentcontainerRLayout);//最外层的布局
			content.setBackgroundResource(R.color.xt_album_teacher_head_view_bg);
		}
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		// The fragment receives the whole extras bundle, role key included.
		addFragment(new CollectionMomentFragment(), extras);
	}
}
