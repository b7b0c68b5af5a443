/*
 * Lists the signed-in user's newbie tasks and lets the user act on each one by its state. State
 * "1" opens TaskIllustrateActivity, "2" shows a bonus dialog and "3" shows a disabled done button.
 * onResume reloads the list from NEWBIE_TASK_LIST every time. The first successful load creates
 * TaskAdapter and later loads replace its items. Claiming posts to NEWBIE_TASK_BONUS and marks
 * matching tasks "3" locally. For task type "1" the claim waits until ShareAppActivity, started
 * with request code 0, returns RESULT_OK to onActivityResult.
 */
package com.BriraRio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bookstore.R;
import com.BriraRio.adapter.SimpleListAdapter;
import com.BriraRio.data.Model;
import com.BriraRio.data.NewbieTask;
import com.BriraRio.data.NewbieTaskList;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.DialogHelper;
import com.book.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.List;

public class NewbieTaskActivity extends DialogActivity {

    private final int mode = 0;
    private final String sourceTag = "task";

    private NewbieTaskList taskData;
    private ListView taskList;
    private TaskAdapter taskAdapter;
    /**
     * The activity itself, kept in a field so anonymous listeners can pass it as a Context.
     */
    private final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newbie_task);
        findViewById(R.id.antNavBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        taskList = (ListView) findViewById(R.id.antListView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                // 分享成功
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        NewbieTask task = (NewbieTask)data.getSerializableExtra("task");
                        claimTask(task);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume means the list reflects the server again after the user returns
        // from a task page or from sharing.
        loadTasks();
    }

    private void loadTasks() {
        // Resetting to an empty list before the request keeps taskData non-null. Until the
        // response arrives, the click handler's size check sees zero tasks. With no current user
        // no request is made and no adapter is set.
        taskData = new NewbieTaskList();
        taskData.setTaskList(new ArrayList<NewbieTask>());
        if (getCurrentUser() != null) {
            getRequestManager().request(1, Urls.NEWBIE_TASK_LIST,
                    RequestParams.buildUserIdMap(getCurrentUser().getUserId()),
                    NewbieTaskList.class,
                    new RequestCallback<NewbieTaskList>(this) {
                        @Override
                        public void onSuccess(NewbieTaskList result) {
                            super.onSuccess(result);
                            taskData = result;
                            // The adapter is created on the first load, or whenever the list has
                            // lost it. Otherwise only its items are swapped.
                            if (taskAdapter == null || taskList.getAdapter() == null) {
                                // The listener reads taskData when clicked, not when created, so
                                // after a reload it indexes the newest list.
                                taskAdapter = new TaskAdapter(taskData.getTaskList(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The tag is the row position stored by bindTask.
                                        int pos = (Integer)v.getTag();
                                        // Drops clicks whose stored position falls outside the
                                        // current list, for example a tag of 5 when only 3 tasks
                                        // are loaded.
                                        if (pos < 0 || pos >= taskData.getTaskList().size()) {
                                            return;
                                        }
                                        NewbieTask task = taskData.getTaskList().get(pos);
                                        // Tasks with a null state, or any state other than "1" or
                                        // "2", ignore the click.
                                        if (task.getState() != null) {
                                            switch (task.getState()) {
                                                case "1":
                                                    AnalyticsUtils.trackEvent(v.getContext(),task.getTaskId() + task.getTitle(),"");
                                                    Intent intent = new Intent(NewbieTaskActivity.this.context, TaskIllustrateActivity.class);
                                                    intent.putExtra("new_task", task);
                                                    NewbieTaskActivity.this.startActivity(intent);
                                                    break;
                                                case "2":
                                                    showBonusDialog(task);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                    }
                                });
                                taskList.setAdapter(taskAdapter);
                            } else {
                                taskAdapter.setItems(taskData.getTaskList());
                            }
                        }
                    });
        }
    }

    /**
     * Reached only for state "2" tasks. Task type "1" defers the claim until sharing succeeds.
     * Other types claim at once and show the dialog without waiting for the server reply.
     */
    private void showBonusDialog(final NewbieTask task) {
        if (getCurrentUser() != null) {
            if (task.getTaskType().equals("1")) {
                DialogHelper.show(context, "",
                        getString(R.string.newbie_task_bonus_congratulations_signin, task.getBonus()),
                        "",
                        new ClickListener() {
                            @Override
                            public void onViewClick(View view) {
                                Intent intent = new Intent(context, ShareAppActivity.class);
                                intent.putExtra(ShareAppActivity.fromPage,NewbieTaskActivity.this.getPageName());
                                intent.putExtra("task", task);
                                NewbieTaskActivity.this.startActivityForResult(intent, 0);
                            }
                        });
            } else {
                claimTask(task);
                DialogHelper.show(context, "",
                        getString(R.string.newbie_task_bonus_congratulations_search, task.getBonus()),
                        "",
                        null);
            }
        }
    }

    /**
     * On success, every task in taskData with the same id is set to "3" and the adapter is
     * refreshed, which turns its button into the disabled done style.
     */
    private void claimTask(final NewbieTask target) {
        if (getCurrentUser() != null && target != null) {
            getRequestManager().request(1, Urls.NEWBIE_TASK_BONUS,
                    RequestParams.buildTaskStringParams(getCurrentUser().getUserId(), target.getTaskId()),
                    Model.class,
                    new RequestCallback<Model>(this) {
                        @Override
                        public void onSuccess(Model result) {
                            super.onSuccess(result);
                            // Matches by id instead of changing target, because a task coming back
                            // through an intent extra may be a copy rather than the object held in
                            // taskData.
                            for (NewbieTask task : taskData.getTaskList()) {
                                if (task.getTaskId().equals(target.getTaskId())) {
                                    task.setState("3");
                                }
                            }
                            taskAdapter.notifyDataSetChanged();
                        }
                    });
        }
    }

    @Override
    protected String getPageName() {
        return "";
    }

    /**
     * Caches the four views of one cell_newbie_task row so binding avoids repeated lookups.
     */
    private static class TaskViewHolder extends SimpleListAdapter.ViewHolder {

        public TextView titleView;
        public TextView briefView;
        public TextView bonusView;
        public Button actionButton;

        public TaskViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.cntTitleView);
            briefView = (TextView) view.findViewById(R.id.cntBriefView);
            bonusView = (TextView) view.findViewById(R.id.cntBonusView);
            actionButton = (Button) view.findViewById(R.id.cntBtn);
        }
    }

    /**
     * Binds NewbieTask rows. One click listener, supplied by the activity, is shared by every
     * actionable button.
     */
    private static class TaskAdapter extends SimpleListAdapter {

        private View.OnClickListener clickListener;

        public TaskAdapter(List<NewbieTask> taskList, View.OnClickListener listener) {
            super(taskList);
            clickListener = listener;
        }

        /**
         * Hooks called by SimpleListAdapter, forwarded to the typed methods below.
         */
        @Override
        public ViewHolder createHolder(ViewGroup parent) {
            return createViewHolder(parent);
        }

        @Override
        public void bindHolder(ViewHolder holder, int position) {
            bindTask((TaskViewHolder)holder, position);
        }

        public TaskViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_newbie_task, parent, false);
            TaskViewHolder holder = new TaskViewHolder(view);
            return holder;
        }

        /**
         * Fills one row and styles its button by state. The position tag lets the shared listener
         * find the task.
         */
        public void bindTask(TaskViewHolder holder, int position) {
            holder.titleView.setText(((NewbieTask) getItems().get(position)).getTitle());
            holder.briefView.setText(((NewbieTask) getItems().get(position)).getContent());
            holder.bonusView.setText(holder.bonusView.getContext().getString(R.string.newbie_task_bonus_title, ((NewbieTask) getItems().get(position)).getBonus()));
            holder.actionButton.setTag(position);
            // Clickability is reset first because holders are recycled. A row whose state is null,
            // "3" or unknown stays unclickable, even if an earlier binding left a listener on the
            // button.
            holder.actionButton.setClickable(false);
            String state = ((NewbieTask) getItems().get(position)).getState();
            if (state != null) {
                switch (state) {
                    case "1":
                        holder.actionButton.setText("");
                        holder.actionButton.setClickable(true);
                        holder.actionButton.setTextColor(holder.actionButton.getContext().getResources().getColor(R.color.newbie_task_btn_do_text));
                        holder.actionButton.setBackgroundResource(R.drawable.shape_btn_newbie_task_do);
                        holder.actionButton.setOnClickListener(clickListener);
                        break;
                    case "2":
                        holder.actionButton.setText("");
                        holder.actionButton.setClickable(true);
                        holder.actionButton.setTextColor(holder.actionButton.getContext().getResources().getColor(R.color.newbie_task_btn_bonus_text));
                        holder.actionButton.setBackgroundResource(R.drawable.shape_btn_newbie_task_bonus);
                        holder.actionButton.setOnClickListener(clickListener);
                        break;
                    case "3":
                        holder.actionButton.setText("");
                        holder.actionButton.setClickable(false);
                        holder.actionButton.setTextColor(holder.actionButton.getContext().getResources().getColor(R.color.newbie_task_btn_done_text));
                        holder.actionButton.setBackgroundResource(R.drawable.shape_btn_newbie_task_done);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
