/*
 * Holds the resource ids for the default action bar looks and applies them to an XtActionBar. Each
 * apply method reads the public static fields at call time, so reassigning a field changes every
 * later call. Every method does nothing when passed null. The methods set only the views they
 * touch, so calling two in turn layers their effects.
 */
package com.BriraRio.xuetang.view.actionbar;

import com.BriraRio.R;

/**
 * 该类为默认 action bar 的样式集合
 */
public class ActionBarStyles {
	
	/**
	 * activity  actionbar背景色
	 */
	public static int actionBarBackgroundColor = R.color.xt_teacher_actionbar_bg;
	
	/**
	 *  actionbar 背景
	 */
	public static int actionBarBackgroundDrawable = R.drawable.xt_layer_tearcher_title_bg;
	
	/**
	 *  返回按钮
	 */
	public static int backButtonDrawable = R.drawable.xt_img_btn_back;
	
	/**
	 *  老师页面使用的返回按钮
	 */
	public static int teacherBackButtonDrawable = R.drawable.xt_img_teacher_fragment_btn_back;
	
	/**
	 *  关闭文字
	 */
	public static int closeText = R.string.xt_close;
	
	/**
	 *  关闭色
	 */
	public static int teacherDialogBackColor = R.color.xt_topbar_back_teacher_dialog;
	
	/**
	 *  title的背景
	 */
	public static int titleBackgroundDrawable = R.drawable.xt_img_bg_title;
	
	/**
	 * title的字体色 应用于普通 actionbar 中标题字体色
	 */
	public static int titleColor = R.color.xt_topbar_title;

	/**
	 * 老师端 title的字体色 应用于普通 actionbar 中标题字体色
	 */
	public static int teacherTitleColor = R.color.xt_teacher_actionbar_title_color;
	
	/**
	 * dialogtitle的字体色 应用于应用于一些dialog 的title样式
	 */
	public static int dialogTitleColor = R.color.xt_topbar_title_dialog;
	
	

	/**
	 * 应用于学生端dialog 的title样式
	 */
	public static int studentDialogTitleColor = R.color.xt_actionbar_student_dialog_title_text;
	
	/***
	 * pad 老师新样式底部线条颜色
	 */
	public static int teacherBottomLineColor = R.color.xt_action_bar_teacher_pad_bottom_line_color;

	/**
	 * Sets the plain colour background, the standard back icon with no text, and the normal title
	 * colour. getColor resolves the colour id into a colour value before it is applied.
	 */
	public static void applyDefault(XtActionBar actionBar) {
		if(actionBar != null){			
			actionBar.setBackgroundResource(actionBarBackgroundColor);
			actionBar.setLeftButton(backButtonDrawable, "");
			actionBar.getTitleView().setTextColor(actionBar.getResources().getColor(titleColor));

		}
	}
	
	/**
	 * Uses the drawable background and the teacher back icon. Unlike applyDefault, it leaves the
	 * title colour as it was.
	 */
	public static void applyTeacherDialog(XtActionBar actionBar) {
		if(actionBar != null){
			actionBar.setBackgroundResource(actionBarBackgroundDrawable);
			actionBar.setLeftButton(teacherBackButtonDrawable, "");
		}
	}
	
	/**
	 * Turns the left button into a text-only close button. Clearing the compound drawables removes
	 * the back icon that setLeftButton placed there. The close and title colours then come from
	 * the dialog colour ids.
	 */
	public static void applyDialog(XtActionBar actionBar) {
		if(actionBar != null){			
			actionBar.getLeftView().setText(closeText);
			actionBar.getLeftView().setCompoundDrawables(null, null, null, null);
			actionBar.getLeftView().setTextColor(actionBar.getResources().getColor(teacherDialogBackColor));
			actionBar.getTitleView().setTextColor(actionBar.getResources().getColor(dialogTitleColor));
		}
	}
	
	/**
	 * Keeps the default bar background and puts a drawable behind the title view itself.
	 */
	public static void applyTitleBackground(XtActionBar actionBar) {
		if(actionBar != null){	
			actionBar.setLeftButton(backButtonDrawable, "");
			actionBar.getTitleView().setBackgroundResource(titleBackgroundDrawable);
			actionBar.getTitleView().setTextColor(actionBar.getResources().getColor(titleColor));
		}
	}
	
	/**
	 * Like applyDialog but for student dialogs. It adds a 10 px left padding to the close text and
	 * leaves the close text colour unchanged, so only the title colour differs.
	 */
	public static void applyStudentDialog(XtActionBar actionBar) {
		if(actionBar != null){			
			actionBar.getLeftView().setText(closeText);
			actionBar.getLeftView().setPadding(10, 0, 0, 0);
			actionBar.getLeftView().setCompoundDrawables(null, null, null, null);
			actionBar.getTitleView().setTextColor(actionBar.getResources().getColor(studentDialogTitleColor));
		}
	}
	
}
