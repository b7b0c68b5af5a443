/*
 * Opens the post-moment screen as a dialog-style fragment container whose layout, action bar and
 * title depend on the role in the intent extras. getLayoutId stores that role and rejects NONE;
 * initFragment picks a post type and passes all extras to a new PostMomentFragment; setupActionBar
 * styles the bar by role and device and titles it from that post type.
 */
package com.BriraRio.xuetang.activity;

import android.os.Bundle;
import android.view.View;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.fragment.PostMomentFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class PostMomentActivity extends AbsFragmentContainerDialogActivity {

	private  PostMomentFragment.PostType postType;
	private UserRole roleType = UserRole.NONE;

	@Override
	protected int getLayoutId() {
		// Only this method assigns roleType, which the other overrides branch on; with no extras
		// it stays NONE and the exception below is thrown.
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
		// Only the URL's presence matters, not its content: a teacher with any picture URL gets
		// TEACHER_TEXT_PICTURE, and without one gets TEACHER_TEXT.
		if (bundle != null && bundle.getString("xt_intent_picture_url") != null) {
			postType = roleType == UserRole.TEACHER ? PostMomentFragment.PostType.TEACHER_TEXT_PICTURE : PostMomentFragment.PostType.STUDENT_TEXT_PICTURE;
		} else {
			postType = roleType == UserRole.TEACHER ? PostMomentFragment.PostType.TEACHER_TEXT : PostMomentFragment.PostType.STUDENT_TEXT;
		}
		addFragment(new PostMomentFragment(), bundle);
	}

	@Override
	protected String getSubtitle() {
		return null;
	}

	@Override
	protected void setupActionBar(XtActionBar actionbar) {
		// Teachers get the assign image button on the right, students a send label.
		if (roleType == UserRole.TEACHER){
			if (AppUtils.isPad(this)) {
			ActionBarStyles.applyTeacherDialog(getXtActionBar());
				getXtActionBar().getBottomLine().setVisibility(View.VISIBLE);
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

		// Both text-only types get the post-text title, and both picture types get the post-photo
		// title.
		getXtActionBar().setTitle(postType == PostMomentFragment.PostType.TEACHER_TEXT || postType == PostMomentFragment.PostType.STUDENT_TEXT ? "发表文字" : "发表照片");
	}
}
