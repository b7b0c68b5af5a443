/*
 * Lets the user set a birth date with a DatePicker, then posts it and stores it on the local user
 * record. initViews prefills the picker from the saved date and limits it to the range from
 * 1980-01-01 to today. The picker is read only when the finish button calls submitAge. After the
 * request succeeds the date is saved, and closePage returns to the user centre or finishes the
 * activity; the back button and the activity's back action close without saving.
 */
package com.BriraRio.fragment.userinfo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.UserCentreActivity;
import com.BriraRio.data.Model;
import com.BriraRio.fragment.account.FragmentCallbacks;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class BirthdayFragment extends FragmentCallbacks implements DatePicker.OnDateChangedListener{

	private TextView titleView;
	private ImageButton backButton;
	private Button finishButton;
	private DatePicker datePicker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_userinfo_info_age, container, false);
		// Route UserCentreActivity's back action to loginListener until closePage clears it.
		if (isInUserCentre()) {
			((UserCentreActivity) getActivity()).setBackListener(loginListener);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews needs rootView, which onCreateView has set.
		initViews();
	}
	private void initViews() {
		//返回按钮
		backButton = (ImageButton) rootView.findViewById(R.id.btn_back_login);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(clickListener);
		titleView = (TextView) rootView.findViewById(R.id.tv_page_title);
		titleView.setText("选择出生日期");
		UiHelper.applyTextStyle(titleView);
		//fragment 结束按钮
		finishButton = (Button) rootView.findViewById(R.id.btn_finish);
		finishButton.setVisibility(View.VISIBLE);
		finishButton.setOnClickListener(clickListener);
		UiHelper.applyTextStyle(finishButton);

		//datePicker
		datePicker = (DatePicker) rootView.findViewById(R.id.dp_age);
		Calendar calendar = Calendar.getInstance();
		// Start from today. A saved date replaces it when it parses; a parse failure is logged and
		// leaves today.
		if (user.getUser_ages() != null) {
			try {
				calendar.setTime(AppUtils.parseDate(user.getUser_ages()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Calendar.MONTH is zero-based like DatePicker's month, so the values pass straight
		// through; this call also registers the fragment as the date listener.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);

		try {
			Calendar minCalendar = Calendar.getInstance();
			// Lower bound; if parsing fails the picker keeps no custom minimum.
			minCalendar.setTime(AppUtils.parseDate("1980-01-01"));
			datePicker.setMinDate(minCalendar.getTimeInMillis());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The current time serves as the upper bound, so future dates can't be chosen.
		Calendar minCalendar = Calendar.getInstance();

		datePicker.setMaxDate(minCalendar.getTimeInMillis());
	}

	private UserCentreActivity.BackListener loginListener = new UserCentreActivity.BackListener() {

		@Override
		public void onBack() {
			closePage(false);
		}
	};

	private View.OnClickListener clickListener =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back_login:
					closePage(true);
					break;
				case R.id.btn_finish:
					UiHelper.showDefaultLoading(context);
					submitAge();
					break;
			}
		}
	};

	/**
	 * Changes are not tracked here; submitAge reads the picker directly.
	 */
	@Override
	public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

	}

	private void submitAge() {
		//生日
		Calendar calendar = Calendar.getInstance();
		// Only the date is set. The time of day stays current and is dropped by the format, e.g.
		// year 1995, month 4, day 7 gives "1995-05-07".
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		final String birthday = format.format(calendar.getTime());
		final Map<String, String> request = RequestParams.buildUserInfoParams(user, null, birthday, -1, -1);
		RequestManager manager = new RequestManager(getActivity(), getActivity());
		manager.request(1, Urls.USER_INFO_URL, request, Model.class, new RequestCallback<Model>(getRequestContext()) {

			@Override
			public void onSuccess(Model model) {
				super.onSuccess(model);
				// Checked before setUser_ages overwrites the field, so the toast appears only the
				// first time a birthday is saved.
				if (TextUtils.isEmpty(user.getUser_ages())) {
					ToastUtils.showToast(getActivity(), R.string.str_integration_ten, Toast.LENGTH_LONG);
				}

				user.setUser_ages(birthday);
				userStore.saveUser(user);
				closePage(false);
			}

		});
	}

	/**
	 * In the user centre, reports result 0 and clears the back listener when resultListener is
	 * set; otherwise finishes the activity.
	 */
	private void closePage(boolean animated){
		if (isInUserCentre()) {
			if (resultListener != null) {
				resultListener.onFragmentResult(0, null, this);
				((UserCentreActivity) getActivity()).setBackListener(null);
			}
		} else {
			getActivity().finish();
		}
	}
	@Override
	public String getTitle() {
		return null;
	}
}
