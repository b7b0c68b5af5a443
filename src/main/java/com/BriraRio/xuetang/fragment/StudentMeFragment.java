/*
 * Shows the logged-in student's profile (avatar, name, age, sex and class) and sends each row tap
 * to an editor. On a pad it swaps a side fragment through getCallback().replaceFragment and
 * highlights the tapped row; on a phone it starts an activity. refreshStudentInfo reloads the
 * student from XtUserDataControl in onResume, after an edit returns RESULT_CODE_CHANGED, and after
 * a successful student switch. A local broadcast receiver, registered in onResume and removed in
 * onPause, updates name and age in place. currentItem remembers the last opened row so a repeated
 * tap does nothing, and sex changes and student switches go through one RequestManager that is
 * cancelled in onPause and onDestroy.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.R;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.CircleImageView;
import com.BriraRio.dao.UserDbManager;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ToastUtils;
import com.book.utils.UiHelper;
import com.BriraRio.xuetang.activity.AlbumActivity;
import com.BriraRio.xuetang.activity.AvatarViewActivity;
import com.BriraRio.xuetang.activity.ChangeInfoActivity;
import com.BriraRio.xuetang.activity.CollectionMomentActivity;
import com.BriraRio.xuetang.activity.StudentCreateInfoActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.RefreshCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StudentMeFragment extends SplitScreenFragment {
    /**
     * Name and age taps put the same request code into the "xt_intent_student_info" extra and pass
     * it to startActivityForResult, so the extra and the returned requestCode always agree.
     */
    public static int REQUEST_CODE_NAME = 0;
    public static int REQUEST_CODE_AGE = 1;
    public static int REQUEST_CODE_SEX = 2;
    /**
     * onActivityResult compares the result code with this value; only a match reloads the student,
     * so any other result leaves the screen as it was.
     */
    public static int RESULT_CODE_CHANGED = 3;

    /**
     * Replaced with a new instance on every refreshStudentInfo; the sex-change callback uses it to
     * save the edited student.
     */
    private XtUserDataControl userDataControl;

    private LocalBroadcastManager broadcastManager;
    private StudentInfoReceiver receiver;
    private CircleImageView avatar;
    private TextView nameText;
    private TextView ageText;
    private TextView sexText;
    private TextView classText;

    private ImageView sexIcon;
    private ImageView sexIconShow;
    private ImageView nameArrow;
    private ImageView ageArrow;

    private LinearLayout nameLayout;
    private LinearLayout ageLayout;
    private LinearLayout sexLayout;
    private LinearLayout albumLayout;

    private ImageView albumArrow;
    private LinearLayout collectionLayout;

    private ImageView collectionArrow;

    /**
     * Created in setupViews with this fragment as owner, and cancelled in both onPause and
     * onDestroy so pending callbacks are stopped when the page goes away.
     */
    private RequestManager studentController;

    /**
     * Snapshot loaded by refreshStudentInfo; the sex-change callback edits it in place and saves
     * it, and the switch and partner checks read its S2 fields.
     */
    private StudentInfo student;

    /**
     * Holds only "男" or "女". It is derived from the student's gender on refresh and flipped after
     * a successful sex change, and it picks the icons, the dialog text and the value sent to the
     * server.
     */
    private String gender;

    /**
     * The hosting activity when it implements RefreshCallback, otherwise null; changeStudent calls
     * onRefresh on it after a successful switch.
     */
    private RefreshCallback callback3;

    private LinearLayout changeStudentLayout;
    private TextView otherStudentName;
    private TextView changeOrAddText;

    /**
     * The rows and arrows that highlightItem toggles. They are filled in setupViews, so
     * highlightItem must not run earlier; the sex and change-student rows are not listed and are
     * never restyled.
     */
    private List<LinearLayout> optionLayouts;
    private List<ImageView> arrowImages;

    // 6 表示当前没有选中的条目
    private int currentItem = 6;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement RefreshCallback leaves callback3 null instead of
            // failing the attach.
            callback3 = (RefreshCallback) activity;
        } catch (ClassCastException e) {
            callback3 = null;
        }
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_me, container, false);
    }

    @Override
    public void bindViews(View fragmentView) {
        sexIcon = (ImageView) fragmentView.findViewById(R.id.img_student_sex);
        sexIconShow = (ImageView) fragmentView.findViewById(R.id.img_student_sex_show);

        sexText = (TextView) fragmentView.findViewById(R.id.tv_student_sex);
        nameText = (TextView) fragmentView
                .findViewById(R.id.tv_student_name_show);
        ageText = (TextView) fragmentView.findViewById(R.id.tv_student_age);
        classText = (TextView) fragmentView
                .findViewById(R.id.tv_student_class_show);

        otherStudentName = (TextView) fragmentView.findViewById(R.id.tv_other_student_name);
        changeOrAddText = (TextView) fragmentView.findViewById(R.id.tv_change_or_add);


        nameLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_student_name);
        ageLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_student_age);
        albumLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_student_album);
        collectionLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_student_collection);
        changeStudentLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_change_student);

        avatar = (CircleImageView) fragmentView
                .findViewById(R.id.img_student_me_ico);

        sexLayout = (LinearLayout) fragmentView
                .findViewById(R.id.xt_me_student_sex);

        nameArrow = (ImageView) fragmentView.findViewById(R.id.img_goto_name);
        ageArrow = (ImageView) fragmentView.findViewById(R.id.img_goto_age);
        collectionArrow = (ImageView) fragmentView.findViewById(R.id.img_goto_collection);
        albumArrow = (ImageView) fragmentView.findViewById(R.id.img_goto_album);

    }

    @Override
    public void setupViews(View fragmentView) {
        // Kept for onResume and onPause, which register and unregister the receiver with this same
        // manager.
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());

        CommonUtils.setAvatarBorder(getActivity(), avatar);



        // On a pad the name row starts with the selected background because the name editor is
        // opened in the side pane below; on a phone every row gets the same clickable background.
        if (AppUtils.isPad(getActivity())) {
            nameLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            ageLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);

            changeStudentLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            sexLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            albumLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            collectionLayout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
        } else {
            changeStudentLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            nameLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            ageLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            sexLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            albumLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
            collectionLayout.setBackgroundResource(R.drawable.xt_me_item_click_bg);
        }

        optionLayouts = new ArrayList<LinearLayout>();
        arrowImages = new ArrayList<ImageView>();

        studentController = new RequestManager(getActivity(), this);

        MeClickListener clickListener = new MeClickListener();

        // The two lists differ in order (collection and album are swapped among the arrows), which
        // is harmless because highlightItem matches by identity, not by index.
        optionLayouts.add(nameLayout);
        optionLayouts.add(ageLayout);
        optionLayouts.add(albumLayout);
        optionLayouts.add(collectionLayout);
        arrowImages.add(nameArrow);
        arrowImages.add(ageArrow);
        arrowImages.add(collectionArrow);
        arrowImages.add(albumArrow);

        // One listener serves every row and the avatar; it dispatches on the view id.
        nameLayout.setOnClickListener(clickListener);
        ageLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        collectionLayout.setOnClickListener(clickListener);
        changeStudentLayout.setOnClickListener(clickListener);
        sexLayout.setOnClickListener(clickListener);
        avatar.setOnClickListener(clickListener);

        // Opens the name editor in the side pane at startup. currentItem stays 6 here, so a first
        // tap on the name row still passes the guard and replaces the fragment again.
        if (AppUtils.isPad(getActivity())) {
            getCallback().replaceFragment(ChangeStudentNameFragment.class.getName(), null);
            highlightItem(nameLayout, nameArrow);
        }


    }

    @Override
    public void onResume() {
        // The student is reloaded before the receiver is registered. A fresh receiver is made on
        // each resume because onPause unregisters the previous one.
        refreshStudentInfo();

        receiver = new StudentInfoReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("xt_action_student_change_info");
        broadcastManager.registerReceiver(receiver, filter);
        super.onResume();
    }

    /**
     * Reads the login student and fills every field. A gender equal to Gender.GIRL's value shows
     * the girl avatar fallback, female icons and label; any other value is shown as a boy.
     */
    private void refreshStudentInfo() {
        userDataControl = new XtUserDataControl(
                getActivity());
        student = userDataControl.getLoginStudent();

        updateChangeButton();

        gender = student.getGender() == Gender.GIRL.getValue() ? "女" : "男";
        if (gender.equals("男")) {
            ImageLoader2.getInstance().displayImage(student.getIco(), avatar,
                    ImageLoader2.ImageType.XT_AVATAR_BOY);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_male);
            sexText.setText(getResources().getString(R.string.xt_im_boy));
        } else {
            ImageLoader2.getInstance().displayImage(student.getIco(), avatar,
                    ImageLoader2.ImageType.XT_AVATAR_GIRL);
            sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_female);
            sexText.setText(getResources().getString(R.string.xt_im_girl));
        }
        // A class id of -1 shows the no-class text instead of the class name.
        classText.setText(student.getClass_id() == -1 ? getResources()
                .getString(R.string.xt_no_class) : student
                .getClassNameInChinese());
        // Only the first "-" segment is used as the birth year: "2010-05-03" gives "2010". If it
        // is not numeric, calculateAge throws NumberFormatException, which is not caught here.
        String birthday = student.getBirthday();
        String[] time = birthday.split("-");
        int age = calculateAge(time[0]);
        ageText.setText(getResources().getString(R.string.xt_age_single, age));
        nameText.setText(student.getName());

    }
    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume. Resetting currentItem to 6
        // lets the user reopen the same row after coming back, and cancelling drops requests still
        // in flight.
        broadcastManager.unregisterReceiver(receiver);
        currentItem = 6;
        super.onPause();
        studentController.cancel();
    }

    /**
     * Applies changes broadcast as "xt_action_student_change_info" without reloading. A name extra
     * is shown as is; the age extra holds a birth year that calculateAge converts, so a year seven
     * below the current one shows 7.
     */
    class StudentInfoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getStringExtra("xt_intent_name");
            if (name != null) {
                nameText.setText(name);
            }
            String age = intent.getStringExtra("xt_intent_age");
            if (age != null) {
                int ageInt = calculateAge(age);
                ageText.setText(getResources().getString(R.string.xt_age_single, ageInt));
            }

        }
    }

    class MeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Default target for the name and age rows; the avatar and collection branches replace
            // it with their own intents.
            Intent intent = new Intent(getActivity(), ChangeInfoActivity.class);
            AppUtils.hideKeyboard(getActivity());
            Bundle bundle;
            switch (v.getId()) {
                case R.id.img_student_me_ico:
                    intent = new Intent(getActivity(), AvatarViewActivity.class);
                    bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", UserRole.STUDENT);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case R.id.xt_me_student_name:
                    // The guard ignores a tap on the row that is already open. On a pad, the break
                    // inside the branch leaves the switch before the phone path runs.
                    if (isNotCurrentItem(0)) {
                        currentItem = 0;
                        if (AppUtils.isPad(getActivity())) {
                            highlightItem(nameLayout, nameArrow);
                            getCallback().replaceFragment(ChangeStudentNameFragment.class.getName(), null);
                            break;
                        }
                        // The result comes back through onActivityResult, which reloads the
                        // student when RESULT_CODE_CHANGED is returned.
                        intent.putExtra("xt_intent_student_info", REQUEST_CODE_NAME);
                        startActivityForResult(intent, REQUEST_CODE_NAME);
                    }
                    break;
                case R.id.xt_me_student_age:
                    if (isNotCurrentItem(1)) {
                        currentItem = 1;
                        if (AppUtils.isPad(getActivity())) {
                            highlightItem(ageLayout, ageArrow);
                            getCallback().replaceFragment(ChangeAgeFragment.class.getName(), null);
                            break;
                        }
                        intent.putExtra("xt_intent_student_info", REQUEST_CODE_AGE);
                        startActivityForResult(intent, REQUEST_CODE_AGE);
                    }
                    break;
                case R.id.xt_me_student_sex:
                    // Sex has no repeat guard: each tap asks for confirmation, and the dialog
                    // names the opposite of the current gender.
                    currentItem = 2;
                    UiHelper.showRetryDialog(getActivity(), getResources()
                            .getString(R.string.xt_sure_to_change_sex,
                                    gender.equals("男") ? "女" : "男"), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AppUtils.hideKeyboard(getActivity());
                            try {
                                // The two empty strings are sent for the fields that are not
                                // changed. The value sent is 1 when the current gender is "男" and
                                // 2 otherwise, and the success branch stores the same value
                                // locally: "男" becomes 1, female icons and gender "女".
                                studentController.updateStudentInfo(
                                        student.getStudent_id(), "", "",
                                        gender.equals("男") ? 1 : 2,
                                        new BaseRequest.ResultCallback() {
                                            @Override
                                            public void onResult(int errno,
                                                                 String errmsg) {
                                                if (errno == 0) {
                                                    ToastUtils.showToast(getActivity(),
                                                            getResources().getString(R.string.xt_change_success),
                                                            Toast.LENGTH_SHORT);
                                                    if (gender.equals("男")) {
                                                        sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                        sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_female);
                                                        student.setGender(1);
                                                        userDataControl.saveStudentInfo(student);
                                                        sexText.setText(getResources().getString(R.string.xt_im_girl));
                                                        // The default avatar is swapped only when the
                                                        // student has no icon URL, so an uploaded avatar
                                                        // stays as it is.
                                                        if (student.getIco() == null || student.getIco().length() <= 0) {
                                                            avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_girl);
                                                        }
                                                        gender = "女";
                                                    } else {
                                                        sexIconShow.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                        sexIcon.setImageResource(R.drawable.xt_img_student_info_sex_male);
                                                        student.setGender(2);
                                                        userDataControl.saveStudentInfo(student);
                                                        sexText.setText(getResources().getString(R.string.xt_im_boy));
                                                        if (student.getIco() == null || student.getIco().length() <= 0) {
                                                            avatar.setImageResource(R.drawable.xt_img_student_me_info_ico_boy);
                                                        }
                                                        gender = "男";
                                                    }
                                                    // On a pad the other panes are told about the sex
                                                    // change with the "xt_action_student_change_sex"
                                                    // broadcast.
                                                    if (AppUtils.isPad(getActivity())) {
                                                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("xt_action_student_change_sex"));
                                                    }
                                                } else {
                                                    ToastUtils.showToast(
                                                            getActivity(),
                                                            getResources().getString(R.string.xt_update_fail));
                                                }
                                            }
                                        });
                            }catch (Exception e) {

                            }

                        }
                    });
                    break;
                case R.id.xt_me_student_album:
                    // openAlbum sets currentItem to 3 itself, so the guard here works the same way
                    // as for the other rows.
                    if (isNotCurrentItem(3)) {
                        openAlbum();
                    }
                    break;
                case R.id.xt_me_student_collection:
                    // The same role bundle serves both paths: it becomes the fragment arguments on
                    // a pad and the intent extras on a phone.
                    if (isNotCurrentItem(4)) {
                        currentItem = 4;
                        intent = new Intent();
                        bundle = new Bundle();
                        bundle.putSerializable("xt_intent_role_type", UserRole.STUDENT);
                        if (AppUtils.isPad(getActivity())) {
                            highlightItem(collectionLayout, collectionArrow);
                            getCallback().replaceFragment(CollectionMomentFragment.class.getName(), bundle);
                            break;
                        }
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), CollectionMomentActivity.class);
                        startActivity(intent);
                    }
                    break;
                case R.id.xt_me_change_student:
                    // Marks the change-student row without a repeat guard. The dialog shown
                    // depends on whether a second student exists, and the analytics label records
                    // which action ("切换学生" or "添加学生") was offered.
                    currentItem = 5;
                    String action;
                    if (hasPartnerStudent()) {
                        action = "切换学生";
                        confirmChangeStudent();
                    } else {
                        action = "添加学生";
                        confirmAddStudent();
                    }
                    Map<String, String> labelMap = new HashMap<String, String>();
                    labelMap.put("状态", action);
                    AnalyticsUtils.trackEvent(v.getContext(), "我的页切换学生功能", "【添加学生/切换学生】点击", labelMap);
                    break;
            }
        }
    }

    /**
     * Public, and it sets currentItem to 3 itself, so a caller outside the click listener also
     * marks the album as the open row.
     */
    public void openAlbum() {
        currentItem = 3;
        if (AppUtils.isPad(getActivity())) {
            highlightItem(albumLayout, albumArrow);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", UserRole.STUDENT);
            getCallback().replaceFragment(AlbumFragment.class.getName(), bundle);
        } else {
            Intent intent = new Intent(getActivity(), AlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", UserRole.STUDENT);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private boolean isNotCurrentItem(int item) {
        return currentItem != item;
    }

    /**
     * Subtracts the parsed birth year from the current calendar year in the China locale. Month
     * and day are ignored: a birth year of 2015 gives 9 for the whole of 2024.
     */
    private int calculateAge(String year) {
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int yearNow = cal.get(Calendar.YEAR);
        Integer.parseInt(year);
        int yob = Integer.parseInt(year);
        return yearNow - yob;
    }

    @Override
    public String getPageName() {
        // Fixed page name returned for this screen.
        return "学生端我的主页";
    }

    /**
     * Marks one row as selected and gives every other listed row the unselected background. It
     * hides the arrow of the selected row and shows the rest, and any view not in the lists is
     * left unchanged.
     */
    private void highlightItem(LinearLayout layout, ImageView imageView) {
        for (int i = 0; i < optionLayouts.size(); i++) {
            if (optionLayouts.get(i).equals(layout)) {
                layout.setBackgroundResource(R.drawable.xt_img_fold_paper_group_selected);
            } else {
                optionLayouts.get(i).setBackgroundResource(R.drawable.xt_img_fold_paper_group_unselected);
            }
        }
        for (int i = 0; i < arrowImages.size(); i++) {
            if (arrowImages.get(i).equals(imageView)) {
                imageView.setVisibility(View.INVISIBLE);
            } else {
                arrowImages.get(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs student to be loaded first. With a second student it shows that student's S2 name and
     * the change label; without one it clears the name and shows the add label.
     */
    private void updateChangeButton() {
        if (hasPartnerStudent()) {
            otherStudentName.setText(student.getS2_name());
            changeOrAddText.setText(getResources().getString(R.string.xt_change_student));
        } else {
            otherStudentName.setText("");
            changeOrAddText.setText(getResources().getString(R.string.xt_add_student));
        }
    }

    /**
     * 本地缓存中的studentData有2个学生，返回true
     */
    private boolean hasPartnerStudent() {
        // A null or empty S2 student id counts as no second student.
        String s2StudentId = student.getS2_stuid();
        return s2StudentId != null && s2StudentId.length() > 0;
    }

    /**
     * The dialog text takes the second student's name from otherStudentName, which
     * updateChangeButton filled during the last refresh.
     */
    private void confirmChangeStudent() {
        UiHelper.showRetryDialog(getActivity(),
                getResources().getString(R.string.xt_sure_to_change_student, otherStudentName.getText().toString()),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        changeStudent();
                    }
                });
    }

    /**
     * Asks the server to switch to the S2 student, sending the current user's id as a string. On
     * errno 0 it reloads the screen. On a pad it also sets the action bar bubble from the new
     * student's news count (0 if not numeric) and broadcasts "xt_action_change_student". Any
     * non-zero errno shows nothing.
     */
    private void changeStudent() {
        studentController.switchStudent(new XtUserDataControl(getActivity()), "s",
                new UserDbManager(getActivity()).getCurrentUser().getUserId() + "",
                student.getS2_stuid(), new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int errno, String error) {
                        if (errno == 0) {
                            AnalyticsUtils.trackEvent(getActivity(), "我的页切换学生功能", "切换成功");
                            refreshStudentInfo();
                            if (AppUtils.isPad(getActivity())) {
                                int unread = CommonUtils.toIntOrZero(new XtUserDataControl(
                                        getActivity()).getLoginStudent().getNews());
                                getXtActionBar().setRightBubble(unread);
                                Intent intent = new Intent("xt_action_change_student");
                                LocalBroadcastManager.getInstance(getActivity())
                                        .sendBroadcast(intent);
                            }
                            // Lets the hosting activity refresh its own content after the switch.
                            callback3.onRefresh();
                        }
                    }
                });
    }

    private void confirmAddStudent() {
        UiHelper.showRetryDialog(getActivity(),
                getResources().getString(R.string.xt_continue_to_add_another_student),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addStudent();
                    }
                });
    }

    /**
     * No result is requested here; the reload in onResume runs when this fragment becomes visible
     * again.
     */
    private void addStudent() {
        Intent intent = new Intent(getActivity(), StudentCreateInfoActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CODE_CHANGED) {
            refreshStudentInfo();
        }
    }

    @Override
    public void onDestroy() {
        studentController.cancel();
        super.onDestroy();
    }
}
