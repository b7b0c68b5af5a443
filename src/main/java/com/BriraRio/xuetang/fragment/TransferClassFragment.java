/*
 * Lets a teacher hand a class over to another teacher, identified by a phone number typed twice.
 * onCreate reads the ClassInfo and the last-class flag from the arguments. setupViews shows the
 * class and wires both fields to this fragment's TextWatcher, which enables confirm only when both
 * entries look like phone numbers. Confirm compares the two entries: a mismatch shows a dialog,
 * and a match posts the transfer request through getFragmentManagerCompat. On success the teacher
 * goes to DiscoveryActivity if this was the last class; otherwise the class list is told to
 * refresh and the page closes.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.activity.DiscoveryActivity;
import com.BriraRio.data.Model;
import com.BriraRio.xuetang.api.RequestManager;
import com.solvolix.net.RequestCallback;
import com.book.utils.AppUtils;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.api.MomentParamsFactory;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.Map;

/**
 * 教师端  转班页面
 */
public class TransferClassFragment extends SplitScreenFragment implements TextWatcher, View.OnClickListener {
    /**
     * 手机号码
     */
    private EditText phoneEdit;

    /**
     * 再次确认手机号码
     */
    private EditText phoneAgainEdit;

    /**
     * 转班到某班
     */
    private TextView classInfoText;

    /**
     * 确定按钮
     */
    private TextView sureText;

    /**
     * 大屏上ActionBar的确定按钮
     */
    private ImageButton actionBarButton;

    /**
     * 基础对话弹框
     */
    private Dialog dialog;

    private ClassInfo classInfo;

    private Context context; // 上下文

    private Boolean isLastClass = false; // 是否是最后一个班级

    private XtUserDataControl userDataControl; // 数据存储操作管理类

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity is captured here and later cast back to Activity to finish it on small
        // screens.
        context = getActivity();
        classInfo = (ClassInfo) getArguments().getSerializable("xt_intent_class_info");
        // A missing flag reads as false.
        isLastClass = getArguments().getBoolean("xt_teacher_is_last_class");
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.xt_fragment_teacher_transfer_class, container, false);
        //如果是大屏，背景是透明的
        if (AppUtils.isLargeScreen(context)) {
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return view;
    }

    @Override
    protected void bindViews(View view) {
        phoneEdit = (EditText) view.findViewById(R.id.ev_phone_number);
        phoneAgainEdit = (EditText) view.findViewById(R.id.ev_phone_number_again);
        classInfoText = (TextView) view.findViewById(R.id.tv_class_info);
        sureText = (TextView) view.findViewById(R.id.tv_sure);
    }

    @Override
    protected void setupViews(View view) {
        if (AppUtils.isLargeScreen(context)) {
            XtActionBar bar = getXtActionBar();
            bar.setTitle(R.string.xt_transfer_class);
            // The action bar button starts disabled and is enabled only by onTextChanged once both
            // numbers pass its check.
            actionBarButton = bar.setRightImageButton(R.drawable.xt_btn_confirm_selector, true);
            if (actionBarButton != null) {
                actionBarButton.setEnabled(false);
            }
            //大屏上就不显示确定按钮了，而是显示actionbar上的
            sureText.setVisibility(View.GONE);
        } else {
            sureText.setVisibility(View.VISIBLE);
        }

        //初始化对话框
        initDialog();

        userDataControl = new XtUserDataControl(context);

        //显示班级信息
        classInfoText.setText(context.getString(R.string.xt_class_with_num, classInfo.getGrade(), classInfo.getClass_num(), classInfo.getClass_code()));
        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(true);
        phoneAgainEdit.setFocusable(false);
        phoneAgainEdit.setFocusableInTouchMode(true);
        // Both fields share one watcher, so an edit in either one re-checks both values.
        phoneEdit.addTextChangedListener(this);
        phoneAgainEdit.addTextChangedListener(this);
        sureText.setOnClickListener(this);
        //大屏上设置actionbar按钮的点击事件
        if (AppUtils.isLargeScreen(context) && actionBarButton != null) {
            actionBarButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The action bar button belongs to the shared bar, so it is hidden when this view goes
        // away.
        if (AppUtils.isLargeScreen(context) && actionBarButton != null) {
            actionBarButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /**
             *  大屏上actionbar的确定按钮
             */
            case R.id.xttopbarExtraImageButton:
            case R.id.tv_sure:
                // Both entries are trimmed, so "10000000000 " matches "10000000000". Only equality
                // is tested here; the format was checked in onTextChanged.
                if (phoneAgainEdit.getText().toString().trim().equals(phoneEdit.getText().toString().trim())) {
                    //这里处理 转班逻辑

                    getFragmentManagerCompat();
                } else {
                    dialog.show();
                }
                break;
            case R.id.btn_sure:
                dialog.dismiss();
                break;
        }
    }

    /**
     * 初始化对话框
     */
    private void initDialog() {
        // dialog
        dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        dialog.setContentView(R.layout.dialog_reload);
        // The reload dialog layout is reused here: its cancel button is hidden, the text becomes
        // the mismatch message and the sure button is restyled.
        dialog.findViewById(R.id.btn_cancel).setVisibility(View.GONE);
        Button button = (Button) dialog.findViewById(R.id.btn_sure);
        button.setOnClickListener(this);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(R.string.xt_transfer_class_phone_num_not_same);
        button.setBackgroundResource(R.drawable.btn_green);
        button.setText(R.string.xt_confirm);
    }

    /**
     * 发送转班请求
     */
    private void getFragmentManagerCompat() {
        // Needs a logged-in teacher; the teacher id string is converted with CommonUtils.toInt.
        int teacher_id = CommonUtils.toInt(userDataControl.getLoginTeacher().getTeacher_id());//教师id
        int class_id = classInfo.getClass_id();//班级id
        // The second entry is sent; after trimming it equals the first, since this method is
        // reached only when the two match.
        String phone = phoneAgainEdit.getText().toString().trim();//手机号码
        Map<String, String> params = MomentParamsFactory.getInstance().buildTransferClassParams(phone, teacher_id, class_id);
        new RequestManager(getActivity(), this).request(1, ApiUrls.TRANSFER_CLASS, params, Model.class, new RequestCallback<Model>(getActivity()) {

            @Override
            public void onSuccess(Model data) {

                super.onSuccess(data);
                // Example: transferring the teacher's only class, with the flag set to true by the
                // caller, opens DiscoveryActivity with "xt_teacher_is_register" set, and no
                // refresh broadcast is sent.
                if (isLastClass) {
                    Intent themeIntent = new Intent(context, DiscoveryActivity.class);
                    themeIntent.putExtra("xt_teacher_is_register", true);
                    startActivity(themeIntent);
                } else {
                    Intent refreshClassList = new Intent("xt_local_broadcast_action_class_info_changed");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshClassList);
                    //返回到班级管理页面
                    if (AppUtils.isLargeScreen(context)) {
                        // On large screens, ClassTabFragment is added through the split-screen
                        // callback with no arguments.
                        getCallback().addFragment(ClassTabFragment.class.getName(), null);
                    } else {
                        ((Activity) context).finish();
                    }
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String mPhone = phoneEdit.getText().toString().trim();
        String mPhoneAgain = phoneAgainEdit.getText().toString().trim();
        // Example: "10000000000" in both fields (11 characters, starting with '1') enables
        // confirm, while a 10-character entry or one starting with '0' disables it. The length
        // tests come first, so substring never runs on strings shorter than 11 characters.
        if ((mPhone.length() >= 11) && (mPhoneAgain.length() >= 11) && mPhone.substring(0, 1).equals("1") && mPhoneAgain.substring(0, 1).equals("1")) {
            if (AppUtils.isLargeScreen(context) && actionBarButton != null) {
                actionBarButton.setEnabled(true);
            }
            sureText.setEnabled(true);
            // The background swap mirrors the enabled state in both branches.
            sureText.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_clickable_bg);
        } else {
            if (AppUtils.isLargeScreen(context) && actionBarButton != null) {
                actionBarButton.setEnabled(false);
            }
            sureText.setEnabled(false);
            sureText.setBackgroundResource(R.drawable.xt_shape_teacher_transfer_class_btn_unclickable_bg);
        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public String getPageName() {
        return null;
    }

}
