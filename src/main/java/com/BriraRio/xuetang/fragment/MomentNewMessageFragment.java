/*
 * Shows a list of new comments and likes on class moments for the teacher or student role passed
 * in the arguments. setupViews reads the role, styles the list for the teacher role, and loads
 * messages once while the list is empty. loadMessages resolves the logged-in user's id for that
 * role and requests messages using a timestamp stored per role. On success it stores the returned
 * timestamp, resets the stored count to zero, notifies the host's RefreshCallback and appends the
 * items. The adapter holds the same messages list, so appending plus notifyDataSetChanged redraws
 * the rows. Tapping a row opens that moment's detail, either as a replacement fragment or as a new
 * activity.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.SimpleListAdapter;
import com.book.customerview.CircleImageView;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestManager;
import com.book.utils.AppUtils;
import com.book.utils.ImageLoader2;
import com.book.utils.ImageLoader2.ImageType;
import com.BriraRio.xuetang.activity.ClassMomentDetailActivity;
import com.BriraRio.xuetang.api.ApiUrls;
import com.BriraRio.xuetang.api.MomentParamsFactory;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.constants.Gender;
import com.BriraRio.xuetang.constants.RefreshCallback;
import com.BriraRio.xuetang.constants.UserRole;
import com.BriraRio.xuetang.data.MomentNewMessage;
import com.BriraRio.xuetang.data.MomentNewMessageList;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类描述:查看新评论
 */
public class MomentNewMessageFragment extends SplitScreenFragment {

    private ListView messageListView;
    private MomentNewMessageAdapter adapter;
    /**
     * Shared by reference with the adapter, which binds rows from it by position; the list only
     * grows, through loadMessages appending each successful response.
     */
    private List<MomentNewMessage> messages = new ArrayList<MomentNewMessage>();
    /**
     * Starts as NONE; setupViews replaces it from the arguments and throws if it is still NONE.
     */
    private UserRole roleType = UserRole.NONE;
    private XtUserDataControl userDataControl;//用户信息数据操作
    /**
     * Non-null only when the host activity implements RefreshCallback; loadMessages checks for
     * null before calling it.
     */
    private RefreshCallback refreshCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface makes this cast throw; catching it
            // leaves the callback null instead of failing the attach.
            refreshCallback = (RefreshCallback) activity;
        } catch (ClassCastException e) {
            refreshCallback = null;
        }
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_moment_new_message, container, false);
    }

    @Override
    protected void bindViews(View view) {
        messageListView = (ListView) view.findViewById(R.id.xtmomentnewmessageListView);
    }

    @Override
    protected void setupViews(View view) {
        if (getArguments() != null) {
            // The role must be known before the adapter is built, because both the row styling and
            // the request parameters depend on it.
            roleType = (UserRole) getArguments().getSerializable("xt_intent_role_type");
        }
        if (roleType == UserRole.NONE) {
            // Without arguments the role keeps its NONE default and the fragment stops here.
            throw new IllegalArgumentException("必须传递XtIntent.ROLE_TYPE!!!");
        }
        // The adapter gets the same list object, not a copy, so later appends reach it.
        adapter = new MomentNewMessageAdapter(messages, roleType);

        // Teacher-only styling: the divider height comes from a dimension, the background depends
        // on teacher mode, and horizontal margins are zeroed only when the parent is a
        // RelativeLayout or a FrameLayout; other parent types keep their margins.
        if (roleType == UserRole.TEACHER) {
            messageListView.setDividerHeight((int) getResources().getDimension(R.dimen.xt_moment_new_message_line_margin_top));
            messageListView.setBackgroundColor(getResources().getColor(AppUtils.isTeacherMode(getActivity()) ? R.color.xt_teacher_bg : R.color.xt_everyday_homework_list_bg));
            if (messageListView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageListView.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            } else if (messageListView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageListView.getLayoutParams();
                params.rightMargin = 0;
                params.leftMargin = 0;
            }
            // The action-bar title is changed only in teacher mode; teacher role outside teacher
            // mode keeps the existing title.
            if (AppUtils.isTeacherMode(getActivity()))
                getXtActionBar().setTitle(R.string.xt_moment_new_message);
        }
        messageListView.setAdapter(adapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen receives the role and the tapped message's moment id; position
                // indexes messages directly, which matches the adapter's order.
                Bundle bundle = new Bundle();
                bundle.putSerializable("xt_intent_role_type", roleType);
                bundle.putInt("xt_intent_moment_id", messages.get(position).getMomentId());
                // Teacher role in teacher mode swaps in the detail fragment on the back stack of
                // the same host; every other case starts ClassMomentDetailActivity with the same
                // extras.
                if (roleType == UserRole.TEACHER && AppUtils.isTeacherMode(getActivity())) {
                    getCallback().replaceFragment(MomentDetailFragment.class.getName(), bundle, LaunchMode.BackStack);
                } else {
                    Intent intent = new Intent(getActivity(), ClassMomentDetailActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        // Loading only while the list is empty keeps a rebuilt view from requesting again and
        // appending duplicates to the retained list.
        if (messages == null || messages.isEmpty()) {
            loadMessages();
        }
    }

    /**
     * Returns -1 when no user is logged in for the role, or when the role is neither TEACHER nor
     * STUDENT. It also stores a new XtUserDataControl in the field as a side effect.
     */
    private int resolveUserId() {
        int userId = -1;
        userDataControl = new XtUserDataControl(getActivity());
        if (roleType == UserRole.TEACHER) {
            TeacherInfo teacherInfo = userDataControl.getLoginTeacher();
            if (teacherInfo != null)
                userId = AppUtils.parseId(teacherInfo.getTeacher_id());
        } else if (roleType == UserRole.STUDENT) {
            StudentInfo studentInfo = userDataControl.getLoginStudent();
            if (studentInfo != null)
                userId = studentInfo.getStudent_id();
        }
        return userId;
    }

    /**
     * 获取我的班级圈消息列表
     */
    private void loadMessages() {
        // A -1 id skips the request entirely, so the list stays empty.
        int userId = resolveUserId();
        if (userId != -1) {
            // The timestamp saved from the previous response is sent with the user id and role, so
            // every request builds on the last stored value.
            String timestamp = CommonUtils.getMomentNewsTimestamp(getActivity(), roleType);
            Map<String, String> params = MomentParamsFactory.getInstance().buildParams(userId, roleType, timestamp);
            // Request code 1; the response body is parsed into a MomentNewMessageList before
            // onSuccess runs.
            new RequestManager(getActivity(), this).request(1, ApiUrls.MOMENT_NEW_MESSAGE_LIST, params, MomentNewMessageList.class,
                    new RequestCallback<MomentNewMessageList>(getSafeContext()) {
                        @Override
                        public void onSuccess(MomentNewMessageList momentNewMessageList) {
                            super.onSuccess(momentNewMessageList);

                            // The bookkeeping comes before the rows are appended: the timestamp is
                            // saved for the next request and the stored count is set to 0, then
                            // the host is told to refresh.
                            CommonUtils.saveMomentNewsTimestamp(getActivity(), roleType, momentNewMessageList.getTimestamp());
                            CommonUtils.saveMomentNewsNum(getActivity(), roleType, 0);
                            if (refreshCallback != null)
                                refreshCallback.onRefresh();
                            // Rows are appended to the shared list, so the adapter sees them after
                            // notifyDataSetChanged without being handed a new list.
                            messages.addAll(momentNewMessageList.getNewsInfo());
                            adapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        // No page name is supplied for this screen.
        return null;
    }

    /**
     * Static, so it holds no reference to the fragment; it keeps only the message list and the
     * role it was built with.
     */
    private static class MomentNewMessageAdapter extends SimpleListAdapter {
        private List<MomentNewMessage> messages;
        private UserRole roleType;

        public MomentNewMessageAdapter(List<MomentNewMessage> data, UserRole roleType) {
            super(data);
            // The same list is kept here so bindViewHolder can read the message at each position.
            this.messages = data;
            this.roleType = roleType;
        }

        @Override
        public ViewHolder createHolder(ViewGroup parent) {
            // createHolder and bindHolder forward SimpleListAdapter's generic hooks to the typed
            // methods. The cast in bindHolder holds because every holder comes from
            // createViewHolder.
            return createViewHolder(parent);
        }

        @Override
        public void bindHolder(ViewHolder holder, int position) {
            bindViewHolder((MomentNewMessageViewHolder) holder, position);
        }

        public MomentNewMessageViewHolder createViewHolder(ViewGroup parent) {
            return new MomentNewMessageViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_moment_new_message, parent, false));
        }

        public void bindViewHolder(MomentNewMessageViewHolder holder, int position) {
            // The role is fixed per adapter, so teacher rows always get the teacher background and
            // time color, and other roles keep the cell layout's defaults.
            if (roleType == UserRole.TEACHER) {
                holder.layout.setBackgroundColor(holder.layout.getContext().getResources().getColor(R.color.xt_moment_teacher_item_bg));
                holder.timeText.setTextColor(holder.timeText.getContext().getResources().getColor(R.color.xt_moment_student_time_text));
            }
            // The avatar placeholder depends on who acted: a teacher placeholder, or for a student
            // a boy placeholder when the gender equals Gender.BOY's value and a girl placeholder
            // for any other value.
            switch (messages.get(position).getOperatorUserType()) {
                case TEACHER:
                    ImageLoader2.getInstance().display(messages.get(position).getAvatar(), holder.avatarView, ImageType.XT_AVATAR_TEACHER);//头像加载
                    break;
                case STUDENT:
                    ImageLoader2.getInstance().display(messages.get(position).getAvatar(), holder.avatarView, messages.get(position).getOperatorUserGender() == Gender.BOY.getValue() ? ImageType.XT_AVATAR_BOY : ImageType.XT_AVATAR_GIRL);//头像加载
                    break;
            }
            holder.nameText.setText(messages.get(position).getUserName());
            holder.timeText.setText(CommonUtils.formatTimeLabel(messages.get(position).getTime(), true));
            // Type 0 shows the comment text and clears any compound drawable a recycled row may
            // still carry. Type 1 shows a role-specific like icon with a fixed caption instead of
            // comment text.
            switch (messages.get(position).getType()) {
                case 0:
                    holder.commentText.setCompoundDrawables(null, null, null, null);
                    holder.commentText.setText(messages.get(position).getComment());
                    break;
                case 1:
                    // setCompoundDrawables uses the drawable's own bounds, so the next line sizes
                    // it to its minimum width and height before it is attached.
                    Drawable praiseDrawable = holder.commentText.getContext().getResources().getDrawable(roleType == UserRole.TEACHER ? R.drawable.xt_img_liked_teacher_normal : R.drawable.xt_img_liked_student_normal);
                    praiseDrawable.setBounds(0, 0, praiseDrawable.getMinimumWidth(), praiseDrawable.getMinimumHeight());//必须设置图片大小，否则不显示
                    holder.commentText.setCompoundDrawables(praiseDrawable, null, null, null);
                    holder.commentText.setText("赞了你的班级圈");
                    break;
            }
        }

    }

    /**
     * Looks up each cell view once per inflated row, so binding can reuse the references instead
     * of searching the tree again.
     */
    private static class MomentNewMessageViewHolder extends SimpleListAdapter.ViewHolder {
        public LinearLayout layout;
        public CircleImageView avatarView;
        public TextView nameText;
        public TextView timeText;
        public TextView commentText;
        public View lineView;

        public MomentNewMessageViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.xtcellmomentnewmessageLayout);
            lineView = itemView.findViewById(R.id.xtcellmomentnewmessageLineView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.xtcellmomentnewmessageAvatarImgView);
            nameText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageNameTxtView);
            timeText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageTimeTxtView);
            commentText = (TextView) itemView.findViewById(R.id.xtcellmomentnewmessageCommentTxtView);
        }
    }

}
