/*
 * Hosts either a recording picker or a composition picker, chosen by the is_record extra, with a
 * confirm button in the action bar that calls the hosted fragment's confirmSelection. The
 * is_for_moment extra switches the title and the button label to posting wording.
 */
package com.BriraRio.xuetang.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.fragment.SelectCompositionFragment;
import com.BriraRio.xuetang.fragment.SelectRecordFragment;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

public class SelectCompositionActivity extends
		AbsStudentFragmentContainerActivity {

	private Fragment contentFragment;
	private TextView confirmButton;
	private boolean isRecord = false;
	private boolean isForMoment = false;

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		if (getIntent().getExtras() != null) {
			isRecord = getIntent().getExtras().getBoolean(
					"xt_intent_is_record", false);
			isForMoment = getIntent().getExtras().getBoolean(
					"xt_intent_is_for_moment", false);
		}
		// contentFragment's type must match isRecord, because the click handler below casts it
		// based on that same flag.
		if (isRecord) {
			contentFragment = new SelectRecordFragment();
		} else {
			contentFragment = new SelectCompositionFragment();
		}
		addFragment(contentFragment, getIntent().getExtras());
	}

	@Override
	protected void setupActionBar(XtActionBar actionbar) {

		ActionBarStyles.applyTitleBackground(actionbar);
		if (isRecord) {
			actionbar.setTitle("选择录音");
		} else {

			// For compositions, the title reads post-composition when publishing to a moment and
			// select-composition otherwise.
			actionbar.setTitle(isForMoment ? "发表作文" : "选择作文");
		}

		confirmButton = actionbar.setRightText(
				isForMoment ? R.string.xt_send : R.string.xt_comfirmation,
				R.color.xt_selector_actionbar_right_text);
		confirmButton.setTextColor(getResources().getColorStateList(
				R.color.xt_selector_actionbar_right_text));
		// The button starts disabled, so a tap reaches confirmSelection only after something
		// enables it.
		confirmButton.setEnabled(false);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                AppUtils.playClickSound(v.getContext());
				if (isRecord) {
					((SelectRecordFragment) contentFragment)
							.confirmSelection();
				} else {
					((SelectCompositionFragment) contentFragment).confirmSelection();
				}
			}
		});
	}

	@Override
	protected String getSubtitle() {
		return null;
	}
}
