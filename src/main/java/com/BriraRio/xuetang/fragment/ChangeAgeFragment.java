/*
 * Lets the logged-in student change a birth year and month with two pickers and sends the change
 * to the server. setupViews reads the stored birthday, fills the pickers and selects the stored
 * values. Each picker change updates selectedYear or selectedMonth, and the OK button is enabled
 * only when they differ from the stored values. OK clamps a future date, posts the update and
 * saves it locally, then either broadcasts the new year on tablets or closes the activity. While
 * the fragment is resumed, a local broadcast reloads the student and resets the pickers.
 * setupViews must run before onResume because it creates the receiver and the broadcast manager.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.PickerView;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.ActionBarStyles;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChangeAgeFragment extends SplitScreenFragment {

	private PickerView yearPicker,monthPicker;
    private TextView okButton;
    private ChangeAgeFragment.AgeClickListener clickListener;
    private XtActionBar actionBar9;
    private RequestManager apiClient;
    private StudentInfo student;
    private XtUserDataControl dataControl;
    /**
     * Year and month as stored, split from the student's birthday string; they stay strings, so
     * the month may keep a leading zero such as "03".
     */
    private String birthYear, birthMonth;
    private BirthdayChangeReceiver receiver;
    private List<String> yearList, monthList;
    
    private LocalBroadcastManager broadcastManager;
    
    /**
     * Current picker values, seeded from the stored birthday by restorePickers and overwritten by
     * the select listeners; the OK handler may clamp them before sending.
     */
    private String selectedYear,selectedMonth;

   
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {

        return inflater.inflate(R.layout.xt_fragment_student_changeage, container,false);
    }

    @Override
    public void onResume() {
        // Registration is paired with the unregister in onPause, so the receiver only listens
        // while the fragment is resumed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("xt_action_change_student");
        broadcastManager.registerReceiver(receiver, intentFilter);

        super.onResume();
    }

	@Override
	protected void bindViews(View view) {
        yearPicker = (PickerView)view.findViewById(R.id.yearpicker);
        monthPicker = (PickerView)view.findViewById(R.id.monthpicker);
        okButton = (TextView) view.findViewById(R.id.student_info_ok);
		
	}

    @Override
    public void onPause() {

        broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
	protected void setupViews(View view) {
		receiver = new BirthdayChangeReceiver();
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        actionBar9 = (XtActionBar) view.findViewById(R.id.xtactionbar);
        if (AppUtils.isTabletLayout(getActivity())) {
            actionBar9.setVisibility(View.GONE);
            // On tablets the fragment's own bar is hidden, and the shared action bar shows the
            // close button and title instead.
            getXtActionBar().setLeftButton(0, "关闭");
            getXtActionBar().setTitle("我的");
        } else {
            ActionBarStyles.applyTitleBackground(actionBar9);
            actionBar9.setTitle("出生年月");
        }

        // Must run before restorePickers, which parses the birthYear and birthMonth filled here.
        loadStudentInfo();

        apiClient = new RequestManager(getActivity(), this);

        //年月选择时数据的范围
        yearList=new ArrayList<String>();
        monthList=new ArrayList<String>();
        // Years run from 1980 up to and including the current year, so a stored year outside that
        // range leaves the year picker at its default selection.
        for(int i=1980;i<=Calendar.getInstance(Locale.CHINA).get(Calendar.YEAR);i++){
        	yearList.add(i+"");
        }
        // Months are the strings "1" to "12" without leading zeros, which is why updateOkState
        // normalises the stored month before comparing.
        for(int i=1;i<13;i++){
            monthList.add(i+"");
        }
        
        clickListener = new ChangeAgeFragment.AgeClickListener();
    	yearPicker.setData(yearList);
    	monthPicker.setData(monthList);
    	restorePickers();
        
    	okButton.setOnClickListener(clickListener);
    	// Starts disabled because right after restorePickers the pickers show the stored birthday,
    	// so there is nothing to send yet.
    	okButton.setEnabled(false);
    	yearPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				selectedYear=text;
				updateOkState(selectedMonth, selectedYear);
			}
		});
    	
    	monthPicker.setOnSelectListener(new PickerView.OnSelectListener() {
			
			@Override
			public void onSelect(String text) {
				selectedMonth=text;
				updateOkState(selectedMonth, selectedYear);
			}
		});
    }
    
    /**
     * Selects the picker entries numerically equal to the stored year and month, so "03" matches
     * the entry "3"; a value missing from a list selects nothing in that picker. It also resets
     * the selection fields to the stored values, which discards unsent picks.
     */
    public void restorePickers(){
    	selectedYear=birthYear;
    	selectedMonth=birthMonth;
    	for(int i=0;i<yearList.size();i++){
    		if(Integer.parseInt(yearList.get(i))==Integer.parseInt(birthYear)){
    			yearPicker.setSelected(i);
    		}
    	}
    	for(int i=0;i<monthList.size();i++){
    		if(Integer.parseInt(monthList.get(i))==Integer.parseInt(birthMonth)){
    			monthPicker.setSelected(i);
    		}
    	}
    }
    /**
     * The first argument is the month and the second the year. The stored month goes through
     * parseInt, so a stored "03" becomes "3" and compares equal to the picker text "3". The button
     * is enabled only when either part differs from the stored birthday.
     */
    private void updateOkState(String selectedM,String birY) {
        String currentMonth =""+Integer.parseInt(birthMonth);
        String currentYear = birthYear;
        if (selectedM.equals(currentMonth) && birY.equals(currentYear)) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }

	@Override
	public String getPageName() {
		return null;
	}

    private void loadStudentInfo() {
        dataControl = new XtUserDataControl(getActivity());
        student = dataControl.getLoginStudent();
        parseBirthday();
    }

    private void parseBirthday() {
        // Expects at least two dash-separated parts, year first; fewer parts throw
        // ArrayIndexOutOfBoundsException, and a non-numeric part later fails in the parseInt calls
        // of restorePickers.
        String[] birthArray = student.getBirthday().split("-");
        birthYear = birthArray[0];
        birthMonth = birthArray[1];
        
    }

    @Override
    public void onDestroy() {
        // apiClient is created in setupViews, so this relies on the views having been set up.
        apiClient.cancel();
        super.onDestroy();
    }


    /**
     * Handles both the back button id and the OK button id, though setupViews attaches it only to
     * the OK button.
     */
    class AgeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.xttopbarBackImageButton:
                    AppUtils.hideKeyboard(getActivity());
                    getActivity().finish();
                    break;
                case R.id.student_info_ok:
                    AppUtils.hideKeyboard(getActivity());

                    Calendar calendar = Calendar.getInstance(Locale.CHINA);
                    int realMonth = calendar.get(Calendar.MONTH) + 1;
                    int realYear = calendar.get(Calendar.YEAR);

                    // Keeps the sent date from lying in the future. A year after the current one
                    // becomes the current year. Within the current year, a month after the current
                    // month becomes the current month: month 9 picked while the current month is 4
                    // is sent as 4. A year clamp leaves the month as picked.
                    if (Integer.parseInt(selectedYear) > realYear) {
                        selectedYear = realYear + "";
                    } else if (Integer.parseInt(selectedYear) == realYear && Integer.parseInt(selectedMonth) > realMonth) {
                        selectedMonth = realMonth + "";
                    }

                    try {
                        //防止重复请求
                        okButton.setEnabled(false);
                        // The birthday is sent as year, dash, month, with the picker's unpadded
                        // month ("3", not "03"); the empty string and -1 are passed for the other
                        // fields of the update.
                        apiClient.updateStudentInfo(student.getStudent_id(), "",selectedYear+"-"+selectedMonth, -1, new BaseRequest.ResultCallback() {
                            @Override
                            public void onResult(int status, String errMsg) {
                                if (status == 0) {
                                    ToastUtils.show(getActivity(),getResources().getString(R.string.xt_change_success), Toast.LENGTH_SHORT);
                                    // The local copy is updated to the same string that was sent,
                                    // then reloaded, so birthYear and birthMonth match the new
                                    // value for later comparisons.
                                    student.setBirthday(selectedYear+"-"+selectedMonth);
                                    dataControl.saveStudentInfo(student);
                                    loadStudentInfo();
                                    if (AppUtils.isTabletLayout(getActivity())) {
                                        //通知更新年龄
                                        Intent intent = new Intent("xt_action_student_change_info");
                                        // Only the year is broadcast; receivers of this action get
                                        // it under the age extra.
                                        intent.putExtra("xt_intent_age", selectedYear);
                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                    } else {
                                        getActivity().finish();
                                    }
                                }else {
                                    okButton.setEnabled(true);
                                }
                            }
                        });

                    } catch (Exception e) {
                    }

                    break;

            }

        }


    }

    /**
     * Reloads the stored student and re-selects both pickers on "xt_action_change_student", then
     * invalidates the pickers so they redraw with the new selection.
     */
    class BirthdayChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadStudentInfo();
            restorePickers();
            yearPicker.invalidate();
            monthPicker.invalidate();
        }
    }

}
