/*
 * Shows the teacher's "me" page: avatar, name and three entries for changing the name, opening the
 * album and opening collections. Tapping the avatar opens an avatar viewer. On a pad, choosing an
 * entry highlights its row, hides that row's arrow and replaces the detail pane through the
 * split-screen callback. On a phone it starts an activity instead. selectedTab records the entry
 * last opened so repeated taps are ignored, and it is reset on pause. The name is refreshed from
 * the stored login teacher on each resume and from the "xt_action_teacher_changename" local
 * broadcast, which is registered in onResume and unregistered in onPause. On a pad the change-name
 * pane is also opened 100 ms after setup.
 */
package com.BriraRio.xuetang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.book.customerview.CircleImageView;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.BriraRio.xuetang.activity.CollectionMomentActivity;
import com.BriraRio.xuetang.activity.TeacherChangeNameActivity;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.TeacherInfo;

public class TeacherMeFragment extends SplitScreenFragment
{
    private LocalBroadcastManager localBroadcastManager;
    private LinearLayout changeNameLayout;
    private LinearLayout albumLayout;
    private LinearLayout collectionLayout;
    private CircleImageView avatar;

    private TextView nameText;
    /**
     * Background colors for the pad list: highlightColor marks the row whose pane is shown, and
     * normalColor is used for the other two.
     */
    private int normalColor;
    private int highlightColor;
    private ImageView collectionArrow;
    private ImageView changeNameArrow;
    private ImageView albumArrow;

    private TeacherInfo teacher;
    private com.BriraRio.xuetang.data.XtUserDataControl userDataControl;
    private NameChangeReceiver nameChangeReceiver;
    private MeClickListener clickListener;

    // 3 表示当前没有选中的条目
    private int selectedTab = 3;


    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.xt_fragment_teacher_me, container, false);
        return v;
    }

    @Override
    public void bindViews(View view) {
        avatar = (CircleImageView) view.findViewById(R.id.teachermeAvatarView);

        changeNameLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_change_name);
        albumLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_album);
        collectionLayout = (LinearLayout) view.findViewById(R.id.ll_teacher_collection);

        nameText = (TextView) view.findViewById(R.id.tv_teacher_name);

        collectionArrow = (ImageView) view.findViewById(R.id.img_go_teacherCollection);
        albumArrow = (ImageView) view.findViewById(R.id.img_go_teacherAlbum);
        changeNameArrow = (ImageView) view.findViewById(R.id.img_go_teacherChangeName);

        highlightColor = getResources().getColor(R.color.xt_album_teacher_divider_pad);
        normalColor = getResources().getColor(R.color.white);
    }



    @Override
    public void setupViews(View view) {
        // Must be set before onResume, which uses it to register the receiver.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        CommonUtils.setAvatarBorder(getActivity(), avatar);
        setupTitleBar();
        // setupListeners also creates nameChangeReceiver, which onResume later registers.
        setupListeners();
        openChangeNameDelayed();
    }

    @Override
    public void onResume() {
        try{
            // Re-reads the login teacher on every resume so the name and avatar show edits made
            // elsewhere. If anything in this block throws, the receiver registration below is
            // skipped as well.
            userDataControl = new com.BriraRio.xuetang.data.XtUserDataControl(getActivity().getApplicationContext());
            teacher = userDataControl.getLoginTeacher();
            if (teacher!=null){
                nameText.setText(teacher.getName());
                ImageLoader2.getInstance().displayImage(teacher.getIco(), avatar, ImageLoader2.ImageType.XT_AVATAR_TEACHER);
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction("xt_action_teacher_changename");
            localBroadcastManager.registerReceiver(nameChangeReceiver, filter);
        } catch (Exception e) {}
        super.onResume();
    }

    @Override
    public void onPause() {
        localBroadcastManager.unregisterReceiver(nameChangeReceiver);
        // Clearing the selection lets the same entry be opened again after the user comes back to
        // this page.
        selectedTab = 3;
        super.onPause();
    }

    @Override
    public String getPageName() {
        return "教师端我的模块";
    }

    private void openCollection(){
        // This intent is used only in the phone branch.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
        if (AppUtils.isPad(getActivity())){
            collectionArrow.setVisibility(View.GONE);
            changeNameArrow.setVisibility(View.VISIBLE);
            albumArrow.setVisibility(View.VISIBLE);
            changeNameLayout.setBackgroundColor(normalColor);
            collectionLayout.setBackgroundColor(highlightColor);
            albumLayout.setBackgroundColor(normalColor);
            getCallback().replaceFragment(CollectionMomentFragment.class.getName(), bundle);
        }else {
            intent.putExtras(bundle);
            intent.setClass(getActivity(), CollectionMomentActivity.class);
            startActivity(intent);
        }
    }

    private void openAlbum(){
        if (AppUtils.isPad(getActivity())){
            collectionArrow.setVisibility(View.VISIBLE);
            changeNameArrow.setVisibility(View.VISIBLE);
            albumArrow.setVisibility(View.GONE);
            changeNameLayout.setBackgroundColor(normalColor);
            collectionLayout.setBackgroundColor(normalColor);
            albumLayout.setBackgroundColor(highlightColor);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
            getCallback().replaceFragment(AlbumFragment.class.getName(), bundle);
        }else {
            Intent intent = new Intent(getActivity(), com.BriraRio.xuetang.activity.AlbumActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void openChangeName(){
        if (AppUtils.isPad(getActivity())){
            collectionArrow.setVisibility(View.VISIBLE);
            changeNameArrow.setVisibility(View.GONE);
            albumArrow.setVisibility(View.VISIBLE);
            changeNameLayout.setBackgroundColor(highlightColor);
            collectionLayout.setBackgroundColor(normalColor);
            albumLayout.setBackgroundColor(normalColor);
            Bundle bundle = new Bundle();
            // Passes the name as currently displayed, not as re-read from storage.
            bundle.putString("xt_intent_name", nameText.getText().toString());
            getCallback().replaceFragment(TeacherChangeNameFragment.class.getName(), bundle);
        }else {
            Intent intent = new Intent(getActivity(), TeacherChangeNameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("xt_intent_name", nameText.getText().toString());
            // On a phone the "xt_intent_name" extra is a Bundle that holds the name under the same
            // key, not the string itself.
            intent.putExtra("xt_intent_name", bundle);
            startActivity(intent);
        }
    }

    /**
     * On a pad the initial state marks the change-name row as shown, matching
     * openChangeNameDelayed. selectedTab stays 3, so a first tap on that row still opens it again.
     */
    private void setupTitleBar(){
        if (AppUtils.isPad(getActivity())){
            changeNameLayout.setBackgroundColor(highlightColor);
            collectionLayout.setBackgroundColor(normalColor);
            albumLayout.setBackgroundColor(normalColor);
            collectionArrow.setVisibility(View.VISIBLE);
            changeNameArrow.setVisibility(View.GONE);
            albumArrow.setVisibility(View.VISIBLE);
            if (getXtActionBar() != null) {
                getXtActionBar().setTitle(getResources().getString(R.string.xt_me));
            }
        }
    }

    private void openChangeNameDelayed(){
        // Opens the change-name pane on a pad 100 ms after posting. It updates no row styling and
        // does not touch selectedTab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppUtils.isPad(getActivity())){
                    Bundle bundle = new Bundle();
                    bundle.putString("xt_intent_name", nameText.getText().toString());
                    getCallback().replaceFragment(TeacherChangeNameFragment.class.getName(), bundle);
                }
            }
        },100);
    }

    private void setupListeners(){
        nameChangeReceiver = new NameChangeReceiver();
        clickListener = new MeClickListener();
        userDataControl = new com.BriraRio.xuetang.data.XtUserDataControl(getActivity().getApplicationContext());
        teacher = userDataControl.getLoginTeacher();
        // Shows the stored name right away. onResume and the broadcast receiver update it later.
        nameText.setText(teacher.getName());
        changeNameLayout.setOnClickListener(clickListener);
        albumLayout.setOnClickListener(clickListener);
        collectionLayout.setOnClickListener(clickListener);
        avatar.setOnClickListener(clickListener);
    }

    /**
     * True when the given entry is not the one last opened, so opening it is allowed.
     */
    private boolean isNotSelected(int tab){
        return selectedTab != tab;
    }

    class MeClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            AppUtils.hideSoftKeyboard(getActivity());
            switch (v.getId()){
                case R.id.ll_teacher_change_name:
                    // Each entry opens only if it is not the current selection. For example,
                    // tapping the album row twice sets selectedTab to 1 on the first tap, and the
                    // second tap does nothing until another entry is chosen or the page pauses.
                    if (isNotSelected(0)){
                        selectedTab = 0;
                        openChangeName();
                    }
                    break;
                case R.id.ll_teacher_album:
                    if(isNotSelected(1)){
                        selectedTab = 1;
                        openAlbum();
                    }
                    break;
                case R.id.ll_teacher_collection:
                    if (isNotSelected(2)){
                        selectedTab = 2;
                        openCollection();
                    }
                    break;
                // The avatar opens its activity on both pad and phone, and it leaves selectedTab
                // unchanged.
                case R.id.teachermeAvatarView:
                    Intent intent = new Intent(getActivity(), com.BriraRio.xuetang.activity.AvatarViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("xt_intent_role_type", UserRole.TEACHER);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    }

    class NameChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new name is read from the broadcast's "xt_intent_name" string extra and shown
            // directly.
            String changedName = intent.getStringExtra("xt_intent_name");
            nameText.setText(changedName);
        }
    }
}
