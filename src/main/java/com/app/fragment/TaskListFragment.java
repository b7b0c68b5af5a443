/*
 * Shows daily tasks using the same cache-or-fetch pattern as the newbie list, here against
 * TASK_LIST_URL with no forced reload. The adapter shows title, content, a done or to-do
 * background and the award. It has no click handling.
 */
package com.app.fragment;

import com.app.R;
import com.BriraRio.adapter.TaskAdapter;
import com.BriraRio.data.NewbieTask;
import com.BriraRio.data.NewbieTaskList;
import com.BriraRio.data.User;
import com.solvolix.net.RequestCallback;
import com.solvolix.net.RequestParams;
import com.solvolix.net.Urls;
import com.book.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment: 每日任务.
 */
public class TaskListFragment extends BaseTaskListFragment {

    private TaskListAdapter taskAdapter;

    @Override
    protected void loadTasks() {
        // A non-empty cached list is shown without a request.
        if (taskList != null && taskList.getTaskList() != null && taskList.getTaskList().size() > 0) {
            showTasks();
        } else {
            // Reset before fetching, so a guest or missing user leaves an empty list and the next
            // call retries.
            taskList = new NewbieTaskList();
            taskList.setTaskList(new ArrayList<>());

            User user = loadCurrentUser();
            if (user != null && !AppUtils.isGuest(getSafeContext(), user)) {
                getRequestManager().request(1, Urls.TASK_LIST_URL,
                        RequestParams.buildUserIdMap(getCurrentUser().getUserId()),
                        NewbieTaskList.class, new RequestCallback<NewbieTaskList>(getSafeContext()) {
                            @Override
                            public void onSuccess(NewbieTaskList taskList) {
                                super.onSuccess(taskList);
                                TaskListFragment.this.taskList = taskList;
                                showTasks();
                            }
                        }.setStatusView(getLoadingView()));
            }
        }
    }

    private void showTasks() {
        // Reuses the adapter while the RecyclerView holds one. Otherwise it builds a new one with
        // item width = window width (or the window_width argument) divided by the column count,
        // e.g. 1080 / 3 = 360.
        if (taskAdapter != null && recyclerView.getAdapter() != null) {
            taskAdapter.setTasks(taskList.getTaskList());
        } else {
            int windowWidth = getActivity().getWindow().getAttributes().width;
            if (getArguments() != null) {
                windowWidth = getArguments().getInt("window_width", windowWidth);
            }
            int itemWidth = windowWidth / getResources().getInteger(R.integer.task_num_columes);
            taskAdapter = new TaskListAdapter(taskList.getTaskList(), itemWidth);
            recyclerView.setAdapter(taskAdapter);
        }
    }

    private static class TaskListAdapter extends TaskAdapter<NewbieTask> {


        public TaskListAdapter(List<NewbieTask> taskList, int itemWidth) {
            super(taskList, itemWidth);
        }

        @Override
        public void bindTask(TaskAdapter.TaskViewHolder holder, int position) {
            holder.titleView.setText(getTasks().get(position).getTitle());
            holder.descriptionView.setText(getTasks().get(position).getContent());
            holder.statusView.setTag(position);
            // The status view carries its position as a tag but stays non-clickable; this adapter
            // sets no click listener.
            holder.statusView.setClickable(false);

            NewbieTask task = getTasks().get(position);
            boolean isDone = task.isComplete();
            // isComplete alone picks the done or to-do background.
            holder.statusView.setBackgroundResource(isDone ? R.drawable.btn_task_daily_done : R.drawable.btn_task_daily_do);

            // Only _credits and _vip set the icon and bonus text, using award_credit_format and
            // award_day_format respectively.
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
        }
    }
}
