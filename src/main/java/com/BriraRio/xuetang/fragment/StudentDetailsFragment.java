/*
 * Profile page for either a student or a teacher, chosen by the role passed in the arguments.
 * onCreate reads "xt_intent_role_type" and takes the matching info object from
 * "xt_intent_student_info". bindViews finds the views and routes clicks on the recording,
 * composition and album entries to onClick. setupViews fills the header differently for each role,
 * and onClick starts the matching activity with the ids and names from the loaded info. Teachers
 * see only the album entry.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.CircleImageView;
import com.book.utils.ImageLoader2;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.activity.CompositionActivity;
import com.BriraRio.xuetang.activity.MyRecordingActivity;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

/**
 * 学生/老师主页
 * 
 */
public class StudentDetailsFragment extends SplitScreenFragment implements
		View.OnClickListener {

	/**
	 * Exactly one of studentInfo and teacherInfo is set in onCreate, and this flag says which one.
	 */
	private boolean isTeacher;
	private UserRole roleType;
	private CircleImageView avatarView;
	private ImageView genderView;
	private TextView nameView, classView, ageView;
	private TextView recordView, compositionView, albumView;
	private StudentInfo studentInfo;
	private TeacherInfo teacherInfo;
	private Context context;

	public final String TAG = StudentDetailsFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		this.context = getActivity();
		// The arguments must be present; any role other than TEACHER is treated as a student.
		this.roleType = ((UserRole) getArguments().getSerializable(
				"xt_intent_role_type"));
		if (this.roleType == UserRole.TEACHER) {
			this.isTeacher = true;
			this.teacherInfo = ((TeacherInfo) getArguments().getSerializable(
					"xt_intent_student_info"));
		} else {
			this.isTeacher = false;
			this.studentInfo = ((StudentInfo) getArguments().getSerializable(
					"xt_intent_student_info"));
		}
	}

	@Override
	protected View inflateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup) {
		return paramLayoutInflater.inflate(
				R.layout.xt_fragment_student_student_details, paramViewGroup,
				false);
	}

	@Override
	protected void bindViews(View paramView) {
		this.avatarView = ((CircleImageView) paramView
				.findViewById(R.id.img_student_ico));
		this.genderView = ((ImageView) paramView
				.findViewById(R.id.img_student_gender));
		this.nameView = ((TextView) paramView
				.findViewById(R.id.tv_student_name));
		this.classView = ((TextView) paramView
				.findViewById(R.id.tv_student_class));
		this.ageView = ((TextView) paramView.findViewById(R.id.tv_student_age));
		this.recordView = ((TextView) paramView.findViewById(R.id.tv_record));
		this.compositionView = ((TextView) paramView
				.findViewById(R.id.tv_composition));
		this.albumView = ((TextView) paramView.findViewById(R.id.tv_album));
		getAttachedFragments();
	}

	/**
	 * Registers this fragment as the click handler for the three entries; onClick tells them apart
	 * by view id.
	 */
	private void getAttachedFragments() {
		this.recordView.setOnClickListener(this);
		this.compositionView.setOnClickListener(this);
		this.albumView.setOnClickListener(this);
	}

	@Override
	protected void setupViews(View paramView) {
		XtActionBar localXtActionBar = getXtActionBar();
		ActionBarStyles.applyTitleBackground(localXtActionBar);
		localXtActionBar.setTitle(R.string.xt_class_moment_detail);
		CommonUtils.setAvatarBorder(this.context, this.avatarView);

		if (isTeacher) {
			// For teachers the recording and composition entries, gender icon and age are hidden,
			// and the class line shows the school name instead.
			recordView.setVisibility(View.GONE);
			compositionView.setVisibility(View.GONE);
			nameView.setText(teacherInfo.getName());

			// The default picture is set first so it shows until ImageLoader2 supplies the real
			// avatar.
			avatarView.setImageResource(R.drawable.xt_img_teahcer_default);
			ImageLoader2.getInstance().displayImage(teacherInfo.getIco(), avatarView,
					ImageLoader2.ImageType.XT_AVATAR_TEACHER);
			classView.setText(teacherInfo.getSchName());
			genderView.setVisibility(View.GONE);
			ageView.setVisibility(View.GONE);
		} else {
			// The name is prefixed with the student number when there is one, e.g. number "12" and
			// name "Li" give "12 Li".
			if (studentInfo.getStudentNumber() == null
					|| studentInfo.getStudentNumber().length() <= 0)
				nameView.setText(studentInfo.getName());
			else
				nameView.setText(studentInfo.getStudentNumber() + " "
						+ studentInfo.getName());
			classView.setText(studentInfo.getClassNameInChinese());
			ageView.setText(
					CommonUtils.calculateAge(studentInfo.getBirthday()) + "岁");

			// Only the BOY value gets the male icons; every other gender value falls through to
			// the female icon and default avatar.
			if (studentInfo.getGender() == Gender.BOY.getValue()) {
				genderView
						.setImageResource(R.drawable.xt_img_student_info_sex_male);
				avatarView
						.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
				ImageLoader2.getInstance().displayImage(studentInfo.getIco(), avatarView,
						ImageLoader2.ImageType.XT_AVATAR_BOY);
			} else {
				genderView
						.setImageResource(R.drawable.xt_img_student_info_sex_female);
				avatarView
						.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
				ImageLoader2.getInstance().displayImage(studentInfo.getIco(), avatarView,
						ImageLoader2.ImageType.XT_AVATAR_GIRL);
			}
		}

	}

	@Override
	public void onClick(View v) {
		Intent localIntent;
		Bundle localBundle;
		switch (v.getId()) {
		// Recording and composition read studentInfo, which is set here because teachers never see
		// these entries.
		case R.id.tv_record:
			localIntent = new Intent(this.context, MyRecordingActivity.class);
			localIntent.putExtra("xt_intent_student_id",
					this.studentInfo.getStudent_id());
			startActivity(localIntent);
			break;

		case R.id.tv_composition:
			localIntent = new Intent(this.context, CompositionActivity.class);
			localIntent.putExtra("xt_intent_student_info", this.studentInfo);
			localIntent
					.putExtra("xt_intent_role_type", UserRole.STUDENT);
			startActivity(localIntent);
			break;

		case R.id.tv_album:
			localIntent = new Intent(this.context, AlbumActivity.class);
			localBundle = new Bundle();
			// The role extra is always STUDENT, while "xt_album_relese_type" below carries the
			// real role value.
			localBundle.putSerializable("xt_intent_role_type",
					UserRole.STUDENT);

			localBundle.putString("fragment_name", AlbumFragment.class.getName());

			if (isTeacher) {
				// The teacher id is converted to an int with CommonUtils.toIntOrZero before being
				// stored as the album owner id.
				localBundle.putInt("xt_album_relese_id",
						CommonUtils.toIntOrZero(teacherInfo.getTeacher_id()));
			} else {
				localBundle.putInt("xt_album_relese_id",
						studentInfo.getStudent_id());
			}
			localBundle.putInt("xt_album_relese_type", roleType.getValue());

			if (isTeacher) {
				localBundle.putString("xt_album_relese_name",
						teacherInfo.getName());
			} else {
				localBundle.putString("xt_album_relese_name",
						studentInfo.getName());
			}

			localIntent.putExtras(localBundle);
			startActivity(localIntent);
			break;
		default:
			break;
		}

	}

	@Override
	public String getPageName() {
		// No page name is reported.
		return null;
	}

}
