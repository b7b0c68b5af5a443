/*
 * Shows the logged-in teacher's messages in a pull-to-refresh list and opens a detail screen when
 * a row is tapped. onCreateView reads the teacher id and creates the RequestManager before the
 * base class builds the views, then starts a header refresh. The refresh listener calls the
 * private getCallback, which loads messages into a temporary list and, on success, copies them
 * into the messages list the adapter shares. Tapping a row asks the server to mark that message
 * read and starts TeacherMessageDetailActivity with the message's title, time and text.
 */
package com.BriraRio.xuetang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.BriraRio.xuetang.activity.TeacherMessageDetailActivity;
import com.BriraRio.xuetang.api.RequestManager;
import com.BriraRio.xuetang.constants.CommonUtils;
import com.BriraRio.xuetang.data.Message;
import com.BriraRio.xuetang.data.TeacherInfo;
import com.BriraRio.xuetang.data.XtUserDataControl;

import java.util.ArrayList;
import java.util.List;

/**
 * 教师消息列表
 */
public class TeacherMessageListFragment extends ActionBarFragment {
    private PullToRefreshAdapterView refreshListView;
    private ListView listView;
    private TextView emptyText;
    private TeacherMessageAdapter adapter;
    private List<Message> messages;
    private int teacherId;
    private RequestManager controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TeacherInfo teacher = new XtUserDataControl(getActivity()).getLoginTeacher();
        // With no logged-in teacher the id is -1, and that value is still sent with both the load
        // and the mark-read requests.
        teacherId = teacher != null ? CommonUtils.toInt(teacher.getTeacher_id()) : -1;
        controller = new RequestManager(getActivity(), this);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // refreshListView is used right after super.onCreateView returns, so the base class must
        // have bound it by then. The refresh started here triggers the first load.
        refreshListView.headerRefreshing();
        return view;
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.xt_fragment_teacher_message_list, container, false);
    }

    @Override
    public void bindViews(View rootView) {
        refreshListView = (PullToRefreshAdapterView) rootView.findViewById(R.id.xtteachermessagelistPullToRefreshView);
        listView = (ListView) rootView.findViewById(R.id.xtteachermessageListView);
        emptyText = (TextView) rootView.findViewById(R.id.xtteachermessagelistEmptyTxtView);
    }

    @Override
    public void setupViews(View rootView) {
        emptyText.setVisibility(View.GONE);
        messages = new ArrayList<>();
        adapter = new TeacherMessageAdapter(messages);
        refreshListView.setPullMode(0);
        refreshListView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView<?> p) {
                // Every pull reloads the whole list through getCallback.
                getCallback();
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //统计
                AppUtils.onClickEvent(view.getContext());
                AnalyticsUtils.trackEvent(getActivity(),"教师端消息列表","消息点击");
                //消息已读
                controller.markMessageRead(messages.get(position).getUid(), teacherId, new BaseRequest.ResultCallback() {
                    @Override
                    public void onResult(int code, String errMsg) {
                        if (code == 0) {
                            ((MessageViewHolder) view.getTag()).newImage.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The detail screen opens at once, without waiting for mark-read. The creation
                // time travels under the "xt_intent_message_title" key, while the title uses
                // "xt_intent_title".
                Intent intent = new Intent(getActivity(), TeacherMessageDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("xt_intent_title", messages.get(position).getTitle());
                bundle.putString("xt_intent_message_title", messages.get(position).getCreateTime());
                bundle.putString("xt_intent_message_text", messages.get(position).getMessage());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void getCallback() {
        // Results land in a separate list, so the shown list changes only on success. A failed
        // request keeps the old rows and shows the empty text over them; a successful request with
        // zero messages also shows the empty text.
        final ArrayList<Message> loaded = new ArrayList<>();
        controller.loadTeacherMessages(teacherId, loaded, new BaseRequest.ResultCallback() {
            @Override
            public void onResult(int code, String errMsg) {
                if (code == 0) {
                    messages.clear();
                    messages.addAll(loaded);
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(messages.size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyText.setVisibility(View.VISIBLE);
                }
                // The refresh indicator is ended in both branches, so a failure does not leave it
                // spinning.
                refreshListView.onHeaderRefreshComplete();
            }
        });
    }

    public static class MessageViewHolder extends SimpleListAdapter.ViewHolder {
        RelativeLayout layout;
        ImageView newImage;
        TextView titleText;

        public MessageViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.xtcellteachermessageRLayout);
            newImage = (ImageView) view.findViewById(R.id.xtcellteachermessageNewImgView);
            titleText = (TextView) view.findViewById(R.id.xtcellteachermessageTxtView);
        }
    }

    /**
     * 消息列表
     */
    private static class TeacherMessageAdapter extends SimpleListAdapter<Message, MessageViewHolder> {
        private List<Message> messages;

        /**
         * The adapter keeps the same list object as the fragment. This is why clear, addAll and
         * notifyDataSetChanged in getCallback update the rows; assigning a new list to the
         * fragment field would not.
         */
        public TeacherMessageAdapter(List<Message> messages) {
            super(messages);
            this.messages = messages;
        }

        @Override
        public MessageViewHolder createHolder(ViewGroup parent) {
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.xt_cell_teacher_message, parent, false);
            return new MessageViewHolder(layout);
        }

        @Override
        public void bindHolder(MessageViewHolder holder, int position) {
            // Unread messages show the marker. Read ones hide it with INVISIBLE, so the row keeps
            // the marker's space.
            holder.newImage.setVisibility(messages.get(position).isReaded() ? View.INVISIBLE : View.VISIBLE);
            holder.titleText.setText(messages.get(position).getTitle());
        }
    }

    @Override
    public String getPageName() {
        return "教师端消息列表";
    }
}
