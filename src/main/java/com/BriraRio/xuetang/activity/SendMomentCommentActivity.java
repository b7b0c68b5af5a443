/*
 * Opens the moment-comment screen as a dialog-style fragment container, with layout and action bar
 * chosen by the role in the intent extras. getLayoutId stores that role and rejects NONE,
 * initFragment passes all extras to a new CommentMomentFragment, and setupActionBar reads the
 * stored role to style the bar and sets a fixed comment title.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.fragment.CommentMomentFragment;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class SendMomentCommentActivity extends AbsFragmentContainerDialogActivity {

	private UserRole roleType = UserRole.NONE;

	@Override
	protected int getLayoutId() {
		// Only this method assigns roleType; with no extras it stays NONE and the exception below
		// is thrown.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			roleType = (UserRole) bundle.getSerializable("xt_intent_role_type");
		}

		if(roleType == UserRole.NONE){
			throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
		}else if(roleType == UserRole.TEACHER){
			return R.layout.xt_activity_fragment_container_dialog;
		}else{
			return R.layout.xt_activity_fragment_container_student_dialog;
		}
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		if (AppUtils.isPad(this)){
			setDialogEnabled(false);
		}
		Bundle bundle = getIntent().getExtras();
		addFragment(new CommentMomentFragment(), bundle);
	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	@Override
	protected void setupActionBar(XtActionBar actionbar) {
		// Teachers get the assign image button and students a send label; on a pad the dialog
		// styles are used, and the teacher style adds a coloured bottom line.
		if (roleType == UserRole.TEACHER){
			if (AppUtils.isPad(this)) {
				ActionBarStyles.applyTeacherDialog(getXtActionBar());
				getXtActionBar().getBottomLine().setVisibility(
					View.VISIBLE);
				getXtActionBar().getBottomLine().setBackgroundColor(
						getResources().getColor(ActionBarStyles.teacherBottomLineColor));
			} else {
				ActionBarStyles.applyDefault(getXtActionBar());
			}
			getXtActionBar().setRightImageButton(R.drawable.xt_selector_btn_assign, true);
		} else {
			if (AppUtils.isPad(this)) {
				ActionBarStyles.applyStudentDialog(getXtActionBar());
			} else {
				ActionBarStyles.applyTitleBackground(getXtActionBar());
			}
			getXtActionBar().setRightText(R.string.xt_send)
			.setTextColor(getResources().getColorStateList(R.color.xt_selector_actionbar_right_text));
		}

		getXtActionBar().setTitle("评论");
	}
}
