/*
 * Runs a student's class home screen, with rows for the class, class moments, the duty monitor,
 * leaving the class and changing the student number. On a tablet each row marks itself selected
 * and swaps the detail pane through getCallback().replaceFragment. On a phone it starts an
 * activity using the shared intent. setupViews loads the class's student list, picks the monitor
 * from it, and stores the list in the shared bundle and intent that later clicks forward. A local
 * broadcast about a number change re-reads the stored student; leaving the class re-selects the
 * role and asks the host to refresh.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest.ResultCallback;
import com.BriraRio.dao.UserDbManager;
import com.BriraRio.data.User;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.AssignHomeworkActivity;
import com.BriraRio.xuetang.activity.ClassMomentActivity;
import com.BriraRio.xuetang.activity.StudentChangeNumActivity;
import com.BriraRio.xuetang.activity.StudentClassActivity;
import com.BriraRio.xuetang.activity.StudentMainActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.FinishCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.MomentNewsNum;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.StudentListInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.BadgeView;

import java.util.ArrayList;

public class StudentClassFragment extends SplitScreenFragment {

	private LinearLayout myClassLayout, momentLayout, monitorLayout, quitLayout; // 我的班级，班级圈，值日班长，退出班级布局
	private LinearLayout changeNumLayout;
	private TextView monitorNameView;
	private TextView studentNumView;
	private StudentInfo studentInfo;
	private Dialog dialog;
	private RequestManager dataRequest;
	/**
	 * Holds the student id of the member flagged as monitor in the loaded list, or this student's
	 * own id after becoming monitor. It stays 0 until one of these happens.
	 */
	private int monitorId;
	private ImageView myClassArrow;
	private ImageView changeNumArrow;
	private ImageView momentArrow;
	/**
	 * One bundle and one intent are shared by all clicks. The list is put into both after loading,
	 * and the moments click adds the role, so later launches also carry extras left by earlier
	 * clicks.
	 */
	private Bundle bundle;
	private Intent intent;
	private ArrayList<StudentListInfo> studentList;
	private LocalBroadcastManager broadcastManager;
	private ClassBroadcastReceiver receiver;
	private MomentNewsNum momentNewsNum;
	private View badgeTarget;
	private BadgeView badgeView;
	/**
	 * Set in onAttach only when the host activity implements these interfaces; otherwise left
	 * null.
	 */
	private Refreshable callback2;
	private FinishCallback pageListener;
	/**
	 * Holds the StudentClassFragment2 that is found by tag on a tablet after the list loads.
	 */
	private Fragment classFragment;
	private XtUserDataControl userDataControl;


	class ClassBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent arg1) {
            // On a tablet the list is reloaded before getAttachedFragments refreshes studentInfo,
            // so the reload uses the class id of the student that was read previously.
            if (AppUtils.isTablet(getActivity())) {
                reloadStudentList();
            }
			// Re-reads the stored student so that a changed student number appears on screen.
			getAttachedFragments();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof Refreshable) {
			callback2 = (Refreshable) activity;
		}
		if (activity instanceof FinishCallback) {
			pageListener = (FinishCallback) activity;
		}
	}

	@Override
	public View inflateView(final LayoutInflater inflater, final ViewGroup container) {
		return inflater.inflate(R.layout.xt_fragment_student_class, container, false);
	}

	@Override
	public void bindViews(View view) {
		quitLayout = (LinearLayout) view
				.findViewById(R.id.xt_class_student_quit);
		myClassLayout = (LinearLayout) view
				.findViewById(R.id.xt_class_student_myclass);
		momentLayout = (LinearLayout) view
				.findViewById(R.id.xt_class_student_moment);
		monitorLayout = (LinearLayout) view
				.findViewById(R.id.xt_class_student_monitor);
		changeNumLayout = (LinearLayout) view
				.findViewById(R.id.xt_class_change_student_num);
		monitorNameView = (TextView) view
				.findViewById(R.id.tv_student_monitor);
		studentNumView = (TextView) view
				.findViewById(R.id.tv_student_num);
		
		myClassArrow = (ImageView) myClassLayout
				.findViewById(R.id.img_goto_myclass);
		changeNumArrow = (ImageView) changeNumLayout
				.findViewById(R.id.img_goto_change_student_num);
		momentArrow = (ImageView) momentLayout
				.findViewById(R.id.img_goto_moment);
		badgeTarget = view.findViewById(R.id.badgeVieiw);

	}

	@Override
	public void setupViews(View view) {
		receiver = new ClassBroadcastReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("xt_action_change_student_num");
		// This registration is paired with unregisterReceiver in onDestroy.
		broadcastManager.registerReceiver(receiver, intentFilter);
		
		if (AppUtils.isTablet(getActivity())) {
			myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
			momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			quitLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
			changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
		} else {
			myClassLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			momentLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			monitorLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			quitLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
			changeNumLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
		}
		
		// The badge starts hidden and only updateBadge makes it visible.
		badgeView = new BadgeView(getActivity());
		badgeView.setVisibility(View.INVISIBLE);
		badgeView.setTargetView(badgeTarget);
		badgeView.setBadgeGravity(Gravity.CENTER_VERTICAL);
		badgeView.setBadgeMargin(30, 0, 0, 0);
		bundle = new Bundle();
		intent = new Intent();
		dataRequest = new RequestManager(getActivity(), this);
		momentNewsNum = new MomentNewsNum();
		
		if (AppUtils.isTablet(getActivity())) {
			// On a tablet the class pane opens immediately with no bundle; the loaded list reaches
			// it later through setStudentList.
			getCallback().replaceFragment(StudentClassFragment2.class.getName(), null);
			myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
			myClassArrow.setVisibility(View.GONE);
		}
		
		// Must run before requestStudentList below. studentInfo is first assigned here, and the
		// request reads its class id.
		getAttachedFragments();

		ClassClickListener goToClick = new ClassClickListener();
		myClassLayout.setOnClickListener(goToClick);
		momentLayout.setOnClickListener(goToClick);
		monitorLayout.setOnClickListener(goToClick);
		changeNumLayout.setOnClickListener(goToClick);
		// The label starts as not available and keeps that text unless the loaded list contains a
		// monitor.
		monitorNameView.setText(getResources().getString(R.string.xt_not_available));
		quitLayout.setOnClickListener(goToClick);
		studentList = new ArrayList<StudentListInfo>();
		try {
			UiHelper.showDefaultLoading(getActivity());
			dataRequest.requestStudentList("s",
					studentInfo.getClass_id(), 0, studentList,
					new ResultCallback() {

						@Override
						public void onResult(int statusCode, String message) {
							if (statusCode == 0) {
								bundle.putSerializable("xt_intent_student_list",
										studentList);
								intent.putExtra("mListStudentInfo",
										bundle);
								// Only the first entry's member list is scanned. Each pass resets
								// the label, then the first member with a nonzero monitor flag
								// sets monitorId and the label and ends the loop. If that member
								// list is empty, the loop never runs and the label keeps its
								// earlier text.
								for (int i = 0; studentList != null && !studentList.isEmpty() && i < studentList
										.get(0).getmList().size(); i++) {
									monitorNameView
											.setText(getResources()
													.getString(R.string.xt_not_available));
									if (studentList.get(0).getmList().get(i)
											.getIs_monitor() != 0) {
										monitorId = studentList.get(0).getmList()
												.get(i).getStudent_id();
										monitorNameView.setText(studentList
												.get(0).getmList().get(i)
												.getName());
										break;
									}
								}
								
								if (AppUtils.isTablet(getActivity())) {
									// Posted to the main thread's queue so that the lookup by
									// class-name tag runs after this callback returns. The cast
									// requires the tagged fragment to be a StudentClassFragment2.
									new Handler().post(new Runnable() {
										
										@Override
										public void run() {
											classFragment = getFragmentManager().findFragmentByTag(StudentClassFragment2.class.getName());
											((StudentClassFragment2)classFragment).setStudentList(studentList);
										}
									});
								}
								
							}
							
						}
					});
			// Called right after the request is issued, not from inside its callback.
			UiHelper.dismissLoading();
		} catch (Exception e) {

		}
	}

	public void updateBadge(int number) {
		// Numbers below 1 hide the badge, 1 to 99 are shown as they are, and anything from 100
		// upward is capped. For example, 0 hides it, 42 shows 42 and 150 shows "99+".
		if (1 > number) {
			badgeView.setVisibility(View.INVISIBLE);
		} else if (100 > number) {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setBadgeCount(number);
		} else {
			badgeView.setVisibility(View.VISIBLE);
			badgeView.setBadgeCount("99+");
		}
	}
	
	/**
	 * Builds a new XtUserDataControl, reads the logged-in student from local storage into
	 * studentInfo, and shows the student number. If the number is null or empty, it shows the
	 * not-available string instead.
	 */
	private void getAttachedFragments(){
		userDataControl = new XtUserDataControl(getActivity());
		// 读取本地存储的用户信息
		studentInfo = userDataControl.getLoginStudent();
		
		if (null != studentInfo.getStudentNumber() && studentInfo.getStudentNumber().length() > 0) {
			studentNumView.setText(studentInfo.getStudentNumber());
		} else {
			studentNumView.setText(getResources().getString(R.string.xt_not_available));
		}
	}

	@Override
	public void onPause() {
		dataRequest.cancelAll();
		super.onPause();
	}

	class ClassClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// One listener serves the five rows and also the two buttons of the monitor dialog,
			// because that dialog wires its buttons to this listener.
			switch (arg0.getId()) {
			case R.id.xt_class_student_myclass:
				AppUtils.recordClick(getActivity());
				((StudentMainActivity)getActivity()).setupActionBar();
				AnalyticsUtils.trackEvent(getActivity(), "学生端班级模块首页", "【我的班级】点击", null);
				if (AppUtils.isTablet(getActivity())) {
					myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
					momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					
					myClassArrow.setVisibility(View.GONE);
					changeNumArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.VISIBLE);
					
					getCallback().replaceFragment(StudentClassFragment2.class.getName(), bundle);
				} else {
					intent.setClass(getActivity(), StudentClassActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.xt_class_student_moment:
				StudentClassFragment.this.getXtActionBar().reset();

				AppUtils.recordClick(getActivity());
				AnalyticsUtils.trackEvent(getActivity(), "学生端班级模块首页", "【班级圈】点击", null);
				
				// The role goes into the shared bundle, so later "my class" clicks on a tablet
				// also pass it to StudentClassFragment2.
				bundle.putSerializable("xt_intent_role_type",
						UserRole.STUDENT);
				if (AppUtils.isTablet(getActivity())) {
					myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
					monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					
					myClassArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.GONE);
					changeNumArrow.setVisibility(View.VISIBLE);
					
					getCallback().replaceFragment(ClassMomentFragment.class.getName(), bundle);
				} else {
					intent.putExtras(bundle);
					intent.setClass(getActivity(), ClassMomentActivity.class);
					startActivity(intent);
					
					// 延时移除
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							badgeView.setVisibility(View.GONE);
						}
					}, 500);
				}
				
				break;
			case R.id.xt_class_student_monitor:
				AnalyticsUtils.trackEvent(getActivity(), "学生端班级模块首页", "【值日班长】点击", null);
				AppUtils.recordClick(getActivity());
				// 校验是否有值日班长
				if (monitorNameView.getText().toString().equals("暂无")) {
					dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
					dialog.setContentView(R.layout.dialog_reload);
					Button buttonSure = (Button) dialog
							.findViewById(R.id.btn_sure);
					// Both dialog buttons route back to this listener and are handled by the
					// btn_sure and btn_cancel cases below.
					buttonSure.setOnClickListener(this);
					Button buttonCancle = (Button) dialog
							.findViewById(R.id.btn_cancel);
					TextView textView = (TextView) dialog
							.findViewById(R.id.tv_content);
					textView.setText("你是今天的值日班长吗？");
					buttonCancle.setOnClickListener(this);
					buttonSure.setText("我是");
					buttonCancle.setText("我不是");
					dialog.show();
				} else {
					// 值日班长等于当前存储在本地的id，跳转到布置作业界面
					if (monitorId == studentInfo.getStudent_id()) {
						// Requires a non-empty studentList and a teacher id string that parses as
						// an int; otherwise get or parseInt throws. The value 2 for
						// xt_intent_is_teacher is passed unchanged.
						Bundle bundle = new Bundle();
						bundle.putInt("xt_intent_teacher_id", 
								Integer.parseInt(studentList
										.get(0).getmTeacherInfo()
										.getTeacher_id()));
						bundle.putInt("xt_intent_is_teacher", 2);
						// Both branches start AssignHomeworkActivity with the same extras.
						if (AppUtils.isTablet(getActivity())) {
							Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), AssignHomeworkActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					} else {
						ToastUtils.showToast(getActivity(), "已有值日班长，注销前仅允许老师手动修改", 0);
					}
				}
				break;

			case R.id.btn_sure:
				AppUtils.recordClick(getActivity());
				dialog.dismiss();
				try {
					// On status 0 this student becomes the monitor locally, so the next monitor
					// click takes the assign-homework branch.
					dataRequest.changeOnDuty("s", 0, studentInfo.getStudent_id(),
							studentInfo.getClass_id(),
							new ResultCallback() {

								@Override
								public void onResult(int statusCode, String data) {
									if (statusCode == 0) {
										monitorId = studentInfo.getStudent_id();
										monitorNameView
												.setText(studentInfo.getName());
										ToastUtils.showToast(getActivity(), "你已成为值日班长，再次点击管理班级", 0);
									}
								}
								
							});
				} catch (Exception e) {
					// 捕获异常
				}
				break;
			case R.id.btn_cancel:
				AnalyticsUtils.trackEvent(getActivity(), "学生端班级模块首页", "【退出班级】点击", null);
				AppUtils.recordClick(getActivity());
				// Only closes the dialog; no request is sent.
				dialog.dismiss();
				break;
			case R.id.xt_class_student_quit:
				AppUtils.recordClick(getActivity());
				try {
					// Deletion starts only after the user confirms in the retry dialog.
					UiHelper.showRetryDialog(getActivity(), "确定退出班级吗？\n退出后将无法看到与班级相关的信息！", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dataRequest.deleteStudent(studentInfo.getClass_id(),
									"" + studentInfo.getStudent_id(),
									new ResultCallback() {

										@Override
										public void onResult(int statusCode, String data) {
											if (statusCode == 0) {
												// After leaving, the stored moment count for the
												// student role is reset to 0, then the role is
												// selected again.
												CommonUtils.saveMomentNewsNum(
														getActivity(),
														UserRole.STUDENT, 0);
												getFragmentManagerCompat();
											}
										}
										
									});
							
						}
					});
				} catch (Exception e) {
					// 捕获异常
				}
				break;

			case R.id.xt_class_change_student_num:
				AppUtils.recordClick(getActivity());
				((StudentMainActivity)getActivity()).setupActionBar();
				if (AppUtils.isTablet(getActivity())) {
					myClassLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					momentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					monitorLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
					changeNumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);

					myClassArrow.setVisibility(View.VISIBLE);
					momentArrow.setVisibility(View.VISIBLE);
					changeNumArrow.setVisibility(View.INVISIBLE);

					// Opens the number pane with no bundle, unlike the class pane.
					getCallback().replaceFragment(ChangeStudentNumberFragment.class.getName(), null);
				} else {
					intent.setClass(getActivity(), StudentChangeNumActivity.class);
					startActivity(intent);
				}
				break;
			}
		}

	}
	
	/**
	 * Reads the current user from the local database and re-selects the student role for that user
	 * id. On status 0 it asks the host activity to refresh and, if the host implements
	 * FinishCallback, to finish. The request goes through its own RequestManager, not dataRequest,
	 * so the cancelAll calls in onPause and onDestroy do not reach it.
	 */
	private void getFragmentManagerCompat() {
		XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
		UserDbManager db = new UserDbManager(getActivity());
		User loggedUser = db.getCurrentUser();
		RequestManager request = new RequestManager(getActivity(), this);
		request.selectRole(userDataControl, "s", loggedUser.getUserId() + "", new ResultCallback() {
			
			@Override
			public void onResult(int statusCode, String data) {
				if (statusCode == 0) {
					callback2.refresh();
					if (pageListener != null) {
		                pageListener.onFinish();
		            }
				}
				
			}
		});
	}

	@Override
	public String getPageName() {
		return "学生端班级模块首页";
	}

	@Override
	public void onDestroy() {
		// Cancels pending requests, then removes the receiver that setupViews registered.
		dataRequest.cancelAll();
		broadcastManager.unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	/**
	 * Empties the list in place and refills it with the same request. On success it puts the list
	 * into the bundle and intent again and repeats the monitor scan. Unlike setupViews, it does
	 * not call setStudentList on StudentClassFragment2.
	 */
	private void reloadStudentList() {
		if (!studentList.isEmpty())
			studentList.clear();
		dataRequest.requestStudentList("s",
				studentInfo.getClass_id(), 0, studentList,
				new ResultCallback() {

					@Override
					public void onResult(int statusCode, String message) {
						if (statusCode == 0) {
							bundle.putSerializable("xt_intent_student_list",
									studentList);
							intent.putExtra("mListStudentInfo",
									bundle);
							for (int i = 0; studentList != null && !studentList.isEmpty() && i < studentList
									.get(0).getmList().size(); i++) {
								monitorNameView
										.setText(getResources()
												.getString(R.string.xt_not_available));
								if (studentList.get(0).getmList().get(i)
										.getIs_monitor() != 0) {
									monitorId = studentList.get(0).getmList()
											.get(i).getStudent_id();
									monitorNameView.setText(studentList
											.get(0).getmList().get(i)
											.getName());
									break;
								}
							}
						}
						
					}
				});
	}

}
