/*
 * Shows and edits the settings of one teacher class: its name label, a registration on/off toggle,
 * and entries to cancel, renumber or transfer the class. The class comes from the fragment
 * arguments or from setClassInfo, and onResume renders its name and asks the server for the
 * registration state. One click listener serves both the page rows and the confirm dialog's
 * buttons, so it must exist before the dialog is built. The toggle state lives in registOpen: it
 * is seeded from the cache, overwritten by the status request, and flipped only after a toggle
 * request succeeds. A parent learns of a cancellation through ClassChangeListener and marks the
 * teacher's only remaining class with setLastClass.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BriraRio.R;
import com.BriraRio.activity.DiscoveryActivity;
import com.BriraRio.callback.BaseRequest;
import com.BriraRio.data.Model;
import com.solvolix.net.RequestCallback;
import com.book.utils.AppUtils;
import com.book.utils.CacheManager;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.TeacherAddClassActivity;
import com.BriraRio.xuetang.activity.TeacherTransferClassActivity;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.api.MomentParamsFactory;
import com.BriraRio.xuetang.data.ClassInfo;
import com.BriraRio.xuetang.data.ClassRegistStatus;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.Map;

/**
 * 班级设置的主页面
 */
public class ClassSettingFragment extends SplitScreenFragment {
    private TextView tvLogoffClass;
    private LinearLayout llChangeClassNum;
    private LinearLayout llTransferClass;
    private ImageView registerToggle;
    private SettingClickListener clickListener;
    /**
     * Set either from the arguments in onResume or by setClassInfo. Every request and the name
     * label read it, so it must be non-null by the time onResume runs.
     */
    private ClassInfo classInfo;
    private RequestManager classController;
    private XtUserDataControl userDataControl;
    private TeacherInfo loginTeacher;
    private TextView classNumView;
    private ClassChangeListener changeListener;
    private Dialog reloadDialog;
    private Bundle arguments;
    private CacheManager preferences;
    /**
     * Registration state shown by the toggle icon. It starts true, is replaced by the cached value
     * in setupViews, and is replaced again by the server value once loadRegistStatus answers.
     */
    private boolean registOpen = true;
    /**
     * When true, a successful cancellation opens the discovery screen instead of notifying
     * changeListener.
     */
    private boolean lastClass;

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.xt_fragment_teacher_class_setting_main, container, false);
        // On pads the page sits in a split layout, so its own background is made transparent.
        if (AppUtils.isPad(getActivity())) {
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
        return view;
    }

    @Override
    public void bindViews(View fragmentView) {
        // classController carries only the cancel request and is the one cancelled in onDestroy.
        // The registration requests build their own manager.
        classController = new RequestManager(getActivity(), this);
        userDataControl = new XtUserDataControl(getActivity());
        loginTeacher = userDataControl.getLoginTeacher();
        tvLogoffClass = (TextView) fragmentView.findViewById(R.id.ll_logoff_class);
        llChangeClassNum = (LinearLayout) fragmentView.findViewById(R.id.ll_change_class_num);
        llTransferClass = (LinearLayout) fragmentView.findViewById(R.id.ll_transfer_class);
        registerToggle = (ImageView) fragmentView.findViewById(R.id.img_register_setting);
        classNumView = (TextView) fragmentView.findViewById(R.id.tv_classnum);


    }

    @Override
    public void onResume() {

        // arguments is captured in setupViews, so it is null when the fragment was created without
        // arguments. In that case classInfo keeps whatever setClassInfo supplied.
        if (arguments != null) {
            if (arguments.getSerializable("xt_intent_class_info") != null) {
                classInfo = (ClassInfo) arguments.getSerializable("xt_intent_class_info");
            }
        }
        // Throws if neither the arguments nor setClassInfo supplied a class.
        classNumView.setText(classInfo.getClassNameInChinese());
        loadRegistStatus();
        super.onResume();
    }

    @Override
    public void setupViews(View fragmentView) {
        preferences = CacheManager.getInstance(getActivity());
        arguments = getArguments();
        // Without a cached value the default of true stays. This only picks the first icon until
        // the server answer arrives.
        if (preferences.get("isOpenRegist") != null) {
            registOpen = (Boolean) preferences.get("isOpenRegist");
        }

        if (registOpen) {
            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
        } else {
            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
        }
        clickListener = new SettingClickListener();
        tvLogoffClass.setOnClickListener(clickListener);
        llChangeClassNum.setOnClickListener(clickListener);
        registerToggle.setOnClickListener(clickListener);
        llTransferClass.setOnClickListener(clickListener);
        // Must come after clickListener is created, because the dialog's buttons are wired to it
        // and would otherwise get a null listener.
        initCloseRegistDialog();
    }

    /**
     * 创建关闭注册时的确认对话框
     */
    private void initCloseRegistDialog() {
        // Built once and reused. It is shown only when switching registration off.
        reloadDialog = new Dialog(getActivity(), R.style.Theme_Dialog);
        reloadDialog.setContentView(R.layout.dialog_reload);
        Button btnSure = (Button) reloadDialog.findViewById(R.id.btn_sure);
        Button btnCancel = (Button) reloadDialog.findViewById(R.id.btn_cancel);
        TextView tvRegister = (TextView) reloadDialog.findViewById(R.id.tv_content);
        btnSure.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
        tvRegister.setText(R.string.xt_close_regist_note);
        btnSure.setBackgroundResource(R.drawable.btn_green);
        btnCancel.setBackgroundResource(R.drawable.btn_red);
        btnSure.setText(R.string.xt_confirm);
        btnCancel.setText(R.string.xt_cancle);
    }


    /**
     * 跳转到添加班级页面去更改班级
     */
    public void navigateAddClass(int isInModifyingStatus) {
        // isInModifyingStatus travels under the add-class key, and this page passes 1 for
        // renumbering. On pads the bundle replaces the detail pane. On phones the key is also set
        // as its own intent extra, and the whole bundle is stored under the class-info key next to
        // the fragment name.
        Bundle bundle = new Bundle();
        bundle.putInt("xt_intent_add_class_intent", isInModifyingStatus);
        bundle.putSerializable("xt_intent_class_info", classInfo);
        if(AppUtils.isPad(getActivity())) {
            getCallback().replaceFragment(TeacherAddClassFragment.class.getName(), bundle);
        }else {
            Intent addClassIntent = new Intent(getActivity(), TeacherAddClassActivity.class);
            addClassIntent.putExtra("xt_intent_add_class_intent", isInModifyingStatus);
            addClassIntent.putExtra("xt_intent_class_info", bundle);
            addClassIntent.putExtra("fragment_name", TeacherAddClassFragment.class.getName());
            startActivity(addClassIntent);
        }
    }


    @Override
    public String getPageName() {
        return null;
    }

    /**
     * 设置事件监听器
     */
    class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Dispatches by view id. The ids include the dialog's btn_sure and btn_cancel, because
            // the same listener is attached to the page rows and to the dialog.
            switch (v.getId()) {
                case R.id.ll_logoff_class:
                    /**
                     * 注销班级
                     */
                    AppUtils.recordClick(getActivity());

                    UiHelper.showConfirmationDialog(getActivity(), "确定要注销该班级吗?\n注销后所有学生将自动退出班级！", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs only after the user confirms the dialog. The class id is sent
                            // as a string.
                            classController.logoffClass(loginTeacher.getTeacher_id(), classInfo.getClass_id() + "", new BaseRequest.ResultCallback() {
                                @Override
                                public void onResult(int status, String message) {
                                    // Status 0 is success. Any other status leaves the page
                                    // unchanged and shows no message.
                                    if (status == 0) {
                                        ToastUtils.show(getActivity(), "成功注销" + classInfo.getClassNameInChinese(), Toast.LENGTH_SHORT);
                                        // With no class left, the teacher is sent to the discovery
                                        // screen with the register flag set. Otherwise the parent
                                        // reloads its class list through changeListener, if one is
                                        // registered.
                                        if (lastClass) {
                                            Intent registerIntent = new Intent(getActivity(), DiscoveryActivity.class);
                                            registerIntent.putExtra("xt_teacher_is_register", true);
                                            startActivity(registerIntent);
                                        } else {
                                            if (changeListener != null) {
                                                changeListener.onClassChanged(classInfo.getClass_id());
                                            }
                                        }
                                    }
                                }
                            });

                        }
                    });

                    break;
                case R.id.ll_change_class_num:
                    /**
                     * 更改班级编号
                     */
                    AppUtils.recordClick(getActivity());
                    navigateAddClass(1);
                    break;

                case R.id.img_register_setting:
                    /**
                     * 控制注册开关
                     */
                    AppUtils.recordClick(getActivity());
                    // Closing registration asks for confirmation first, while opening it calls the
                    // server directly.
                    if (registOpen) {
                        reloadDialog.show();
                    } else {
                        toggleRegistStatus();
                    }

                    break;
                case R.id.btn_sure:
                    AppUtils.recordClick(getActivity());
                    // The toggle reads registOpen as it stands, so confirming here closes
                    // registration, which the dialog only offers when it is open.
                    toggleRegistStatus();
                    reloadDialog.dismiss();
                    break;
                case R.id.btn_cancel:
                    AppUtils.recordClick(getActivity());
                    reloadDialog.dismiss();
                    break;
                case R.id.ll_transfer_class:
                    AppUtils.recordClick(getActivity());
                    // Both the intent and the bundle carry the class and whether it is the last
                    // one. Pads use the bundle to replace the pane, and phones start the activity.
                    Intent transferIntent = new Intent(getActivity(), TeacherTransferClassActivity.class);
                    Bundle transferBundle = new Bundle();
                    transferBundle.putSerializable("xt_intent_class_info", classInfo);
                    transferBundle.putBoolean("xt_teacher_is_last_class", isLastClass());
                    transferIntent.putExtras(transferBundle);
                    if (AppUtils.isPad(getActivity())) {
                        getCallback().replaceFragment(TransferClassFragment.class.getName(), transferBundle);
                    } else {
                        startActivity(transferIntent);
                    }
                    break;
            }
        }
    }

    /**
     * Receives the cancelled class id after a successful cancellation of a class that is not the
     * teacher's last.
     */
    public interface ClassChangeListener {

        public void onClassChanged(int classId);

    }

    /**
     * 向上层注册一个监听器
     */
    public void setChangeListener(ClassChangeListener changeListener) {
        this.changeListener = changeListener;
    }


    /**
     * 记录是否为教师的最后一个班级
     */
    public void setLastClass(Boolean isLastClass) {
        // The argument is unboxed into a primitive field, so passing null throws.
        this.lastClass = isLastClass;
    }

    /**
     * 是否为教师的最后一个班级
     */
    public Boolean isLastClass() {
        return this.lastClass;
    }

    public void setClassInfo(ClassInfo classInfo) {
        this.classInfo = classInfo;
        // Before bindViews the view is still null. The class is then only stored, and its name is
        // rendered in onResume.
        if (classNumView != null) {
            classNumView.setText(this.classInfo.getClassNameInChinese());
        }
    }


    /**
     * 获取班级注册的开关状态
     */
    private void loadRegistStatus() {
        // A registStatus of 0 means open and any other value means closed; for example, 2 turns
        // the icon off. The result updates registOpen and the icon, but not the cache.
        Map<String, String> params = MomentParamsFactory.getInstance().buildClassParams(classInfo.getClass_id());
        RequestManager requestManager = new RequestManager(getActivity(), this);
        requestManager.request(1,
                ApiUrls.REGIST_STATUS_URL,
                params,
                ClassRegistStatus.class,
                new RequestCallback<ClassRegistStatus>(getSafeContext()) {

                    @Override
                    public void onSuccess(ClassRegistStatus date) {
                        super.onSuccess(date);
                        if (date.getRegistStatus() != 0) {
                            registOpen = false;
                        } else {
                            registOpen = true;
                        }
                        if (registOpen) {
                            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                        } else {
                            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                        }

                    }

                }.setShowLoading(false)
        );
    }

    /**
     * 切换班级注册的开关状态
     */
    private void toggleRegistStatus() {

        // Sends the current state, not the target: open sends 1 and closed sends 0. On success
        // registOpen flips, is cached under isOpenRegist, and the icon follows. For example, open
        // sends 1, then becomes closed, is cached as false and shows the off icon. On failure
        // nothing changes.
        Map<String, String> params = MomentParamsFactory.getInstance().buildToggleParams(classInfo.getClass_id(), registOpen ? 1 : 0);
        RequestManager requestManager = new RequestManager(getActivity(), this);
        requestManager.request(1,
                ApiUrls.TOGGLE_REGIST_URL,
                params,
                Model.class,
                new RequestCallback<Model>(getSafeContext()) {

                    @Override
                    public void onSuccess(Model data) {
                        super.onSuccess(data);
                        registOpen = !registOpen;
                        preferences.put("isOpenRegist", registOpen);
                        if (registOpen) {
                            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_on);
                        } else {
                            registerToggle.setImageResource(R.drawable.xt_img_tiggle_teacher_setting_off);
                        }
                    }

                }.setShowLoading(false)
        );


    }

    @Override
    public void onDestroy() {
        // Cancels requests made through classController before the fragment is torn down.
        classController.cancelAll();
        super.onDestroy();
    }


}
