/*
 * Lists the logged-in student's messages in a pull-to-refresh list and routes taps by message
 * type. A header refresh calls getCallback, which fetches into a temporary list. On success it
 * swaps the contents of the messages list that MessageAdapter also holds. Type 3 rows open a
 * message detail screen, while type 1 and 2 rows open homework hand-in with request code 8211;
 * onActivityResult uses that code to mark the matching homework completed. Opening an unread
 * message also asks the server to mark it read and hides its badge on success.
 */
package com.BriraRio.xuetang.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BriraRio.R;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.callback.BaseRequest;
import com.book.customerview.pulltorefresh.PullToRefreshAdapterView;
import com.book.customerview.pulltorefresh.PullToRefreshView;
import com.book.utils.AnalyticsUtils;
import com.book.utils.AppUtils;
import com.book.utils.ToastUtils;
import com.BriraRio.xuetang.activity.StudentHomeworkHandInActivity;
import com.BriraRio.xuetang.activity.StudentMessageDetailActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.data.Message;
import com.BriraRio.xuetang.data.StudentInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;
import com.BriraRio.xuetang.view.actionbar.XtActionBar;

import java.util.ArrayList;
import java.util.List;

public class StudentMessageListFragment extends ActionBarFragment {
    /**
     * Pull-to-refresh wrapper around listView; its header refresh listener is what triggers
     * loading.
     */
    private PullToRefreshAdapterView messageListView;
    private TextView emptyView;

    private RequestManager dataRequest;
    private List<Message> messages;

    private MessageAdapter adapter;

    /**
     * The login student's id and class id, read once in onCreateView and used for every fetch and
     * read mark.
     */
    private int studentId;
    private int classId;

    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // dataRequest and the ids are set before super.onCreateView so they are in place when
        // setupViews hands them to MessageAdapter.
        this.dataRequest = new RequestManager(getActivity(), this);


        XtUserDataControl userDataControl = new XtUserDataControl(getActivity());
        StudentInfo info = userDataControl.getLoginStudent();

        studentId = info.getStudent_id();
        classId = info.getClass_id();

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // Puts the list into its refreshing state as the view is created; the messages themselves
        // are fetched by the header refresh listener set in setupViews.
        messageListView.headerRefreshing();
        return rootView;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_student_message_list,
                container, false);
    }

    @Override
    public void bindViews(View v) {
        this.messageListView = (PullToRefreshAdapterView) v
                .findViewById(R.id.xtstudentmessagelistPullToRefreshView);

        listView = (ListView) v.findViewById(R.id.xtstudentmessageListView);
        emptyView = (TextView) v.findViewById(R.id.xtstudentmessagelistEmptyTxtView);

    }

    @Override
    public void setupViews(View v) {
        // The action bar can be absent; when it is present, its left button only logs an analytics
        // event here.
        if (getXtActionBar() != null) {
            getXtActionBar().setOnLeftButtonClickListener(new XtActionBar.LeftClickListener() {

                @Override
                public void onLeftClick(View button) {

                    AnalyticsUtils.trackEvent(getActivity(), "学生端消息模块主页", "【返回】点击");
                }
            });
        }


        // Hidden until a fetch finishes, so the empty notice does not show while the first load
        // runs.
        emptyView.setVisibility(View.GONE);

        // This list object is shared with MessageAdapter, so later updates must change it in place
        // rather than replace it.
        messages = new ArrayList<Message>();
        adapter = new MessageAdapter(messages, studentId, dataRequest, StudentMessageListFragment.this);
        listView.setAdapter(adapter);

        messageListView.setPullMode(0);
        messageListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> view) {
                getCallback();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 8211 matches the request code MessageAdapter uses for homework hand-in. On
            // RESULT_OK, the first message whose homework id equals the returned one is marked
            // completed; a missing extra yields -1. For example, a returned id of 42 flags the
            // first message with homework id 42, and the refresh clears its activated state and
            // shows 已完成.
            case 8211:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int homeworkId = data.getIntExtra("xt_intent_homeworks_id", -1);
                    for(int i = 0 ; i < messages.size(); i++) {
                        if(messages.get(i).getHomeworkId() == homeworkId) {
                            messages.get(i).setCompleted(true);
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                break;
        }

    }

    /**
     * Fetches into tempList so the visible list stays intact until the request reports back.
     */
    private void getCallback() {
        final ArrayList<Message> tempList = new ArrayList<Message>();
        dataRequest.getStudentMessages(studentId, classId, tempList, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int resultCode, String reason) {
                if (resultCode == 0) {
                    // The toast appears only when the list already had items, so the first load is
                    // silent.
                    if (messages != null && messages.size() > 0) {
                        ToastUtils.show(getActivity(), getString(R.string.xt_has_refreshed_message_list));
                    }
                    // Cleared and refilled in place because the adapter holds this same list
                    // object.
                    StudentMessageListFragment.this.messages.clear();
                    StudentMessageListFragment.this.messages.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    emptyView.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);

                } else {
                    // On failure the old messages are kept and the empty notice is made visible.
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Runs on both outcomes so the refresh indicator stops either way.
                messageListView.onHeaderRefreshComplete();
            }
        });
    }

    @Override
    public String getPageName() {
        return "学生端消息模块主页";
    }


    /**
     * Holds one row's views from xt_cell_student_message: the tap area, the unread badge, the
     * title and the to-do label.
     */
    public static class MessageViewHolder extends SimpleListAdapter.ViewHolder {
        RelativeLayout container;
        ImageView newBadge;
        TextView titleView;
        TextView todoView;

        public MessageViewHolder(View v) {
            super(v);
            this.container = (RelativeLayout) v.findViewById(R.id.xtcellstudentmessageRLayout);
            this.newBadge = (ImageView) v.findViewById(R.id.xtcellstudentmessageNewImgView);
            this.titleView = (TextView) v.findViewById(R.id.xtcellstudentmessageTxtView);
            this.todoView = (TextView) v.findViewById(R.id.xtcellstudentmessagelistToDoTxtView);
        }
    }

    /**
     * Binds Message rows over the same list passed to its superclass. It uses dataRequest and
     * studentId for read marks and the fragment for starting hand-in with a result.
     */
    private static class MessageAdapter extends SimpleListAdapter<Message, MessageViewHolder> {

        private List<Message> messages;
        private RequestManager dataRequest;
        private int studentId;
        private Fragment fragment;

        public MessageAdapter(List<Message> messages, int studentId,
                              RequestManager dataRequest, Fragment fragment) {
            super(messages);
            this.messages = messages;
            this.dataRequest = dataRequest;
            this.studentId = studentId;
            this.fragment = fragment;
        }

        @Override
        public MessageViewHolder createHolder(ViewGroup parent) {
            return new MessageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.xt_cell_student_message, parent, false));
        }

        /**
         * The listeners capture position and holder, so every rebind replaces them with ones for
         * the row's current message.
         */
        @Override
        public void bindHolder(final MessageViewHolder holder, final int position) {

            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppUtils.onUserClick(view.getContext());
                    switch (messages.get(position).getType()) {
                        case 3:
                            AnalyticsUtils.trackEvent(view.getContext(), "学生端消息模块主页", "消息点击");
                            if (!messages.get(position).isReaded()) {
                                markAsRead(position, holder, messages.get(position).getUid(), studentId);
                            }

                            Intent intent = new Intent((Activity) view.getContext(), StudentMessageDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("xt_intent_title", messages.get(position).getTitle());
                            // The creation time is sent under this key, and the message body under
                            // xt_intent_message_text.
                            bundle.putString("xt_intent_message_title", messages.get(position).getCreateTime());
                            bundle.putString("xt_intent_message_text", messages.get(position).getMessage());

                            intent.putExtras(bundle);
                            view.getContext().startActivity(intent);
                            break;
                        default:
                            holder.todoView.performClick();
                            break;
                    }
                }
            });

            // Activated highlights only type 1 messages that are not yet completed.
            holder.container.setActivated(messages.get(position).getType() == 1
                    && !messages.get(position).isCompleted());
            holder.newBadge.setVisibility(messages.get(position).isReaded() ? View.INVISIBLE : View.VISIBLE);
            holder.titleView.setText(messages.get(position).getTitle());
            holder.todoView.setVisibility(messages.get(position).getType() == 1 ? View.VISIBLE : View.INVISIBLE);
            // Uncompleted rows show the to-do button background; completed rows drop it (resource
            // 0) and show the 已完成 text instead.
            holder.todoView.setBackgroundResource(!messages.get(position).isCompleted() ? R.drawable.xt_img_btn_todo : 0);
            holder.todoView.setText(messages.get(position).isCompleted() ? "已完成" : "");
            holder.todoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AppUtils.onUserClick(view.getContext());
                    AnalyticsUtils.trackEvent(view.getContext(), "学生端消息模块主页", "消息点击");

                    // The read mark is requested before the hand-in screen opens, and the screen
                    // opens regardless of that request's result.
                    if (!messages.get(position).isReaded()) {
                        markAsRead(position, holder, messages.get(position).getUid(), studentId);
                    }
                    switch (messages.get(position).getType()) {
                        case 1:
                        case 2:
                            XtUserDataControl userDataControl = new XtUserDataControl(view.getContext());
                            StudentInfo info = userDataControl.getLoginStudent();

                            Intent intent = new Intent((Activity) view.getContext(), StudentHomeworkHandInActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("xt_intent_homework_complete", messages.get(position).isCompleted());
                            bundle.putInt("xt_intent_homeworks_id", messages.get(position).getHomeworkId());
                            bundle.putInt("xt_intent_student_id", info.getStudent_id());
                            bundle.putString("xt_intent_student_name", info.getName());
                            bundle.putInt("xt_intent_class_id", info.getClass_id());
                            // True only for type 2 messages.
                            bundle.putBoolean("xt_intent_message_from_teacher", messages.get(position).getType() == 2);
                            intent.putExtras(bundle);

                            // Started through the fragment so the result comes back to this
                            // fragment's onActivityResult under code 8211.
                            fragment.startActivityForResult(intent, 8211);
                            break;
                    }
                }
            });

        }

        /**
         * Sends the message uid (received as homeworkId) and the student id. Only result code 0
         * marks the message read in the list and hides the badge on the captured holder.
         */
        private void markAsRead(final int position, final MessageViewHolder holder,
                                int homeworkId, int studentId) {
            dataRequest.fetchNewsForStudent(homeworkId, studentId, new BaseRequest.ResultCallback() {
                @Override
                public void onResult(int resultCode, String reason) {
                    if (resultCode == 0) {
                        messages.get(position).setReaded(true);
                        holder.newBadge.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

    }

}
