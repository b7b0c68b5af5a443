/*
 * Lets the logged-in student type a new name and send it to the server. setupViews wires the edit
 * box, the save button and a text watcher that enables saving only for a non-empty name that
 * differs from the stored one. onResume reloads the login student from XtUserDataControl and
 * registers a local receiver that reloads it again whenever "xt_action_change_student" is
 * broadcast. On success the name is saved locally, then either broadcast to the other pane on
 * large screens or the activity is finished. onPause unregisters the receiver and hides the
 * keyboard, and onDestroy cancels the updater's requests.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import android.text.TextUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.MaxLengthInputFilter;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 修改用户姓名
 * 
 */
public class ChangeStudentNameFragment extends SplitScreenFragment {

	/**
	 * Save button; it starts disabled, is disabled again while a request is pending and is
	 * re-enabled only when the request fails.
	 */
	private TextView okButton;

	private EditText nameEdit;
	private SaveClickListener saveListener;
	private RequestManager studentNameUpdater;
	private XtUserDataControl userDataControl;
	/**
	 * Reloaded on every resume and on each broadcast; the text watcher compares against its name,
	 * and it is updated in place after a successful save.
	 */
	private StudentInfo loginStudent;
	private NameChangeReceiver nameReceiver;
	private LocalBroadcastManager broadcastManager;
	private XtActionBar actionBar;

	@Override
	public View inflateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup) {
		return paramLayoutInflater.inflate(
				R.layout.xt_fragment_student_changename, paramViewGroup, false);
	}

	@Override
	public void bindViews(View paramView) {
		this.okButton = ((TextView) paramView
				.findViewById(R.id.student_info_ok));
		actionBar = (XtActionBar) paramView.findViewById(R.id.xtactionbar);
	}

	@Override
	public void setupViews(View paramView) {
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		nameReceiver = new NameChangeReceiver();

		// On large screens this fragment's own action bar is hidden, and the shared bar from
		// getXtActionBar gets the title and the "关闭" left text instead.
		if (AppUtils.isLargeScreen(getActivity())) {
			getXtActionBar().setTitle(getResources().getString(R.string.xt_me));
			getXtActionBar().getLeftView().setText("关闭");
			actionBar.setVisibility(View.GONE);
		} else {
			ActionBarStyles.applyTitleBackground(actionBar);
			actionBar.setTitle(getResources().getString(
					R.string.xt_change_name));
	
		}
		
		saveListener = new SaveClickListener();
		studentNameUpdater = new RequestManager(getActivity(), this);
		// Disabled at first so that an untouched, empty field cannot be submitted.
		okButton.setEnabled(false);
		okButton.setOnClickListener(this.saveListener);
		nameEdit = ((EditText) paramView.findViewById(R.id.student_change_name));
		nameEdit.addTextChangedListener(this.nameWatcher);
		InputFilter[] nameFilters = new InputFilter[1];

		// The single MaxLengthInputFilter (length 8) replaces any filters set in the layout,
		// because setFilters swaps the whole array.
		nameFilters[0] = new MaxLengthInputFilter(8, getActivity());

		nameEdit.setFilters(nameFilters);
		nameEdit.setFocusable(true);
		nameEdit.setFocusableInTouchMode(true);
		// Only on small screens does the field take focus, and the soft keyboard is requested 100
		// ms later from a Timer thread rather than at once.
		if (!AppUtils.isLargeScreen(getActivity())) {
			nameEdit.requestFocus();
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) nameEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(nameEdit, 0);
				}
			}, 100L);
		}
	}

	@Override
	public void onResume() {
		// The student is reloaded before the receiver is registered so the hint shows the current
		// stored name as soon as the page is visible.
		getAttachedFragments();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction("xt_action_change_student");
		this.broadcastManager.registerReceiver(this.nameReceiver,
				localIntentFilter);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so the receiver only runs while the fragment is
		// resumed.
		this.broadcastManager.unregisterReceiver(nameReceiver);
		hideKeyboard(nameEdit);
		super.onPause();
	}

	/**
	 * On ACTION_DOWN hides the keyboard for whatever view currently has focus; it always returns
	 * false so the touch is never consumed.
	 */
	public boolean dispatchTouch(MotionEvent motionEvent) {
		if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getActivity().getCurrentFocus();
			hideKeyboard(view);
		}
		return false;
	}

	public void hideKeyboard(View view) {
		// Skips when there is no focused view or the window has no decor view yet, since neither
		// has a window token to use.
		if (view != null && getActivity().getWindow().peekDecorView() != null) {
			InputMethodManager inputmanger = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private TextWatcher nameWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Emptiness is tested on trimmed text but equality on the raw sequence: "  " keeps the
			// button disabled, while the current name plus a trailing space enables it.
			String today = nameEdit.getText().toString().trim();

			if (TextUtils.isEmpty(today)
					|| s.toString().equals(loginStudent.getName())) {
				okButton.setEnabled(false);
			} else {
				okButton.setEnabled(true);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	class NameChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			getAttachedFragments();
		}
	}

	@Override
	public void onDestroy() {
		studentNameUpdater.cancel();
		super.onDestroy();
	}

	/**
	 * Builds a fresh XtUserDataControl, reads the login student and shows its name as the hint;
	 * nameEdit must already be bound.
	 */
	private void getAttachedFragments() {
		userDataControl = new XtUserDataControl(getActivity());
		loginStudent = userDataControl.getLoginStudent();
		nameEdit.setHint(loginStudent.getName());
	}

	class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.student_info_ok:
				AppUtils.onUserClick(getActivity());
				okButton.setEnabled(false);
				// Sends the untrimmed text together with "" and 0 for the other fields; a result
				// of 0 counts as success.
				studentNameUpdater.updateStudentInfo(
						loginStudent.getStudent_id(),
						nameEdit.getText().toString(), "", 0,
						new BaseRequest.ResultCallback() {

							@Override
							public void onResult(int result, String msg) {
								if (result == 0) {
									ToastUtils.show(
											getActivity(),
											getResources().getString(
													R.string.xt_change_success),
											Toast.LENGTH_SHORT);
									// The local object is updated and persisted first; on large
									// screens the hint and the "xt_action_student_change_info"
									// broadcast both read the edit text, so clearing it must come
									// last.
									loginStudent.setName(nameEdit.getText()
											.toString());
									userDataControl
											.saveStudentInfo(loginStudent);

									if (AppUtils.isLargeScreen(getActivity())) {
										nameEdit.setHint(nameEdit.getText()
												.toString());
										Intent localIntent2 = new Intent(
												"xt_action_student_change_info");
										localIntent2.putExtra("xt_intent_name",
												nameEdit.getText().toString());
										LocalBroadcastManager
												.getInstance(getActivity())
												.sendBroadcast(localIntent2);
									} else
										getActivity().finish();
									nameEdit.setText(null);
								} else {
									// Any non-zero result lets the user retry.
									okButton.setEnabled(true);
								}
							}
						});
				break;
			default:
				break;
			}
		}

	}

	@Override
	public String getPageName() {
		// No page name is reported.
		return null;
	}

}
