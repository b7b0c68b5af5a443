/*
 * Shows newbie tasks in the inherited recyclerView from the inherited taskList. Loading reuses a
 * non-empty cached list unless forced; otherwise it resets the list and, for a non-guest user,
 * requests NEWBIE_TASK_LIST_URL and shows the response. Tapping a card in state 2 opens the reward
 * dialog, which also sends the claim request. A successful claim forces a reload.
 */
package com.app.fragment;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.app.R;
import com.BriraRio.adapter.TaskAdapter;
import com.BriraRio.data.Model;
import com.BriraRio.data.NewbieTask;
import com.BriraRio.data.NewbieTaskList;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;
import com.BriraRio.widget.ClickListener;
import com.BriraRio.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment: 新手任务.
 */
public class NewbieTaskFragment extends BaseTaskListFragment{
    private NewbieTaskAdapter taskAdapter;

    @Override
    protected void loadTasks() {
        loadTasks(false);
    }

    /**
     * With force false, a non-empty cached list is shown again without a request. With force true,
     * used after a claim, the list is always discarded and fetched again.
     */
    private void loadTasks(boolean force) {
        if (!force && taskList != null && taskList.getTaskList() != null && taskList.getTaskList().size() > 0) {
            showTasks();
        } else {
            // The list is reset before any request, so with no user or a guest it stays empty and
            // the next call tries again.
            taskList = new NewbieTaskList();
            taskList.setTaskList(new ArrayList<>());

            User user = loadCurrentUser();
            // getCurrentUser returns the user that loadCurrentUser just cached.
            if (user != null && !AppUtils.isGuest(getSafeContext(), user)) {
                // The base fragment's loading image is handed to the callback as its status view.
                getRequestManager().request(1, Urls.NEWBIE_TASK_LIST_URL,
                        RequestParams.buildUserIdMap(getCurrentUser().getUserId()),
                        NewbieTaskList.class, new RequestCallback<NewbieTaskList>(getSafeContext()) {
                            @Override
                            public void onSuccess(NewbieTaskList taskList) {
                                super.onSuccess(taskList);
                                NewbieTaskFragment.this.taskList = taskList;
                                showTasks();
                            }
                        }.setStatusView(getLoadingView()));
            }
        }
    }

    private void showTasks() {
        // The existing adapter is reused only while the RecyclerView still holds an adapter;
        // otherwise a new one is built and set.
        if (taskAdapter != null && recyclerView.getAdapter() != null) {
            taskAdapter.setTasks(taskList.getTaskList());
        } else {
            int windowWidth = getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                windowWidth = getArguments().getInt("window_width", windowWidth);
            }
            // Example: a window_width argument of 1080 and a column count of 3 give items 360 px
            // wide. The division truncates, so 1000 gives 333.
            int itemWidth = windowWidth / getResources().getInteger(R.integer.task_num_columes);
            taskAdapter = new NewbieTaskAdapter(taskList.getTaskList(), itemWidth, new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The tag is the adapter position stored in bindTask. The bounds check covers
                    // a list that was replaced after binding.
                    int position = (int) v.getTag();
                    if (position < taskList.getTaskList().size() && position >= 0) {
                        NewbieTask task = taskList.getTaskList().get(position);

                        //根据TaskState进行相应操作
                        if(task.getState() != null){
                            switch(task.getState()){
                                case "2":  //任务完成，领取奖励
                                    showRewardDialog(task);
                                    break;
                                default:
                            }
                        }


                    }
                }
            });
            recyclerView.setAdapter(taskAdapter);
        }
    }

    private static class NewbieTaskAdapter extends TaskAdapter<NewbieTask> {

        private ClickListener clickListener;

        public NewbieTaskAdapter(List<NewbieTask> taskList, int itemWidth, ClickListener clickListener) {
            super(taskList, itemWidth);
            this.clickListener = clickListener;
        }

        @Override
        public void bindTask(TaskAdapter.TaskViewHolder holder, int position) {
            holder.titleView.setText(getTasks().get(position).getTitle());
            holder.bgImage.setTag(position);
            // Clickability is reset on every bind because holders are reused; only state 2 turns
            // it back on below.
            holder.bgImage.setClickable(false);

            NewbieTask task = getTasks().get(position);

            // The progress line uses 90% of the title's pixel size, so a 40 px title gives 36 px.
            holder.descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,holder.titleView.getTextSize()*0.9f);
            holder.descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.descriptionView.setText(task.getProgress()+"/"+task.getMaxProgress());

            switch (task.getAwardType()) {
                case "_credits":
                    holder.bonusIconView.setImageResource(R.drawable.ic_task_award_credit);
                    holder.bonusView.setText(holder.bonusView.getContext().getString(R.string.award_credit_format, getTasks().get(position).getBonus()));
                    break;
                case "_vip":
                    holder.bonusIconView.setImageResource(R.drawable.ic_task_award_vip);
                    holder.bonusView.setText(holder.bonusView.getContext().getString(R.string.award_day_format, getTasks().get(position).getBonus()));
                    break;
            }

            String taskState = task.getState();
            if( taskState!= null){
                // States 3 and 1 only choose a background. State 2 also attaches the listener that
                // leads to showRewardDialog.
                switch (taskState) {
                    case "3":
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_daily_do);
                        holder.bgImage.setClickable(false);
                        break;
                    case "1":
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_daily_done);
                        holder.bgImage.setClickable(false);
                        break;
                    case "2":  //准备领取奖励
                        holder.statusView.setBackgroundResource(R.drawable.btn_task_bouns);
                        holder.bgImage.setClickable(true);
                        holder.bgImage.setOnClickListener(clickListener);
                        break;
                }
            }

        }
    }

    private void showRewardDialog(NewbieTask task) {

        final User user = getCurrentUser();
        if (user == null) {
            return;
        }
        // The claim request is sent first, and the dialog is shown at once without waiting for its
        // result. An award type other than the two cases sends the claim but shows no dialog.
        claimTask(task);
        String title = "";
        String message = "";
        String confirmText = "";

        switch (task.getAwardType()) {
            case "_credits":
                title = "";
                // The bonus is formatted with the award string, then placed into the
                // congratulation message.
                String point = getString(R.string.award_credit_format, task.getBonus());
                message = getString(R.string.newbie_task_bonus_congratulations_search, point);
                confirmText = "";
                DialogHelper.show(getSafeContext(), title, message, confirmText, null);
                break;
            case "_vip":
                title = "";
                String vipDays = getString(R.string.award_vip_format, task.getBonus());
                message = getString(R.string.newbie_task_bonus_congratulations_search, vipDays);
                confirmText = "";
                DialogHelper.show(getSafeContext(), title, message, confirmText, null);
                break;
        }

    }

    private void claimTask(final NewbieTask task) {
        User user = getCurrentUser();
        if (user == null) {
            return;
        }

        if (task == null) {
            return;
        }

        // Sends the user id, task id and level. On success, matching tasks in the current list get
        // an empty state, and a forced reload replaces the list from the server.
        getRequestManager().request(1, Urls.NEWBIE_TASK_CLAIM_URL,
                RequestParams.buildTaskLevelParams(getCurrentUser().getUserId(), task.getTaskId(), task.getLevel()),
                Model.class, new RequestCallback<Model>(getSafeContext()) {
                    @Override
                    public void onSuccess(Model model) {
                        super.onSuccess(model);
                        for(NewbieTask t:taskList.getTaskList()){
                            if(t.getTaskId().equals(task.getTaskId())) t.setState("");//设置任务已经被领取
                        }
                        loadTasks(true);
                    }
                });
    }
}
